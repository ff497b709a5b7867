// Stand-in for the Bukkit API (not served): answers a player's permission checks; with no ops and no attachments, none.
package org.bukkit.permissions;

import org.bukkit.command.CommandSender;

public class PermissibleBase {
	public PermissibleBase(CommandSender owner) {
	}

	public boolean hasPermission(String permission) { return false; }
	public void recalculatePermissions() {}
}
