// Stand-in for the Bukkit API (not served): loads and enables plugins, and hands events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import java.util.jar.JarFile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	private record Handler(EventPriority priority, boolean ignoreCancelled, Listener listener, Method method) {}

	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final List<Handler> handlers = new ArrayList<>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Only methods declared on the listener's own class are found; Bukkit also registers
		// public inherited handlers.
		for (Method m : listener.getClass().getDeclaredMethods()) {
			EventHandler h = m.getAnnotation(EventHandler.class);
			if (h == null) continue;
			m.setAccessible(true);
			handlers.add(new Handler(h.priority(), h.ignoreCancelled(), listener, m));
		}
		handlers.sort(Comparator.comparing(Handler::priority));
	}

	public void callEvent(Object event) {
		for (Handler h : handlers) {
			if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
			if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
			try {
				h.method.invoke(h.listener, event);
			} catch (ReflectiveOperationException e) {
				(e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace();
			}
		}
	}

	public boolean isPluginEnabled(String name) {
		JavaPlugin p = plugins.get(name);
		return p != null && p.isEnabled();
	}

	public Collection<JavaPlugin> getPlugins() { return plugins.values(); }

	public void enablePlugin(JavaPlugin plugin) {
		plugins.put(plugin.getName(), plugin);
		plugin.setEnabled(true);
	}

	// Loads and enables every jar of the folder by its plugin.yml, each after those it softdepends on.
	public void loadPlugins(File folder, ClassLoader parent) {
		Map<String, Map<String, Object>> found = new TreeMap<>();
		Map<String, URLClassLoader> loaders = new HashMap<>();
		File[] jars = folder.listFiles((d, n) -> n.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				Map<String, Object> yml;
				try (JarFile j = new JarFile(jar)) { yml = new Yaml().load(j.getInputStream(j.getEntry("plugin.yml"))); }
				found.put((String) yml.get("name"), yml);
				loaders.put((String) yml.get("name"), new URLClassLoader(new URL[] { jar.toURI().toURL() }, parent));
			} catch (Exception e) {
				System.err.println("Could not load " + jar + ": " + e);
			}
		}
		for (String name : new ArrayList<>(found.keySet())) load(name, found, loaders);
	}

	private void load(String name, Map<String, Map<String, Object>> found, Map<String, URLClassLoader> loaders) {
		Map<String, Object> yml = found.remove(name);
		if (yml == null || plugins.containsKey(name)) return;
		// Only softdepend orders the loading; depend and loadbefore are not read, unlike Bukkit.
		for (Object d : (List<?>) yml.getOrDefault("softdepend", List.of())) load((String) d, found, loaders);
		try {
			// Each plugin is enabled as soon as it is made, with no onLoad step run for all
			// plugins first as in Bukkit.
			enablePlugin(JavaPlugin.create(yml, loaders.get(name)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void disablePlugins() {
		List<JavaPlugin> l = new ArrayList<>(plugins.values());
		Collections.reverse(l);
		for (JavaPlugin p : l) p.setEnabled(false);
	}
}
