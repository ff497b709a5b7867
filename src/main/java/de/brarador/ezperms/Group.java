/*
 * In-memory permission group holding its own nodes, member UUIDs, parent group names, and a prefix
 * and suffix. hasPermission resolves a node by exact match, then dotted wildcard prefixes, then
 * the transitively collected parents, and finally '*'. At each step a '-' node denies and is
 * checked before its positive form. Parent names are resolved through the shared PermissionManager
 * on every use, and names that no longer resolve are dropped from parentCache as they are met.
 */
package de.brarador.ezperms;

import de.brarador.ezperms.api.EzPermsAPI;
import de.brarador.ezperms.api.IGroup;
import de.brarador.ezperms.api.IUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Group implements IGroup {
	
	private List<String> permissions = new ArrayList<String>();
	/**
	 * Member UUIDs; addUser and removeUser keep duplicates out.
	 */
	private List<UUID> userCache = new ArrayList<UUID>();
	/**
	 * Names rather than objects, so a deleted parent is only noticed at lookup.
	 */
	private List<String> parentCache = new ArrayList<String>();
	
	private String name;
	private String prefix = "", suffix = "";
	
	public Group(String groupName) {
		this.name = groupName;
	}
	
	public Group(String groupName, String[] permissions) {
		this(groupName);
		this.permissions.addAll(Arrays.asList(permissions));
	}
	
	public Group(String groupName, String[] permissions, UUID[] uuids) {
		this(groupName, permissions);
		this.userCache.addAll(Arrays.asList(uuids));
	}
	
	public Group(String groupName, String[] permissions, UUID[] uuids, String prefix) {
		this(groupName, permissions, uuids);
		this.prefix = prefix;
	}
	
	public Group(String groupName, String[] permissions, UUID[] uuids, String prefix, String suffix) {
		this(groupName, permissions, uuids, prefix);
		this.suffix = suffix;
	}
	
	@Override
	public void addPermission(String perm) {
		if(!this.permissions.contains(perm))
			this.permissions.add(perm);
		// Every member is recalculated after the change; getUser loads members not yet cached, and
		// recalculate returns early for offline ones.
		this.userCache.forEach(u -> PermissionManager.getPermissionManager().recalculate(PermissionManager.getPermissionManager().getUser(u)));
	}
	
	@Override
	public void removePermission(String perm) {
		if(this.permissions.contains(perm)) 
			this.permissions.remove(perm);
	}
	
	@Override
	public boolean hasPermission(String perm) {
		return this.hasPermission(perm, true);
	}
	
	/**
	 * With withParents false only the group's own nodes answer. The parents' loop uses that, since
	 * getAllParents is already transitive, so cyclic parents end.
	 */
	private boolean hasPermission(String perm, boolean withParents) {
		System.out.println(perm);
		
		// Example: with nodes 'a.*' and '-a.b.c', checking 'a.b.c' returns false here, before the
		// wildcard loop could grant it.
		if(this.permissions.contains("-" + perm)) return false;
		if(this.permissions.contains(perm)) return true;
		
		String[] splitName = perm.split("\\.");
		
		StringBuilder builder = new StringBuilder();
		
		// check wildcard nodes of every parent path, e.g. "a.*", "a.b.*"
		for(int i = 0; i < splitName.length - 1; i++) {
			// The loop stops before the last segment, so 'a.b.c' tests 'a.*' then 'a.b.*'; a node
			// without dots skips the loop.
			if(i > 0) builder.append('.');
			builder.append(splitName[i]);
			String s = builder.toString();
			
			if(this.permissions.contains("-" + s + ".*")) return false;
			if(this.permissions.contains(s + ".*")) return true;
		}
		
		// A parent's deny only makes that parent's call return false, and the loop moves on to the
		// next parent, so any granting parent wins.
		for(String groupName : withParents ? this.getAllParents() : new String[0]) {
			IGroup group = PermissionManager.getPermissionManager().getGroup(groupName);
			if(group == null) {
				// Safe during the loop because it iterates the array from getAllParents; a name
				// absent from the direct list leaves parentCache unchanged.
				parentCache.remove(groupName);
			} else {
				// The cast requires every registered group to be a Group.
				if(((Group) group).hasPermission(perm, false)) return true;
			}
		}
		
		// Checked last, so explicit denies on exact or wildcard nodes override '*'.
		if(this.permissions.contains("*")) return true;
		return false;
	}

	@Override
	public boolean hasUser(IUser user) {
		return this.userCache.contains(user.getUUID());
	}

	@Override
	public IUser[] getUsers() {
		List<IUser> users = new ArrayList<>();
		for(UUID u : this.userCache) {
			// Each UUID goes through getUser, which loads and caches users not yet in memory.
			users.add(EzPermsAPI.getPermissionManager().getUser(u));
		}
		return users.toArray(new IUser[0]);
	}

	@Override
	public void removeUser(IUser user) {
		if(hasUser(user)) this.userCache.remove(user.getUUID());
	}

	@Override
	public void addUser(IUser user) {
		if(!hasUser(user)) this.userCache.add(user.getUUID());
	}

	@Override
	public String[] getPermissions() {
		return this.permissions.toArray(new String[0]);
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String[] getAllParents() {
		List<String> stringList = new ArrayList<>();
	    this.getParents(stringList);
	    
	    return stringList.toArray(new String[0]);
	}
	
	/**
	 * The live list, not a copy.
	 */
	List<String> getParentCache() {
		return this.parentCache;
	}

	@Override
	public void setParents(String... parents) {
		// Replaces rather than merges; duplicate names passed in are kept.
		this.parentCache = new ArrayList<>();
		for(String s : parents) {
			this.parentCache.add(s);
		}
	}

	@Override
	public void getParents(List<String> list) {
		// Over a copy, since a missing parent is removed from the live list.
		for(String s : new ArrayList<>(this.parentCache)) {
			  IGroup group = EzPermsAPI.getPermissionManager().getGroup(s);
			  if(group == null) {
				  this.parentCache.remove(s);
			  } else {
				  // The contains check stops revisits, so cycles such as A to B to A end; names
				  // come out depth-first, each once.
				  if(!list.contains(s)) {
					  list.add(s);
					  group.getParents(list);
				  }
			  }
		  }
	}
	
	@Override
	public String[] getParents() {
		// Direct parents only, which can still include names that no longer resolve.
		return this.parentCache.toArray(new String[0]);
	}
	
	@Override
	public String getPrefix() {
		return this.prefix;
	}
	
	@Override
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	@Override
	public String getSuffix() {
		return this.suffix;
	}
	
	@Override
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

}
