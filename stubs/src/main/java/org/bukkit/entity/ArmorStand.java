// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

/** An armour stand, used as an invisible seat. */
public class ArmorStand extends LivingEntity {
    private boolean invisible, gravity = true, invulnerable, silent, collidable = true, persistent = true;

    public ArmorStand(Location location) { super(EntityType.ARMOR_STAND, location); }

    public void setInvisible(boolean b) { invisible = b; }
    public void setGravity(boolean b) { gravity = b; }
    public void setInvulnerable(boolean b) { invulnerable = b; }
    public void setSilent(boolean b) { silent = b; }
    public void setCollidable(boolean b) { collidable = b; }
    public void setPersistent(boolean b) { persistent = b; }
    public boolean isInvisible() { return invisible; }
    public boolean hasGravity() { return gravity; }
    public boolean isInvulnerable() { return invulnerable; }
    public boolean isSilent() { return silent; }
    public boolean isCollidable() { return collidable; }
    public boolean isPersistent() { return persistent; }
}
