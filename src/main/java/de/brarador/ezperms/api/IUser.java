/*
 * Contract for a player's permission record keyed by UUID: its own permissions, group names,
 * prefix and suffix, the attached online Player and a delete flag. MySQLBackend.getUser removes
 * stale group names from the List that getGroupCache returns.
 */
package de.brarador.ezperms.api;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

public interface IUser {
	void addPermission(String permission);
	void removePermission(String permission);
	boolean hasPermission(String permission);
	boolean hasGroup(IGroup group);
	void addGroup(IGroup group);
	void removeGroup(IGroup group);

	String[] getUserPermissions();
	UUID getUUID();
	Player getPlayer();
	String[] getGroups();
	String getName();
	void setUser(Player p);
	void setDeleteFlag(boolean flag);
	boolean getDeleteFlag();

	String getPrefix();
	void setPrefix(String prefix);

	String getSuffix();
	void setSuffix(String suffix);

	List<String> getGroupCache();
}
