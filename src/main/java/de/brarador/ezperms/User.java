/*
 * Per-player permission holder keyed by UUID, with its own nodes, group names, optional prefix and
 * suffix, the online Player and a delete flag. hasPermission checks the user's own nodes first
 * (exact, dotted wildcards, '*'), then each named group, then the manager's default group. As a
 * result, a user-level grant or deny beats anything a group says. Groups are kept by name and
 * resolved through the shared permission manager on every call, so names that no longer resolve
 * are skipped. Prefix and suffix fall back to the first listed group's values when the user's own
 * are empty.
 */
package de.brarador.ezperms;

import de.brarador.ezperms.api.EzPermsAPI;
import de.brarador.ezperms.api.IGroup;
import de.brarador.ezperms.api.IUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class User implements IUser {
	
	private List<String> permissions = new ArrayList<String>();
	private List<String> groupCache = new ArrayList<String>();
	
	private UUID id;
	
	/**
	 * Set through setUser and null while offline; addPermission skips recalculation then.
	 */
	private Player p;
	
	private String prefix = "", suffix = "";
	/**
	 * Only stored here and read back through getDeleteFlag.
	 */
	private boolean delete = false;
	
	public User(UUID id) {
		this.id = id;
	}
	
	public User(UUID id, String[] permissions) {
		this(id);
		this.permissions.addAll(Arrays.asList(permissions));
	}
	
	public User(UUID id, String[] permissions, String[] groups) {
		this(id, permissions);
		this.groupCache.addAll(Arrays.asList(groups));
	}
	
	public User(UUID id, String[] permissions, String[] groups, String prefix) {
		this(id, permissions, groups);
		this.prefix = prefix;
	}
	
	public User(UUID id, String[] permissions, String[] groups, String prefix, String suffix) {
		this(id, permissions, groups, prefix);
		this.suffix = suffix;
	}
	
	@Override
	public void addPermission(String perm) {
		if(!this.permissions.contains(perm))
			this.permissions.add(perm);
		if(this.p != null) {
			PermissionManager.getPermissionManager().recalculate(this);
		}
	}
	
	@Override
	public void removePermission(String perm) {
		if(this.permissions.contains(perm)) 
			this.permissions.remove(perm);
	}
	
	@Override
	public boolean hasPermission(String name) {
		// Example: with '-a.b' and 'a.*', 'a.b' is denied here, while 'a.c' is granted in the loop
		// below by 'a.*'.
		if(this.permissions.contains("-" + name)) return false;
		if(this.permissions.contains(name)) return true;
		
		String[] splitName = name.split("\\.");
		
		StringBuilder builder = new StringBuilder();
		
		// check wildcard nodes of every parent path, e.g. "a.*", "a.b.*"
		for(int i = 0; i < splitName.length - 1; i++) {
			if(i > 0) builder.append('.');
			builder.append(splitName[i]);
			String s = builder.toString();
			
			if(this.permissions.contains("-" + s + ".*")) return false;
			if(this.permissions.contains(s + ".*")) return true;
		}
		
		// Checked before groups, so a user-level '*' grants everything not denied on the user
		// itself, whatever the groups deny.
		if(this.permissions.contains("*")) return true;
		
		for(String group : this.groupCache) {
			IGroup igroup = EzPermsAPI.getPermissionManager().getGroup(group);
			// Unresolved names are skipped; one granting group is enough even if another denies.
			if(igroup != null && igroup.hasPermission(name)) {
				return true;
			}
		}
		
		// The default group is consulted for every user, whether or not it appears in the list.
		if(PermissionManager.getPermissionManager().getDefaultGroup().hasPermission(name)) return true;
		
		return false;
	}
	
	@Override
	public boolean hasGroup(IGroup group) {
		return this.groupCache.contains(group.getName());
	}

	@Override
	public String[] getGroups() {
		return this.groupCache.toArray(new String[0]);
	}

	@Override
	public void removeGroup(IGroup group) {
		if(this.hasGroup(group)) this.groupCache.remove(group.getName());
	}

	@Override
	public void addGroup(IGroup group) {
		if(!this.hasGroup(group)) this.groupCache.add(group.getName());
	}

	@Override
	public String[] getUserPermissions() {
		return this.permissions.toArray(new String[0]);
	}
	
	@Override
	public String getName() {
		// Looked up from Bukkit on each call rather than stored.
		return Bukkit.getOfflinePlayer(this.id).getName();
	}
	
	@Override
	public UUID getUUID() {
		return this.id;
	}
	
	@Override
	public Player getPlayer() {
		return this.p;
	}
	
	@Override
	public void setUser(Player p) {
		this.p = p;
	}
	
	@Override
	public void setDeleteFlag(boolean b) {
		this.delete = b;
	}

	@Override
	public boolean getDeleteFlag() {
		return this.delete;
	}
	
	@Override
	public String getPrefix() {
		// Only the first group counts: with groups [vip, admin] and an empty own prefix, vip's
		// prefix is returned.
		if(this.prefix == null || this.prefix.isEmpty()) {
			if(this.groupCache.size() > 0) {
				String groupName = this.groupCache.get(0);
				if(groupName == null) return "";
				IGroup group = EzPermsAPI.getPermissionManager().getGroup(groupName);
				if(group == null) return "";
				return group.getPrefix();
			}
			return "";
		}
		return this.prefix;
	}
	
	@Override
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	@Override
	public String getSuffix() {
		// Same fallback as getPrefix, using the first group's suffix.
		if(this.suffix == null || this.suffix.isEmpty()) {
			if(this.groupCache.size() > 0) {
				String groupName = this.groupCache.get(0);
				if(groupName == null) return "";
				IGroup group = EzPermsAPI.getPermissionManager().getGroup(groupName);
				if(group == null) return "";
				return group.getSuffix();
			}
			return "";
		}
		return this.suffix;
	}
	
	@Override
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	@Override
	public List<String> getGroupCache() {
		// The live list, so a caller's changes alter this user's groups directly.
		return this.groupCache;
	}
}
