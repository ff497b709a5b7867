/*
 * Adapts the plugin's user and group model to Vault's Permission and Chat services, so other
 * plugins can read and change permissions, groups, prefixes and suffixes. hookVault registers this
 * object and a VaultChat built around it with the Bukkit services manager, and Vault does not see
 * either provider until then. Every player method turns the name into a UUID through
 * Bukkit.getOfflinePlayer and fetches the IUser from PermissionManager.getPermissionManager();
 * group methods look the group up by name. World arguments are ignored throughout. A missing user
 * or group yields false, an empty array, null, an empty string or no change.
 */
package de.brarador.ezperms.api;

import de.brarador.ezperms.EzPerms;
import de.brarador.ezperms.PermissionManager;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;

public class VaultHook extends Permission {

    /**
     * Both services are registered at High priority under this plugin instance, and VaultChat
     * receives this object as its Permission provider.
     */
    public void hookVault() {
        Bukkit.getServicesManager().register(Permission.class, this, EzPerms.getPlugin(EzPerms.class), ServicePriority.High);
        Bukkit.getServicesManager().register(Chat.class, new VaultChat(this), EzPerms.getPlugin(EzPerms.class), ServicePriority.High);
        System.out.println("[EzPerms] Hooked into Vault");
    }

    /**
     * Goes through EzPermsAPI's static instance, so that instance must be set, or the call on null
     * throws NullPointerException.
     */
    public String[] getGroups() {
        return EzPermsAPI.getPermissionManager().getGroups();
    }

    public String getName() {
        return "EzPerms";
    }

    /**
     * An unknown player gives an empty array, never null.
     */
    public String[] getPlayerGroups(String worldName, String playerName) {
        IUser user = PermissionManager.getPermissionManager().getUser(Bukkit.getOfflinePlayer(playerName).getUniqueId());

        if(user != null) {
            return user.getGroups();
        }

        return new String[]{};
    }

    /**
     * Returns true whenever the group exists, whether or not it already had the permission; no
     * saveGroup call is made here.
     */
    public boolean groupAdd(String world, String groupName, String permission) {
        IGroup group = PermissionManager.getPermissionManager().getGroup(groupName);

        if(group != null) {
            group.addPermission(permission);
            return true;
        }

        return false;
    }

    /**
     * An unknown group name reads as lacking the permission instead of throwing.
     */
    public boolean groupHas(String world, String groupName, String permission) {
        IGroup group = PermissionManager.getPermissionManager().getGroup(groupName);

        if(group != null) {
            return group.hasPermission(permission);
        }

        return false;
    }

    public boolean groupRemove(String world, String groupName, String permission) {
        IGroup group = PermissionManager.getPermissionManager().getGroup(groupName);

        if(group != null) {
            group.removePermission(permission);
            return true;
        }

        return false;
    }

    public boolean hasGroupSupport() {
        return true;
    }

    public boolean hasSuperPermsCompat() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * True only means the user was found; no saveUser call follows the change.
     */
    public boolean playerAdd(String world, String player, String permission) {
        IUser user = PermissionManager.getPermissionManager().getUser(Bukkit.getOfflinePlayer(player).getUniqueId());

        if(user != null) {
            user.addPermission(permission);
            return true;
        }

        return false;
    }

    /**
     * Returns true only when both the user and the group exist. For example, an existing player
     * with an unknown group name gives false and leaves the user unchanged.
     */
    public boolean playerAddGroup(String world, String player, String groupName) {
        IUser user = PermissionManager.getPermissionManager().getUser(Bukkit.getOfflinePlayer(player).getUniqueId());

        if(user != null) {
            IGroup group = PermissionManager.getPermissionManager().getGroup(groupName);
            if(group != null)
                user.addGroup(group);

            return group != null;
        }

        return false;
    }

    /**
     * The answer comes from IUser.hasPermission; a user that cannot be found reads as lacking the
     * permission.
     */
    public boolean playerHas(String world, String player, String permission) {
        IUser user = PermissionManager.getPermissionManager().getUser(Bukkit.getOfflinePlayer(player).getUniqueId());

        if(user != null) {
            return user.hasPermission(permission);
        }

        return false;
    }

    /**
     * False both when the user is missing and when the group name is unknown.
     */
    public boolean playerInGroup(String world, String player, String groupName) {
        IUser user = PermissionManager.getPermissionManager().getUser(Bukkit.getOfflinePlayer(player).getUniqueId());

        if(user != null) {
            IGroup group = PermissionManager.getPermissionManager().getGroup(groupName);

            if(group != null) {
                return user.hasGroup(group);
            }
        }

        return false;
    }

    /**
     * Returns true whenever the user exists, even if it never had the permission.
     */
    public boolean playerRemove(String world, String player, String permission) {
        IUser user = PermissionManager.getPermissionManager().getUser(Bukkit.getOfflinePlayer(player).getUniqueId());

        if(user != null) {
            user.removePermission(permission);
            return true;
        }

        return false;
    }

    /**
     * Same rule as playerAddGroup: true needs both the user and the group; otherwise nothing is
     * removed.
     */
    public boolean playerRemoveGroup(String world, String player, String groupName) {
        IUser user = PermissionManager.getPermissionManager().getUser(Bukkit.getOfflinePlayer(player).getUniqueId());

        if(user != null) {
            IGroup group = PermissionManager.getPermissionManager().getGroup(groupName);
            if(group != null)
                user.removeGroup(group);

            return group != null;
        }

        return false;
    }

