// Stand-in for the Bukkit API (not served): a part of a YAML tree, its paths joined by dots.
package org.bukkit.configuration;

import java.util.*;

public class ConfigurationSection {
	protected final Map<String, Object> map;
	protected ConfigurationSection defaults;

	public ConfigurationSection(Map<String, Object> map) { this.map = map; }

	public Object get(String path) {
		Object o = map;
		for (String k : path.split("\\.")) o = o instanceof Map<?, ?> m ? m.get(k) : null;
		return o != null || defaults == null ? o : defaults.get(path);
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] k = path.split("\\.");
		Map<String, Object> m = map;
		for (int i = 0; i < k.length - 1; i++) {
			if (!(m.get(k[i]) instanceof Map)) m.put(k[i], new LinkedHashMap<String, Object>());
			m = (Map<String, Object>) m.get(k[i]);
		}
		m.put(k[k.length - 1], value);
	}

	public boolean isSet(String path) { return get(path) != null; }
	/**
	 * The deep flag is ignored: only this section's own top-level keys come back, and no defaults,
	 * whereas Bukkit with true also lists nested paths.
	 */
	public Set<String> getKeys(boolean deep) { return map.keySet(); }

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof Map m ? new ConfigurationSection(m) : null;
	}

	public String getString(String path) {
		Object o = get(path);
		return o == null ? null : o.toString();
	}

	public int getInt(String path) { return ((Number) typed(path, Number.class, 0)).intValue(); }
	public boolean getBoolean(String path) { return (Boolean) typed(path, Boolean.class, false); }

	public List<String> getStringList(String path) {
		List<String> l = new ArrayList<>();
		if (get(path) instanceof List<?> v) for (Object o : v) l.add(String.valueOf(o));
		return l;
	}

	// The value if it has the type, else the default's if that has it, else none.
	private Object typed(String path, Class<?> type, Object none) {
		Object o = get(path);
		if (!type.isInstance(o) && defaults != null) o = defaults.get(path);
		return type.isInstance(o) ? o : none;
	}

	// The values over the defaults, section by section.
	protected Object withDefaults() { return defaults == null ? map : merge(defaults.map, map); }

	private static Object merge(Object defaults, Object values) {
		if (!(defaults instanceof Map<?, ?> d) || !(values instanceof Map<?, ?> v)) return values;
		Map<Object, Object> m = new LinkedHashMap<>(d);
		v.forEach((k, x) -> m.put(k, merge(m.get(k), x)));
		return m;
	}
}
