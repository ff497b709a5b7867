/*
 * Works out the chat prefix for a user, falling back to group prefixes when the user has no prefix
 * of their own.
 */
package de.brarador.ezperms.listeners;

import de.brarador.ezperms.api.EzPermsAPI;
import de.brarador.ezperms.api.IGroup;
import de.brarador.ezperms.api.IUser;

import org.bukkit.event.Listener;

public class ChatListener implements Listener {
	
	public ChatListener() {
		
	}
	
	public String getMainPrefix(IUser user) {
		String prefix = user.getPrefix();
		
		if(prefix.isEmpty() || prefix.equals("")) {
			// Each known group overwrites the prefix, so the last one in getGroups order wins;
			// names the manager no longer knows are removed from the user's group cache.
			for(String group : user.getGroups()) {
				IGroup pGroup = EzPermsAPI.getPermissionManager().getGroup(group);
				
				if(pGroup == null) {
					user.getGroupCache().remove(group);
					continue;
				}
				
				prefix = pGroup.getPrefix();
			}
		}
		
		
		if(prefix.isEmpty() || prefix.equals("")) {
			for(String groupName : user.getGroups()) {
				IGroup group = EzPermsAPI.getPermissionManager().getGroup(groupName);
				
				if(group == null) {
					user.getGroupCache().remove(groupName);
					continue;
				}
				
				for(String parent : group.getAllParents()) {
					EzPermsAPI.getPermissionManager().getGroup(parent);
				}
			}
		}
		
		return prefix;
	}
	

}
