/*
 * Hooks player logins so each player's permission record is loaded and wired into Bukkit's
 * permission checks. onPreLogin fetches the user for every allowed pre-login. onJoin then
 * schedules an asynchronous task that fetches the user again, swaps in a CraftPermissible, binds
 * the player, recalculates, saves and logs the time taken.
 */
package de.brarador.ezperms.listeners;

import de.brarador.ezperms.CraftPermissible;
import de.brarador.ezperms.EzPerms;
import de.brarador.ezperms.PermissionManager;
import de.brarador.ezperms.api.EzPermsAPI;
import de.brarador.ezperms.api.IUser;

import java.lang.reflect.Field;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public class PermissionJoinListener implements Listener {

	/**
	 * Fourth dot-separated segment of the server class's package name, the part after
	 * org.bukkit.craftbukkit; it builds the versioned class name for the reflective lookup below.
	 */
	public static final String VERSION = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];

	public PermissionJoinListener() {
		
	}
	
	@EventHandler(priority = EventPriority.LOWEST)
	public void onJoin(PlayerLoginEvent e) {
		Bukkit.getScheduler().runTaskAsynchronously(EzPerms.getPlugin(EzPerms.class), new Runnable() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();

				if(Bukkit.getPluginManager().isPluginEnabled("PermissionsEx")) {
					if(e.getPlayer().isOp()) {
						e.getPlayer().sendMessage("Please deinstall PermissionsEx");
					}
				}

				Player p = e.getPlayer();

				IUser user = EzPermsAPI.getPermissionManager().getUser(e.getPlayer().getUniqueId());

				try {
					// Only a missing CraftHumanEntity class reaches this catch, since field-access
					// errors are printed inside the method; both cases continue with the steps
					// below.
					injectEzPermsPermissible(p, user);
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				}

				user.setUser(e.getPlayer());

				PermissionManager.getPermissionManager().recalculate(user);

				PermissionManager.getPermissionManager().saveUser(user);

				long end = System.currentTimeMillis();

				long timeUsed = end - start;

				// Loads slower than two seconds also send the player a warning, on top of the log
				// line.
				if(timeUsed > 2000) {
					e.getPlayer().sendMessage("§6Error | Permission Load from Database took too long!");
				}

				System.out.println("Loading of " + e.getPlayer().getName() + " took " + timeUsed + " ms");
			}
		});
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPreLogin(AsyncPlayerPreLoginEvent e) {
		if(e.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED) {
			EzPermsAPI.getPermissionManager().getUser(e.getUniqueId());
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void injectEzPermsPermissible(Player p, IUser user) throws ClassNotFoundException {
		CraftPermissible permissible = new CraftPermissible(p, user);

		Class clazz = Class.forName("org.bukkit.craftbukkit." + VERSION + ".entity.CraftHumanEntity");

		try {
			// Replaces the private perm field so that permission checks on this player go through
			// the new CraftPermissible.
			Field f = clazz.getDeclaredField("perm");
			f.setAccessible(true);

			f.set(p, permissible);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}

}
