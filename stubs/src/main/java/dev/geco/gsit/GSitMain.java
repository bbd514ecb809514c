// Stand-in of the GSit plugin's API for running the plugin without GSit; not the real GSit.
package dev.geco.gsit;

import dev.geco.gsit.model.PlayerPose;
import dev.geco.gsit.model.StopReason;
import dev.geco.gsit.service.CrawlService;
import dev.geco.gsit.service.PoseService;
import dev.geco.gsit.service.SitService;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

/** The GSit stand-in plugin: sit, lay, spin and crawl toggled by gsit, glay, gspin and gcrawl. */
public class GSitMain extends JavaPlugin implements Listener {
    private static GSitMain instance;
    private SitService sitService;
    private PoseService poseService;
    private CrawlService crawlService;

    public static GSitMain getInstance() { return instance; }
    public SitService getSitService() { return sitService; }
    public PoseService getPoseService() { return poseService; }
    public CrawlService getCrawlService() { return crawlService; }

    @Override
    public void onEnable() {
        instance = this;
        sitService = new SitService();
        poseService = new PoseService();
        crawlService = new CrawlService();
        getCommand("gsit").setExecutor((s, c, l, a) -> toggle(s, "sit"));
        getCommand("glay").setExecutor((s, c, l, a) -> toggle(s, "lay"));
        getCommand("gspin").setExecutor((s, c, l, a) -> toggle(s, "spin"));
        getCommand("gcrawl").setExecutor((s, c, l, a) -> toggle(s, "crawl"));
        getServer().getPluginManager().registerEvents(this, this);
    }

    @Override
    public void onDisable() {
        sitService.removeAllSeats();
        poseService.removeAllPoses();
        crawlService.removeAllCrawls();
    }

    /** Stops the player's current state if it is the one asked for, otherwise switches to it. */
    private boolean toggle(CommandSender sender, String what) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage("§c[GSit] Pouze pro hráče.");
            return true;
        }
        boolean active = switch (what) {
            case "sit" -> sitService.isEntitySitting(p);
            case "crawl" -> crawlService.isPlayerCrawling(p);
            default -> poseService.isPlayerPosing(p);
        };
        stopAll(p, StopReason.GET_UP);
        if (active) {
            p.sendMessage("§7[GSit] Vstal jsi.");
            return true;
        }
        switch (what) {
            case "sit" -> sitService.createSeat(p);
            case "lay" -> poseService.createPose(p, PlayerPose.Kind.LAY);
            case "spin" -> poseService.createPose(p, PlayerPose.Kind.SPIN);
            default -> crawlService.startCrawl(p);
        }
        p.sendMessage(switch (what) {
            case "sit" -> "§7[GSit] Sedíš.";
            case "lay" -> "§7[GSit] Ležíš.";
            case "spin" -> "§7[GSit] Točíš se.";
            default -> "§7[GSit] Plazíš se.";
        });
        return true;
    }

    private void stopAll(Player p, StopReason reason) {
        sitService.removeSeat(sitService.getSeatByEntity(p), reason);
        poseService.removePose(poseService.getPoseByPlayer(p), reason);
        crawlService.stopCrawl(crawlService.getCrawlByPlayer(p), reason);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDismount(EntityDismountEvent event) {
        var seat = sitService.getSeatByEntity(event.getEntity());
        if (seat != null && seat.stand() == event.getDismounted()) sitService.removeSeat(seat, StopReason.GET_UP);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) { stopAll(event.getPlayer(), StopReason.QUIT); }
}
