// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player has joined. */
public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player player) { super(player); }
}
