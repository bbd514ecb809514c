// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.event;

/** Order in which handlers run, first to last. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
