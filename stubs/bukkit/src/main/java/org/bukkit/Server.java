// Stand-in for the Bukkit API (not served): the server.
package org.bukkit;

import java.util.UUID;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Holds only a few of Bukkit's Server methods.
 */
public interface Server {
	PluginManager getPluginManager();
	Messenger getMessenger();
	BukkitScheduler getScheduler();
	ServicesManager getServicesManager();
	OfflinePlayer getOfflinePlayer(String name);
	OfflinePlayer getOfflinePlayer(UUID id);
	void broadcastMessage(String message);
}
