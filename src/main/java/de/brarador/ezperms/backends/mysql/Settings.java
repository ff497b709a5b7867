/*
 * JPA entity mapped to the default_group table that stores a default group name, the name itself
 * serving as the primary key.
 */
package de.brarador.ezperms.backends.mysql;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="default_group")
public class Settings {

	@Id
	@Column(unique=true)
	private String defaultGroup;

	public String getDefaultGroup() {
		return defaultGroup;
	}

	public void setDefaultGroup(String defaultGroup) {
		this.defaultGroup = defaultGroup;
		
	}
}
