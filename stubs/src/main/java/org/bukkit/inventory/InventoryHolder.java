// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.inventory;

/** Marks something that owns an inventory (a player, a chest). */
public interface InventoryHolder {
}
