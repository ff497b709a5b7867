/*
 * Prints the /ezperms usage summary to a sender, one chat line per command form; MainCommand sends
 * it when no arguments are given.
 */
package de.brarador.ezperms.commands;

import org.bukkit.command.CommandSender;

public class Messages {
	public static void sendHelp(CommandSender cs) {
		// §7 and §6 are Minecraft formatting codes for gray and gold text in chat.
		cs.sendMessage("§7=====================[§6EzPerms§7]=====================");
		// Round brackets mark an optional name, angle brackets mark a required argument, and the
		// square-bracketed text after each form describes it.
		cs.sendMessage("§6/ezperms user [Shows all Users]");
		cs.sendMessage("§6/ezperms user (Name) [Shows user information]");
		cs.sendMessage("§6/ezperms user <Name> delete [Deletes a user]");
		cs.sendMessage("§6/ezperms user <Name> add <Permission> [Adds a permission]");
		cs.sendMessage("§6/ezperms user <Name> remove <Permission> [Remove a permission]");
		cs.sendMessage("§6/ezperms user <Name> addgroup <Group> [Adds a user to the group]");
		cs.sendMessage("§6/ezperms user <Name> removegroup <Group> [Removes a user from the group]");
		cs.sendMessage("§6/ezperms group [Shows all Groups]");
		cs.sendMessage("§6/ezperms group (Name) [Shows group information]");
		cs.sendMessage("§6/ezperms group <Name> delete [Deletes a group]");
		cs.sendMessage("§6/ezperms group <Name> create [Creates a group]");
		cs.sendMessage("§6/ezperms group <Name> add [Adds a permission]");
		cs.sendMessage("§6/ezperms group <Name> remove <Permission> [Remove a permission]");
		cs.sendMessage("§6/ezperms group <Name> adduser <User> [Adds a user to the group]");
		cs.sendMessage("§6/ezperms group <Name> removeuser <User> [Removes a user from the group]");
		// These last four forms take no further arguments and match the top-level branches of
		// MainCommand rather than the user or group tasks.
		cs.sendMessage("§6/ezperms save [Saves Users and Groups]");
		cs.sendMessage("§6/ezperms import [Imports from PermissionsEX]");
		cs.sendMessage("§6/ezperms export [Exports to PermissionsEX]");
		cs.sendMessage("§6/ezperms reload [Reload permissions from Database]");
	}
}
