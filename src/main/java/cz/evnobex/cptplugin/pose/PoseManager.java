/*
 * Starts, stops and tracks player poses: sitting, lying, crawling, spinning, raised hands, leaning
 * and being bound. When GSit was loaded at construction, sit, lay, crawl and spin are done by
 * running GSit commands as the player; otherwise, or when the GSit service reports itself
 * unavailable, local fallbacks take over. Local state lives in four maps keyed by player UUID, and
 * clearPose is the one teardown path that empties all of them for a player. Every local pose
 * command toggles: repeating it ends the pose, and starting a different one first clears the old.
 */
package cz.evnobex.cptplugin.pose;

import cz.evnobex.cptplugin.CptPlugin;

import dev.geco.gsit.GSitMain;
import dev.geco.gsit.model.StopReason;
import dev.geco.gsit.service.CrawlService;
import dev.geco.gsit.service.PoseService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Pose;
import org.bukkit.scheduler.BukkitTask;

/**
 * Správce póz hráčů.
 *
 * Pokud je nainstalován GSit, deleguje /sit /lay /crawl /spin na GSit API.
 * /handshigh /lean /bound jsou řešeny vlastní implementací.
 *
 * Pokud GSit NENÍ k dispozici, spustí se vlastní fallback implementace.
 */
public final class PoseManager {

    /**
     * Checked only once, in the constructor; GSit loaded or unloaded later is not noticed.
     */
    private final CptPlugin plugin;
    private final boolean   gsitAvailable;

    /** Lokální pose typy. */
    public enum LocalPoseType { SIT, LAY, CRAWL, HANDSHIGH, LEAN, SPIN, BOUND }

    // Lokální tracking póz
    private final Map<UUID, LocalPoseType>  activePoses = new ConcurrentHashMap<>();
    /**
     * Holds at most one repeating task per player, shared by the action-bar reminder and the pose
     * animations, so every writer first cancels or clears the previous entry to avoid leaving an
     * untracked timer running.
     */
    private final Map<UUID, BukkitTask>     animTasks   = new ConcurrentHashMap<>();
    /**
     * Filled for BOUND and for fallback LAY with the player's location when the pose began;
     * getBoundPos therefore also returns a location for a lying player, although isBound is false
     * then.
     */
    private final Map<UUID, Location>       boundPos    = new ConcurrentHashMap<>();
    /**
     * Invisible, gravity-less armor stands that carry players in fallback sit and spin; clearPose
     * ejects and removes them.
     */
    private final Map<UUID, ArmorStand>     standMap    = new ConcurrentHashMap<>();

