package de.brarador.ezperms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Comparator;

import de.brarador.ezperms.api.EzPermsAPI;

import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.junit.After;
import org.junit.Before;

/**
 * Runs the stand-in server in this JVM, in the working directory target/server, with EzPerms.jar
 * in its plugins/ folder and an empty MariaDB store.
 */
public abstract class ServerTestBase {

	protected CraftServer server;

	@Before
	public void freshServerFolder() throws Exception {
		File plugins = new File("plugins");
		if(plugins.exists()) {
			Files.walk(plugins.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
		new File("plugins/PermissionsEx").mkdirs();
		Files.copy(new File("../EzPerms.jar").toPath(), new File("plugins/EzPerms.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		try(Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/ezperms", "root", "root"); Statement s = c.createStatement()) {
			s.execute("DROP TABLE IF EXISTS ezperms_groups, ezperms_users, default_group");
		}
	}

	@After
	public void stopServer() {
		if(this.server != null) this.server.stop();
		this.server = null;
	}

	protected void start() {
		this.server = new CraftServer();
		this.server.start();
	}

	/** Stops the server and starts a new one, which finds EzPermsAPI as empty as a new server process does. */
	protected void restart() {
		this.stopServer();
		EzPermsAPI.setPermissionManager(null);
		this.start();
	}

	/** Types the lines at the console and gives what was printed meanwhile. */
	protected String console(String... lines) throws IOException {
		PrintStream previous = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			for(String line : lines) this.server.command(line);
		} finally {
			System.setOut(previous);
		}
		String printed = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		previous.print(printed);
		return printed;
	}

	protected static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}
}
