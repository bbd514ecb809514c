// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.command;

/** Runs a command; returning false makes the command send its usage. */
@FunctionalInterface
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
