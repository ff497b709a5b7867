// Stand-in for the Bukkit API (not served): a player known by UUID, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	UUID getUniqueId();
	String getName();
	boolean isOnline();
}
