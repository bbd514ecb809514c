// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.command;

/** Where commands are registered by name and run from a typed line. */
public interface CommandMap {
    /** Registers the command as "fallbackPrefix:name" and, if still free, as its plain name. */
    boolean register(String fallbackPrefix, Command command);

    Command getCommand(String name);

    boolean dispatch(CommandSender sender, String commandLine);
}
