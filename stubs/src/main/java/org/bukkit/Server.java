// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The stand-in server: players, worlds, commands, plugins, scheduler and the printed output. */
public class Server {
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> known = new LinkedHashMap<>();
    private final Set<Player> online = new LinkedHashSet<>();
    private final PrintStream out;
    private final File dataDir;

    public Server(File dataDir, PrintStream out) {
        this.dataDir = dataDir;
        this.out = out;
        createWorld("world");
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public SimpleCommandMap getCommandMap() { return commandMap; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public File getPluginsFolder() { return new File(dataDir, "plugins"); }

    // ── players ──
    public List<Player> getOnlinePlayers() { return new ArrayList<>(online); }

    public Player getPlayer(UUID id) {
        for (Player p : online) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    /** The online player with exactly this name (letter case ignored, as names are unique that way). */
    public Player getPlayerExact(String name) {
        Player p = known.get(name.toLowerCase());
        return p != null && p.isOnline() ? p : null;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = known.get(name.toLowerCase());
        if (p != null) return p.isOnline() ? p : new Profile(p.getUniqueId(), p.getName(), p.hasJoined());
        return new Profile(offlineUuid(name), name, false);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : known.values()) {
            if (p.getUniqueId().equals(id)) return p.isOnline() ? p : new Profile(id, p.getName(), p.hasJoined());
        }
        return new Profile(id, null, false);
    }

    /** Null unless a player of that name has joined. */
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        Player p = known.get(name.toLowerCase());
        return p != null && p.hasJoined() ? getOfflinePlayer(name) : null;
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The player object of a name, created (offline, at the default spawn) when first seen. */
    public Player getOrCreatePlayer(String name) {
        return known.computeIfAbsent(name.toLowerCase(), k -> new Player(this, name, offlineUuid(name),
                worlds.values().iterator().next().getSpawnLocation()));
    }

    /** Logs the player in (PlayerLoginEvent, then PlayerJoinEvent); null when the login is refused. */
    public Player join(String name, boolean op) {
        Player p = getOrCreatePlayer(name);
        if (p.isOnline()) return p;
        p.setOp(op);
        PlayerLoginEvent login = new PlayerLoginEvent(p);
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            print("[" + p.getName() + "] (login refused) " + plain(login.kickMessage()));
            return null;
        }
        p.setOnline(true);
        online.add(p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(Player p) {
        if (!p.isOnline()) return;
        pluginManager.callEvent(new PlayerQuitEvent(p));
        online.remove(p);
        p.setOnline(false);
    }

    // ── worlds ──
    public World getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
    public World createWorld(String name) { return worlds.computeIfAbsent(name, World::new); }

    // ── misc API ──
    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size must be a multiple of 9 from 9 to 54: " + size);
        return new Inventory(holder, size, title);
    }

    /**
     * Sends to each online player and to the console with no permission check, and the count
     * includes them all, unlike the Paper server, which sends to and counts only those holding the
     * user broadcast permission.
     */
    public int broadcast(Component message) {
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
        console.sendMessage(message);
        return online.size() + 1;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        return commandMap.dispatch(sender, commandLine);
    }

    // ── output ──
    /** Prints one output line, colour codes stripped and newlines shown as " / ". */
    public void print(String line) {
        out.println(line.replaceAll("§.", "").replaceAll("\r?\n", " / "));
        out.flush();
    }

    public void log(String message) { print("[log] " + message); }

    public static String plain(Component c) {
        return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c);
    }

    /** The plain text followed by " [click: /cmd]" for each run_command click event, in order. */
    public static String describe(Component c) {
        StringBuilder sb = new StringBuilder(plain(c));
        appendClicks(c, sb);
        return sb.toString();
    }

    private static void appendClicks(Component c, StringBuilder sb) {
        ClickEvent click = c.clickEvent();
        if (click != null && click.action() == ClickEvent.Action.RUN_COMMAND) sb.append(" [click: ").append(click.value()).append(']');
        for (Component child : c.children()) appendClicks(child, sb);
    }

    /** A player known only by name and id, as offline lookups hand it out. */
    private record Profile(UUID getUniqueId, String getName, boolean hasPlayedBefore) implements OfflinePlayer {
        @Override public boolean isOnline() { return false; }
    }
}
