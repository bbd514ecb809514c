// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command owned by a plugin, run by its executor; a false result sends the usage lines. */
public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    protected PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit uses the owning plugin when no executor is set.
        boolean ok = executor != null && executor.onCommand(sender, this, label, args);
        if (!ok && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return ok;
    }
}
