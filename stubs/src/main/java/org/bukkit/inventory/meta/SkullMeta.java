// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.inventory.meta;

import java.util.Objects;
import org.bukkit.OfflinePlayer;

/** Meta of a player head: whose head it is. */
public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public OfflinePlayer getOwningPlayer() { return owner; }

    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
        return true;
    }

    public boolean hasOwner() { return owner != null; }

    @Override
    public boolean isEmpty() { return super.isEmpty() && owner == null; }

    @Override
    public SkullMeta clone() { return (SkullMeta) super.clone(); }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(owner, ((SkullMeta) o).owner);
    }

    @Override
    public int hashCode() { return super.hashCode() * 31 + Objects.hashCode(owner); }
}
