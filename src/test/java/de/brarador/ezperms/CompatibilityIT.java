/*
 * Checks the PermissionsEx bridge. A permissions.yml written into plugins/PermissionsEx/ is
 * imported with the console command and then exported back. The input and the output are both
 * parsed as YAML maps and compared. After a restart, live permission checks confirm that the
 * imported data was kept.
 */
package de.brarador.ezperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.yaml.snakeyaml.Yaml;

public class CompatibilityIT extends ServerTestBase {

	/**
	 * The UUID the server gives the player Bob, the same one the user listing shows in PlayersIT;
	 * the file's users section is keyed by it.
	 */
	private static final String BOB = "faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b";

	@Test
	public void importThenExportGivesTheSameFile() throws Exception {
		File file = new File("plugins/PermissionsEx/permissions.yml");
		// Admin inherits member and pairs '*' with the negated node -chat.mute; member is the
		// default group.
		Files.write(file.toPath(), ("groups:\n"
				+ "  member:\n    options:\n      default: true\n      prefix: '[Member]'\n    permissions:\n    - chat.use\n    inheritance: []\n"
				+ "  admin:\n    options:\n      default: false\n      prefix: '[Admin]'\n      suffix: '!'\n    permissions:\n    - '*'\n    - -chat.mute\n    inheritance:\n    - member\n"
				+ "users:\n  " + BOB + ":\n    permissions:\n    - build.use\n    group:\n    - admin\n    options:\n      prefix: '[Bob]'\n      suffix: '?'\n").getBytes());
		// Read before the server starts, since the file is deleted below and replaced by the
		// export.
		Map<String, Object> imported = load(file);
		this.start();
		assertTrue(this.console("ezperms import").contains("§7[§6EzPerms§7] §cImported permissions."));
		// Deleting the file and then its emptied folder means the load below sees only what export
		// wrote, in a folder export had to create again.
		file.delete();
		file.getParentFile().delete();
		assertTrue(this.console("ezperms export").contains("§7[§6EzPerms§7] §cExported permissions."));
		Map<String, Object> exported = load(file);
		assertEquals(imported.get("users"), exported.get("users"));
		Map<?, ?> groups = (Map<?, ?>) exported.get("groups");
		// Export adds a default group between the two imported ones, so the key order is member,
		// default, admin; only member and admin are compared with the input.
		assertEquals("[member, default, admin]", groups.keySet().toString());
		assertEquals(((Map<?, ?>) imported.get("groups")).get("admin"), groups.get("admin"));
		assertEquals(((Map<?, ?>) imported.get("groups")).get("member"), groups.get("member"));
		this.restart();
		// Bob is in admin: chat.use comes through its parent member, and -chat.mute wins over '*',
		// so the answers are true and false.
		String printed = this.console("join Bob", "has Bob chat.use", "has Bob chat.mute");
		assertTrue(printed.contains("Bob has chat.use: true") && printed.contains("Bob has chat.mute: false"));
	}

	@Test
	public void theImportedDefaultGroupIsKeptAcrossRestart() throws Exception {
		File file = new File("plugins/PermissionsEx/permissions.yml");
		Files.write(file.toPath(), "groups:\n  guest:\n    options:\n      default: true\n    permissions:\n    - spawn.use\nusers: {}\n".getBytes());
		this.start();
		this.console("ezperms import");
		this.restart();
		assertTrue(this.console("join Kim", "has Kim spawn.use").contains("Kim has spawn.use: true"));
		this.console("ezperms export");
		assertEquals(true, ((Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) load(file).get("groups")).get("guest")).get("options")).get("default"));
	}

	@Test
	public void importWithoutTheFileChangesNothing() throws Exception {
		this.start();
		String before = this.console("ezperms group");
		assertTrue(this.console("ezperms import").contains("§7[§6EzPerms§7] §cNo permissions.yml in plugins/PermissionsEx/"));
		assertEquals(before, this.console("ezperms group"));
	}

	private static Map<String, Object> load(File file) throws Exception {
		try(FileReader reader = new FileReader(file)) {
			return new Yaml().load(reader);
		}
	}
}
