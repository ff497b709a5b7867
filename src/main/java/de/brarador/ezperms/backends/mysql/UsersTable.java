/*
 * Holds one player's stored data as plain strings for a JPA provider to map to a row. The
 * permission and group lists stay unparsed JSON here, so callers must encode and decode them.
 */
package de.brarador.ezperms.backends.mysql;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Persisted to table ezperms_users, keyed by the player's UUID. Permissions and groups are JSON
 * arrays of strings.
 */
@Entity
@Table(name="ezperms_users")
public class UsersTable {

	/**
	 * The UUID in its string form is the primary key, so each player has at most one row.
	 */
	@Id
	@Column(unique=true)
	private String uuid;

	@Lob
	private String permissions;

	/**
	 * The column is named user_groups rather than after the field, so raw SQL against
	 * ezperms_users must use that name.
	 */
	@Lob
	@Column(name="user_groups")
	private String groups;

	private String prefix;

	private String suffix;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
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
