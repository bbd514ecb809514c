// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

/** A player dies. */
public class PlayerDeathEvent extends EntityDeathEvent {
    public PlayerDeathEvent(Player player, int droppedExp) { super(player, droppedExp); }

    @Override public Player getEntity() { return (Player) super.getEntity(); }
    public Player getPlayer() { return getEntity(); }
}
