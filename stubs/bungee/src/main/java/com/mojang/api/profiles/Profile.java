// Stand-in for Mojang's profile client (not served): a player's profile as the profile service names it.
package com.mojang.api.profiles;

public class Profile {

	private final String id;
	private final String name;

	public Profile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}
}
