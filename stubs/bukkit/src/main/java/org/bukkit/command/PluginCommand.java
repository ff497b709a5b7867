// Stand-in for the Bukkit API (not served): a command from a plugin.yml, run by its executor.
package org.bukkit.command;

public class PluginCommand extends Command {
	private CommandExecutor executor;

	public void setExecutor(CommandExecutor executor) { this.executor = executor; }

	public void execute(CommandSender sender, String label, String[] args) {
		if (permission != null && !sender.hasPermission(permission))
			sender.sendMessage(permissionMessage != null ? permissionMessage : "No permission: " + permission);
		else if (executor != null)
			executor.onCommand(sender, this, label, args);
	}
}
