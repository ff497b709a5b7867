/*
 * Checks that a proxy process answers permission checks from the store the server saved, and that
 * it sees later saves only after rlezperms is run with rights. Lines go to the proxy's standard
 * input, and answers are read from its standard output.
 */
package de.brarador.ezperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The stand-in proxy runs as its own program in target/proxy, on the MariaDB store that the
 * stand-in server writes.
 */
public class ProxyIT extends ServerTestBase {

	/**
	 * Kept in fields so that endProxy can destroy the process even when an assertion fails.
	 */
	private Process proxy;
	private PrintWriter in;
	private BufferedReader out;

	@After
	public void endProxy() throws Exception {
		if(this.proxy != null) this.proxy.destroy();
	}

	@Test
	public void proxyAnswersChecksFromTheStore() throws Exception {
		this.start();
		this.console("ezperms group base create", "ezperms group base add proxy.base", "ezperms group vip create", "ezperms group vip addparent base",
				"ezperms group default add proxy.default", "ezperms user Bob addgroup vip", "ezperms user Bob add proxy.own", "ezperms save");
		// Relative to the server folder, so the proxy's plugins folder sits beside it, and the
		// proxy runs in that folder's parent.
		File folder = new File("../proxy/plugins");
		folder.mkdirs();
		// REPLACE_EXISTING lets a jar left from an earlier run be overwritten instead of failing
		// the copy.
		Files.copy(new File("plugins/EzPerms.jar").toPath(), new File(folder, "EzPerms.jar").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		this.proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", new File("../../stubs/bungee/target/proxy.jar").getAbsolutePath())
				.directory(folder.getParentFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Autoflush sends each println at once; without it, check would block in readLine waiting
		// for an answer.
		this.in = new PrintWriter(this.proxy.getOutputStream(), true);
		this.out = new BufferedReader(new InputStreamReader(this.proxy.getInputStream()));
		this.in.println("login Bob");
		// Bob gets proxy.own himself, proxy.base through vip's parent base, and proxy.default from
		// the default group.
		assertTrue(this.check("proxy.own") && this.check("proxy.base") && this.check("proxy.default"));
		assertTrue(!this.check("proxy.none"));
		assertTrue(read("../proxy/plugins/EzPerms/config.yml").contains("database: ezperms"));
		assertEquals(read("../classes/gpl"), read("../proxy/plugins/EzPerms/gpl.txt"));

		this.console("ezperms group base add proxy.new", "ezperms save");
		// Run as Bob, who lacks the rights, the reload does not happen, so the new node is still
		// unknown.
		this.in.println("as Bob rlezperms");
		assertTrue(!this.check("proxy.new"));
		this.in.println("rlezperms");
		assertTrue(this.check("proxy.new"));
		this.console("ezperms group base delete", "ezperms save");
		// After base is deleted and saved, a reload drops proxy.base even though vip still names
		// it.
		this.in.println("rlezperms");
		assertTrue(!this.check("proxy.base"));
	}

	/** Bob's answer; the lines before it are the proxy's other output. */
	private boolean check(String node) throws Exception {
		this.in.println("check Bob " + node);
		// Other output is echoed until a line is exactly true or false; a null line means the
		// proxy's output ended.
		for(String line = this.out.readLine(); line != null; line = this.out.readLine()) {
			System.out.println(line);
			if(line.equals("true") || line.equals("false")) return Boolean.parseBoolean(line);
		}
		throw new AssertionError("the proxy ended");
	}
}
