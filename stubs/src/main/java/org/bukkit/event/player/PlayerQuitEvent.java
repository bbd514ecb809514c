// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player is leaving; still online while the event runs. */
public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) { super(player); }
}
