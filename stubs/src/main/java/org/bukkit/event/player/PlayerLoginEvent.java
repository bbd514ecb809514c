// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/** A player tries to log in; a listener may refuse the login with a reason. */
public class PlayerLoginEvent extends PlayerEvent {
    public enum Result { ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER }

    private Result result = Result.ALLOWED;
    private Component message = Component.empty();

    public PlayerLoginEvent(Player player) { super(player); }

    public Result getResult() { return result; }
    public Component kickMessage() { return message; }

    public void disallow(Result result, Component message) {
        this.result = result;
        this.message = message;
    }

    public void allow() {
        result = Result.ALLOWED;
        message = Component.empty();
    }
}
