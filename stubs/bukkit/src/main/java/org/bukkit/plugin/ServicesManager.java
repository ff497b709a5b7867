// Stand-in for the Bukkit API (not served): keeps the provider of each service with the highest priority.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.plugin.java.JavaPlugin;

public class ServicesManager {
	private final Map<Class<?>, Object> providers = new HashMap<>();
	private final Map<Class<?>, ServicePriority> priorities = new HashMap<>();

	public <T> void register(Class<T> service, T provider, JavaPlugin plugin, ServicePriority priority) {
		ServicePriority p = priorities.get(service);
		if (p == null || priority.compareTo(p) > 0) {
			providers.put(service, provider);
			priorities.put(service, priority);
		}
	}

	public <T> T load(Class<T> service) { return service.cast(providers.get(service)); }
}
