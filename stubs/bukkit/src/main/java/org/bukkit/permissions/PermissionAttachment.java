// Stand-in for the Bukkit API (not served): permissions attached to a player; the server makes none.
package org.bukkit.permissions;

public class PermissionAttachment {
	public void remove() {}
}
