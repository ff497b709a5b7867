// Stand-in for the Bukkit API (not served): the priority of a service provider, lowest first.
package org.bukkit.plugin;

public enum ServicePriority {
	Lowest, Low, Normal, High, Highest
}
