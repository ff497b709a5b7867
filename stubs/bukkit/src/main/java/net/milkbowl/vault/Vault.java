// Stand-in for Vault (not served): the plugin, installed with the server.
package net.milkbowl.vault;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
}
