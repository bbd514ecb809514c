// Stand-in of the GSit plugin's API for running the plugin without GSit; not the real GSit.
package dev.geco.gsit.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import dev.geco.gsit.model.Seat;
import dev.geco.gsit.model.StopReason;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/** Who sits where; a seat ends when its entity is no longer riding the stand. */
public class SitService {
    private final Map<UUID, Seat> seats = new LinkedHashMap<>();

    public boolean isEntitySitting(Entity entity) { return getSeatByEntity(entity) != null; }

    public Seat getSeatByEntity(Entity entity) {
        Seat seat = seats.get(entity.getUniqueId());
        if (seat != null && (!seat.stand().isValid() || entity.getVehicle() != seat.stand())) {
            removeSeat(seat, StopReason.GET_UP);
            return null;
        }
        return seat;
    }

    public Seat createSeat(Entity entity) {
        ArmorStand stand = (ArmorStand) entity.getWorld().spawnEntity(entity.getLocation(), EntityType.ARMOR_STAND);
        stand.setInvisible(true);
        stand.setGravity(false);
        stand.setInvulnerable(true);
        Seat seat = new Seat(entity, stand);
        seats.put(entity.getUniqueId(), seat);
        stand.addPassenger(entity);
        return seat;
    }

    public boolean removeSeat(Seat seat, StopReason reason) {
        if (seat == null || seats.remove(seat.entity().getUniqueId()) == null) return false;
        seat.stand().remove();
        return true;
    }

    public void removeAllSeats() {
        for (Seat seat : new ArrayList<>(seats.values())) removeSeat(seat, StopReason.PLUGIN);
    }
}
