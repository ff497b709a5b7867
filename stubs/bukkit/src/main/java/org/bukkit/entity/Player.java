// Stand-in for the Bukkit API (not served): an online player.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {
	boolean isOp();
	void kickPlayer(String message);
	void recalculatePermissions();
}
