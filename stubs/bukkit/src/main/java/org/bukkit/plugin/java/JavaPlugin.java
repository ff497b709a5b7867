// Stand-in for the Bukkit API (not served): a plugin's main class, with its plugin.yml, config, commands and Ebean database.
package org.bukkit.plugin.java;

import com.avaje.ebean.EbeanServer;
import com.avaje.ebean.EbeanServerFactory;
import com.avaje.ebean.config.DataSourceConfig;
import com.avaje.ebean.config.ServerConfig;
import com.avaje.ebean.config.dbplatform.SQLitePlatform;
import com.avaje.ebeaninternal.api.SpiEbeanServer;
import com.avaje.ebeaninternal.server.ddl.DdlGenerator;
import com.avaje.ebeaninternal.server.lib.sql.DataSourcePool;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.sql.Connection;
import java.util.*;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
	private static Map<String, Object> next;
	private static ClassLoader nextLoader;
	private final Map<String, Object> yml = next;
	private final ClassLoader loader = nextLoader;
	private final String name = (String) yml.get("name");
	private final File folder = new File("plugins", name), configFile = new File(folder, "config.yml");
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private boolean enabled;
	private FileConfiguration config;
	private EbeanServer database;
	private DataSourcePool pool;

	{
		// Command keys are stored lower-cased, and their aliases are not registered, so getCommand
		// finds only the declared names.
		if (yml.get("commands") instanceof Map<?, ?> m) for (Object c : m.keySet()) commands.put(c.toString().toLowerCase(), new PluginCommand());
	}

	// Makes the plugin of the plugin.yml ("name", "main", ...) with the class loader.
	public static synchronized JavaPlugin create(Map<String, Object> yml, ClassLoader loader) throws ReflectiveOperationException {
		next = yml;
		nextLoader = loader;
		return (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
	}

	public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
		for (JavaPlugin p : Bukkit.getPluginManager().getPlugins()) if (p.getClass() == type) return type.cast(p);
		return null;
	}

	public void onEnable() {}
	public void onDisable() {}

	public String getName() { return name; }
	public boolean isEnabled() { return enabled; }
	public File getDataFolder() { return folder; }
	public Server getServer() { return Bukkit.getServer(); }
	/**
	 * A plain java.util.logging logger named after the plugin, without the prefix that Bukkit's
	 * PluginLogger adds to each record.
	 */
	public Logger getLogger() { return Logger.getLogger(name); }
	public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }

	public final void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		try {
			if (enabled) onEnable();
			else onDisable();
		} catch (Throwable t) {
			t.printStackTrace();
			this.enabled = false;
		}
		// Closes the database's connections, so a later server in this JVM opens the file anew.
		if (!enabled && pool != null) pool.reset();
	}

	public FileConfiguration getConfig() {
		// Only the file on disk is read; unlike Bukkit, the jar's own config.yml is not taken as
		// defaults.
		if (config == null) config = YamlConfiguration.loadConfiguration(configFile);
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save " + configFile, e);
		}
	}

	public InputStream getResource(String file) {
		try {
			URL u = ((URLClassLoader) loader).findResource(file);
			if (u == null) return null;
			URLConnection c = u.openConnection();
			c.setUseCaches(false);
			return c.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	public List<Class<?>> getDatabaseClasses() { return new ArrayList<>(); }

	// With "database: true" in plugin.yml: Ebean over SQLite at plugins/<name>/<name>.db.
	public EbeanServer getDatabase() {
		if (database != null || !Boolean.TRUE.equals(yml.get("database"))) return database;
		ServerConfig c = new ServerConfig();
		c.setName(name);
		c.setDefaultServer(false);
		c.setRegister(false);
		DataSourceConfig ds = new DataSourceConfig();
		ds.setDriver("org.sqlite.JDBC");
		ds.setUrl("jdbc:sqlite:" + new File(folder, name + ".db").getPath());
		ds.setUsername("bukkit");
		ds.setPassword("bukkit");
		ds.setIsolationLevel(Connection.TRANSACTION_SERIALIZABLE);
		c.setDataSourceConfig(ds);
		SQLitePlatform p = new SQLitePlatform();
		p.getDbDdlSyntax().setIdentity("");
		c.setDatabasePlatform(p);
		getDatabaseClasses().forEach(c::addClass);
		Thread t = Thread.currentThread();
		ClassLoader previous = t.getContextClassLoader();
		t.setContextClassLoader(getClass().getClassLoader());
		try {
			database = EbeanServerFactory.create(c);
		} finally {
			t.setContextClassLoader(previous);
		}
		pool = (DataSourcePool) c.getDataSource();
		return database;
	}

	protected void installDDL() {
		DdlGenerator g = ((SpiEbeanServer) getDatabase()).getDdlGenerator();
		g.runScript(false, g.generateCreateDdl());
	}
}
