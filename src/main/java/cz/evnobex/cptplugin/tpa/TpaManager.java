/*
 * Tracks player-to-player teleport requests, holding at most one pending request per target, keyed
 * by the target's UUID, together with a scheduled expiry task. sendRequest replaces any earlier
 * request to the same target, schedules its expiry after the configured number of seconds, and
 * sends the target clickable buttons that run /tpaccept and /tpdeny. accept and deny take the
 * request out of the map and cancel its timer; accept saves a /back location through SpawnManager
 * and then teleports on a scheduled task. A per-player opt-out set makes sendRequest refuse
 * requests aimed at that player.
 */
package cz.evnobex.cptplugin.tpa;

import cz.evnobex.cptplugin.CptPlugin;
import cz.evnobex.cptplugin.spawn.SpawnManager;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class TpaManager {

    /**
     * TPA moves the requester to the target, while TPAHERE moves the target to the requester, as
     * carried out in accept.
     */
    public enum TpaType { TPA, TPAHERE }

    /**
     * The expiry task handle is kept so that accept, deny, replacement and cancelAll can stop the
     * timer before it fires.
     */
    public record TpaRequest(UUID requester, UUID target, TpaType type, BukkitTask expiryTask) {}

    private final CptPlugin plugin;
    private final SpawnManager spawnManager;

    /** target UUID → aktuální žádost */
    private final Map<UUID, TpaRequest> pending = new ConcurrentHashMap<>();

    /** UUID hráčů, kteří si vypnuli TPA */
    private final Set<UUID> tpaDisabled = ConcurrentHashMap.newKeySet();

    public TpaManager(CptPlugin plugin, SpawnManager spawnManager) {
        this.plugin = plugin;
        this.spawnManager = spawnManager;
    }

    // ── Odeslání žádosti ────────────────────────────────────────────────────

    public boolean requestTpa(Player requester, Player target) {
        return sendRequest(requester, target, TpaType.TPA);
    }

    public boolean requestTpaHere(Player requester, Player target) {
        return sendRequest(requester, target, TpaType.TPAHERE);
    }

    private boolean sendRequest(Player requester, Player target, TpaType type) {
        // Only the target's opt-out is checked; a requester who has TPA disabled can still send
        // requests.
        if (tpaDisabled.contains(target.getUniqueId())) {
            requester.sendMessage(Component.text(
                "§c✘ Hráč §e" + target.getName() + " §cmá TPA vypnuté."));
            return false;
        }

        // An older request to the same target is dropped first and its timer is cancelled.
        // Otherwise that timer would later remove the new entry, because it removes by target
        // UUID.
        cancelRequest(target.getUniqueId());

        // Seconds become server ticks by multiplying by 20, so the default of 60 gives 1200 ticks.
        int expireSec = plugin.getConfigManager().getTpa().getInt("tpa.expire-seconds", 60);

        // When it fires, the task removes whatever is stored under the target UUID. The online
        // checks are needed because the captured Player objects may have left the server since the
        // request was sent.
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            pending.remove(target.getUniqueId());
            if (target.isOnline()) {
                target.sendMessage(Component.text(
                    "§7[TPA] §fŽádost od §e" + requester.getName() + " §fpropršela."));
            }
            if (requester.isOnline()) {
                requester.sendMessage(Component.text(
                    "§7[TPA] §fTvoje žádost pro §e" + target.getName() + " §fpropršela."));
            }
        }, expireSec * 20L);

        // The record is stored after scheduling so that it can hold the task handle.
        pending.put(target.getUniqueId(), new TpaRequest(
            requester.getUniqueId(), target.getUniqueId(), type, task));

        // Zpráva cíli s klikacími tlačítky přes Adventure API
        sendClickableRequest(requester, target, type);

        if (type == TpaType.TPA) {
            requester.sendMessage(Component.text(
                "§7[TPA] §fŽádost o teleport na §e" + target.getName() + " §fbyla odeslána."));
        } else {
            requester.sendMessage(Component.text(
                "§7[TPA] §fŽádost, aby §e" + target.getName() + " §fnavštívil tebe, byla odeslána."));
        }

        return true;
    }

    private void sendClickableRequest(Player requester, Player target, TpaType type) {
        String desc = type == TpaType.TPA
            ? "§e" + requester.getName() + " §fchce teleportovat §bk tobě."
            : "§e" + requester.getName() + " §fžádá, abys přišel §bk němu.";

        Component header = Component.text("§6§l[TPA] §r" + desc);

        Component accept = Component.text()
            .append(Component.text(" [", NamedTextColor.GRAY))
            .append(Component.text("✔ Přijmout", NamedTextColor.GREEN, TextDecoration.BOLD))
            .append(Component.text("]", NamedTextColor.GRAY))
            .clickEvent(ClickEvent.runCommand("/tpaccept"))
            .hoverEvent(HoverEvent.showText(Component.text("§aKlikni pro přijetí")))
            .build();

        Component deny = Component.text()
            .append(Component.text(" [", NamedTextColor.GRAY))
            .append(Component.text("✘ Odmítnout", NamedTextColor.RED, TextDecoration.BOLD))
            .append(Component.text("]", NamedTextColor.GRAY))
            .clickEvent(ClickEvent.runCommand("/tpdeny"))
            .hoverEvent(HoverEvent.showText(Component.text("§cKlikni pro odmítnutí")))
            .build();

        target.sendMessage(header);
        // Both buttons are joined into one component, so they show on a single line under the
        // header.
        target.sendMessage(Component.text().append(accept).append(deny).build());
    }

    // ── Přijmutí žádosti ────────────────────────────────────────────────────

    public boolean accept(Player acceptor) {
        // Removing the entry, not just reading it, uses up the request, so a second /tpaccept or a
        // /tpdeny finds nothing.
        TpaRequest req = pending.remove(acceptor.getUniqueId());
        if (req == null) {
            acceptor.sendMessage(Component.text("§c✘ Nemáš žádnou čekající TPA žádost."));
            return false;
        }
        // The timer is cancelled even if the requester turns out to be offline, because the
        // request is already used up and is not put back.
        req.expiryTask().cancel();

        Player requester = Bukkit.getPlayer(req.requester());
        if (requester == null || !requester.isOnline()) {
            acceptor.sendMessage(Component.text("§c✘ Hráč, který žádal, je již offline."));
            return false;
        }

        if (req.type() == TpaType.TPA) {
            // Žadatel jde k přijímajícímu
            spawnManager.saveBack(requester.getUniqueId(), requester.getLocation());
            // The requester's back location is saved first, so /back returns them to where they
            // stood. acceptor.getLocation() is read only when the scheduled task runs, so it gives
            // the acceptor's position at that moment.
            Bukkit.getScheduler().runTask(plugin, () -> {
                requester.teleport(acceptor.getLocation());
                requester.sendMessage(Component.text(
                    "§a✔ Teleportován k §e" + acceptor.getName() + "§a. Zpět: §e/back"));
                acceptor.sendMessage(Component.text(
                    "§a✔ Přijal/a jsi TPA od §e" + requester.getName() + "§a."));
            });
        } else {
            // tpahere: přijímající jde k žadateli
            spawnManager.saveBack(acceptor.getUniqueId(), acceptor.getLocation());
            // Here the acceptor moves, so the back location saved is the acceptor's own.
            Bukkit.getScheduler().runTask(plugin, () -> {
                acceptor.teleport(requester.getLocation());
                requester.sendMessage(Component.text(
                    "§a✔ Hráč §e" + acceptor.getName() + " §apřijal TPAHERE a teleportoval se k tobě."));
                acceptor.sendMessage(Component.text(
                    "§a✔ Teleportován k §e" + requester.getName() + "§a. Zpět: §e/back"));
            });
        }
        return true;
    }

    // ── Odmítnutí žádosti ───────────────────────────────────────────────────

    public boolean deny(Player target) {
        // Denying works like accepting: it removes the entry and cancels the timer, so the expiry
        // message is never sent.
        TpaRequest req = pending.remove(target.getUniqueId());
        if (req == null) {
            target.sendMessage(Component.text("§c✘ Nemáš žádnou čekající TPA žádost."));
            return false;
        }
        req.expiryTask().cancel();
        target.sendMessage(Component.text("§7[TPA] §fŽádost odmítnuta."));
        Player requester = Bukkit.getPlayer(req.requester());
        // The requester is told about the denial only if Bukkit still finds them by UUID.
        if (requester != null) {
            requester.sendMessage(Component.text(
                "§7[TPA] §fHráč §e" + target.getName() + " §fodmítl tvoji žádost."));
        }
        return true;
    }

    // ── Utility ─────────────────────────────────────────────────────────────

    public boolean hasPending(UUID targetUuid) { return pending.containsKey(targetUuid); }

    /** Přepne TPA toggle, vrátí nový stav (true = vypnuto) */
    public boolean toggle(UUID uuid) {
        // Turning TPA off does not cancel a request that is already pending for this player; that
        // request can still be accepted.
        if (tpaDisabled.contains(uuid)) {
            tpaDisabled.remove(uuid);
            return false;
        } else {
            tpaDisabled.add(uuid);
            return true;
        }
    }

    public boolean isDisabled(UUID uuid) { return tpaDisabled.contains(uuid); }

    /**
     * Does nothing when there is no request for this target.
     */
    private void cancelRequest(UUID targetUuid) {
        TpaRequest old = pending.remove(targetUuid);
        if (old != null) old.expiryTask().cancel();
    }

    /**
     * Every timer is cancelled before the map is cleared, so no expiry task fires afterwards. No
     * player is sent a message.
     */
    public void cancelAll() {
        pending.values().forEach(r -> r.expiryTask().cancel());
        pending.clear();
    }
}
