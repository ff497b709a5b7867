// Stand-in for the Minecraft server (not served): runs plugins/*.jar in the working directory and takes console lines.
package org.bukkit.craftbukkit.v1_8_R3;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.*;
import java.util.*;
import net.milkbowl.vault.Vault;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftHumanEntity;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

// The console sender: it holds every permission.
public class CraftServer implements Server, CommandSender {
	private final PluginManager plugins = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ServicesManager services = new ServicesManager();
	private final Messenger messenger = new Messenger();
	private final Map<UUID, CraftHumanEntity> players = new LinkedHashMap<>();
	private boolean stopped;

	public static void main(String[] args) throws IOException {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8));
		CraftServer server = new CraftServer();
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
		for (String line = in.readLine(); line != null && server.command(line); line = in.readLine());
		server.stop();
		System.exit(0);
	}

	// Makes this the current server, then loads and enables Vault and the plugins.
	public void start() {
		Bukkit.setServer(this);
		try {
			plugins.enablePlugin(JavaPlugin.create(Map.of("name", "Vault", "main", Vault.class.getName()), getClass().getClassLoader()));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		plugins.loadPlugins(new File("plugins"), getClass().getClassLoader());
		scheduler.await();
	}

	// Runs one console line and the async tasks it started; false for "stop".
	public boolean command(String line) {
		String[] a = line.trim().split("\\s+", 3);
		if (a[0].equals("stop")) {
			stop();
			return false;
		}
		try {
			switch (a[0]) {
				case "" -> {}
				case "join" -> join(a[1]);
				case "quit" -> online(a[1]).quit();
				case "as" -> dispatch(online(a[1]), a[2]);
				case "has" -> System.out.println(a[1] + " has " + a[2] + ": " + online(a[1]).hasPermission(a[2]));
				case "channel" -> messenger.dispatchIncomingMessage(online(a[1]), a[2], new byte[0]);
				default -> dispatch(this, line);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Unlike a live server, where async tasks run alongside the console, each line waits here
		// until the tasks it started have ended.
		scheduler.await();
		return true;
	}

	// Disables the plugins, cancels the timers and ends the async thread.
	public void stop() {
		if (stopped) return;
		stopped = true;
		plugins.disablePlugins();
		scheduler.shutdown();
	}

	private void join(String name) {
		UUID id = offlineId(name);
		// Fired on the console thread rather than asynchronously, and its result is never read, so
		// no handler can refuse the login.
		plugins.callEvent(new AsyncPlayerPreLoginEvent(name, id));
		CraftHumanEntity p = new CraftHumanEntity(name, id);
		players.put(id, p);
		p.online = true;
		plugins.callEvent(new PlayerLoginEvent(p));
	}

	private static UUID offlineId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)); }

	private CraftHumanEntity online(String name) {
		if (getOfflinePlayer(name) instanceof CraftHumanEntity p && p.online) return p;
		throw new IllegalArgumentException(name + " is not online");
	}

	private void dispatch(CommandSender sender, String line) {
		String[] a = line.trim().split("\\s+");
		for (JavaPlugin p : plugins.getPlugins()) {
			// Only a name listed under commands in a plugin.yml matches; aliases are not looked up
			// as in Bukkit.
			PluginCommand c = p.getCommand(a[0]);
			if (c != null) {
				c.execute(sender, a[0], Arrays.copyOfRange(a, 1, a.length));
				return;
			}
		}
		System.out.println("Unknown command: " + a[0]);
	}

	public PluginManager getPluginManager() { return plugins; }
	public Messenger getMessenger() { return messenger; }
	public BukkitScheduler getScheduler() { return scheduler; }
	public ServicesManager getServicesManager() { return services; }

	// A player who joined in this run, or one by the offline-mode UUID of the name.
	public OfflinePlayer getOfflinePlayer(String name) {
		for (CraftHumanEntity p : players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
		return new CraftHumanEntity(name, offlineId(name));
	}

	// A player who joined in this run, or one with no name.
	public OfflinePlayer getOfflinePlayer(UUID id) {
		CraftHumanEntity p = players.get(id);
		return p != null ? p : new CraftHumanEntity(null, id);
	}

	public void broadcastMessage(String message) {
		System.out.println(message);
		for (CraftHumanEntity p : players.values()) if (p.online) p.sendMessage(message);
	}

	public void sendMessage(String message) { System.out.println(message); }
	public boolean hasPermission(String permission) { return true; }
}
