/*
 * Bukkit plugin entry point. On enable it creates the data folder, writes the bundled license text
 * once, fills and saves config defaults, builds the backend and the PermissionManager, then
 * registers listeners, the command and hookVault. loadData must run before registerListeners
 * because the two protection flags it reads decide which incoming plugin channels get registered.
 * getDatabase chooses, by the "type" key, between a lazily built Ebean server from the mysql.*
 * keys and Bukkit's own. On disable the shared permission manager writes every cached group and
 * user to the backend.
 */
package de.brarador.ezperms;

import com.avaje.ebean.EbeanServer;
import com.avaje.ebean.EbeanServerFactory;
import com.avaje.ebean.config.DataSourceConfig;
import com.avaje.ebean.config.ServerConfig;
import com.avaje.ebeaninternal.api.SpiEbeanServer;
import com.avaje.ebeaninternal.server.ddl.DdlGenerator;

import de.brarador.ezperms.api.EzPermsAPI;
import de.brarador.ezperms.api.IOManager;
import de.brarador.ezperms.api.VaultHook;
import de.brarador.ezperms.backends.MySQLBackend;
import de.brarador.ezperms.backends.mysql.GroupsTable;
import de.brarador.ezperms.backends.mysql.Settings;
import de.brarador.ezperms.backends.mysql.UsersTable;
import de.brarador.ezperms.commands.MainCommand;
import de.brarador.ezperms.listeners.PermissionJoinListener;
import de.brarador.ezperms.listeners.PermissionQuitListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class EzPerms extends JavaPlugin implements PluginMessageListener{
	
	private EzPermsAPI pManager;
	
	private EbeanServer database;
	private IOManager ioManager;
	private VaultHook vaultHook;
	
	/**
	 * Set only in loadData from the config and read in registerListeners, so channel registration
	 * is decided once per enable.
	 */
	private boolean labyModProt, wdlProt;
	
	@Override
	public void onEnable() {
		// copyGPL writes to a fixed path under plugins/EzPerms, which relies on that directory
		// existing.
		this.getDataFolder().mkdirs();
		this.copyGPL();
		this.loadData();
		this.registerListeners();
		this.registerCommands();
		this.hookVault();
	}
	
	private void copyGPL() {
		// Written only when missing, so an edited copy survives restarts.
		File f = new File("plugins//EzPerms//gpl.txt");
		if(!f.exists()) {
			try {
				f.createNewFile();
				BufferedWriter writer = new BufferedWriter(new FileWriter(f));
				// Reads the resource named gpl from the plugin jar as UTF-8.
				BufferedReader reader = new BufferedReader(new InputStreamReader(this.getResource("gpl"), Charset.forName("UTF-8")));
				// A checked IOException can't leave the lambda, so a failed line is printed and
				// the copy carries on; each line gets a '\n' ending.
				reader.lines().forEach(new Consumer<String>() {
					@Override
					public void accept(String s) {
						try {
							writer.write(s + "\n");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				writer.flush();
				writer.close();
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDisable() {
		// Goes through the instance registered in loadData.
		EzPermsAPI.getPermissionManager().forceSave();
	}
	
	private void registerCommands() {
		this.getCommand("ezperms").setExecutor(new MainCommand());
		// Senders lacking ezperms.admin get the red message and MainCommand is not run.
		this.getCommand("ezperms").setPermission("ezperms.admin");
		this.getCommand("ezperms").setPermissionMessage("§cDu bist kein Admin!");
	}
	
	private void hookVault() {
		// vaultHook stays null unless that plugin is enabled.
		if(this.getServer().getPluginManager().isPluginEnabled("Vault")) {
			this.vaultHook = new VaultHook();
			this.vaultHook.hookVault();
		}
	}
	
	public EbeanServer getDatabaseMySQL() {
		// Built once and reused, so later config changes have no effect on it.
		if(database != null) return database;
		
		ServerConfig db = new ServerConfig();
		// Kept out of Ebean's default slot and registry, so it is reachable only through this
		// field.
		db.setDefaultServer(false);
		db.setRegister(false);
		db.addClass(GroupsTable.class);
		db.addClass(UsersTable.class);
		db.addClass(Settings.class);
		
		DataSourceConfig dsConfig = db.getDataSourceConfig();
		dsConfig.setDriver("com.mysql.jdbc.Driver");
	    dsConfig.setMaxConnections(100);
	    dsConfig.setUrl("jdbc:mysql://" + this.getConfig().getString("mysql.host") + ":" + this.getConfig().getInt("mysql.port") + "/" + this.getConfig().getString("mysql.database"));
	    dsConfig.setUsername(this.getConfig().getString("mysql.user"));
	    dsConfig.setPassword(this.getConfig().getString("mysql.password"));
	    db.setDataSourceConfig(dsConfig);
	    
	    db.setName("ezperms");
	    
	    // Ebean resolves classes through the thread context loader, so it is pointed at the
	    // plugin's loader during create and restored afterwards.
	    ClassLoader classLoader = this.getClass().getClassLoader();
	    ClassLoader previous = Thread.currentThread().getContextClassLoader();
	    Thread.currentThread().setContextClassLoader(classLoader);
	    database = EbeanServerFactory.create(db);
	    Thread.currentThread().setContextClassLoader(previous);
	    return database;
	}
	
	/*
	 * This is Ebean
	 */
	@Override
	public EbeanServer getDatabase() {
		// Any other value, such as "sqlite", uses Bukkit's built-in Ebean server configured from
		// getDatabaseClasses.
		if(this.getConfig().getString("type").equalsIgnoreCase("mysql")) return this.getDatabaseMySQL();
		return super.getDatabase();
	}
	
	/*
	 * This is Ebean too
	 */
	public void installDDL0() {
		if(this.getConfig().getString("type").equalsIgnoreCase("mysql")){
			// Casts the field directly, so getDatabaseMySQL must have run first; the generator
			// then creates tables for the three entity classes.
			SpiEbeanServer serv = (SpiEbeanServer)database;
			DdlGenerator gen = serv.getDdlGenerator();
			
			gen.runScript(false, gen.generateCreateDdl());
		} else {
			this.installDDL();
		}
	}
	
	/*
	 * Yeah Ebean too
	 */
	@Override
	public List<Class<?>> getDatabaseClasses() {
		// Used by the built-in database path; the MySQL path registers the same three classes
		// itself.
		return Arrays.asList(GroupsTable.class, Settings.class, UsersTable.class);
	}
	
	private void registerListeners() {
		this.getServer().getPluginManager().registerEvents(new PermissionJoinListener(), this);
		this.getServer().getPluginManager().registerEvents(new PermissionQuitListener(), this);
		// A channel is registered only when its flag is on, so onPluginMessageReceived sees only
		// enabled channels.
		if(this.labyModProt) this.getServer().getMessenger().registerIncomingPluginChannel(this, "LabyMod", this);
		if(this.wdlProt) this.getServer().getMessenger().registerIncomingPluginChannel(this, "WDL|INIT", this);
	}
	
	private void loadData() {
		this.getLogger().log(Level.INFO, "[EzPerms] Loading config");
		
		// With copyDefaults(true), saveConfig writes missing keys into the file while keeping
		// values already set.
		this.getConfig().addDefault("type", "mysql");
		this.getConfig().addDefault("mysql.host", "localhost");
		this.getConfig().addDefault("mysql.port", 3306);
		this.getConfig().addDefault("mysql.user", "root");
		this.getConfig().addDefault("mysql.password", "root");
		this.getConfig().addDefault("mysql.database", "ezperms");
		this.getConfig().addDefault("labymodprotenabled", false);
		this.getConfig().addDefault("wdlprotenabled", false);
		this.getConfig().addDefault("labymodkickmsg", "§cLabyMod ist auf diesem Server nicht erlaubt!");
		this.getConfig().addDefault("wdlkickmsg", "§cWorld Downloader ist auf diesem Server nicht erlaubt!");
		
		this.getConfig().options().copyDefaults(true);
		
		this.getConfig().options().header("On type use 'mysql' for mysql or 'sqlite' for flatfile");
		this.getConfig().options().copyHeader(true);
		
		this.labyModProt = this.getConfig().getBoolean("labymodprotenabled");
		this.wdlProt = this.getConfig().getBoolean("wdlprotenabled");
		
		this.saveConfig();
		
		this.getLogger().log(Level.INFO, "[EzPerms] Connecting to data storage...");
		
		// The backend is MySQLBackend whatever the type key says.
		this.ioManager = new MySQLBackend();
		
		this.ioManager.load();
		
		this.getLogger().log(Level.INFO, "[EzPerms] Initializing permission manager");
		
		this.pManager = new PermissionManager();
		// From here on, EzPermsAPI.getPermissionManager() returns this instance. Loading the groups'
		// parents and onDisable depend on that.
		EzPermsAPI.setPermissionManager(this.pManager);
		// Reads the groups from the backend and starts the hourly save task.
		this.pManager.load(ioManager);
	}

	@Override
	public void onPluginMessageReceived(String channel, Player player, byte[] message) {
		// Any message on a registered channel kicks the player with the configured text; the
		// payload is never read.
		if(channel.equalsIgnoreCase("WDL|INIT")) {
			player.kickPlayer(this.getConfig().getString("wdlkickmsg"));
		} else if(channel.equalsIgnoreCase("LabyMod")) {
			player.kickPlayer(this.getConfig().getString("labymodkickmsg"));
		}
	}
}
