/*
 * Drives the /ezperms console command through ServerTestBase and checks its output. Printed lines
 * are matched as they stand, in German and with color codes. Most edits are followed by ezperms
 * save and a restart, which show that they reached the store. Reload and unknown verbs are checked
 * by comparing output before and after.
 */
package de.brarador.ezperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.Test;

public class MainCommandIT extends ServerTestBase {

	/**
	 * Alice's UUID as the server gives it to her; she never joins, so the user commands act on an
	 * offline player.
	 */
	private static final String ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7";

	@Test
	public void withoutArgumentsShowsTheHelp() throws Exception {
		this.start();
		assertTrue(this.console("ezperms").contains("§6/ezperms user <Name> addgroup <Group> [Adds a user to the group]"));
	}

	@Test
	public void userEditsOfAnOfflinePlayerAreStored() throws Exception {
		this.start();
		// Of all these lines only addgroup ghost fails, with the unknown-group message; the other
		// edits run silently before the save.
		assertTrue(this.console("ezperms group admin create", "ezperms user Alice add a.b", "ezperms user Alice add c.d", "ezperms user Alice remove c.d",
				"ezperms user Alice addgroup admin", "ezperms user Alice addgroup ghost", "ezperms user Alice prefix [Admin] Chef",
				"ezperms user Alice suffix der Große", "ezperms save").contains("§6Gruppe ghost existiert nicht!"));
		this.restart();
		String listed = this.console("ezperms user");
		// The listing shows the UUID followed by the user's groups in brackets, here only admin,
		// because ghost was refused.
		assertTrue(listed.contains("(" + ALICE + ") §7[§6admin§7]"));
		String shown = this.console("ezperms user Alice");
		assertTrue(shown.contains("§6 - a.b\n"));
		assertFalse(shown.contains("c.d"));
		// Alice never joined, so the prefix line is checked with null where a name would stand.
		assertTrue(shown.contains("Prefix von null: [Admin] Chef"));
		assertTrue(shown.contains("Suffix von null: der Große"));
		// After removeuser, Alice's brackets are empty; removegroup ghost must leave the listing
		// unchanged.
		assertTrue(this.console("ezperms group admin removeuser Alice", "ezperms user Alice removegroup ghost", "ezperms save", "ezperms user").contains("(" + ALICE + ") §7[§6§7]"));
		this.console("ezperms user Alice delete");
		assertFalse(this.console("ezperms user").contains(ALICE));
	}

	@Test
	public void groupEditsAreStored() throws Exception {
		this.start();
		// Each duplicate is checked by its second try: adding mod as a parent again gives an
		// already-a-parent message, and removing default a second time gives not-a-parent, because
		// the first removal worked. A bare prefix prints the current value in quotes.
		String printed = this.console("ezperms group admin create", "ezperms group mod create", "ezperms group admin add a.b", "ezperms group admin add c.d",
				"ezperms group admin remove c.d", "ezperms group admin addparent mod", "ezperms group admin addparent mod", "ezperms group admin addparent default",
				"ezperms group admin removeparent default", "ezperms group admin removeparent default", "ezperms group admin prefix [Admin] Chef",
				"ezperms group admin prefix", "ezperms group admin adduser Alice", "ezperms save");
		assertTrue(printed.contains("§6mod ist bereits ein Elternteil von admin"));
		assertTrue(printed.contains("§6default ist kein Elternteil von admin"));
		assertTrue(printed.contains("§6Prefix von admin: '[Admin] Chef'"));
		printed = this.console("ezperms group ghost add a.b", "ezperms group ghost prefix [G] H", "ezperms group ghost delete", "ezperms group");
		// Each verb on a missing group has its own wording: add, then prefix, then delete, in the
		// order typed.
		assertTrue(printed.contains("§6Gruppe ghost existiert nicht!\n§6Die Gruppe existiert nicht!\n§6Diese Gruppe existiert nicht!\n"));
		assertFalse(printed.contains("§6ghost"));
		this.restart();
		printed = this.console("ezperms group", "ezperms group admin", "ezperms user Alice");
		assertTrue(printed.contains("§6admin §7[§6mod§7]"));
		// The group view lists permissions, then parents, each under its heading and one per line.
		assertTrue(printed.contains("§6Permissions von admin\n§6 - a.b\n§6Erbungen von admin\n§6 - mod\n"));
		assertTrue(printed.contains("§6Gruppen von Alice\n§6 - admin\n"));
		this.console("ezperms group admin delete", "ezperms save");
		this.restart();
		printed = this.console("ezperms group", "ezperms user Alice");
		assertFalse(printed.contains("§6admin"));
		// With admin deleted, Alice's group heading is followed directly by the Prefix line, so
		// her list is empty.
		assertTrue(printed.contains("§6Gruppen von Alice\n§6Prefix"));
	}

	@Test
	public void reloadDropsWhatWasNotSaved() throws Exception {
		this.start();
		assertTrue(this.console("ezperms group admin create", "ezperms save").contains("§7[§6EzPerms§7] §cSaving permissions..."));
		// The group mod is created but not saved before the reload, so it must be gone while the
		// saved admin stays.
		String printed = this.console("ezperms group mod create", "ezperms reload", "ezperms group");
		assertTrue(printed.contains("§7[§6EzPerms§7] §cReloaded database"));
		assertTrue(printed.contains("§6admin"));
		assertFalse(printed.contains("§6mod"));
	}

	@Test
	public void reloadReachesAnOnlinePlayer() throws Exception {
		this.start();
		this.console("join Eve", "ezperms user Eve add home.set", "ezperms save");
		// This UPDATE has no WHERE clause and rewrites every row of ezperms_users behind the
		// plugin; Eve's saved row is the one checked.
		try(Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/ezperms", "root", "root");
				PreparedStatement s = c.prepareStatement("UPDATE ezperms_users SET permissions = ?")) {
			s.setString(1, "[\"home.set\",\"new.user\"]");
			s.executeUpdate();
		}
		// Eve stays online through the reload; her check goes through CraftPermissible to the
		// manager's new user, so it sees new.user.
		assertTrue(this.console("ezperms reload", "has Eve new.user").contains("Eve has new.user: true"));
	}

	@Test
	public void unknownVerbsAndCountsDoNothing() throws Exception {
		this.start();
		String before = this.console("ezperms group");
		// Unknown verbs print nothing, with or without extra arguments, and the group list
		// afterwards must match the list before.
		assertEquals("", this.console("ezperms frobnicate", "ezperms group default frobnicate", "ezperms group default frobnicate a b", "ezperms user Alice frobnicate"));
		assertEquals(before, this.console("ezperms group"));
	}
}
