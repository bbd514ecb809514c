// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/**
 * An open inventory window: the top inventory (a menu) above the viewer's own. Raw slots count
 * the top inventory's slots first, then the bottom's.
 */
public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final Component title;

    public InventoryView(Inventory top, Inventory bottom, Component title) {
        this.top = top;
        this.bottom = bottom;
        this.title = title;
    }

    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public Component title() { return title; }

    /** The inventory a raw slot belongs to, or null when outside both. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        if (rawSlot < top.getSize()) return top;
        return bottom != null && rawSlot < top.getSize() + bottom.getSize() ? bottom : null;
    }

    /** The stack at a raw slot, or null. */
    public ItemStack getItem(int rawSlot) {
        Inventory inv = getInventory(rawSlot);
        if (inv == null) return null;
        return inv.getItem(inv == top ? rawSlot : rawSlot - top.getSize());
    }
}