    public PoseManager(CptPlugin plugin) {
        this.plugin        = plugin;
        // Only tests that a plugin named GSit is present, not that its services work; lay, crawl
        // and spin re-check that per call.
        this.gsitAvailable = Bukkit.getPluginManager().getPlugin("GSit") != null;

        if (gsitAvailable) {
            plugin.getLogger().info("[CptPlugin] GSit detekován – pose systém bude používat GSit API.");
        } else {
            plugin.getLogger().warning("[CptPlugin] GSit NENÍ nainstalován – použit fallback (ArmorStand).");
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // /sit
    // ════════════════════════════════════════════════════════════════════════

    public void sit(Player player) {
        if (gsitAvailable) {
            // The gsit command is dispatched in both branches; only when the player was not
            // sitting beforehand is the reminder timer started, and that timer stops itself once
            // hasPose turns false.
            if (GSitMain.getInstance().getSitService().isEntitySitting(player)) {
                Bukkit.getServer().dispatchCommand(player, "gsit");
            } else {
                Bukkit.getServer().dispatchCommand(player, "gsit");
                startActionBar(player, "§7Sedíš  §8| /sit pro vstání");
            }
        } else {
            // Fallback
            if (hasPose(player)) { clearPose(player); return; }
            // fallbackSit does not clear an earlier pose, so it relies on the hasPose check just
            // above having returned when any pose was active.
            fallbackSit(player);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // /lay  →  GSit: glay
    // ════════════════════════════════════════════════════════════════════════

    public void lay(Player player) {
        if (gsitAvailable) {
            PoseService ps = GSitMain.getInstance().getPoseService();
            // An installed GSit whose pose service is unavailable still gets the local LAY
            // fallback.
            if (!ps.isAvailable()) {
                // GSit pose není dostupný – fallback
                layFallback(player);
                return;
            }
            // Same dispatch as sit: glay runs either way, and only a player who was not posing
            // gets the reminder.
            if (ps.isPlayerPosing(player)) {
                Bukkit.getServer().dispatchCommand(player, "glay");
            } else {
                Bukkit.getServer().dispatchCommand(player, "glay");
                startActionBar(player, "§7Ležíš  §8| /lay pro vstání");
            }
        } else {
            layFallback(player);
        }
    }

    /**
     * Toggles LAY: calling it while lying only stands the player up; any other pose is cleared
     * before lying starts.
     */
    private void layFallback(Player player) {
        LocalPoseType current = activePoses.get(player.getUniqueId());
        if (current == LocalPoseType.LAY) { clearPose(player); return; }
        clearPose(player);
        activePoses.put(player.getUniqueId(), LocalPoseType.LAY);
        // The swimming pose gives the lying look; clearPose resets it to STANDING for LAY.
        player.setPose(Pose.SWIMMING, true);
        boundPos.put(player.getUniqueId(), player.getLocation().clone());
        startActionBar(player, "§7Ležíš  §8| /lay pro vstání");
        player.sendMessage(Component.text("§7Ležíš. /lay pro vstání."));
    }

    // ════════════════════════════════════════════════════════════════════════
    // /crawl
    // ════════════════════════════════════════════════════════════════════════

    public void crawl(Player player) {
        if (gsitAvailable) {
            CrawlService cs = GSitMain.getInstance().getCrawlService();
            if (!cs.isAvailable()) {
                // Fallback
                crawlFallback(player);
                return;
            }
            // The crawl state is read after the command ran, so the reminder starts only when
            // gcrawl left the player crawling.
            Bukkit.getServer().dispatchCommand(player, "gcrawl");
            if (cs.isPlayerCrawling(player)) {
                startActionBar(player, "§7Plazíš se  §8| /crawl pro vstání");
            }
        } else {
            crawlFallback(player);
        }
    }

    /**
     * Same toggle as layFallback, but crawling uses the swimming flag instead of a fixed pose,
     * which clearPose undoes for any player still swimming.
     */
    private void crawlFallback(Player player) {
        LocalPoseType cur = activePoses.get(player.getUniqueId());
        if (cur == LocalPoseType.CRAWL) { clearPose(player); return; }
        clearPose(player);
        activePoses.put(player.getUniqueId(), LocalPoseType.CRAWL);
        player.setSwimming(true);
        startActionBar(player, "§7Plazíš se  §8| /crawl pro vstání");
        player.sendMessage(Component.text("§7Plazíš se. /crawl pro vstání."));
    }

    // ════════════════════════════════════════════════════════════════════════
    // /spin  →  GSit: gspin
    // ════════════════════════════════════════════════════════════════════════

    public void spin(Player player) {
        if (gsitAvailable) {
            PoseService ps = GSitMain.getInstance().getPoseService();
            if (!ps.isAvailable()) {
                // Fallback
                fallbackSpin(player);
                return;
            }
            Bukkit.getServer().dispatchCommand(player, "gspin");
            if (ps.isPlayerPosing(player)) {
                // Reminder is started only if the player is posing after gspin was dispatched.
                startActionBar(player, "§b🔄 Točíš se  §8| /spin pro zastavení");
            }
        } else {
            fallbackSpin(player);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // /handshigh + /lean  (CPT specifické – vlastní implementace)
    // ════════════════════════════════════════════════════════════════════════

    public void handshigh(Player player) {
        // Repeating handshigh ends the pose; any other pose, local or GSit, is cleared before the
        // new one starts.
        if (hasPose(player) && activePoses.get(player.getUniqueId()) == LocalPoseType.HANDSHIGH) {
            clearPose(player); return;
        }
        clearPose(player);
        activePoses.put(player.getUniqueId(), LocalPoseType.HANDSHIGH);
        player.setPose(Pose.SNEAKING, true);
        // Every 10 ticks (half a second) shows particles about 2.1 blocks above the feet and
        // refreshes the action bar; the task is stored in animTasks so clearPose cancels it.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The timer only skips work while the player is offline; cancelling it is left to
            // clearPose.
            if (!player.isOnline() || !activePoses.containsKey(player.getUniqueId())) return;
            Location h = player.getLocation().add(0, 2.1, 0);
            player.getWorld().spawnParticle(Particle.CRIT,    h, 5, 0.2, 0.05, 0.2, 0.02);
            player.getWorld().spawnParticle(Particle.ENCHANT, h, 4, 0.15,0.1, 0.15,0.5);
            player.sendActionBar(Component.text("§e✋ Vzpažuješ  §8| /handshigh pro zastavení"));
        }, 0L, 10L);
        animTasks.put(player.getUniqueId(), task);
        player.sendMessage(Component.text("§e✋ Vzpažuješ. /handshigh pro zastavení."));
    }

    public void lean(Player player) {
        if (hasPose(player) && activePoses.get(player.getUniqueId()) == LocalPoseType.LEAN) {
            clearPose(player); return;
        }
        clearPose(player);
        activePoses.put(player.getUniqueId(), LocalPoseType.LEAN);
        player.setPose(Pose.SNEAKING, true);
        // Same pattern as handshigh with a 12-tick period.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!player.isOnline() || !activePoses.containsKey(player.getUniqueId())) return;
            // Smoke appears half a block in front of the eyes along the look direction.
            Location e = player.getEyeLocation().add(player.getLocation().getDirection().multiply(0.5));
            player.getWorld().spawnParticle(Particle.SMOKE, e, 2, 0.05,0.2,0.05, 0.01);
            player.sendActionBar(Component.text("§7🧱 Opíráš se  §8| /lean pro zastavení"));
        }, 0L, 12L);
        animTasks.put(player.getUniqueId(), task);
        player.sendMessage(Component.text("§7🧱 Opíráš se. /lean pro zastavení."));
    }

    // ════════════════════════════════════════════════════════════════════════
    // /bound  (CPT specifické)
    // ════════════════════════════════════════════════════════════════════════

    public void bound(Player target) {
        // Toggles BOUND on the target player; a second call releases them.
        if (activePoses.get(target.getUniqueId()) == LocalPoseType.BOUND) {
            clearPose(target); return;
        }
        clearPose(target);
        activePoses.put(target.getUniqueId(), LocalPoseType.BOUND);
        // The location at the moment of binding is kept for getBoundPos.
        boundPos.put(target.getUniqueId(), target.getLocation().clone());
        startActionBar(target, "§c⛓ Jsi spoután/a  §8| Nemůžeš se pohybovat");
        target.sendMessage(Component.text("§c§lByl/a jsi spoután/a!"));
    }

    // ════════════════════════════════════════════════════════════════════════
    // Sdílené metody
    // ════════════════════════════════════════════════════════════════════════

    public void clearPose(Player player) {
        UUID id = player.getUniqueId();
        // Each map entry is removed whether or not a local pose exists, so calling this on a
        // player with no pose is harmless.
        LocalPoseType old = activePoses.remove(id);
        boundPos.remove(id);
        BukkitTask t = animTasks.remove(id);
        if (t != null) t.cancel();
        ArmorStand stand = standMap.remove(id);
        // The stand may already be gone, so ejecting and removing only happens for a still-valid
        // entity.
        if (stand != null && stand.isValid()) { stand.eject(); stand.remove(); }
        // Only poses that fixed the player's pose get it reset; SIT, SPIN and BOUND need no reset.
        if (old == LocalPoseType.HANDSHIGH || old == LocalPoseType.LEAN) player.setPose(Pose.STANDING, false);
        if (old == LocalPoseType.LAY)   { try { player.setPose(Pose.STANDING, false); } catch (Exception ignored) {} }
        // Clears the swimming flag from fallback CRAWL, and from any other source, whatever the
        // recorded pose was.
        if (player.isSwimming()) player.setSwimming(false);

        // Vyčisti i GSit pokud tam ještě je
        if (gsitAvailable) {
            try {
                GSitMain gsit = GSitMain.getInstance();
                // GSit poses are ended through its API with StopReason.PLUGIN; any exception is
                // swallowed so local cleanup still counts as done.
                if (gsit.getSitService().isEntitySitting(player))  gsit.getSitService().removeSeat(gsit.getSitService().getSeatByEntity(player), StopReason.PLUGIN);
                if (gsit.getCrawlService().isPlayerCrawling(player)) gsit.getCrawlService().stopCrawl(gsit.getCrawlService().getCrawlByPlayer(player), StopReason.PLUGIN);
                if (gsit.getPoseService().isPlayerPosing(player))    gsit.getPoseService().removePose(gsit.getPoseService().getPoseByPlayer(player), StopReason.PLUGIN);
            } catch (Exception ignored) {}
        }

        // The end message and the action-bar wipe appear only when a local pose was recorded, so
        // ending a GSit-only pose is silent here.
        if (old != null) {
            player.sendActionBar(Component.text(""));
            player.sendMessage(Component.text("§7Poza §e" + old.name().toLowerCase() + " §7ukončena."));
        }
    }

    public boolean hasPose(Player player) {
        // Local poses are checked first; GSit is asked only after that, and an exception from it
        // counts as no pose.
        if (activePoses.containsKey(player.getUniqueId())) return true;
        if (gsitAvailable) {
            try {
                GSitMain g = GSitMain.getInstance();
                return g.getSitService().isEntitySitting(player)
                    || g.getCrawlService().isPlayerCrawling(player)
                    || g.getPoseService().isPlayerPosing(player);
            } catch (Exception ignored) {}
        }
        return false;
    }

    public LocalPoseType getPose(Player player) { return activePoses.get(player.getUniqueId()); }
    /**
     * These read only the local map, so GSit poses never count as bound or lying.
     */
    public boolean isBound(UUID uuid)           { return activePoses.get(uuid) == LocalPoseType.BOUND; }
    public boolean isLay(UUID uuid)             { return activePoses.get(uuid) == LocalPoseType.LAY; }
    public Location getBoundPos(UUID uuid)      { return boundPos.get(uuid); }

    /** Druhý parametr se ignoruje. */
    public boolean isBound(UUID uuid, UUID ignored) { return isBound(uuid); }

    /**
     * Ends every pose at once: GSit removes all seats, crawls and poses, then local state is
     * undone for players still online.
     */
    public void cleanupAll() {
        if (gsitAvailable) {
            try {
                GSitMain.getInstance().getSitService().removeAllSeats();
                GSitMain.getInstance().getCrawlService().removeAllCrawls();
                GSitMain.getInstance().getPoseService().removeAllPoses();
            } catch (Exception ignored) {}
        }
        // Offline players are skipped, so only their map entries are dropped, by the clear at the
        // end.
        for (Map.Entry<UUID, LocalPoseType> e : activePoses.entrySet()) {
            Player p = Bukkit.getPlayer(e.getKey());
            if (p != null) {
                if (e.getValue() == LocalPoseType.HANDSHIGH || e.getValue() == LocalPoseType.LEAN
                        || e.getValue() == LocalPoseType.LAY) {
                    try { p.setPose(Pose.STANDING, false); } catch (Exception ignored) {}
                }
                if (p.isSwimming()) p.setSwimming(false);
            }
        }
        // Stands are removed and tasks cancelled before the maps are cleared, because afterwards
        // no reference to them remains.
        standMap.values().forEach(s -> { if (s.isValid()) { s.eject(); s.remove(); } });
        animTasks.values().forEach(BukkitTask::cancel);
        standMap.clear(); animTasks.clear(); activePoses.clear(); boundPos.clear();
    }

    // ════════════════════════════════════════════════════════════════════════
    // Interní fallback implementace
    // ════════════════════════════════════════════════════════════════════════

    private void fallbackSit(Player player) {
        // No clearPose here; sit() has already made sure no pose is active.
        activePoses.put(player.getUniqueId(), LocalPoseType.SIT);
        ArmorStand stand = spawnStand(player.getLocation());
        standMap.put(player.getUniqueId(), stand);
        // Mounting waits 2 ticks and is skipped if the stand was removed or the player left in the
        // meantime.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (stand.isValid() && player.isOnline()) stand.addPassenger(player);
        }, 2L);
        startActionBar(player, "§7Sedíš  §8| /sit pro vstání");
        player.sendMessage(Component.text("§7Sedíš. /sit pro vstání."));
    }

