/*
 * Checks what players see: permission checks at login, the inheritance and wildcard rules,
 * pre-login and quit handling, and the admin node on the command. It also covers the client-mod
 * kick switch, the Vault Permission and Chat services, and direct use of EzPermsAPI and
 * ChatListener. Players are driven through console lines such as join, has, as, channel and quit.
 */
package de.brarador.ezperms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.brarador.ezperms.api.EzPermsAPI;
import de.brarador.ezperms.api.IUser;
import de.brarador.ezperms.listeners.ChatListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.junit.Test;

public class PlayersIT extends ServerTestBase {

	@Test
	public void loginHandsPermissionChecksToEzPerms() throws Exception {
		this.start();
		// Bob joins before he is put into admin, so the has check shows that a group change
		// reaches an online player without rejoining.
		this.console("ezperms group admin create", "ezperms group admin add a.b", "join Bob", "ezperms user Bob addgroup admin");
		assertTrue(this.console("has Bob a.b").contains("Bob has a.b: true"));
		// A negated node on the user wins over the same node granted by the user's group.
		assertTrue(this.console("ezperms user Bob add -a.b", "has Bob a.b").contains("Bob has a.b: false"));
	}

	@Test
	public void permissionRules() throws Exception {
		this.start();
		// g1 and g2 are parents of each other, so the checks below must still finish with this
		// loop in place; Bob holds -u.v and u.* himself and is in g1.
		this.console("ezperms group default add d.x", "ezperms group g1 create", "ezperms group g2 create", "ezperms group g1 addparent g2",
				"ezperms group g2 addparent g1", "ezperms group g2 add p.q", "ezperms group g1 add *", "ezperms group g1 add -no.pe",
				"ezperms group g1 add -a.*", "ezperms group g1 add a.b.*", "join Bob", "ezperms user Bob add -u.v", "ezperms user Bob add u.*",
				"ezperms user Bob addgroup g1", "join Eve");
		String printed = this.console("has Bob u.v", "has Bob u.w", "has Bob p.q", "has Bob a.b.c", "has Bob no.pe", "has Bob any.thing", "has Eve d.x", "has Eve p.q");
		// Traced: u.v is false because Bob's -u.v beats his u.*; u.w is true through u.*; p.q
		// comes from parent g2; a.b.c is false under g1's -a.* despite a.b.*; any.thing is true
		// through '*'. Eve only has default's d.x.
		for(String answer : new String[] {"Bob has u.v: false", "Bob has u.w: true", "Bob has p.q: true", "Bob has a.b.c: false",
				"Bob has no.pe: false", "Bob has any.thing: true", "Eve has d.x: true", "Eve has p.q: false"}) {
			assertTrue(answer, printed.contains(answer));
		}
	}

	@Test
	public void preLoginLoadsTheUser() throws Exception {
		this.start();
		// The same name-based UUID the server uses for a player named Carl.
		UUID carl = UUID.nameUUIDFromBytes("OfflinePlayer:Carl".getBytes("UTF-8"));
		// The pre-login event is fired without a join, so Carl's user must come from that event
		// alone; the save then makes him appear in the listing.
		Bukkit.getPluginManager().callEvent(new AsyncPlayerPreLoginEvent("Carl", carl));
		assertTrue(this.console("ezperms save", "ezperms user").contains("(" + carl + ")"));
	}

	@Test
	public void quitStoresTheUser() throws Exception {
		this.start();
		// After quit, the listing still names Bob and shows his group, so his user was stored at
		// quit.
		this.console("join Bob", "ezperms user Bob addgroup default", "quit Bob");
		assertTrue(this.console("ezperms user").contains("§6Bob(faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b) §7[§6default§7]"));
	}

	@Test
	public void commandNeedsTheAdminNode() throws Exception {
		this.start();
		this.console("join Bob");
		// Run as Bob, the command is refused until the default group he is in holds ezperms.admin.
		assertTrue(this.console("as Bob ezperms group").contains("[Bob] §cDu bist kein Admin!"));
		assertTrue(this.console("ezperms group default add ezperms.admin", "as Bob ezperms group").contains("[Bob] §6Groups:"));
	}

