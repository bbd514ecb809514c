package cz.evnobex.cptplugin.gesture;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

/**
 * Gestures /love, /cry and /happy: particles at the player's head that everyone around sees, and
 * one line to the player.
 */
public final class GestureManager {

    public void love(Player player) {
        show(player, Particle.HEART, 7, "§d❤ Posíláš lásku.");
    }

    public void cry(Player player) {
        show(player, Particle.FALLING_WATER, 15, "§9😢 Pláčeš.");
    }

    public void happy(Player player) {
        show(player, Particle.HAPPY_VILLAGER, 12, "§e🎉 Raduješ se.");
    }

    private void show(Player player, Particle particle, int count, String message) {
        // 0.4 blocks above eye level puts the cloud over the head.
        Location head = player.getEyeLocation().add(0, 0.4, 0);
        // Spawned through the world rather than the player, so every nearby player sees it. The
        // 0.3 offsets spread the count over a small box, and speed 0 adds no extra motion.
        player.getWorld().spawnParticle(particle, head, count, 0.3, 0.3, 0.3, 0);
        player.sendMessage(Component.text(message));
    }
}