    private void fallbackSpin(Player player) {
        // Toggles SPIN like the other fallbacks; the earlier pose is cleared before a new stand is
        // spawned.
        if (activePoses.get(player.getUniqueId()) == LocalPoseType.SPIN) { clearPose(player); return; }
        clearPose(player);
        activePoses.put(player.getUniqueId(), LocalPoseType.SPIN);
        ArmorStand stand = spawnStand(player.getLocation());
        standMap.put(player.getUniqueId(), stand);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (stand.isValid() && player.isOnline()) stand.addPassenger(player);
        }, 2L);
        // Starts at tick 4, after the mount at tick 2, and ends the whole pose through clearPose
        // once the stand or player is gone.
        BukkitTask t = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!stand.isValid() || !player.isOnline()) { clearPose(player); return; }
            // Adds 18 degrees every 2 ticks: 360 / 18 = 20 steps × 2 ticks = 40 ticks, so one full
            // turn takes about 2 seconds; % 360 wraps the yaw back below 360.
            stand.setRotation((stand.getLocation().getYaw() + 18f) % 360f, 0f);
            player.sendActionBar(Component.text("§b🔄 Točíš se  §8| /spin pro zastavení"));
        }, 4L, 2L);
        animTasks.put(player.getUniqueId(), t);
        player.sendMessage(Component.text("§b🔄 Točíš se. /spin pro zastavení."));
    }

    private ArmorStand spawnStand(Location loc) {
        // The stand is non-persistent, so it is not saved with the world if it is never removed.
        ArmorStand s = (ArmorStand) loc.getWorld().spawnEntity(loc, EntityType.ARMOR_STAND);
        s.setInvisible(true); s.setGravity(false); s.setInvulnerable(true);
        s.setSilent(true); s.setCollidable(false); s.setPersistent(false);
        return s;
    }

    private void startActionBar(Player player, String msg) {
        UUID id = player.getUniqueId();
        // Replaces whatever task the player had, including an animation timer, so calling this
        // after a pose animation was stored would stop that animation.
        BukkitTask existing = animTasks.remove(id);
        if (existing != null) existing.cancel();
        BukkitTask t = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // The timer runs every 20 ticks (1 s) while the player holds a local or GSit pose, and
            // cancels itself once the player is offline or has stood up.
            if (!player.isOnline() || !hasPose(player)) { BukkitTask self = animTasks.remove(id); if (self != null) self.cancel(); return; }
            player.sendActionBar(Component.text(msg));
        }, 0L, 20L);
        animTasks.put(id, t);
    }
}
