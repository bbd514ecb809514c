// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.inventory;

/** Where an item is held or worn. */
public enum EquipmentSlot {
    HAND, OFF_HAND, HEAD, CHEST, LEGS, FEET
}
