// Stand-in of the server API for running the plugin outside a real server; not the real API.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import dev.geco.gsit.GSitMain;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;

/** Console start of the stand-in server: loads plugins and runs typed lines, printing what players see. */
public class Console {
    private final Server server;
    private boolean stopped;

    public Console(File dataDir, PrintStream out) {
        server = new Server(dataDir, out);
        Bukkit.setServer(server);
    }

    public Server getServer() { return server; }

    /** Loads the GSit stand-in as plugin "GSit" from its bundled plugin.yml. */
    public void loadGSit() {
        try (InputStream in = GSitMain.class.getResourceAsStream("/dev/geco/gsit/plugin.yml")) {
            server.getPluginManager().loadPlugin(new PluginDescriptionFile(in), GSitMain.class.getClassLoader());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads plugin.yml of the jar or classes directory, builds its main class there and enables it. */
    public void load(File jarOrDir) {
        try {
            PluginLoader loader = new PluginLoader(jarOrDir.getAbsoluteFile().toURI().toURL());
            URL yml = loader.findResource("plugin.yml");
            if (yml == null) throw new IllegalArgumentException("No plugin.yml in " + jarOrDir);
            try (InputStream in = yml.openStream()) {
                server.getPluginManager().loadPlugin(new PluginDescriptionFile(in), loader);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Class loader over a plugin; classes parent-first, resources from the plugin first. */
    private static final class PluginLoader extends URLClassLoader {
        PluginLoader(URL url) { super(new URL[] {url}, Console.class.getClassLoader()); }

        @Override
        public URL getResource(String name) {
            URL own = findResource(name);
            return own != null ? own : super.getResource(name);
        }
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        server.getPluginManager().disablePlugins();
    }

    /** Runs one typed line; false after "stop". */
    public boolean run(String line) {
        String t = line.trim();
        if (t.isEmpty()) return !stopped;
        try {
            if (!handle(t)) server.print("? " + t);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            server.print("? " + t);
        }
        return !stopped;
    }

    private boolean handle(String line) {
        String[] w = line.split("\\s+");
        PluginManager pm = server.getPluginManager();
        switch (w[0]) {
            case "stop" -> { stop(); return true; }
            case "join" -> {
                if (w.length > 3 || (w.length == 3 && !w[2].equals("op"))) return false;
                server.join(w[1], w.length == 3);
                return true;
            }
            case "quit" -> {
                Player p = server.getPlayerExact(w[1]);
                if (p == null) return false;
                server.quit(p);
                return true;
            }
            case "grant", "revoke" -> {
                if (w.length != 3) return false;
                server.getOrCreatePlayer(w[1]).setPermission(w[2], w[0].equals("grant"));
                return true;
            }
            case "wait" -> {
                int n = Integer.parseInt(w[1]);
                for (int i = 0; i < n; i++) server.getScheduler().tick();
                return true;
            }
            case "particles" -> {
                boolean any = false;
                for (World world : server.getWorlds()) {
                    Map<Particle, Integer> counts = world.takeParticleCounts();
                    if (counts.isEmpty()) continue;
                    any = true;
                    server.print("(particles) " + world.getName() + ": " + counts.entrySet().stream()
                            .map(e -> e.getKey() + " " + e.getValue()).collect(Collectors.joining(", ")));
                }
                if (!any) server.print("(particles) none");
                return true;
            }
            case "console" -> {
                if (w.length < 2 || !w[1].startsWith("/")) return false;
                server.dispatchCommand(server.getConsoleSender(), line.substring(line.indexOf('/') + 1));
                return true;
            }
            default -> { }
        }
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
            return true;
        }
        Player p = server.getPlayerExact(w[0]);
        if (p == null || w.length < 2) return false;
        String tag = "[" + p.getName() + "] ";
        if (w[1].startsWith("/")) {
            server.dispatchCommand(p, line.substring(line.indexOf('/') + 1));
            return true;
        }
        switch (w[1]) {
            case "chat" -> {
                String text = line.split("\\s+", 3)[2];
                AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, text);
                pm.callEvent(e);
                if (!e.isCancelled()) server.print("<" + p.getName() + "> " + e.getMessage());
            }
            case "click" -> {
                boolean right = w.length > 3 && w[3].equals("right");
                if (w.length > 4 || (w.length == 4 && !right)) return false;
                InventoryClickEvent e = new InventoryClickEvent(p.getOpenInventory(), p, Integer.parseInt(w[2]),
                        right ? ClickType.RIGHT : ClickType.LEFT);
                callAndReport(e, tag, "(click cancelled)", "(click allowed)");
            }
            case "drag" -> callAndReport(new InventoryDragEvent(p.getOpenInventory(), p, Set.of(Integer.parseInt(w[2]))),
                    tag, "(click cancelled)", "(click allowed)");
            case "close" -> p.closeInventory();
            case "interact" -> {
                Player other = server.getPlayerExact(w[2]);
                if (other == null) return false;
                pm.callEvent(new PlayerInteractEntityEvent(p, other, EquipmentSlot.HAND));
                pm.callEvent(new PlayerInteractEntityEvent(p, other, EquipmentSlot.OFF_HAND));
            }
            case "kill" -> {
                int xp = Integer.parseInt(w[2]);
                LivingEntity mob = (LivingEntity) p.getWorld().spawnEntity(p.getLocation(), EntityType.ZOMBIE);
                mob.setKiller(p);
                mob.setHealth(0);
                EntityDeathEvent e = new EntityDeathEvent(mob, xp);
                pm.callEvent(e);
                mob.remove();
                if (!e.isCancelled()) server.print(tag + "(xp dropped) " + e.getDroppedExp());
            }
            case "break" -> {
                BlockBreakEvent e = new BlockBreakEvent(p, Integer.parseInt(w[2]));
                pm.callEvent(e);
                if (!e.isCancelled()) server.print(tag + "(xp dropped) " + e.getExpToDrop());
            }
            case "die" -> {
                PlayerDeathEvent e = new PlayerDeathEvent(p, 0);
                pm.callEvent(e);
                if (!e.isCancelled()) {
                    p.leaveVehicle();
                    p.setHealth(0);
                    server.print(tag + "(died)");
                }
            }
            case "respawn" -> {
                PlayerRespawnEvent e = new PlayerRespawnEvent(p, server.getWorlds().get(0).getSpawnLocation());
                pm.callEvent(e);
                p.place(e.getRespawnLocation());
                p.setHealth(p.getMaxHealth());
                p.setFoodLevel(20);
                server.print(tag + "(respawned) " + where(p.getLocation()));
            }
            case "move" -> {
                if (w.length < 5 || w.length > 6) return false;
                Location from = p.getLocation();
                World world = w.length == 6 ? server.createWorld(w[5]) : from.getWorld();
                Location to = new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        from.getYaw(), from.getPitch());
                PlayerMoveEvent e = new PlayerMoveEvent(p, from, to);
                pm.callEvent(e);
                if (!e.isCancelled() && e.getTo() != null) p.place(e.getTo());
                server.print(tag + "(at) " + where(p.getLocation()));
            }
            case "dismount" -> {
                Entity vehicle = p.getVehicle();
                if (vehicle == null) return true;
                EntityDismountEvent e = new EntityDismountEvent(p, vehicle);
                pm.callEvent(e);
                if (!e.isCancelled()) {
                    vehicle.removePassenger(p);
                    server.print(tag + "(got off seat)");
                }
            }
            case "give", "giveec" -> {
                if (w.length > 4) return false;
                ItemStack item = new ItemStack(Material.valueOf(w[2].toUpperCase(Locale.ROOT)), w.length == 4 ? Integer.parseInt(w[3]) : 1);
                (w[1].equals("give") ? p.getInventory() : p.getEnderChest()).addItem(item);
            }
            case "health" -> {
                if (w.length != 4) return false;
                p.setHealth(Double.parseDouble(w[2]));
                p.setFoodLevel(Integer.parseInt(w[3]));
            }
            default -> { return false; }
        }
        return true;
    }

    private void callAndReport(org.bukkit.event.Event e, String tag, String cancelled, String allowed) {
        server.getPluginManager().callEvent(e);
        server.print(tag + (((Cancellable) e).isCancelled() ? cancelled : allowed));
    }

    private static String where(Location l) {
        return String.format(Locale.ROOT, "%s %.1f %.1f %.1f", l.getWorld().getName(), l.getX(), l.getY(), l.getZ());
    }

    /** java -jar server-standin.jar [--gsit] [--data DIR] &lt;plugin jar or classes dir&gt; */
    public static void main(String[] args) throws IOException {
        boolean gsit = false;
        File data = new File("run");
        File plugin = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gsit" -> gsit = true;
                case "--data" -> data = new File(args[++i]);
                default -> plugin = new File(args[i]);
            }
        }
        if (plugin == null) {
            System.err.println("Usage: java -jar server-standin.jar [--gsit] [--data DIR] <plugin jar or classes dir>");
            System.exit(2);
        }
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Console console = new Console(data, out);
        if (gsit) console.loadGSit();
        console.load(plugin);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!console.run(line)) break;
        }
        console.stop();
    }
}
