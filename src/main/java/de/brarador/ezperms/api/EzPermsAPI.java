/*
 * Declares the user and group operations a permission backend provides (lookup, creation,
 * deletion, saving, recalculation, unloading and the default group) and holds one static instance
 * that callers reach through getPermissionManager. The instance stays null until
 * setPermissionManager is called.
 */
package de.brarador.ezperms.api;

import java.util.UUID;

public abstract class EzPermsAPI {

	private static EzPermsAPI instance;

	//Main functions for PermissionManager
	public abstract IUser getUser(UUID uuid);
	public abstract IGroup getGroup(String name);
	public abstract IGroup createGroup(String name);
	public abstract void deleteGroup(IGroup group);

	public abstract void saveGroup(IGroup group);
	public abstract void saveUser(IUser user);

	public abstract String[] getGroups();

	public static EzPermsAPI getPermissionManager() {
		return instance;
	}

	/**
	 * Replaces any earlier instance without checks.
	 */
	public static void setPermissionManager(EzPermsAPI pManager) {
		instance = pManager;
	}

	public abstract void recalculate(IUser user);
	public abstract void clearAttachments(IUser user);
	public abstract void unloadUser(IUser user);

	public abstract IUser[] getUsers();

	public abstract void deleteUser(IUser user);

	public abstract void forceSave();
	public abstract void load(IOManager io);
	public abstract IGroup getDefaultGroup();
	public abstract void setDefaultGroup(IGroup group);

	public abstract void reloadDatabase();
}
