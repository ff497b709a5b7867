/*
 * Handles the /ezperms command, where the first argument picks a subcommand. The user and group
 * subcommands hand off to methods that do their work in an asynchronous Bukkit task. The save,
 * import, export and reload subcommands act at once on the shared PermissionManager. Inside the
 * user and group tasks the argument count selects the action. A second pass over four or more
 * arguments then joins everything from the fourth argument onward into a prefix or suffix. Replies
 * are colour-coded chat lines sent to the issuing sender, except the save notice, which is
 * broadcast.
 */
package de.brarador.ezperms.commands;

import com.google.common.collect.Lists;

import de.brarador.ezperms.EzPerms;
import de.brarador.ezperms.PermissionManager;
import de.brarador.ezperms.api.EzPermsAPI;
import de.brarador.ezperms.api.IGroup;
import de.brarador.ezperms.api.IUser;
import de.brarador.ezperms.compat.Compatibility;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public class MainCommand implements CommandExecutor {

	/**
	 * Always returns true, so Bukkit never prints the command's usage text. An empty argument list
	 * shows the help, and an unrecognised first argument produces no reply.
	 */
	@Override
	public boolean onCommand(final CommandSender cs, Command cmd, String label, final String[] args) {
		if(args.length > 0) {
			if(args[0].equalsIgnoreCase("user")) {
				execute_user(cs, args);
			} else if(args[0].equalsIgnoreCase("group")) {
				execute_group(cs, args);
			} else if(args[0].equalsIgnoreCase("save")) {
				// The notice goes to every online player, then the save runs on the thread that
				// ran the command rather than in a task.
				Bukkit.broadcastMessage("§7[§6EzPerms§7] §cSaving permissions...");
				PermissionManager.getPermissionManager().forceSave();
		} else if(args[0].equalsIgnoreCase("import")) {
			// The path is relative to the server's working directory, and java.io.File collapses
			// the doubled separators. Import only runs when the file already exists, so nothing is
			// created on this branch.
			File f = new File("plugins//PermissionsEx//permissions.yml");
			if(f.exists()) {
				YamlConfiguration conf = YamlConfiguration.loadConfiguration(f);
				// A new Compatibility wrapper is built around the shared PermissionManager for
				// each call, and the loaded YAML is read into it.
				Compatibility compat = new Compatibility(PermissionManager.getPermissionManager());
				compat.importFromPEX(conf);
				cs.sendMessage("§7[§6EzPerms§7] §cImported permissions.");
				return true;
			} else {
				cs.sendMessage("§7[§6EzPerms§7] §cNo permissions.yml in plugins/PermissionsEx/");
			}

			} else if(args[0].equalsIgnoreCase("export")) {
				File f = new File("plugins//PermissionsEx//permissions.yml");
			// A missing file and its parent folders are created first so that loading and saving
			// have a file to use. If creation throws, the trace is printed and the export still
			// carries on.
			if(!f.exists()) {
				try {
					f.getParentFile().mkdirs();
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The configuration is filled by exportToPEX and only reaches disk through conf.save
			// below. A failed save prints its trace and sends no confirmation.
			YamlConfiguration conf = YamlConfiguration.loadConfiguration(f);
			Compatibility compat = new Compatibility(PermissionManager.getPermissionManager());
			compat.exportToPEX(conf);
			try {
				conf.save(f);
				cs.sendMessage("§7[§6EzPerms§7] §cExported permissions.");
			} catch (IOException e) {
				e.printStackTrace();
			}
			} else if(args[0].equalsIgnoreCase("reload")) {
				PermissionManager.getPermissionManager().reloadDatabase();
				cs.sendMessage("§7[§6EzPerms§7] §cReloaded database");
			}
		} else {
			Messages.sendHelp(cs);
		}
		return true;
	}
	
	private void execute_user(final CommandSender cs, final String[] args) {
		// Runs as an asynchronous Bukkit task, so name lookups and saves stay off the server's
		// main thread and replies arrive later. args and cs are final so the anonymous Runnable
		// can capture them.
		Bukkit.getScheduler().runTaskAsynchronously(EzPerms.getPlugin(EzPerms.class), new Runnable() {

			@Override
			public void run() {
				// A lone "user" lists every known user with UUID and groups, the groups joined by
				// makeString.
				if(args.length == 1) {
					cs.sendMessage("§6Users:");
					for(IUser user : EzPermsAPI.getPermissionManager().getUsers()) {
						cs.sendMessage("§6" + user.getName() + "(" + user.getUUID() + ") §7[§6" + makeString(user.getGroups()) + "§7]");
					}
				} else if(args.length == 2) {
					String username = args[1];
					// Names become UUIDs through Bukkit's offline-player lookup, because users are
					// fetched by UUID rather than by name.
					UUID id = Bukkit.getOfflinePlayer(username).getUniqueId();
					
					IUser user = EzPermsAPI.getPermissionManager().getUser(id);
					// An unknown user yields no reply at all.
					if(user != null) {
						cs.sendMessage("§6Permissions von " + username);
						for(String s : user.getUserPermissions()) {
							cs.sendMessage("§6 - " + s);
						}
						
						cs.sendMessage("§6Gruppen von " + username);
						for(String s : user.getGroups()) {
							cs.sendMessage("§6 - " + s);
						}
						
						// Prefix and suffix lines appear only when they are set, that is, not
						// null.
						if(user.getPrefix() != null) {
							cs.sendMessage("§6Prefix von " + user.getName() + ": " + user.getPrefix());
						}
						
						if(user.getSuffix() != null) {
							cs.sendMessage("§6Suffix von " + user.getName() + ": " + user.getSuffix());
						}
					}
				} else if(args.length == 3) {
					// With three arguments only "delete" acts; any other third word does nothing.
					if(args[2].equalsIgnoreCase("delete")) {
						String username = args[1];
						UUID id = Bukkit.getOfflinePlayer(username).getUniqueId();
						
						IUser user = EzPermsAPI.getPermissionManager().getUser(id);
						EzPermsAPI.getPermissionManager().deleteUser(user);
						cs.sendMessage("§6Entferne " + username);
					}
				} else if(args.length == 4) {
					String username = args[1];
					UUID id = Bukkit.getOfflinePlayer(username).getUniqueId();
					// Every four-argument user form first echoes the player's UUID, including a
					// one-word prefix or suffix, which then falls through to the joining block
					// below.
					cs.sendMessage(id.toString());
					// The fourth argument is a permission node for add and remove, and a group
					// name for addgroup and removegroup.
					String permission = args[3];
					
					if(args[2].equalsIgnoreCase("add")) {
						IUser user = EzPermsAPI.getPermissionManager().getUser(id);
						
						user.addPermission(permission);
						cs.sendMessage("§6" + permission + " wurde " + username + " hinzugefügt");
					} else if(args[2].equalsIgnoreCase("remove")) {
						IUser user = EzPermsAPI.getPermissionManager().getUser(id);
						
						user.removePermission(permission);
						cs.sendMessage("§6" + permission + " wurde " + username + " entfernt");
					} else if(args[2].equalsIgnoreCase("addgroup")) {
						IUser user = EzPermsAPI.getPermissionManager().getUser(id);
						IGroup group = EzPermsAPI.getPermissionManager().getGroup(permission);
						// Membership is recorded on both the user and the group, and both are
						// saved so the two sides stay in step.
						if(group != null) {
							user.addGroup(group);
							group.addUser(user);
							
							EzPermsAPI.getPermissionManager().saveGroup(group);
							EzPermsAPI.getPermissionManager().saveUser(user);
							
							cs.sendMessage("§6" + username + " wurde Gruppe " + permission + " hinzugefügt");
						} else {
							cs.sendMessage("§6Gruppe " + permission + " existiert nicht!");
						}
					} else if(args[2].equalsIgnoreCase("removegroup")) {
						IUser user = EzPermsAPI.getPermissionManager().getUser(id);
						IGroup group = EzPermsAPI.getPermissionManager().getGroup(permission);
						if(group != null) {
							user.removeGroup(group);
							group.removeUser(user);
							
							EzPermsAPI.getPermissionManager().saveGroup(group);
							EzPermsAPI.getPermissionManager().saveUser(user);
							
							cs.sendMessage("§6" + username + " wurde Gruppe " + permission + " entfernt");
						} else {
							cs.sendMessage("§6Gruppe " + permission + " existiert nicht!");
						}
					}
				}
				
				// Prefix and suffix may contain spaces, so all remaining arguments are joined
				try {
				// This block runs after the length checks above. A four-argument prefix or suffix
				// command passes through the add/remove chain without matching and is handled
				// here. Other forms with five or more arguments reach only this block.
				if(args.length > 3) {
					String username = args[1];
					IUser user = PermissionManager.getPermissionManager().getUser(Bukkit.getOfflinePlayer(username).getUniqueId());
					if(user == null) {
						cs.sendMessage("§6Die Gruppe existiert nicht!");
						return;
					}
					
					if(args[2].equalsIgnoreCase("prefix")) {
						String prefix = "";
						// Example: "user Bob prefix [VIP] Member" gives args [user, Bob, prefix,
						// [VIP], Member]. Starting at i = 3, prefix becomes "[VIP]" and then
						// "[VIP] Member".
						for(int i = 3; i < args.length; i++) {
							String s = args[i];
							if(prefix.equalsIgnoreCase("")) {
								prefix = s;
							} else {
								prefix += " " + s;
							}
						}
						
						user.setPrefix(prefix);
						cs.sendMessage("§6Setze prefix von Spieler '" + user.getName() + "' zu '" + prefix + "'");
						return;
					} else if(args[2].equalsIgnoreCase("suffix")) {
						String suffix = "";
						for(int i = 3; i < args.length; i++) {
							String s = args[i];
							if(suffix.equalsIgnoreCase("")) {
								suffix = s;
							} else {
								suffix += " " + s;
							}
						}
						
						user.setSuffix(suffix);
						cs.sendMessage("§6Setze suffix von Spieler '" + user.getName() + "' zu '" + suffix + "'");;
						return;
					}
				}
				} catch(IndexOutOfBoundsException e) {}
			}
			
			// Joins group names with commas and no spaces, so [admin, mod] gives "admin,mod" and
			// an empty array gives "". While endString is still empty, the next name is taken
			// without a leading comma.
			private String makeString(String[] groups) {
				String endString = "";
				for(String s : groups) {
					if(endString.equalsIgnoreCase("")) {
						endString = s;
					} else {
						endString += "," + s;
					}
				}
				
				return endString;
			}
		});
	}
	
	private void execute_group(final CommandSender cs, final String[] args) {
		// Uses the same asynchronous pattern as execute_user. The argument count chooses between
		// listing, showing one group, the three-word actions and the editing actions.
		Bukkit.getScheduler().runTaskAsynchronously(EzPerms.getPlugin(EzPerms.class), new Runnable() {

			@Override
			public void run() {
				if(args.length == 1) {
					cs.sendMessage("§6Groups:");
					// Each group name is looked up again to read its parents, which are joined
					// with commas. For example, group admin with parents default and vip prints as
					// "admin [default,vip]".
					for(String group : EzPermsAPI.getPermissionManager().getGroups()) {
						StringBuilder builder = new StringBuilder();
						
						for(String s : EzPermsAPI.getPermissionManager().getGroup(group).getParents()) {
							if(builder.length() > 0) builder.append(",");
							builder.append(s);
						}
						
						cs.sendMessage("§6" + group + " §7" + "[§6" + builder.toString() + "§7]");
					}
				} else if(args.length > 0) {
					if(args.length == 2) {
						String group = args[1];
						IGroup g = EzPermsAPI.getPermissionManager().getGroup(group);
						// An unknown group prints nothing.
						if(g != null) {
							cs.sendMessage("§6Permissions von " + group);
							for(String s : g.getPermissions()) {
								cs.sendMessage("§6 - " + s);
							}
							
							cs.sendMessage("§6Erbungen von " + group);
							for(String s : g.getParents()) {
								cs.sendMessage("§6 - " + s);
							}
						}
					} else if(args.length == 3) {
						if(args[2].equalsIgnoreCase("delete")) {
							String group = args[1];
							IGroup g = EzPermsAPI.getPermissionManager().getGroup(group);
							if(g != null) {
								EzPermsAPI.getPermissionManager().deleteGroup(g);
								cs.sendMessage("§6Entferne " + group);
							} else {
								cs.sendMessage("§6Diese Gruppe existiert nicht!");
							}
						} else if(args[2].equalsIgnoreCase("create")) {
							cs.sendMessage("§6Erstelle " + args[1]);
							IGroup g = EzPermsAPI.getPermissionManager().createGroup(args[1]);
							EzPermsAPI.getPermissionManager().saveGroup(g);
						} else if(args[2].equalsIgnoreCase("prefix")) {
							String group = args[1];
							IGroup g = EzPermsAPI.getPermissionManager().getGroup(group);
							if(g != null) {
								cs.sendMessage("§6Prefix von " + group + ": '" + g.getPrefix() + "'");
							} else {
								cs.sendMessage("§6Diese Gruppe existiert nicht!");
							}
						} else if(args[2].equalsIgnoreCase("suffix")) {
							String group = args[1];
							IGroup g = EzPermsAPI.getPermissionManager().getGroup(group);
							if(g != null) {
								cs.sendMessage("§6Suffix von " + group + ": '" + g.getSuffix() + "'");
							} else {
								cs.sendMessage("§6Diese Gruppe existiert nicht!");
							}
						}
					} else if(args.length == 4) {
						String group = args[1];
						String permission = args[3];
						// The existence check runs once for all four-argument actions, and a
						// missing group ends the task before any branch below runs.
						if(EzPermsAPI.getPermissionManager().getGroup(group) == null) {
							cs.sendMessage("§6Gruppe " + group + " existiert nicht!");
							return;
						}
						
						if(args[2].equalsIgnoreCase("add")) {
							IGroup g = EzPermsAPI.getPermissionManager().getGroup(group);
							g.addPermission(permission);
							cs.sendMessage("§6" + permission + " wurde " + g.getName() + " hinzugefügt");
						} else if(args[2].equalsIgnoreCase("remove")) {
							IGroup g = EzPermsAPI.getPermissionManager().getGroup(group);
							g.removePermission(permission);
							cs.sendMessage("§6" + permission + " wurde " + g.getName() + " entfernt");
						}
						
						// This chain is a separate if from add/remove, but each third word matches
						// at most one branch across both.
						if(args[2].equalsIgnoreCase("addparent")) {
							IGroup g = EzPermsAPI.getPermissionManager().getGroup(group);
							// getParents returns an array, so it is copied into a mutable list to
							// check for duplicates and to append. The list is then written back as
							// a new array. For example, parents [default] plus "vip" become
							// [default, vip], while adding "default" again is refused with a
							// message.
							List<String> parents = Lists.newArrayList(g.getParents());
							if(!parents.contains(permission)) {
								parents.add(permission);
							} else {
								cs.sendMessage("§6" + permission + " ist bereits ein Elternteil von " + g.getName());
								return;
							}
							
							g.setParents(parents.toArray(new String[0]));
							cs.sendMessage("§6" + permission + " wurde " + g.getName() + " als Elternteil hinzugefügt");
						} else if(args[2].equalsIgnoreCase("removeparent")) {
							IGroup g = EzPermsAPI.getPermissionManager().getGroup(group);
							// remove(Object) drops the matching name; a name that is not listed is
							// reported and nothing changes.
							List<String> parents = Lists.newArrayList(g.getParents());
							if(parents.contains(permission)) {
								parents.remove(permission);
							} else {
								cs.sendMessage("§6" + permission + " ist kein Elternteil von " + g.getName());
								return;
							}
							
							g.setParents(parents.toArray(new String[0]));
							cs.sendMessage("§6" + permission + " wurde " + g.getName() + " als Elternteil entfernt");
						} else if(args[2].equalsIgnoreCase("adduser")) {
							// Here the fourth argument is a player name, resolved to a UUID as in
							// the user commands. As in user addgroup, the link is recorded on both
							// objects and both are saved.
							UUID id = Bukkit.getOfflinePlayer(permission).getUniqueId();
							IUser user = EzPermsAPI.getPermissionManager().getUser(id);
							IGroup g = EzPermsAPI.getPermissionManager().getGroup(group);
							if(g != null) {
								user.addGroup(g);
								g.addUser(user);
								
								EzPermsAPI.getPermissionManager().saveGroup(g);
								EzPermsAPI.getPermissionManager().saveUser(user);
								
								cs.sendMessage("§6" + permission + " wurde Gruppe " + group + " hinzugefügt");
							} else {
								cs.sendMessage("§6Gruppe " + group + " existiert nicht!");
							}
						} else if(args[2].equalsIgnoreCase("removeuser")) {
							UUID id = Bukkit.getOfflinePlayer(permission).getUniqueId();
							IUser user = EzPermsAPI.getPermissionManager().getUser(id);
							IGroup g = EzPermsAPI.getPermissionManager().getGroup(group);
							if(g != null) {
								user.removeGroup(g);
								g.removeUser(user);
								
								EzPermsAPI.getPermissionManager().saveGroup(g);
								EzPermsAPI.getPermissionManager().saveUser(user);
								
								cs.sendMessage("§6" + permission + " wurde Gruppe " + group + " entfernt");
							} else {
								cs.sendMessage("§6Gruppe " + group + " existiert nicht!");
							}
						}
					}
					
					// Prefix and suffix may contain spaces, so all remaining arguments are joined
					try {
					// Joins like the user prefix and suffix, so "group admin suffix the boss" sets
					// the suffix to "the boss". An unknown group stops the task with a message,
					// and for four arguments it was already caught above.
					if(args.length > 3) {
						String groupName = args[1];
						IGroup group = PermissionManager.getPermissionManager().getGroup(groupName);
						if(group == null) {
							cs.sendMessage("§6Die Gruppe existiert nicht!");
							return;
						}
						
						if(args[2].equalsIgnoreCase("prefix")) {
							String prefix = "";
							for(int i = 3; i < args.length; i++) {
								String s = args[i];
								if(prefix.equalsIgnoreCase("")) {
									prefix = s;
								} else {
									prefix += " " + s;
								}
							}
							
							group.setPrefix(prefix);
							cs.sendMessage("§6Setze prefix von Gruppe '" + group.getName() + "' zu '" + prefix + "'");
							return;
						} else if(args[2].equalsIgnoreCase("suffix")) {
							String suffix = "";
							for(int i = 3; i < args.length; i++) {
								String s = args[i];
								if(suffix.equalsIgnoreCase("")) {
									suffix = s;
								} else {
									suffix += " " + s;
								}
							}
							
							group.setSuffix(suffix);
							cs.sendMessage("§6Setze suffix von Gruppe '" + group.getName() + "' zu '" + suffix + "'");;
							return;
						}
					}
					} catch(IndexOutOfBoundsException e) {}
				}
			}
		});
	}

}