    /**
     * The first entry of the user's groups counts as primary; for example, groups [admin, default]
     * give admin. No user or an empty group list gives null.
     */
    public String getPrimaryGroup(String worldName, String playerName) {
        IUser user = PermissionManager.getPermissionManager().getUser(Bukkit.getOfflinePlayer(playerName).getUniqueId());

        if(user != null) {
            if(user.getGroups().length > 0)
                return user.getGroups()[0];
        }

        return null;
    }


    /**
     * Chat provider that supports only prefixes and suffixes. Each info getter returns a fixed
     * value and ignores defaultValue, and each info setter does nothing. As an inner class, every
     * instance also holds a reference to its enclosing VaultHook.
     */
    public class VaultChat extends Chat {

        public VaultChat(Permission perms) {
            super(perms);
        }

        public boolean getGroupInfoBoolean(String world, String groupName, String node, boolean defaultValue) {
            return false;
        }

        public double getGroupInfoDouble(String world, String groupName, String node, double defaultValue) {
            return 0;
        }

        public int getGroupInfoInteger(String world, String groupName, String node, int defaultValue) {
            return 0;
        }

        /**
         * Returns null rather than the passed defaultValue.
         */
        public String getGroupInfoString(String world, String groupName, String node, String defaultValue) {
            return null;
        }

        /**
         * An unknown group gives an empty string; a known group returns whatever IGroup.getPrefix
         * holds.
         */
        public String getGroupPrefix(String world, String groupName) {
            IGroup group = PermissionManager.getPermissionManager().getGroup(groupName);

            if(group != null) {
                return group.getPrefix();
            }

            return "";
        }

        public String getGroupSuffix(String world, String groupName) {
            IGroup group = PermissionManager.getPermissionManager().getGroup(groupName);

            if(group != null) {
                return group.getSuffix();
            }

            return "";
        }

        public String getName() {
            return "EzPermsChat";
        }

        public boolean getPlayerInfoBoolean(String worldName, String playerName, String node, boolean defaultValue) {
            return false;
        }

        public double getPlayerInfoDouble(String worldName, String playerName, String node, double defaultValue) {
            return 0;
        }

        public int getPlayerInfoInteger(String worldName, String playerName, String node, int defaultValue) {
            return 0;
        }

        public String getPlayerInfoString(String worldName, String playerName, String node, String defaultValue) {
            return null;
        }

        /**
         * Returns only the user's own prefix; the prefixes of the user's groups are not used as a
         * fallback.
         */
        public String getPlayerPrefix(String worldName, String playerName) {
            IUser user = PermissionManager.getPermissionManager().getUser(Bukkit.getOfflinePlayer(playerName).getUniqueId());

            if(user != null) {
                return user.getPrefix();
            }

            return "";
        }

        public String getPlayerSuffix(String worldName, String playerName) {
            IUser user = PermissionManager.getPermissionManager().getUser(Bukkit.getOfflinePlayer(playerName).getUniqueId());

            if(user != null) {
                return user.getSuffix();
            }

            return "";
        }

        public boolean isEnabled() {
            return true;
        }

        /**
         * Info setters here and below store nothing, so values written through Vault are not kept.
         */
        public void setGroupInfoBoolean(String world, String groupName, String node, boolean value) {

        }

        public void setGroupInfoDouble(String world, String groupName, String node, double value) {

        }

        public void setGroupInfoInteger(String world, String groupName, String node, int value) {

        }

        public void setGroupInfoString(String world, String groupName, String node, String value) {

        }

        /**
         * An unknown group is silently ignored, and no saveGroup call follows, so the new prefix
         * persists only if something saves the group later.
         */
        public void setGroupPrefix(String world, String groupName, String prefix) {
            IGroup group = PermissionManager.getPermissionManager().getGroup(groupName);

            if(group != null) {
                group.setPrefix(prefix);
            }
        }

        public void setGroupSuffix(String world, String groupName, String suffix) {
            IGroup group = PermissionManager.getPermissionManager().getGroup(groupName);

            if(group != null) {
                group.setSuffix(suffix);
            }

        }

        public void setPlayerInfoBoolean(String worldName, String playerName, String node, boolean value) {

        }

        public void setPlayerInfoDouble(String worldName, String playerName, String node, double value) {

        }

        public void setPlayerInfoInteger(String worldName, String playerName, String node, int value) {

        }

        public void setPlayerInfoString(String worldName, String playerName, String node, String value) {

        }

        /**
         * An unknown player is silently ignored, and the change is not saved from here.
         */
        public void setPlayerPrefix(String worldName, String playerName, String prefix) {
            IUser user = PermissionManager.getPermissionManager().getUser(Bukkit.getOfflinePlayer(playerName).getUniqueId());

            if(user != null) {
                user.setPrefix(prefix);
            }
        }

        public void setPlayerSuffix(String worldName, String playerName, String suffix) {
            IUser user = PermissionManager.getPermissionManager().getUser(Bukkit.getOfflinePlayer(playerName).getUniqueId());

            if(user != null) {
                user.setSuffix(suffix);
            }
        }
    }
}
