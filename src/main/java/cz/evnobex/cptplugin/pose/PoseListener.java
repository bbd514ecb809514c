package cz.evnobex.cptplugin.pose;

import cz.evnobex.cptplugin.CptPlugin;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Holds bound and lying players at the position PoseManager stored for them, and clears a pose
 * when the player quits or gets off the fallback seat, so no invisible armour stand stays behind.
 */
public final class PoseListener implements Listener {

    private final PoseManager poseManager;

    public PoseListener(CptPlugin plugin, PoseManager poseManager) {
        this.poseManager = poseManager;
    }

    /**
     * Cancelled moves are skipped, since they never reach their target anyway.
     */
    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        // Null for players who are neither bound nor lying, so their moves pass unchanged.
        Location held = poseManager.getBoundPos(event.getPlayer().getUniqueId());
        if (held == null) return;
        // Only the position is held; yaw and pitch follow the player, so turning the head stays free.
        Location to = held.clone();
        to.setYaw(event.getTo().getYaw());
        to.setPitch(event.getTo().getPitch());
        event.setTo(to);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        poseManager.clearPose(event.getPlayer());
    }

    @EventHandler
    public void onDismount(EntityDismountEvent event) {
        // Only getting off an armour stand ends the pose, and only while a pose is active. Leaving
        // any other vehicle keeps the pose.
        if (event.getEntity() instanceof Player player && event.getDismounted() instanceof ArmorStand
                && poseManager.getPose(player) != null) {
            poseManager.clearPose(player);
        }
    }
}
