/*
 * Releases a player's permission state when they leave. Both quit and kick clear the user's
 * attachments and then unload the user, timing the work and printing how long it took.
 */
package de.brarador.ezperms.listeners;

import de.brarador.ezperms.api.EzPermsAPI;
import de.brarador.ezperms.api.IUser;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PermissionQuitListener implements Listener {
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onQuit(PlayerQuitEvent e) {
		long start = System.currentTimeMillis();

		// The same user object goes to both calls, so its attachments are cleared before the
		// record is unloaded.
		IUser user = EzPermsAPI.getPermissionManager().getUser(e.getPlayer().getUniqueId());
		
		EzPermsAPI.getPermissionManager().clearAttachments(user);
		
		EzPermsAPI.getPermissionManager().unloadUser(user);
		
		long end = System.currentTimeMillis();
		
		long timeUsed = end - start;
		
		System.out.println("Unload of " + e.getPlayer().getName() + " took " + timeUsed + " ms");
	}
	
	/**
	 * Runs last and only for a kick that no other plugin cancelled.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onKick(PlayerKickEvent e) {
		long start = System.currentTimeMillis();
		// Same clear-then-unload steps as onQuit, but run at MONITOR priority, after every other
		// handler has seen the kick.
		IUser user = EzPermsAPI.getPermissionManager().getUser(e.getPlayer().getUniqueId());
		
		EzPermsAPI.getPermissionManager().clearAttachments(user);
		
		EzPermsAPI.getPermissionManager().unloadUser(user);
		long end = System.currentTimeMillis();
		
		long timeUsed = end - start;
		System.out.println("Unload of " + e.getPlayer().getName() + " took " + timeUsed + " ms");
	}
	
	
}
