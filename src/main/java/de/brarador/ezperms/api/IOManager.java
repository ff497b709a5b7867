/*
 * Contract for a storage backend that loads from an Ebean server and returns stored group and user
 * rows. It saves, deletes and looks up users and groups, and handles the default group name.
 */
package de.brarador.ezperms.api;

import com.avaje.ebean.EbeanServer;

import de.brarador.ezperms.backends.mysql.GroupsTable;
import de.brarador.ezperms.backends.mysql.UsersTable;

public interface IOManager {

	void load();
	void load(EbeanServer database);
	GroupsTable[] getGroups();
	UsersTable[] getUsers();
	void saveUser(IUser user);
	void saveGroup(IGroup group);
	String getDefaultGroup();
	void setDefaultGroup(String defaultGroup);
	IUser getUser(String uuid);
	void deleteGroup(IGroup group);
	void deleteUser(IUser user);
}
