// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.kyori.adventure.text.Component;

/** Display name and lore of an item. Items hand out copies, so changes count only after setItemMeta. */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;

    public ItemMeta() { }

    /** The display name, or null when the item has none. */
    public Component displayName() { return displayName; }

    public void displayName(Component name) { this.displayName = name; }

    public boolean hasDisplayName() { return displayName != null; }

    /** A copy of the lore lines, or null when the item has none. */
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }

    /** Sets the lore lines (null or an empty list removes the lore). */
    public void lore(List<? extends Component> lines) {
        this.lore = lines == null || lines.isEmpty() ? null : new ArrayList<>(lines);
    }

    public boolean hasLore() { return lore != null; }

    /** True when nothing is set, so the item counts as having no meta. */
    public boolean isEmpty() { return displayName == null && lore == null; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            if (lore != null) copy.lore = new ArrayList<>(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(displayName, ((ItemMeta) o).displayName)
                && Objects.equals(lore, ((ItemMeta) o).lore);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore); }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + displayName + ", lore=" + lore + "}";
    }
}
