// Stand-in for the Bukkit API (not served): hands the messages of plugin channels to their listeners.
package org.bukkit.plugin.messaging;

import java.util.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Messenger {
	private final Map<String, List<PluginMessageListener>> incoming = new HashMap<>();

	public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener) {
		incoming.computeIfAbsent(channel, c -> new ArrayList<>()).add(listener);
	}

	public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
		for (PluginMessageListener l : incoming.getOrDefault(channel, List.of())) l.onPluginMessageReceived(channel, source, message);
	}
}
