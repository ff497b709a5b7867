// Stand-in for the Bukkit API (not served): a configuration with defaults, saved as YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
	private boolean copyDefaults;
	private String header;

	public FileConfiguration() { super(new LinkedHashMap<>()); }

	public void addDefault(String path, Object value) {
		if (defaults == null) defaults = new ConfigurationSection(new LinkedHashMap<>());
		defaults.set(path, value);
	}

	public Options options() { return new Options(); }

	public void save(File file) throws IOException {
		DumperOptions o = new DumperOptions();
		o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		StringBuilder s = new StringBuilder();
		if (header != null) for (String line : header.split("\n")) s.append("# ").append(line).append('\n');
		s.append(new Yaml(o).dump(copyDefaults ? withDefaults() : map));
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), s);
	}

	public class Options {
		public Options copyDefaults(boolean value) { copyDefaults = value; return this; }
		public Options header(String value) { header = value; return this; }
		/**
		 * The flag is neither stored nor read; only the header set by header() reaches save.
		 */
		public Options copyHeader(boolean value) { return this; }
	}
}
