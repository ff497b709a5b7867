/*
 * Stores users, groups and the default group name in database tables through Ebean, writing
 * permission, group, member and parent arrays as JSON strings with GsonUtil. load takes the
 * plugin's Ebean server and installs the schema if a query on the groups table fails;
 * load(EbeanServer) only injects a server. One of the two must run first, because every other
 * method uses the database field. Saves look for an existing row by key and then update it or
 * insert a new one.
 */
package de.brarador.ezperms.backends;

import com.avaje.ebean.EbeanServer;

import de.brarador.ezperms.EzPerms;
import de.brarador.ezperms.User;
import de.brarador.ezperms.api.EzPermsAPI;
import de.brarador.ezperms.api.IGroup;
import de.brarador.ezperms.api.IOManager;
import de.brarador.ezperms.api.IUser;
import de.brarador.ezperms.backends.mysql.GroupsTable;
import de.brarador.ezperms.backends.mysql.GsonUtil;
import de.brarador.ezperms.backends.mysql.Settings;
import de.brarador.ezperms.backends.mysql.UsersTable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MySQLBackend implements IOManager {

	private EbeanServer database;

	@Override
	public void load() {
		this.database = EzPerms.getPlugin(EzPerms.class).getDatabase();

		// Any exception from this probe query, not only a missing table, leads to installing the
		// DDL.
		try {
			database.find(GroupsTable.class).findList();
		} catch (Exception e) {
			EzPerms.getPlugin(EzPerms.class).installDDL0();
		}
	}

	@Override
	public void load(EbeanServer database) {
		this.database = database;
	}

	@Override
	public GroupsTable[] getGroups() {
		return database.find(GroupsTable.class).findList().toArray(new GroupsTable[0]);
	}

	@Override
	public UsersTable[] getUsers() {
		return database.find(UsersTable.class).findList().toArray(new UsersTable[0]);
	}

	@Override
	public void saveUser(IUser user) {
		// Builds a fresh row from the user, with a null prefix or suffix replaced by an empty
		// string.
		UsersTable table = new UsersTable();
		table.setUuid(user.getUUID().toString());
		table.setPermissions(GsonUtil.toJson(user.getUserPermissions()));
		table.setGroups(GsonUtil.toJson(user.getGroups()));
		table.setPrefix(user.getPrefix() != null ? user.getPrefix() : "");
		table.setSuffix(user.getSuffix() != null ? user.getSuffix() : "");

		// The lookup by uuid decides between updating the existing row and inserting a new one.
		if(database.find(UsersTable.class).where().eq("uuid", user.getUUID().toString()).findUnique() != null) {
			database.update(table);
		} else {
			database.save(table);
		}
	}

	@Override
	public void saveGroup(IGroup group) {
		GroupsTable table = new GroupsTable();
		table.setGroupName(group.getName());
		table.setPermissions(GsonUtil.toJson(group.getPermissions()));
		ArrayList<String> stringList = new ArrayList<>();

		// Members are stored as UUID strings, not player names.
		for(IUser user : group.getUsers()) {
			stringList.add(user.getUUID().toString());
		}

		// Unlike saveUser, the group's prefix and suffix are copied without replacing null.
		table.setPrefix(group.getPrefix());
		table.setSuffix(group.getSuffix());
		table.setMembers(GsonUtil.toJson(stringList.toArray(new String[0])));
		table.setParents(GsonUtil.toJson(group.getParents()));

		if(database.find(GroupsTable.class).where().eq("group_name", group.getName()).findUnique() != null) {
			database.update(table);
		} else {
			database.save(table);
		}
	}

	@Override
	public String getDefaultGroup() {
		// Reads the first settings row; if the table is empty, it inserts a row naming default and
		// returns default.
		List<Settings> settings = database.find(Settings.class).findList();

		if(settings == null || settings.isEmpty()) {
			Settings set = new Settings();
			set.setDefaultGroup("default");
			database.save(set);

			return "default";
		}

		return settings.get(0).getDefaultGroup();
	}

	/**
	 * Expects a Settings row to exist. getDefaultGroup creates one when the table is empty. The name
	 * is the row's id, so the row is replaced.
	 */
	@Override
	public void setDefaultGroup(String defaultGroup) {
		database.delete(database.find(Settings.class).findList().get(0));
		Settings settings = new Settings();
		settings.setDefaultGroup(defaultGroup);
		database.save(settings);
	}

	@Override
	public IUser getUser(String uuid) {
		UsersTable table = database.find(UsersTable.class).where().eq("uuid", uuid).findUnique();
		IUser user = null;

		if(table != null) {
			// The stored JSON strings are parsed back into String arrays for the User constructor.
			user = new User(UUID.fromString(uuid), GsonUtil.fromJson(table.getPermissions(), String[].class), GsonUtil.fromJson(table.getGroups(), String[].class), table.getPrefix(), table.getSuffix());

			// Drop groups that no longer exist
			for(String s : user.getGroups()) {
				// For example, stored groups [admin, vip] with only admin known to the API leave
				// [admin] in the group cache.
				if(EzPermsAPI.getPermissionManager().getGroup(s) == null) {
					user.getGroupCache().remove(s);
				}
			}
		} else {
			// An unknown UUID yields a new User holding just that UUID, so this method never
			// returns null.
			user = new User(UUID.fromString(uuid));
		}

		return user;
	}

	@Override
	public void deleteGroup(IGroup group) {
		// Deletes through a new row object carrying only the group name; the stored row is not
		// loaded first.
		GroupsTable table = new GroupsTable();
		table.setGroupName(group.getName());

		database.delete(table);
	}

	@Override
	public void deleteUser(IUser user) {
		UsersTable table = new UsersTable();
		table.setUuid(user.getUUID().toString());

		database.delete(table);
	}
}
