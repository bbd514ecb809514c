// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

/** The server console: has every permission, its messages print as "[console] text". */
public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override public void sendMessage(Component message) { server.print("[console] " + Server.describe(message)); }
    @Override public void sendMessage(String message) { server.print("[console] " + message); }
    @Override public boolean hasPermission(String node) { return true; }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean isOp() { return true; }
}