	@Test
	public void clientModChannelsKickWhenEnabled() throws Exception {
		new File("plugins/EzPerms").mkdirs();
		// The config exists before the start, so the plugin reads this switch instead of writing
		// its default.
		Files.write(new File("plugins/EzPerms/config.yml").toPath(), "labymodprotenabled: true\n".getBytes());
		this.start();
		this.console("join Bob", "ezperms user Bob add k.k");
		// Only the LabyMod switch is set, so the WDL|INIT channel prints nothing and no kick
		// happens.
		assertEquals("", this.console("channel Bob WDL|INIT"));
		assertTrue(this.console("channel Bob LabyMod").contains("Bob kicked: §cLabyMod ist auf diesem Server nicht erlaubt!"));
		// Keys not in the written config, such as the WDL kick message, are added to the file.
		assertTrue(read("plugins/EzPerms/config.yml").contains("wdlkickmsg: §cWorld Downloader ist auf diesem Server nicht erlaubt!"));
		// The kick must not drop Bob's stored permission k.k.
		assertTrue(this.console("ezperms user Bob").contains("§6 - k.k"));
		// Another plugin cancels the kick: Eve stays online and her user keeps her player.
		Bukkit.getPluginManager().registerEvents(new Listener() {
			@EventHandler(priority = EventPriority.HIGH)
			public void keep(PlayerKickEvent e) { e.setCancelled(true); }
		}, null);
		this.console("join Eve", "channel Eve LabyMod");
		assertNotNull(EzPermsAPI.getPermissionManager().getUser(UUID.nameUUIDFromBytes("OfflinePlayer:Eve".getBytes("UTF-8"))).getPlayer());
	}

	@Test
	public void vaultServesEzPerms() throws Exception {
		this.start();
		this.console("ezperms group admin create", "ezperms group admin prefix [Admin]");
		// Both Vault services are looked up through the ServicesManager; the calls below pass a
		// null world and player names.
		Permission perms = Bukkit.getServicesManager().load(Permission.class);
		Chat chat = Bukkit.getServicesManager().load(Chat.class);
		assertEquals("EzPerms", perms.getName());
		// Each call returns true when it succeeds, so the chain stops at the first failing call.
		assertTrue(perms.playerAdd(null, "Alice", "a.b") && perms.playerAdd(null, "Alice", "c.d") && perms.playerRemove(null, "Alice", "c.d"));
		assertTrue(perms.playerAddGroup(null, "Alice", "admin") && perms.playerAddGroup(null, "Alice", "default") && perms.playerRemoveGroup(null, "Alice", "default"));
		// Adding to or removing from a group that does not exist returns false.
		assertFalse(perms.playerAddGroup(null, "Alice", "ghost") || perms.playerRemoveGroup(null, "Alice", "ghost"));
		assertTrue(perms.groupAdd(null, "admin", "g.h") && perms.groupAdd(null, "admin", "i.j") && perms.groupRemove(null, "admin", "i.j"));
		chat.setPlayerSuffix(null, "Alice", "!");
		chat.setGroupSuffix(null, "admin", "?");
		this.console("ezperms save");
		// Everything set through Vault is read back after save and restart, so it must have
		// reached the store.
		this.restart();
		perms = Bukkit.getServicesManager().load(Permission.class);
		chat = Bukkit.getServicesManager().load(Chat.class);
		assertTrue(perms.playerHas(null, "Alice", "a.b") && perms.playerHas(null, "Alice", "g.h") && perms.groupHas(null, "admin", "g.h"));
		assertFalse(perms.playerHas(null, "Alice", "c.d") || perms.groupHas(null, "admin", "i.j"));
		assertTrue(perms.playerInGroup(null, "Alice", "admin") && !perms.playerInGroup(null, "Alice", "default"));
		// default was added and then removed, so admin is Alice's only group and also her primary
		// one.
		assertArrayEquals(new String[] {"admin"}, perms.getPlayerGroups(null, "Alice"));
		assertEquals("admin", perms.getPrimaryGroup(null, "Alice"));
		// Compared as sets, because the order of getGroups is not part of what is checked.
		assertEquals(new HashSet<>(Arrays.asList("default", "admin")), new HashSet<>(Arrays.asList(perms.getGroups())));
		// Alice has no prefix of her own, so the prefix comes from her group admin.
		assertEquals("[Admin]", chat.getPlayerPrefix(null, "Alice"));
		assertEquals("!", chat.getPlayerSuffix(null, "Alice"));
		assertEquals("?", chat.getGroupSuffix(null, "admin"));
	}

	@Test
	public void otherPluginsReachTheManagerAndPrefixes() throws Exception {
		this.start();
		this.console("ezperms group admin create", "ezperms group admin prefix [Admin]", "ezperms user Alice addgroup admin");
		IUser alice = EzPermsAPI.getPermissionManager().getUser(UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes("UTF-8")));
		// The same alice object is used before and after her own prefix is set, so getMainPrefix
		// must see the change, and her own prefix wins over admin's.
		assertEquals("[Admin]", new ChatListener().getMainPrefix(alice));
		this.console("ezperms user Alice prefix [Alice]");
		assertEquals("[Alice]", new ChatListener().getMainPrefix(alice));
	}
}
