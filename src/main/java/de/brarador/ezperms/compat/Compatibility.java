/*
 * Moves groups and users between the plugin's permission manager and a PermissionsEx-style YAML
 * layout, in both directions. importFromPEX reads the groups section first and the users section
 * second, so each user's group names can be looked up among groups already created. It saves each
 * entry as it goes and calls forceSave once at the end. exportToPEX writes the default group
 * first, then every other group, then every user whose delete flag is clear. It uses the same
 * paths the import reads, such as groups.<name>.inheritance and users.<uuid>.group.
 */
package de.brarador.ezperms.compat;

import de.brarador.ezperms.api.EzPermsAPI;
import de.brarador.ezperms.api.IGroup;
import de.brarador.ezperms.api.IUser;

import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

public class Compatibility {
	
	/**
	 * Manager that every import and export reads from or writes to; set once by the constructor.
	 */
	private EzPermsAPI pManager;
	
	public Compatibility(EzPermsAPI ezPermsAPI) {
		this.pManager = ezPermsAPI;
	}
	
	public void importFromPEX(YamlConfiguration conf) {
		// Groups are handled first because the user loop below only adds a group that the manager
		// can already return by name.
		for(String key : conf.getConfigurationSection("groups").getKeys(false)) {
			String[] permissions = conf.getStringList("groups." + key + ".permissions").toArray(new String[0]);
			String[] inheritance = new String[0];
			if(conf.isSet("groups." + key + ".inheritance")) {
				// A missing inheritance list leaves an empty array, and that empty array still
				// reaches setParents below.
				inheritance = conf.getStringList("groups." + key + ".inheritance").toArray(inheritance);
			}
			// getBoolean yields false when the option is absent, so such a group is not made the
			// default.
			boolean isDefault = conf.getBoolean("groups." + key + ".options.default");
			String prefix = null;
			if(conf.isSet("groups." + key + ".options.prefix")) {
				prefix = conf.getString("groups." + key + ".options.prefix");
			}
			String suffix = null;
			if(conf.isSet("groups." + key + ".options.suffix")) {
				suffix = conf.getString("groups." + key + ".options.suffix");
			}
			
			IGroup group = this.pManager.createGroup(key);
			
			if(permissions != null) {
				for(String permission : permissions) {
					group.addPermission(permission);
				}
			}
			
			if(inheritance != null) {
				// Parent names are passed as read, whether or not a group of that name has been
				// created earlier in this loop.
				group.setParents(inheritance);
			}
			
			if(prefix != null) {
				group.setPrefix(prefix);
			}
			
			if(suffix != null) {
				group.setSuffix(suffix);
			}
			
			if(isDefault)
				this.pManager.setDefaultGroup(group);
			
			this.pManager.saveGroup(group);
		}
		
		for(String key : conf.getConfigurationSection("users").getKeys(false)) {
			String[] permissions = new String[0];
			if(conf.isSet("users." + key + ".permissions")) {
				permissions = conf.getStringList("users." + key + ".permissions").toArray(permissions);
			}
			
			String[] groups = new String[0];
			if(conf.isSet("users." + key + ".group")) {
				groups = conf.getStringList("users." + key + ".group").toArray(groups);
			}
			
			String prefix = null;
			if(conf.isSet("users." + key + ".options.prefix")) {
				prefix = conf.getString("users." + key + ".options.prefix");
			}
			
			String suffix = null;
			if(conf.isSet("users." + key + ".options.suffix")) {
				suffix = conf.getString("users." + key + ".options.suffix");
			}
			
			// The key must be a UUID string; otherwise UUID.fromString throws and the import
			// stops, with all groups and earlier users already saved.
			IUser user = this.pManager.getUser(UUID.fromString(key));
			
			for(String permission : permissions) {
				user.addPermission(permission);
			}
			
			for(String groupName : groups) {
				// Group names the manager does not know are skipped without any message.
				if(this.pManager.getGroup(groupName) != null)
					user.addGroup(this.pManager.getGroup(groupName));
			}
			
			if(prefix != null) {
				user.setPrefix(prefix);
			}
			
			if(suffix != null) {
				user.setSuffix(suffix);
			}
			
			this.pManager.saveUser(user);
		}
		
		// Runs once, after every individual group and user save above.
		this.pManager.forceSave();
	}
	
	public void exportToPEX(YamlConfiguration conf) {
		IGroup defaultGroup = this.pManager.getDefaultGroup();
		
		// Writing the default group outside the loop puts it first in the section; the loop skips
		// its name so it is not written twice.
		this.exportGroupPEX(conf, defaultGroup);
		
		for(String group : this.pManager.getGroups()) {
			if(group.equals(defaultGroup.getName()))
				continue;
			
			IGroup pGroup = this.pManager.getGroup(group);
			
			this.exportGroupPEX(conf, pGroup);
		}
		
		for(IUser user : this.pManager.getUsers()) {
			this.exportUserPEX(conf, user);
		}
	}
	
	private void exportUserPEX(YamlConfiguration conf, IUser user) {
		// Users flagged for deletion are left out of the export.
		if(user.getDeleteFlag())
			return;
		
		String uuid = user.getUUID().toString();
		
		String[] groups = user.getGroups();
		String[] permissions = user.getUserPermissions();
		String prefix = user.getPrefix();
		String suffix = user.getSuffix();
		
		conf.set("users." + uuid + ".permissions", permissions);
		conf.set("users." + uuid + ".group", groups);
		
		// A null or empty prefix is not written, so importing the file again leaves the user's
		// prefix unset rather than empty.
		if(prefix != null && !prefix.isEmpty()) {
			conf.set("users." + uuid + ".options.prefix", prefix);
		}
		
		if(suffix != null && !suffix.isEmpty()) {
			conf.set("users." + uuid + ".options.suffix", suffix);
		}
	}

	private void exportGroupPEX(YamlConfiguration conf, IGroup pGroup) {
		String[] parents = pGroup.getParents();
		String[] permissions = pGroup.getPermissions();
		
		// Compared by name, so only the group matching the current default's name is written with
		// true; every other group gets false.
		boolean isDefault = this.pManager.getDefaultGroup().getName().equals(pGroup.getName());
		String prefix = pGroup.getPrefix();
		String suffix = pGroup.getSuffix();

		conf.set("groups." + pGroup.getName() + ".options.default", isDefault);
		conf.set("groups." + pGroup.getName() + ".permissions", permissions);
		conf.set("groups." + pGroup.getName() + ".inheritance", parents);

		if(prefix != null && !prefix.isEmpty()) {
			conf.set("groups." + pGroup.getName() + ".options.prefix", prefix);
		}

		if(suffix != null && !suffix.isEmpty()) {
			conf.set("groups." + pGroup.getName() + ".options.suffix", suffix);
		}
	}

}
