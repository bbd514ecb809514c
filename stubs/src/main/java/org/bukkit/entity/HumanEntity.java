// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A human: own inventory, ender chest and the menu currently open. */
public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory;
    private final Inventory enderChest = new Inventory(this, 27, Component.text("Ender Chest"));
    private final Inventory crafting = new Inventory(this, 5, Component.text("Crafting"));
    private InventoryView openView;

    protected HumanEntity(UUID uuid, EntityType type, Location location) {
        super(uuid, type, location);
        inventory = new PlayerInventory(this) {
            @Override
            public java.util.HashMap<Integer, ItemStack> addItem(ItemStack... items) {
                for (ItemStack it : items) if (it != null) print("(given) " + it.getType() + " x" + it.getAmount());
                return super.addItem(items);
            }
        };
    }

    public PlayerInventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }

    /**
     * Fires no InventoryOpenEvent here. In Bukkit, that event can cancel the opening.
     */
    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(top, inventory, top.title());
        StringBuilder sb = new StringBuilder("(menu \"" + Server.plain(top.title()) + "\", " + top.getSize() + ")");
        String sep = " ";
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack it = top.getItem(i);
            if (it == null) continue;
            sb.append(sep).append(i).append(' ').append(it.getType());
            Component name = it.getItemMeta() == null ? null : it.getItemMeta().displayName();
            if (name != null) sb.append(" \"").append(Server.plain(name)).append('"');
            sep = " | ";
        }
        print(sb.toString());
        return openView;
    }

    /** The open menu's view, or the view of the player's own crafting grid when no menu is open. */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(crafting, inventory, Component.text("Crafting"));
    }

    /**
     * Fires no InventoryCloseEvent here, unlike Bukkit.
     */
    public void closeInventory() {
        if (openView == null) return;
        openView = null;
        print("(menu closed)");
    }

    /** Stand-in only: forgets the open menu without a print (on quit). */
    protected void dropOpenView() { openView = null; }
}
