// Stand-in for the Bukkit API (not served): a player is about to log in.
package org.bukkit.event.player;

import java.util.UUID;

public class AsyncPlayerPreLoginEvent {
	public enum Result { ALLOWED }

	private final String name;
	private final UUID id;

	public AsyncPlayerPreLoginEvent(String name, UUID id) {
		this.name = name;
		this.id = id;
	}

	public Result getLoginResult() { return Result.ALLOWED; }
	public String getName() { return name; }
	public UUID getUniqueId() { return id; }
}
