/*
 * Holds the proxy-side permission state in memory. load reads every group row from the IOManager,
 * decodes its JSON members, permissions and parents into a Group, and caches it by name before
 * resolving the default group. Users are fetched from the backend on demand, and reloadDatabase
 * clears both caches and runs load again with the stored backend. Operations that create, delete,
 * recalculate or force-save throw, and load must run first because it sets io.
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
import java.util.LinkedHashMap;
import java.util.UUID;

public class PermissionManagerBungee extends EzPermsAPI {
    /**
     * Filled only by saveUser; getUser does not add loaded users, so every miss asks the backend
     * again.
     */
    private LinkedHashMap<UUID, IUser> userCache = new LinkedHashMap<>();
    /**
     * Insertion order is kept, so getGroups lists names in the order they were loaded or saved.
     */
    private LinkedHashMap<String, IGroup> groupCache = new LinkedHashMap<>();
    private IGroup defaultGroup;

    private IOManager io;

    @Override
    public void load(IOManager io) {
        // Kept so reloadDatabase and user lookups reuse the same backend.
        this.io = io;
        for(GroupsTable group : io.getGroups()) {
            ArrayList<UUID> users = new ArrayList<>();

            // Members are a JSON array of UUID strings; a malformed entry makes UUID.fromString
            // throw and stops the load.
            String[] entries = GsonUtil.fromJson(group.getMembers(), String[].class);

            for(String uuid : entries) {
                UUID id = UUID.fromString(uuid);
                users.add(id);
            }

            Group igroup = new Group(group.getGroupName(), GsonUtil.fromJson(group.getPermissions(), String[].class), users.toArray(new UUID[0]), group.getPrefix(), group.getSuffix());
            // Parents are kept as plain names and are not resolved here.
            igroup.setParents(GsonUtil.fromJson(group.getParents(), String[].class));
            groupCache.put(group.getGroupName(), igroup);
        }

        // The default group's name comes from the backend and is matched against the group names
        // just loaded.
        if(groupCache.containsKey(io.getDefaultGroup())) {
            this.defaultGroup = groupCache.get(io.getDefaultGroup());
        } else {
            this.defaultGroup = this.createGroup(io.getDefaultGroup());
            this.saveGroup(this.defaultGroup);
        }
    }

    @Override
    public void reloadDatabase() {
        // Clearing first makes groups removed from the database disappear after the reload.
        this.userCache.clear();
        this.groupCache.clear();

        this.load(this.io);
    }

    @Override
    public void forceSave() {
        throw new RuntimeException("not usable on bungeecord");
    }

    public void shutdown() {
        this.forceSave();
    }

    @Override
    public IUser getUser(UUID id) {
        if(userCache.containsKey(id)) {
            return this.userCache.get(id);
        }

        return this.loadUser(id);
    }

    private IUser loadUser(UUID id) {
        return io.getUser(id.toString());
    }

    @Override
    public void unloadUser(IUser user) {
        io.saveUser(user);
        this.userCache.remove(user.getUUID());
    }

    @Override
    public IGroup getGroup(String groupName) {
        if(this.groupCache.containsKey(groupName)) {
            return this.groupCache.get(groupName);
        }
        // An unknown name gives null.
        return null;
    }

    @Override
    public IGroup getDefaultGroup() {
        return this.defaultGroup;
    }

    @Override
    public void setDefaultGroup(IGroup group) {
        this.defaultGroup = group;
    }

    @Override
    public IGroup createGroup(String groupName) {
        throw new RuntimeException("not usable on bungeecord");
    }

    @Override
    public void deleteGroup(IGroup group) {
        throw new RuntimeException("not usable on bungeecord");
    }

    @Override
    public void saveGroup(IGroup group) {
        System.out.println("Saving " + group.getName());
        // Updates the cache only; nothing is written to the backend.
        this.groupCache.put(group.getName(), group);
    }

    @Override
    public void saveUser(IUser user) {
        this.userCache.put(user.getUUID(), user);
    }

    @Override
    public String[] getGroups() {
        // Returns a snapshot copy, so later cache changes do not affect it.
        return this.groupCache.keySet().toArray(new String[0]);
    }

    @Override
    public IUser[] getUsers() {
        ArrayList<IUser> iuser = new ArrayList<>();

        // Built fresh from the rows on each call, bypassing userCache.
        for(UsersTable table : this.io.getUsers()) {
            iuser.add(new User(UUID.fromString(table.getUuid()), GsonUtil.fromJson(table.getPermissions(), String[].class), GsonUtil.fromJson(table.getGroups(), String[].class)));
        }

        return iuser.toArray(new IUser[0]);
    }

    @Override
    public void deleteUser(IUser user) {
        throw new RuntimeException("not usable on bungeecord");
    }

    @Override
    public void recalculate(IUser user) {
        throw new RuntimeException("not usable on bungeecord");
    }

    @Override
    public void clearAttachments(IUser user) {
        throw new RuntimeException("not usable on bungeecord");
    }

    public void initDatabase() {

    }
}
