// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.command;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** The server's command map: known names to commands, permission check, then execution. */
public class SimpleCommandMap implements CommandMap {
    private final Map<String, Command> known = new LinkedHashMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String name = command.getName().toLowerCase();
        known.put(fallbackPrefix.toLowerCase() + ":" + name, command);
        return known.putIfAbsent(name, command) == null;
    }

    @Override
    public Command getCommand(String name) { return known.get(name.toLowerCase()); }

    /** Builds and registers a PluginCommand for every command of the plugin's plugin.yml. */
    public Map<String, PluginCommand> registerPluginCommands(Plugin plugin) {
        Map<String, PluginCommand> made = new LinkedHashMap<>();
        plugin.getDescription().getCommands().forEach((name, meta) -> {
            PluginCommand cmd = new PluginCommand(name, plugin);
            if (meta.containsKey("description")) cmd.setDescription(String.valueOf(meta.get("description")));
            if (meta.containsKey("usage")) cmd.setUsage(String.valueOf(meta.get("usage")));
            if (meta.containsKey("permission")) cmd.setPermission(String.valueOf(meta.get("permission")));
            register(plugin.getName(), cmd);
            made.put(name.toLowerCase(), cmd);
        });
        return made;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        String label = parts[0].startsWith("/") ? parts[0].substring(1) : parts[0];
        Command cmd = getCommand(label);
        // Sends an unknown-command message here, where Bukkit's command map returns false and
        // sends nothing.
        if (cmd == null) {
            sender.sendMessage("§cNeznámý příkaz.");
            return false;
        }
        String perm = cmd.getPermission();
        if (perm != null && !perm.isEmpty() && !sender.hasPermission(perm)) {
            sender.sendMessage("§cNemáš oprávnění k tomuto příkazu.");
            return true;
        }
        try {
            cmd.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            Bukkit.getServer().log("Unhandled exception executing command '" + commandLine.trim() + "': " + e);
            sender.sendMessage("§cPři provádění příkazu nastala vnitřní chyba.");
        }
        return true;
    }
}
