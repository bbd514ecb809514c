// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.persistence.PersistentDataContainer;

/** A player; the same object stays across quit and rejoin. Everything shown to it is printed as "[name] …". */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean op, online, joined, playedBefore, swimming;
    private int food = 20, level;
    private Pose pose = Pose.STANDING;

    public Player(Server server, String name, UUID uuid, Location location) {
        super(uuid, EntityType.PLAYER, location);
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean isValid() { return online && super.isValid(); }

    /** True only if the player had joined before the current (or, offline, the last) join. */
    @Override public boolean hasPlayedBefore() { return online ? playedBefore : joined; }

    /** Stand-in only: whether the player has ever joined. */
    public boolean hasJoined() { return joined; }

    /** Stand-in only: marks the player online or offline (the server's join and quit). */
    public void setOnline(boolean on) {
        if (on && !online) {
            playedBefore = joined;
            joined = true;
        }
        if (!on) {
            leaveVehicle();
            dropOpenView();
        }
        online = on;
    }

    // ── permissions ──
    @Override
    public boolean hasPermission(String node) {
        // Ops pass every check here, even for a node set to false or one whose default is false;
        // in Bukkit an explicitly set value or a false default still applies to ops.
        if (op) return true;
        Boolean set = permissions.get(node.toLowerCase());
        if (set != null) return set;
        String def = server.getPluginManager().getPermissionDefault(node);
        if (def == null) return false;
        return switch (def) {
            case "true" -> true;
            case "op" -> op;
            case "not op" -> !op;
            default -> false;
        };
    }

    /** Stand-in only: grants (true) or revokes (false) a permission node. */
    public void setPermission(String node, boolean value) { permissions.put(node.toLowerCase(), value); }

    // ── state ──
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
    public double getX() { return getLocation().getX(); }
    public double getY() { return getLocation().getY(); }
    public double getZ() { return getLocation().getZ(); }
    public int getFoodLevel() { return food; }
    public void setFoodLevel(int food) { this.food = food; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public Pose getPose() { return pose; }
    public boolean isSwimming() { return swimming; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /**
     * The fixed flag is ignored here; in Paper it stops the server's own pose updates from
     * replacing the pose.
     */
    public void setPose(Pose pose, boolean fixed) {
        this.pose = pose;
        print("(pose) " + pose);
    }

    public void setSwimming(boolean swimming) {
        if (this.swimming == swimming) return;
        this.swimming = swimming;
        print("(swimming) " + swimming);
    }

    // ── output ──
    @Override public void sendMessage(Component message) { print(Server.describe(message)); }
    @Override public void sendMessage(String message) { print(message); }
    public void sendActionBar(Component message) { print("(action bar) " + Server.plain(message)); }

    public void showTitle(Title title) {
        print("(title) " + Server.plain(title.title()) + " | " + Server.plain(title.subtitle()));
    }

    public void openBook(ItemStack book) {
        if (!(book.getItemMeta() instanceof BookMeta meta)) return;
        List<Component> pages = meta.pages();
        for (int i = 0; i < pages.size(); i++) {
            print("(book \"" + meta.getTitle() + "\") page " + (i + 1) + ": " + Server.plain(pages.get(i)));
        }
    }

    public void kick(Component reason) {
        if (!online) return;
        print("(kicked) " + Server.plain(reason));
        server.quit(this);
    }

    @Override
    protected void print(String text) {
        if (online) server.print("[" + name + "] " + text);
    }

    @Override
    public String toString() { return "Player{" + name + "}"; }
}
