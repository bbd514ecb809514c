// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods receive events. */
public interface Listener { }
