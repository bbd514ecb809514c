// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** An entity with health that can die and be killed by a player. */
public class LivingEntity extends Entity {
    private double health = 20;
    private Player killer;

    public LivingEntity(EntityType type, Location location) { super(type, location); }

    protected LivingEntity(UUID uuid, EntityType type, Location location) { super(uuid, type, location); }

    public double getHealth() { return health; }
    /**
     * Always 20 here. Bukkit reads the max health attribute.
     */
    public double getMaxHealth() { return 20; }

    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", got " + health);
        this.health = health;
    }

    public boolean isDead() { return health <= 0 || !isValid(); }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
}
