// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/** A world of the stand-in server: its entities and a count of the particles shown in it. */
public class World {
    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Particle, Integer> particles = new LinkedHashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    /** The online players in this world. */
    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Player p : Bukkit.getServer().getOnlinePlayers()) if (p.getWorld() == this) list.add(p);
        return list;
    }

    /** The online players and the live spawned entities in this world. */
    public List<Entity> getEntities() {
        entities.removeIf(e -> !e.isValid());
        List<Entity> list = new ArrayList<>(getPlayers());
        for (Entity e : entities) if (e.getWorld() == this) list.add(e);
        return list;
    }

    public Entity spawnEntity(Location loc, EntityType type) {
        Location at = loc.clone();
        at.setWorld(this);
        Entity e = switch (type) {
            case ARMOR_STAND -> new ArmorStand(at);
            case ZOMBIE -> new LivingEntity(type, at);
            default -> throw new IllegalArgumentException("Cannot spawn " + type);
        };
        entities.add(e);
        return e;
    }

    /**
     * This only adds to a count. Position, offsets and extra are ignored, whereas a real world
     * sends the particles to nearby players.
     */
    public void spawnParticle(Particle particle, Location loc, int count, double offX, double offY, double offZ, double extra) {
        particles.merge(particle, Math.max(1, count), Integer::sum);
    }

    public <T> void spawnParticle(Particle particle, Location loc, int count, double offX, double offY, double offZ, double extra, T data) {
        spawnParticle(particle, loc, count, offX, offY, offZ, extra);
    }

    /** Stand-in only: the particle counts since the last call, then reset. */
    public Map<Particle, Integer> takeParticleCounts() {
        Map<Particle, Integer> copy = new LinkedHashMap<>(particles);
        particles.clear();
        return copy;
    }

    @Override
    public String toString() { return "World{" + name + "}"; }
}
