/*
 * Holds one group as plain strings for a JPA provider to map to a row. The three JSON lists are
 * never parsed here, so whoever calls the setters must encode them and whoever calls the getters
 * must decode them.
 */
package de.brarador.ezperms.backends.mysql;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Persisted to table ezperms_groups, keyed by the group name. Permissions, members and parents
 * are JSON arrays of strings.
 */
@Entity
@Table(name="ezperms_groups")
public class GroupsTable {

	/**
	 * The group name is the primary key, so two rows can't share a name, and a lookup by name
	 * finds at most one group.
	 */
	@Id
	@Column(unique=true)
	private String groupName;

	@Lob
	private String permissions;

	@Lob
	private String members;

	@Lob
	private String parents;

	/**
	 * Prefix and suffix are ordinary string columns, and any spaces in them are kept as given.
	 */
	private String prefix;

	private String suffix;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public String getParents() {
		return parents;
	}

	public void setParents(String parents) {
		this.parents = parents;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
