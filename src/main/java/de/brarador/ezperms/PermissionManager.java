/*
 * Central EzPermsAPI implementation that keeps groups by name and users by UUID in memory on top
 * of an IOManager backend. load fills the group cache from backend rows by decoding JSON arrays of
 * members, permissions and parents. It then makes sure the configured default group exists, prunes
 * dangling parents and schedules an asynchronous save every hour. Most mutations only touch the
 * caches; forceSave, unloadUser, deleteGroup, deleteUser and setDefaultGroup are what write to the
 * backend. load must run before the other methods, since io and saveTask are set there.
 */
package de.brarador.ezperms;

import de.brarador.ezperms.api.EzPermsAPI;
import de.brarador.ezperms.api.IGroup;
import de.brarador.ezperms.api.IOManager;
import de.brarador.ezperms.api.IUser;
import de.brarador.ezperms.backends.mysql.GroupsTable;
import de.brarador.ezperms.backends.mysql.GsonUtil;
import de.brarador.ezperms.backends.mysql.UsersTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.scheduler.BukkitTask;

public class PermissionManager extends EzPermsAPI {
	
	// The hourly save reads these on the async thread while the server thread writes them.
	private Map<UUID, IUser> userCache = Collections.synchronizedMap(new LinkedHashMap<>());
	private Map<String, IGroup> groupCache = Collections.synchronizedMap(new LinkedHashMap<>());
	
	private LinkedHashMap<UUID, PermissionAttachment> attachments = new LinkedHashMap<>();
	
	/**
	 * When created by load it is also put into groupCache, so it is saved with the rest.
	 */
	private IGroup defaultGroup;
	
	private BukkitTask saveTask;
	
	private IOManager io;
	
	@Override
	public void load(IOManager io) {
		this.io = io;
		
		for(GroupsTable group : io.getGroups()) {
			ArrayList<UUID> users = new ArrayList<UUID>();
			
			// Members are a JSON array of UUID strings; a malformed entry makes UUID.fromString
			// throw and aborts load.
			for(String s : GsonUtil.fromJson(group.getMembers(), String[].class)) {
				UUID id = UUID.fromString(s);
				users.add(id);
			}
			
			IGroup igroup = new Group(group.getGroupName(), GsonUtil.fromJson(group.getPermissions(), String[].class), users.toArray(new UUID[0]), group.getPrefix(), group.getSuffix());
			igroup.setParents(GsonUtil.fromJson(group.getParents(), String[].class));
			// This only caches the group; it reaches the backend on the next forceSave.
			this.saveGroup(igroup);
		}
		
		// If no row matches the backend's default name, an empty group of that name is created and
		// cached, so getDefaultGroup is non-null after load.
		if(groupCache.containsKey(io.getDefaultGroup())) {
			defaultGroup = groupCache.get(io.getDefaultGroup());
		} else {
			defaultGroup = createGroup(io.getDefaultGroup());
			this.saveGroup(defaultGroup);
		}
		
		// Runs after every group is cached, so a parent loaded later in the loop is not pruned by
		// mistake.
		this.checkInconsistency();
		
		// 72000 ticks is one hour at 20 ticks per second; the first save also waits that long.
		saveTask = Bukkit.getScheduler().runTaskTimerAsynchronously(EzPerms.getPlugin(EzPerms.class), new Runnable() {
			@Override
			public void run() {
				forceSave();
			}
		}, 72000, 72000);
	}
	
	private void checkInconsistency() {
		for(IGroup group : groupCache.values()) {
			List<String> parents = new ArrayList<>();
			// Counts the transitive parents; on a difference the group's direct parents are
			// replaced by that filtered transitive list.
			Collections.addAll(parents, group.getAllParents());
			for(String s : group.getAllParents()) {
				if(this.getGroup(s) == null) {
					parents.remove(s);
				}
			}
			if(parents.size() != group.getAllParents().length) {
				group.setParents(parents.toArray(new String[parents.size()]));
			}
		}
	}
	
	@Override
	public void forceSave() {
		System.out.println(this.groupCache.values());
		if(this.io == null) {
			System.out.println("IO is null");
		}
		// Iterates array snapshots, so the other thread can change the maps mid-save without
		// breaking these loops.
		for(IGroup group : groupCache.values().toArray(new IGroup[0])) {
			io.saveGroup(group);
		}
		for(IUser user : userCache.values().toArray(new IUser[0])) {
			io.saveUser(user);
		}
	}
	
