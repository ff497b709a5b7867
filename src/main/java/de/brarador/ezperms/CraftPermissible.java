package de.brarador.ezperms;

import de.brarador.ezperms.api.EzPermsAPI;
import de.brarador.ezperms.api.IUser;

import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissibleBase;

/**
 * Set into the player's "perm" field on login, so the player's permission checks are answered by
 * the EzPerms user.
 */
public class CraftPermissible extends PermissibleBase {

	private IUser user;

	public CraftPermissible(Player p, IUser user) {
		super(p);
		this.user = user;
	}

	@Override
	public boolean hasPermission(String permission) {
		// Through the manager's current user, which a reload replaces.
		return EzPermsAPI.getPermissionManager().getUser(this.user.getUUID()).hasPermission(permission);
	}
}
