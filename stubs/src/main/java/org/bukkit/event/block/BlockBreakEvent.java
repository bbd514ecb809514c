// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** A player breaks a block that drops experience. */
public class BlockBreakEvent extends Event implements Cancellable {
    private final Player player;
    private int exp;
    private boolean cancelled;

    public BlockBreakEvent(Player player, int exp) {
        this.player = player;
        this.exp = exp;
    }

    public Player getPlayer() { return player; }
    public int getExpToDrop() { return exp; }
    public void setExpToDrop(int exp) { this.exp = exp; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
