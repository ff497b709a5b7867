// Stand-in for the Minecraft server (not served): a player; its field perm answers its permission checks.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.permissions.PermissibleBase;

public class CraftHumanEntity implements Player {
	protected final PermissibleBase perm = new PermissibleBase(this);
	private final String name;
	private final UUID id;
	public boolean online;

	public CraftHumanEntity(String name, UUID id) {
		this.name = name;
		this.id = id;
	}

	public UUID getUniqueId() { return id; }
	public String getName() { return name; }
	public boolean isOnline() { return online; }
	/**
	 * Always false, so no player counts as an operator here; in Bukkit this follows the server's
	 * op list.
	 */
	public boolean isOp() { return false; }
	public boolean hasPermission(String permission) { return perm.hasPermission(permission); }
	public void recalculatePermissions() { perm.recalculatePermissions(); }
	public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }

	public void kickPlayer(String message) {
		if (!online) return;
		System.out.println(name + " kicked: " + message);
		PlayerKickEvent event = new PlayerKickEvent(this);
		Bukkit.getPluginManager().callEvent(event);
		if (!event.isCancelled()) quit();
	}

	public void quit() {
		Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(this));
		online = false;
	}
}
