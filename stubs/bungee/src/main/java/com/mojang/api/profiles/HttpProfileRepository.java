// Stand-in for Mojang's profile client (not served): it asks no web service, it gives each name
// its offline-mode UUID, the id the stand-in server gives the same player.
package com.mojang.api.profiles;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HttpProfileRepository {

	public HttpProfileRepository(String agent) {
	}

	public Profile[] findProfilesByNames(String... names) {
		Profile[] profiles = new Profile[names.length];
		for(int i = 0; i < names.length; i++) {
			UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + names[i]).getBytes(StandardCharsets.UTF_8));
			profiles[i] = new Profile(id.toString(), names[i]);
		}
		return profiles;
	}
}
