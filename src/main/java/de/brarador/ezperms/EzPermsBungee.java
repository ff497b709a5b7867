/*
 * Runs the permission plugin on the proxy. On enable it loads or creates config.yml, fills in
 * missing MySQL settings and writes them back, builds an Ebean server over MySQL, and loads groups
 * through MySQLBackend into a PermissionManagerBungee that is then published through EzPermsAPI.
 * At login the player's name is looked up in the HTTP profile repository and the profile is cached
 * by name. Permission checks for players with a cached profile are then answered from the user
 * stored under that profile's id. The config must be loaded before loadData, and listeners are
 * registered only after the manager exists.
 */
package de.brarador.ezperms;

import com.avaje.ebean.EbeanServer;
import com.avaje.ebean.EbeanServerFactory;
import com.avaje.ebean.config.DataSourceConfig;
import com.avaje.ebean.config.ServerConfig;
import com.mojang.api.profiles.HttpProfileRepository;
import com.mojang.api.profiles.Profile;

import de.brarador.ezperms.api.EzPermsAPI;
import de.brarador.ezperms.api.IOManager;
import de.brarador.ezperms.api.IUser;
import de.brarador.ezperms.backends.MySQLBackend;
import de.brarador.ezperms.backends.mysql.GroupsTable;
import de.brarador.ezperms.backends.mysql.Settings;
import de.brarador.ezperms.backends.mysql.UsersTable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PermissionCheckEvent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class EzPermsBungee extends Plugin implements Listener {

    /**
     * Set in loadData; used by the reload command and by every permission check.
     */
    private EzPermsAPI pManager;
    /**
     * Built lazily by getDatabaseMySQL and reused on every later call.
     */
    private EbeanServer database;
    private IOManager ioManager;
    private Configuration config;
    /**
     * Player name to profile, written in onJoin and read in onCheck.
     */
    private ConcurrentHashMap<String, Profile> profileCache;
    private HttpProfileRepository profileRepo;

    public void onEnable() {
        File f = new File(this.getDataFolder(), "config.yml");
        this.getDataFolder().mkdirs();

        // An empty file lets the YAML load below succeed on first start; loadData then fills it
        // with defaults.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        try {
            // The loaded object is the one loadData later fills with defaults and saves.
            this.config = YamlConfiguration.getProvider(YamlConfiguration.class).load(f);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.profileCache = new ConcurrentHashMap<>();
        this.profileRepo = new HttpProfileRepository("EzPerms-Bungee");

        // loadData reads the config loaded above, and listeners come after it so onCheck finds
        // pManager already set.
        this.copyGPL();
        this.loadData();
        this.registerListeners();
        this.registerCommands();
    }

    public Configuration getConfig() {
        return this.config;
    }

    private void registerListeners() {
        this.getProxy().getPluginManager().registerListener(this, this);
    }

    private void copyGPL() {
        // Resolved against the working directory, not getDataFolder(); an existing file is left
        // untouched.
        File f = new File("plugins//EzPerms//gpl.txt");

        if(!f.exists()) {
            try {
                f.createNewFile();

                final BufferedWriter writer = new BufferedWriter(new FileWriter(f));
                BufferedReader reader = new BufferedReader(new InputStreamReader(this.getResourceAsStream("gpl"), Charset.forName("UTF-8")));

                // lines() drops line terminators, so each line is rewritten with "\n" and the copy
                // ends up with Unix line endings.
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

    public void registerCommands() {
        this.getProxy().getPluginManager().registerCommand(this, new Command("rlezperms") {
            @Override
            public void execute(CommandSender sender, String[] args) {
                // Senders without the permission get no reply and nothing happens.
                if(sender.hasPermission("ezperms.reload"))
                    EzPermsBungee.this.pManager.reloadDatabase();

            }
        });
    }

    /**
     * @return EbeanServer MySQL
     */
    public EbeanServer getDatabaseMySQL() {
        // Only the first call builds the server, so every caller shares one connection pool of up
        // to 100 connections.
        if(this.database != null) {
            return this.database;
        }

        ServerConfig db = new ServerConfig();
        // Not the default server and kept out of Ebean's global registry, so this field is the
        // only way to reach it.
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

        System.out.println(dsConfig.getUrl());
        System.out.println(dsConfig.getUsername());

        db.setDataSourceConfig(dsConfig);
        db.setName("ezperms");

        //Create the server with the plugin class loader as context class loader
        ClassLoader classLoader = this.getClass().getClassLoader();
        // Ebean is created with the plugin's class loader as context loader so it can find the
        // entity classes, then the previous loader is put back.
        ClassLoader previous = Thread.currentThread().getContextClassLoader();

        Thread.currentThread().setContextClassLoader(classLoader);
        this.database = EbeanServerFactory.create(db);
        Thread.currentThread().setContextClassLoader(previous);

        return this.database;
    }


    /**
     * Gets the database
     * @return database
     */
    public EbeanServer getDatabase() {
        return this.getDatabaseMySQL();
    }

    private void loadData() {
        // Each key is set only when absent, so values already in the file are kept; the save below
        // writes the completed file.
        if(this.getConfig().get("type") == null) {
            this.getConfig().set("type", "mysql");
        }

        if(this.getConfig().get("mysql.host") == null) {
            this.getConfig().set("mysql.host", "localhost");
        }
        if(this.getConfig().get("mysql.port") == null) {
            this.getConfig().set("mysql.port", 3306);
        }
        if(this.getConfig().get("mysql.user") == null) {
            this.getConfig().set("mysql.user", "root");
        }
        if(this.getConfig().get("mysql.password") == null) {
            this.getConfig().set("mysql.password", "root");
        }
        if(this.getConfig().get("mysql.database") == null) {
            this.getConfig().set("mysql.database", "ezperms");
        }

        try {
            YamlConfiguration.getProvider(YamlConfiguration.class).save(this.getConfig(), new File(this.getDataFolder(), "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The backend gets the database before the manager loads groups from it.
        this.ioManager = new MySQLBackend();
        this.ioManager.load(this.getDatabase());

        this.pManager = new PermissionManagerBungee();
        this.pManager.load(this.ioManager);
        // Makes this manager the one EzPermsAPI hands out.
        EzPermsAPI.setPermissionManager(this.pManager);
    }

    @EventHandler
    public void onJoin(LoginEvent e) {
        PendingConnection conn = e.getConnection();
        String name = conn.getName();

        // Looked up by name over HTTP; only the first returned profile is kept.
        Profile[] profiles = profileRepo.findProfilesByNames(name);
        Profile profile = profiles.length > 0 ? profiles[0] : null;

        if(profile != null) {
            // When nothing is found, any earlier entry for this name stays.
            this.profileCache.put(name, profile);
        }
    }

    @EventHandler
    public void onCheck(PermissionCheckEvent e) {
        // Senders that are not players, such as the console, keep the proxy's own answer.
        if(e.getSender() instanceof ProxiedPlayer) {
            ProxiedPlayer pp = (ProxiedPlayer) e.getSender();

            // The user is looked up by the id of the cached Mojang profile for this name, not by
            // the proxy player's own UUID. Without a profile the proxy's own answer stays.
            Profile profile = this.profileCache.get(pp.getName());
            if(profile == null) return;
            IUser user = this.pManager.getUser(UUID.fromString(profile.getId()));

            // The user's answer replaces the proxy's in both directions, granting as well as
            // denying.
            if(user.hasPermission(e.getPermission())) {
                e.setHasPermission(true);
            } else {
                e.setHasPermission(false);
            }
        }
    }

}
