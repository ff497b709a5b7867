// Stand-in for the Bukkit API (not served): a command and the permission it needs.
package org.bukkit.command;

public abstract class Command {
	String permission, permissionMessage;

	public void setPermission(String permission) { this.permission = permission; }
	public void setPermissionMessage(String message) { permissionMessage = message; }
}
