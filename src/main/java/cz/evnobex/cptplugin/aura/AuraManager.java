/*
 * Gives players a particle sphere, or aura, that pushes other nearby players away. The
 * command-side methods change three maps: active effective radius, last requested radius, and
 * per-owner whitelist. A repeating task started by start walks the active auras and drops owners
 * who are offline. For each remaining owner it re-limits the radius near spawn, draws the sphere
 * and pushes players who are inside it. start needs the ConfigManager already loaded, and stop
 * cancels the task.
 */
package cz.evnobex.cptplugin.aura;

import cz.evnobex.cptplugin.CptPlugin;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * AuraManager.
 *
 * /aura <1-20>  nebo  /aura on   → zapnout
 * Poloměr udržitelný i po vypnutí (lastRadius).
 */
public final class AuraManager {

    /**
     * Upper bound applied in setAura; requests above it are cut to 20.
     */
    public static final int MAX_RADIUS = 20;

    private final CptPlugin plugin;
    /**
     * Owner to effective radius, already limited by the spawn rule at the moment it was stored;
     * presence in this map is what makes an aura active.
     */
    private final Map<UUID, Integer> activeAuras = new ConcurrentHashMap<>();
    /**
     * Owner to the radius last requested, before the spawn limit; it survives turnOff and owner
     * logout so that turnOn can restore it.
     */
    private final Map<UUID, Integer> lastRadius  = new ConcurrentHashMap<>();
    /**
     * Owner to the players allowed to stand inside the aura; sets are created lazily and kept even
     * when they become empty.
     */
    private final Map<UUID, Set<UUID>> whitelists = new ConcurrentHashMap<>();

    private BukkitTask schedulerTask;

    public AuraManager(CptPlugin plugin) { this.plugin = plugin; }

    // ════════════════════════════════════════════════════════════════════════
    //  Lifecycle
    // ════════════════════════════════════════════════════════════════════════
    public void start() {
        // The period comes from config with a default of 4 ticks; Math.max turns 0 or negative
        // values into 1. The first run waits 5 ticks.
        int interval = plugin.getConfigManager().getAura().getInt("aura.tick-interval", 4);
        schedulerTask = plugin.getServer().getScheduler()
                .runTaskTimer(plugin, this::tick, 5L, Math.max(1, interval));
    }

