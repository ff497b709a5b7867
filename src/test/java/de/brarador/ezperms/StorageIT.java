/*
 * Runs the same create, restart and read-back sequence on both stores chosen in config.yml: MySQL
 * when nothing is configured, and SQLite when type: sqlite is written before the start. Each test
 * then checks the files the plugin wrote.
 */
package de.brarador.ezperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class StorageIT extends ServerTestBase {

	@Test
	public void mariaDbKeepsGroupsAcrossRestart() throws Exception {
		this.createStopAndReadBack();
		String config = read("plugins/EzPerms/config.yml");
		assertTrue(config.startsWith("# On type use 'mysql' for mysql or 'sqlite' for flatfile"));
		assertTrue(config.contains("type: mysql") && config.contains("port: 3306") && config.contains("database: ezperms"));
		assertEquals(read("../classes/gpl"), read("plugins/EzPerms/gpl.txt"));
		// With the MySQL store no SQLite file may be created.
		assertFalse(new File("plugins/EzPerms/EzPerms.db").exists());
	}

	@Test
	public void sqliteKeepsGroupsAcrossRestart() throws Exception {
		new File("plugins/EzPerms").mkdirs();
		// Written before the start, so the plugin uses this type and does not write its own
		// default.
		Files.write(new File("plugins/EzPerms/config.yml").toPath(), "type: sqlite\n".getBytes());
		this.createStopAndReadBack();
		assertTrue(new File("plugins/EzPerms/EzPerms.db").length() > 0);
	}

	/**
	 * No save is typed before the restart, so the checks pass only if stopping the server writes
	 * the data.
	 */
	private void createStopAndReadBack() throws Exception {
		this.start();
		this.console("ezperms group admin create", "ezperms group admin add a.b", "ezperms group admin suffix [Chef] Team", "ezperms group mod create",
				"ezperms group mod add chat.color", "ezperms group admin addparent mod", "ezperms user Alice addgroup admin");
		this.restart();
		String printed = this.console("ezperms group", "ezperms group admin", "ezperms group admin suffix", "join Alice", "has Alice chat.color");
		assertTrue(printed.contains("Alice has chat.color: true"));
		// The default group exists after the restart with empty parent brackets.
		assertTrue(printed.contains("§6default §7[§6§7]"));
		assertTrue(printed.contains("§6 - a.b"));
		assertTrue(printed.contains("§6Suffix von admin: '[Chef] Team'"));
	}
}
