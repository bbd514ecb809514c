// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import net.kyori.adventure.text.Component;

/** A fixed number of slots holding item stacks (null = empty), with a title and an optional holder. */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        // Only positivity is checked here; the server's createInventory also requires a multiple
        // of 9.
        if (size <= 0) throw new IllegalArgumentException("Inventory size must be positive: " + size);
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return slots.length; }
    public InventoryHolder getHolder() { return holder; }
    public Component title() { return title; }

    /** The stack in the slot (live: changing it changes the slot), or null when empty. */
    public ItemStack getItem(int slot) { return slots[slot]; }

    /** Puts a copy of the stack in the slot; null, air or an amount below 1 empties it. */
    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() || item.getAmount() < 1 ? null : item.clone();
    }

    /**
     * Adds the stacks, first topping up similar stacks, then filling empty slots, each slot up to
     * the material's stack size. Returns what did not fit, keyed by the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // A null stack is skipped here; the server's addItem throws on one.
            if (item == null || item.getType().isAir()) continue;
            int left = item.getAmount();
            int max = item.getMaxStackSize();
            for (int s = 0; s < slots.length && left > 0; s++) {
                ItemStack here = slots[s];
                if (here != null && here.isSimilar(item) && here.getAmount() < max) {
                    int moved = Math.min(left, max - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int s = 0; s < slots.length && left > 0; s++) {
                if (slots[s] == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(left, max));
                    slots[s] = put;
                    left -= put.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftovers.put(i, rest);
            }
        }
        return leftovers;
    }

    /** A copy of the slot array (the stacks themselves are live). */
    public ItemStack[] getContents() { return slots.clone(); }

    public void setContents(ItemStack[] items) {
        for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null);
    }

    public void clear() { Arrays.fill(slots, null); }
}
