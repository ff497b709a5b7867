/*
 * Contract for a named group: its permission strings, member users, parent group names, and chat
 * prefix and suffix. getParents has both an array form and a void form taking a List.
 */
package de.brarador.ezperms.api;

import java.util.List;

public interface IGroup {

	void addPermission(String permission);

	void removePermission(String permission);

	boolean hasPermission(String permission);

	boolean hasUser(IUser user);

	IUser[] getUsers();

	void removeUser(IUser user);

	void addUser(IUser user);

	String[] getPermissions();

	String getName();

	String[] getParents();
	void getParents(List<String> list);
	void setParents(String... parents);
	String[] getAllParents();

	String getPrefix();
	void setPrefix(String prefix);

	String getSuffix();
	void setSuffix(String suffix);
}
