/*
 * Routes player lifecycle events to SpawnManager: a death stores the death spot as the /back
 * position, a respawn is sent to the stored spawn, and a first join teleports there. When no spawn
 * is set or its world is not loaded, getSpawn is empty and the server's own placement stays.
 */
package cz.evnobex.cptplugin.spawn;

import cz.evnobex.cptplugin.CptPlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * A death becomes the /back position; a respawn and a player's first join go to the set spawn.
 */
public final class SpawnListener implements Listener {

    private final SpawnManager spawnManager;

    public SpawnListener(CptPlugin plugin, SpawnManager spawnManager) {
        this.spawnManager = spawnManager;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        spawnManager.saveBack(player.getUniqueId(), player.getLocation());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        spawnManager.getSpawn().ifPresent(event::setRespawnLocation);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // hasPlayedBefore is false only on the first join, so returning players keep their saved
        // location.
        if (!player.hasPlayedBefore()) spawnManager.getSpawn().ifPresent(player::teleport);
    }
}