	public void shutdown() {
		this.forceSave();
		this.saveTask.cancel();
	}

	@Override
	public IUser getUser(UUID id) {
		// On a miss the user is read from the backend and kept, so changes to it are saved.
		if(this.userCache.containsKey(id))
			return this.userCache.get(id);
		else 
			return loadUser(id);
	}
	
	private IUser loadUser(UUID id) {
		// The backend is queried with the UUID string, and its result is cached as returned.
		IUser user = this.io.getUser(id.toString());
		this.saveUser(user);
		return user;
	}
	
	@Override
	public void unloadUser(IUser user) {
		// Saved before removal, so a later getUser reloads the written state.
		this.io.saveUser(user);
		this.userCache.remove(user.getUUID());
	}

	@Override
	public IGroup getGroup(String groupName) {
		// Unknown names yield null.
		if(this.groupCache.containsKey(groupName))
			return this.groupCache.get(groupName);
		else
			return null;
	}

	@Override
	public IGroup getDefaultGroup() {
		return this.defaultGroup;
	}

	@Override
	public void setDefaultGroup(IGroup group) {
		this.defaultGroup = group;
		// Persists only the name; the group is not added to groupCache here.
		this.io.setDefaultGroup(group.getName());
	}

	@Override
	public IGroup createGroup(String groupName) {
		// Not cached; callers must pass it to saveGroup before getGroup can find it.
		return new Group(groupName);
	}

	@Override
	public void deleteGroup(IGroup group) {
		// Iterates a cloned array while removeUser changes the member list; online members are
		// recalculated at once.
		for(IUser user : group.getUsers().clone()) {
			group.removeUser(user);
			user.removeGroup(group);
			if(Bukkit.getOfflinePlayer(user.getUUID()).isOnline()) {
				this.recalculate(user);
			}
		}
		
		this.groupCache.remove(group.getName());
		
		this.io.deleteGroup(group);
	}

	@Override
	public void saveGroup(IGroup group) {
		System.out.println("Saving " + group.getName());
		this.groupCache.put(group.getName(), group);
	}

	@Override
	public void saveUser(IUser user) {
		this.userCache.put(user.getUUID(), user);
	}

	@Override
	public void recalculate(IUser user) {
		// Offline users are skipped; otherwise Bukkit rebuilds the player's effective permissions
		// and the time taken is printed.
		if(user.getPlayer() == null) return;
		long start = System.currentTimeMillis();
		user.getPlayer().recalculatePermissions();
		long end = System.currentTimeMillis();
		long timeUsed = end - start;
		System.out.println("Recalculation of user " + user.getName() + " took " + timeUsed + " ms");  
		
	}

	@Override
	public void clearAttachments(IUser user) {
		if(this.attachments.containsKey(user.getUUID())) {
			this.attachments.get(user.getUUID()).remove();
			this.attachments.remove(user.getUUID());
		}
		
	}

	@Override
	public String[] getGroups() {
		// Names only, in insertion order.
		return this.groupCache.keySet().toArray(new String[0]);
	}

	@Override
	public IUser[] getUsers() {
		ArrayList<IUser> iuser = new ArrayList<>();
		// Built from backend rows, not the cache, so these are new objects separate from any
		// cached user.
		for(UsersTable table : io.getUsers()) {
			iuser.add(new User(UUID.fromString(table.getUuid()), GsonUtil.fromJson(table.getPermissions(), String[].class), GsonUtil.fromJson(table.getGroups(), String[].class), table.getPrefix(), table.getSuffix()));
		}
		return iuser.toArray(new IUser[0]);
	}
	
	@Override
	public void deleteUser(IUser user) {
		for(String s : user.getGroups()) {
			IGroup group = this.getGroup(s);
			if(group == null) continue;
			group.removeUser(user);
			user.removeGroup(group);
		}
		
		// The user is flagged before being handed to the backend.
		user.setDeleteFlag(true);
		
		this.io.deleteUser(user);
		this.userCache.remove(user.getUUID());
	}

	@Override
	public void reloadDatabase() {
		// Unsaved in-memory changes are discarded; the caches refill from the backend.
		this.userCache.clear();
		this.groupCache.clear();
		// load starts a new save task.
		this.saveTask.cancel();
		
		this.load(this.io);
	}
}