    public void stop() {
        if (schedulerTask != null) schedulerTask.cancel();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Správa aury
    // ════════════════════════════════════════════════════════════════════════

    /** Nastaví nový poloměr a zapne auru. */
    public void setAura(Player player, int radius) {
        // Clamps the request to 1..20, so 25 becomes 20 and -3 becomes 1.
        int r = Math.max(1, Math.min(radius, MAX_RADIUS));
        // Ihned aplikuj spawn limit aby hráč věděl efektivní poloměr
        int effective = clampToSpawnLimit(player, r);
        activeAuras.put(player.getUniqueId(), effective);
        // Example: a radius-10 request near spawn with the default limit of 4 stores 4 as active
        // and 10 here, and the first message reports both numbers.
        lastRadius.put(player.getUniqueId(), r); // ulož původní (nepolomněný)
        if (effective < r) {
            player.sendMessage(Component.text(
                    "§d✦ Aura §aaktivována §7(radius §e" + r
                    + "§7 – §7na spawnu omezeno na §e" + effective + "§7 bloků)."));
        } else {
            player.sendMessage(Component.text(
                    "§d✦ Aura §aaktivována §7s poloměrem §e" + effective + " §7bloků."));
        }
    }

    /** Zapne auru s posledním nastaveným poloměrem. */
    public boolean turnOn(Player player) {
        if (isActive(player.getUniqueId())) {
            player.sendMessage(Component.text("§eAura je již zapnutá."));
            return false;
        }
        // setAura always stores at least 1, so 0 here means the player never set a radius.
        int r = lastRadius.getOrDefault(player.getUniqueId(), 0);
        if (r == 0) {
            player.sendMessage(Component.text(
                    "§cNemáš nastavenou žádnou auru. Použij §e/aura <1-20>§c."));
            return false;
        }
        // The spawn limit is applied again to the player's current position, so a remembered 10
        // can come back as 4 near spawn.
        int effective = clampToSpawnLimit(player, r);
        activeAuras.put(player.getUniqueId(), effective);
        player.sendMessage(Component.text(
                "§d✦ Aura §azapnuta §7(radius §e" + effective + "§7)."));
        return true;
    }

    /** Vypne auru (zachová poloměr). */
    public boolean turnOff(Player player) {
        if (!isActive(player.getUniqueId())) {
            player.sendMessage(Component.text("§eAura je již vypnutá."));
            return false;
        }
        // Only the active entry is removed; lastRadius is kept for a later turnOn.
        activeAuras.remove(player.getUniqueId());
        player.sendMessage(Component.text(
                "§7Aura §cvypnuta§7. Pro znovu zapnutí použij §e/aura on§7."));
        return true;
    }

    /** Přidá nebo odebere hráče z whitelist aury majitele. */
    public boolean toggleWhitelist(Player owner, Player target) {
        // Returns true when the target was added and false when removed; calling it twice restores
        // the original state.
        Set<UUID> wl = whitelists.computeIfAbsent(owner.getUniqueId(), k -> new HashSet<>());
        if (wl.contains(target.getUniqueId())) {
            wl.remove(target.getUniqueId());
            owner.sendMessage(Component.text("§e" + target.getName()
                    + " §7byl odebrán z whitelist aury."));
            target.sendMessage(Component.text("§7Byl/a jsi odebrán/a z aura whitelistu hráče §e"
                    + owner.getName() + "§7."));
            return false;
        } else {
            wl.add(target.getUniqueId());
            owner.sendMessage(Component.text("§a✔ §e" + target.getName()
                    + " §7byl přidán do whitelist aury — může aurou procházet."));
            target.sendMessage(Component.text("§a✔ Byl/a jsi přidán/a do aura whitelistu hráče §e"
                    + owner.getName() + "§7."));
            return true;
        }
    }

    public boolean isActive(UUID uuid)       { return activeAuras.containsKey(uuid); }
    /**
     * Returns 0 for an inactive owner, the same value used for never set in getLastRadius.
     */
    public int     getRadius(UUID uuid)      { return activeAuras.getOrDefault(uuid, 0); }
    public int     getLastRadius(UUID uuid)  { return lastRadius.getOrDefault(uuid, 0); }

    public boolean isWhitelisted(UUID ownerUuid, UUID targetUuid) {
        Set<UUID> wl = whitelists.get(ownerUuid);
        return wl != null && wl.contains(targetUuid);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Tick – vykresli koule + zatlač hráče
    // ════════════════════════════════════════════════════════════════════════
    private void tick() {
        // ConcurrentHashMap iteration tolerates the remove below, so offline owners are dropped
        // during the same loop. Their lastRadius entry stays.
        for (Map.Entry<UUID, Integer> entry : activeAuras.entrySet()) {
            Player owner = plugin.getServer().getPlayer(entry.getKey());
            if (owner == null || !owner.isOnline()) {
                activeAuras.remove(entry.getKey());
                continue;
            }
            // Limiting again each tick shrinks the aura while the owner is inside the spawn area;
            // the stored value itself is not changed here.
            int radius = clampToSpawnLimit(owner, entry.getValue());
            drawSphere(owner, radius);
            applyKnockback(owner, radius);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Vizuální koule — číst hodnoty z config
    // ════════════════════════════════════════════════════════════════════════
    private void drawSphere(Player owner, int radius) {
        FileConfiguration cfg = plugin.getConfigManager().getAura();
        int stepDeg  = Math.max(1, cfg.getInt("aura.visual.density-deg", 12));
        int cr       = cfg.getInt("aura.visual.color-r", 180);
        int cg       = cfg.getInt("aura.visual.color-g",   0);
        int cb       = cfg.getInt("aura.visual.color-b", 255);

        Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(cr, cg, cb), 1.0f);
        // The sphere is centred one block above the owner's feet, and the push check in
        // applyKnockback uses the same point.
        Location center = owner.getLocation().clone().add(0, 1.0, 0);
        World world = center.getWorld();
        if (world == null) return;

        // Spherical coordinates: phi runs from top to bottom and theta around the vertical axis.
        // With the default 12 degrees there are 16 rings; the 14 inner rings get 30 points each
        // and the two poles one point each, giving 422 particles per tick.
        for (int phiDeg = 0; phiDeg <= 180; phiDeg += stepDeg) {
            double phi = Math.toRadians(phiDeg);
            double sinPhi = Math.sin(phi);
            double cosPhi = Math.cos(phi);
            // At phi 0 and 180 every theta gives the same point, so a step of 360 draws that pole
            // only once.
            int thetaStep = (phiDeg == 0 || phiDeg == 180) ? 360 : stepDeg;
            for (int thetaDeg = 0; thetaDeg < 360; thetaDeg += thetaStep) {
                double theta = Math.toRadians(thetaDeg);
                double x = center.getX() + radius * sinPhi * Math.cos(theta);
                double y = center.getY() + radius * cosPhi;
                double z = center.getZ() + radius * sinPhi * Math.sin(theta);
                // A count of 1 with zero offsets and zero extra places each particle exactly on
                // the computed point.
                world.spawnParticle(Particle.DUST, new Location(world, x, y, z),
                        1, 0, 0, 0, 0, dust);
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Knockback — config hodnoty + spawn check
    // ════════════════════════════════════════════════════════════════════════
    private void applyKnockback(Player owner, int radius) {
        FileConfiguration cfg = plugin.getConfigManager().getAura();
        double kbH = cfg.getDouble("aura.knockback-strength", 0.80);
        double kbV = cfg.getDouble("aura.knockback-up", 0.35);

        // Pokud je hráč blízko spawnu a je zapnut knockback-disable, neodhazuj
        boolean nearSpawn = isNearSpawn(owner);
        // With the default true, an owner inside the spawn protection radius pushes nobody, though
        // the sphere is still drawn.
        if (nearSpawn && cfg.getBoolean("aura.spawn.disable-knockback", true)) return;

        // Comparing squared distances avoids a square root; with the strict less-than below, a
        // player exactly on the radius is not pushed.
        double radiusSq = (double) radius * radius;
        Location ownerCenter = owner.getLocation().clone().add(0, 1.0, 0);

        // Use the owner's world directly — getPlayers() returns only players in this world
        for (Player nearby : owner.getWorld().getPlayers()) {
            UUID nearbyId = nearby.getUniqueId();
            if (nearbyId.equals(owner.getUniqueId())) continue;
            // Operators and whitelisted players are never pushed, and neither is the owner.
            if (nearby.isOp()) continue;
            if (isWhitelisted(owner.getUniqueId(), nearbyId)) continue;

            Location nearbyCenter = nearby.getLocation().clone().add(0, 1.0, 0);
            if (nearbyCenter.distanceSquared(ownerCenter) < radiusSq) {
                Vector dir = nearbyCenter.toVector().subtract(ownerCenter.toVector());
                // Centres almost on top of each other would give a zero vector that cannot be
                // normalized, so a random direction with an upward tilt is used instead.
                if (dir.lengthSquared() < 0.001) {
                    dir = new Vector(Math.random() - 0.5, 0.5, Math.random() - 0.5);
                }
                dir.normalize();
                // Only the horizontal part of the direction is scaled by the strength; the
                // vertical speed is always the fixed upward value. Example: a player 3 blocks east
                // gives direction (1,0,0) and velocity (0.8, 0.35, 0) with the defaults. The
                // message repeats on every tick the player stays inside.
                nearby.setVelocity(new Vector(dir.getX() * kbH, kbV, dir.getZ() * kbH));
                nearby.sendMessage(Component.text("§c§lAura! §rByl/a jsi odhozen/a!"));
            }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Spawn limit helpers
    // ════════════════════════════════════════════════════════════════════════

    /** Vrátí efektivní poloměr — omezený na spawnu pokud je hráč poblíž. */
    private int clampToSpawnLimit(Player player, int radius) {
        // Away from spawn the radius is returned unchanged; near spawn it becomes min(radius,
        // limit), for example min(10, 4) = 4.
        if (!isNearSpawn(player)) return radius;
        FileConfiguration cfg = plugin.getConfigManager().getAura();
        int maxNearSpawn = cfg.getInt("aura.spawn.max-radius-near-spawn", 4);
        return Math.min(radius, maxNearSpawn);
    }

    /** Vrátí true pokud je hráč v ochranné oblasti spawnu. */
    private boolean isNearSpawn(Player player) {
        FileConfiguration cfg = plugin.getConfigManager().getAura();
        double protRadius = cfg.getDouble("aura.spawn.protection-radius", 60.0);
        // False when no spawn is set or it is in another world. The comparison uses squared
        // distance and includes the boundary, so the default 60 means a distance of up to 60
        // blocks counts as near.
        return plugin.getSpawnManager().getSpawn()
                .filter(spawn -> spawn.getWorld() != null
                        && spawn.getWorld().equals(player.getWorld())
                        && spawn.distanceSquared(player.getLocation()) <= protRadius * protRadius)
                .isPresent();
    }
}
