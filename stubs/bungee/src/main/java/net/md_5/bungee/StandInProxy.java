// Stand-in for the BungeeCord proxy (not served), not the real proxy: it loads plugins/*.jar with the API's
// own PluginManager and takes console lines from standard input.
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Logger;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PermissionCheckEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

	final Logger logger = Logger.getLogger("Proxy");
	final PluginManager plugins = new PluginManager(this);
	final Map<String, ProxiedPlayer> players = new HashMap<>();
	final CommandSender console = stub(CommandSender.class, "CONSOLE");

	public static void main(String[] args) throws IOException {
		StandInProxy proxy = new StandInProxy();
		setInstance(proxy);
		PluginManager plugins = proxy.plugins;
		plugins.detectPlugins(new File("plugins"));
		plugins.loadPlugins();
		plugins.enablePlugins();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line; (line = in.readLine()) != null && !line.equals("end");) {
			String[] w = line.split(" ", 3);
			try {
				switch(w[0]) {
					// The done callback adds the player without checking whether a listener
					// cancelled the login.
					case "login" -> plugins.callEvent(new LoginEvent(proxy.stub(PendingConnection.class, w[1]), (e, t) -> proxy.players.put(w[1], proxy.stub(ProxiedPlayer.class, w[1]))));
					case "check" -> System.out.println(Objects.requireNonNull(proxy.getPlayer(w[1]), w[1] + " is not online").hasPermission(w[2]));
					case "as" -> proxy.run(Objects.requireNonNull(proxy.getPlayer(w[1]), w[1] + " is not online"), w[2]);
					default -> proxy.run(proxy.console, line);
				}
			} catch(RuntimeException e) {
				System.out.println(e.getMessage());
			}
		}
		for(Plugin p : plugins.getPlugins()) {
			p.onDisable();
		}
		System.exit(0);
	}

	void run(CommandSender sender, String line) {
		if(!plugins.dispatchCommand(sender, line)) {
			sender.sendMessage("Unknown command: " + line);
		}
	}

	// A sender (console or player), connection or config: answers what the plugins and the PluginManager ask.
	<T> T stub(Class<T> type, String name) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> switch(m.getName()) {
			case "getName", "toString" -> name;
			// A player's own permissions are not consulted: listeners of PermissionCheckEvent
			// alone decide, starting from false.
			case "hasPermission" -> p == console || plugins.callEvent(new PermissionCheckEvent((CommandSender) p, (String) a[0], false)).hasPermission();
			case "sendMessage" -> {
				Object o = a[a.length - 1];
				String text = o instanceof BaseComponent[] c ? BaseComponent.toPlainText(c) : o instanceof BaseComponent c ? c.toPlainText() : String.valueOf(o);
				System.out.println(p == console ? text : "[" + name + "] " + text);
				yield null;
			}
			case "equals" -> p == a[0];
			case "hashCode" -> System.identityHashCode(p);
			// Every other method returns false if its return type is boolean, else null.
			default -> m.getReturnType() == boolean.class ? false : null;
		}));
	}

	public String getName() { return null; }
	public String getVersion() { return null; }
	public String getTranslation(String key, Object... args) { return key; }
	public Logger getLogger() { return logger; }
	public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
	/**
	 * Exact, case-sensitive match, whereas BungeeCord looks players up regardless of case.
	 */
	public ProxiedPlayer getPlayer(String name) { return players.get(name); }
	/**
	 * Always null, even for a logged-in player, unlike BungeeCord, which finds the online player
	 * by id.
	 */
	public ProxiedPlayer getPlayer(UUID id) { return null; }
	public Map<String, ServerInfo> getServers() { return Map.of(); }
	public ServerInfo getServerInfo(String name) { return null; }
	public PluginManager getPluginManager() { return plugins; }
	public ConfigurationAdapter getConfigurationAdapter() { return null; }
	public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
	public ReconnectHandler getReconnectHandler() { return null; }
	public void setReconnectHandler(ReconnectHandler handler) { }
	public void stop() { }
	public void stop(String reason) { }
	public void registerChannel(String channel) { }
	public void unregisterChannel(String channel) { }
	public Collection<String> getChannels() { return List.of(); }
	public String getGameVersion() { return null; }
	public int getProtocolVersion() { return 0; }
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
	public CommandSender getConsole() { return console; }
	public File getPluginsFolder() { return new File("plugins"); }
	/**
	 * No scheduler, so a plugin that asks for one gets null.
	 */
	public TaskScheduler getScheduler() { return null; }
	/**
	 * Stays 0 however many players have logged in.
	 */
	public int getOnlineCount() { return 0; }
	public void broadcast(String message) { }
	public void broadcast(BaseComponent... message) { }
	public void broadcast(BaseComponent message) { }
	public Collection<String> getDisabledCommands() { return List.of(); }
	public ProxyConfig getConfig() { return stub(ProxyConfig.class, null); }
	public Collection<ProxiedPlayer> matchPlayer(String name) { return List.of(); }
	public Title createTitle() { return null; }
	public Unsafe unsafe() { return null; }
}
