// Stand-in for the Bukkit API (not served): static access to the current server.
package org.bukkit;

import java.util.UUID;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static Server server;

	public static Server getServer() { return server; }
	/**
	 * Replaces any server already set, unlike Bukkit, which throws once a server has been set.
	 */
	public static void setServer(Server s) { server = s; }
	public static BukkitScheduler getScheduler() { return server.getScheduler(); }
	public static PluginManager getPluginManager() { return server.getPluginManager(); }
	public static ServicesManager getServicesManager() { return server.getServicesManager(); }
	public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
	public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
	public static void broadcastMessage(String message) { server.broadcastMessage(message); }
}
