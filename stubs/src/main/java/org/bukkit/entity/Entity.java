// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

/** Anything in a world: position, velocity, passengers and the vehicle it rides. */
public class Entity {
    private final UUID uuid;
    private final EntityType type;
    private Location location;
    private Vector velocity = new Vector();
    private boolean valid = true;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;

    public Entity(EntityType type, Location location) { this(UUID.randomUUID(), type, location); }

    protected Entity(UUID uuid, EntityType type, Location location) {
        this.uuid = uuid;
        this.type = type;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public boolean isValid() { return valid; }

    /** Stand-in only: moves the entity without any event or print. */
    public void place(Location loc) { location = loc.clone(); }

    public boolean teleport(Location loc) {
        leaveVehicle();
        location = loc.clone();
        print(String.format(Locale.ROOT, "(teleport) %s %.1f %.1f %.1f", loc.getWorld() == null ? "?" : loc.getWorld().getName(),
                loc.getX(), loc.getY(), loc.getZ()));
        // Always true here, even for an entity that is carrying passengers; the server refuses
        // that teleport and returns false.
        return true;
    }

    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    public Vector getVelocity() { return velocity.clone(); }

    public void setVelocity(Vector v) {
        velocity = v.clone();
        print(String.format(Locale.ROOT, "(pushed) %.2f %.2f %.2f", v.getX(), v.getY(), v.getZ()));
    }

    public void remove() {
        eject();
        leaveVehicle();
        valid = false;
    }

    public boolean addPassenger(Entity passenger) {
        if (passenger == this || !valid || passengers.contains(passenger)) return false;
        passenger.leaveVehicle();
        passengers.add(passenger);
        passenger.vehicle = this;
        passenger.print("(seated)");
        return true;
    }

    /**
     * No EntityDismountEvent is fired when a passenger leaves here, so no listener can keep it
     * seated; the server fires that event and honours its cancelling.
     */
    public boolean removePassenger(Entity passenger) {
        if (!passengers.remove(passenger)) return false;
        passenger.vehicle = null;
        return true;
    }

    public List<Entity> getPassengers() { return new ArrayList<>(passengers); }

    public boolean eject() {
        boolean had = !passengers.isEmpty();
        for (Entity p : getPassengers()) removePassenger(p);
        return had;
    }

    public Entity getVehicle() { return vehicle; }

    public boolean leaveVehicle() { return vehicle != null && vehicle.removePassenger(this); }

    /** Prints a line about this entity; only players print anything. */
    protected void print(String text) { }
}
