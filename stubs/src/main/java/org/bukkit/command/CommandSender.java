// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

/** Someone who can run commands and receive messages: a player or the console. */
public interface CommandSender {
    void sendMessage(Component message);
    void sendMessage(String message);
    boolean hasPermission(String node);
    String getName();
    boolean isOp();
}
