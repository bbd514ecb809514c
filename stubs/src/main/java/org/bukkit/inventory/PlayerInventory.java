// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;

/**
 * A player's inventory: 36 storage slots (0-8 the hotbar), four armour slots and the off hand.
 * The main hand is the held hotbar slot.
 */
public class PlayerInventory extends Inventory {
    private final ItemStack[] armor = new ItemStack[4];
    private ItemStack offHand;
    private int heldSlot;

    public PlayerInventory(InventoryHolder holder) {
        // Size 36 in this stub; the server's player inventory counts 41, armour and off hand
        // included.
        super(holder, 36, Component.text("Inventory"));
    }

    /** Boots, leggings, chestplate, helmet; null where nothing is worn. */
    public ItemStack[] getArmorContents() { return armor.clone(); }

    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) armor[i] = i < items.length ? copyOrNull(items[i]) : null;
    }

    /** The off-hand stack; AIR when empty, never null. */
    public ItemStack getItemInOffHand() { return offHand != null ? offHand : new ItemStack(Material.AIR, 0); }

    public void setItemInOffHand(ItemStack item) { offHand = copyOrNull(item); }

    /** The stack in the held hotbar slot; AIR when empty, never null. */
    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(heldSlot);
        return held != null ? held : new ItemStack(Material.AIR, 0);
    }

    public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }

    public int getHeldItemSlot() { return heldSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Hotbar slot must be 0-8: " + slot);
        heldSlot = slot;
    }

    @Override
    public void clear() {
        super.clear();
        java.util.Arrays.fill(armor, null);
        offHand = null;
    }

    private static ItemStack copyOrNull(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() < 1 ? null : item.clone();
    }
}
