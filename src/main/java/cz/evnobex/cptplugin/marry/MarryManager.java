/*
 * Keeps marriages between players in memory and on disk, and drives proposals, divorce, a shared
 * home, teleporting to the partner, an XP multiplier and periodic diamond gifts. Each marriage is
 * stored twice in the couples map, once under each spouse's UUID, and each entry points at the
 * other spouse, so every method that changes one side also rewrites the partner's entry. load()
 * must run before save() does anything, because it sets up dataFile and dataConfig. Proposals live
 * only in memory: a target-keyed map holds the proposer, and a second map holds a scheduled task
 * that expires the proposal after 60 seconds. Every change to a marriage calls save(), which
 * rewrites the whole couples section from the map.
 */
package cz.evnobex.cptplugin.marry;

import cz.evnobex.cptplugin.CptPlugin;
import cz.evnobex.cptplugin.spawn.SpawnManager;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * Spravuje systém manželství.
 *
 * Funkce:
 *  - Žádosti o sňatek (klikací zprávy, expiry 60s)
 *  - Rozvod
 *  - Společný home (set/get)
 *  - Teleport k partnerovi (s uložením /back)
 *  - XP bonus při proximitě partnera (poloměr z konfigurace)
 *  - Diamant každých X dní trvání
 *
 * Data: marry_data.yml v datové složce pluginu
 *   couples:
 *     <uuid1>:
 *       partner: <uuid2>
 *       partner_name: "Hrac"
 *       married_at: 1700000000000  (unix ms)
 *       last_diamond_at: 1700000000000
 *       home_x: 100.0
 *       home_y: 64.0
 *       home_z: -200.0
 *       home_yaw: 90.0
 *       home_pitch: 0.0
 *       home_world: world
 */
public final class MarryManager {

    /**
     * An Instant carries no zone, so the formatter needs withZone to turn epoch milliseconds into
     * a day, month and year; it uses the server's default zone, so the shown date follows the
     * host's clock.
     */
    private static final DateTimeFormatter DATE_FMT =
            DateTimeFormatter.ofPattern("dd.MM.yyyy").withZone(ZoneId.systemDefault());

    /**
     * Holds one player's side of a marriage; the home is kept as a world name plus raw coordinates
     * so it can be saved to YAML, and an empty homeWorld means no home is set.
     */
    public record MarryData(
            UUID partnerUuid,
            String partnerName,
            long marriedAt,
            long lastDiamondAt,
            String homeWorld,
            double homeX, double homeY, double homeZ,
            float homeYaw, float homePitch
    ) {}

    private final CptPlugin plugin;
    /**
     * Stays null until load() runs, and save() checks it to skip writing before loading.
     */
    private File dataFile;
    private FileConfiguration dataConfig;

    // Žádosti o sňatek čekající na odpověď: targetUuid → proposerUuid
    private final Map<UUID, UUID> pendingProposals = new ConcurrentHashMap<>();
    // Expire tasky pro žádosti
    private final Map<UUID, BukkitTask> proposalTasks = new ConcurrentHashMap<>();

    // Aktuální manželství: uuid hráče → MarryData
    private final Map<UUID, MarryData> couples = new ConcurrentHashMap<>();

    /**
     * Used only to record the player's position before a partner teleport so /back can return
     * there.
     */
    private final SpawnManager spawnManager;

    public MarryManager(CptPlugin plugin, SpawnManager spawnManager) {
        this.plugin = plugin;
        this.spawnManager = spawnManager;
    }

    // ===== Načítání / ukládání =====

    public void load() {
        // The file is created empty if it is missing, so loadConfiguration reads an empty config
        // and the couples section below comes back null.
        dataFile = new File(plugin.getDataFolder(), "marry_data.yml");
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Nelze vytvořit marry_data.yml: " + e.getMessage());
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        // Clearing first lets load() run again as a reload without leaving couples that are no
        // longer in the file.
        couples.clear();
        ConfigurationSection sec = dataConfig.getConfigurationSection("couples");
        if (sec == null) return;
        for (String uuidStr : sec.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(uuidStr);
                ConfigurationSection cs = sec.getConfigurationSection(uuidStr);
                // A key that is a plain value rather than a section is skipped silently.
                if (cs == null) continue;
                // A missing partner key gives an empty string, and UUID.fromString throws on it,
                // so the catch below logs a warning and that entry is skipped. A missing
                // home_world gives an empty string, which getHome and sendInfo treat as no home.
                MarryData data = new MarryData(
                        UUID.fromString(cs.getString("partner", "")),
                        cs.getString("partner_name", "?"),
                        cs.getLong("married_at", 0),
                        cs.getLong("last_diamond_at", 0),
                        cs.getString("home_world", ""),
                        cs.getDouble("home_x", 0),
                        cs.getDouble("home_y", 64),
                        cs.getDouble("home_z", 0),
                        (float) cs.getDouble("home_yaw", 0),
                        (float) cs.getDouble("home_pitch", 0)
                );
                // Only this player's side is added here; the partner's mirrored entry comes from
                // its own key in the file.
                couples.put(uuid, data);
            } catch (Exception e) {
                plugin.getLogger().warning("Chyba načítání marry záznamu " + uuidStr + ": " + e.getMessage());
            }
        }
        // Each couple has two entries, so the size is halved; for example 6 entries are reported
        // as 3 couples.
        plugin.getLogger().info("Načteno " + couples.size() / 2 + " manželských párů.");
    }

    public void save() {
        if (dataFile == null) return;
        // Clearing the section first drops divorced players from the file, since only entries
        // still in the map are written back below.
        dataConfig.set("couples", null);
        for (Map.Entry<UUID, MarryData> entry : couples.entrySet()) {
            String path = "couples." + entry.getKey();
            MarryData d = entry.getValue();
            dataConfig.set(path + ".partner", d.partnerUuid().toString());
            dataConfig.set(path + ".partner_name", d.partnerName());
            dataConfig.set(path + ".married_at", d.marriedAt());
            dataConfig.set(path + ".last_diamond_at", d.lastDiamondAt());
            dataConfig.set(path + ".home_world", d.homeWorld());
            dataConfig.set(path + ".home_x", d.homeX());
            dataConfig.set(path + ".home_y", d.homeY());
            dataConfig.set(path + ".home_z", d.homeZ());
            // Yaw and pitch are widened to double so they match the getDouble reads in load().
            dataConfig.set(path + ".home_yaw", (double) d.homeYaw());
            dataConfig.set(path + ".home_pitch", (double) d.homePitch());
        }
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Nepodařilo se uložit marry.yml: " + e.getMessage());
        }
    }

    // ===== Žádosti o sňatek =====

    /**
     * Pošle žádost o sňatek.
     * @return true pokud bylo uspěšně odesláno
     */
    public boolean propose(Player proposer, Player target) {
        // The checks run in this order, so a self-proposal by a married player gets the "already
        // married" message instead of the self-marriage one.
        if (isMarried(proposer.getUniqueId())) {
            proposer.sendMessage(Component.text("§c✘ Jsi již ženatý/vdaná. Nejprve se rozveď (/marry divorce)."));
            return false;
        }
        if (isMarried(target.getUniqueId())) {
            proposer.sendMessage(Component.text("§c✘ Hráč §e" + target.getName() + " §cje již ženatý/vdaná."));
            return false;
        }
        if (proposer.getUniqueId().equals(target.getUniqueId())) {
            proposer.sendMessage(Component.text("§c✘ Nemůžeš si vzít sám sebe."));
            return false;
        }

        // Zrušit předchozí žádost
        cancelProposal(target.getUniqueId());

        pendingProposals.put(target.getUniqueId(), proposer.getUniqueId());

        // Expire žádosti po 60 sekundách
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The task captures both Player objects, so it checks isOnline before messaging. Its
            // delay is 20 ticks per second times 60, which is 1200 ticks.
            pendingProposals.remove(target.getUniqueId());
            proposalTasks.remove(target.getUniqueId());
            if (target.isOnline()) {
                target.sendMessage(Component.text("§7[♥ Marry] §fŽádost od §e" + proposer.getName() + " §fpropršela."));
            }
            if (proposer.isOnline()) {
                proposer.sendMessage(Component.text("§7[♥ Marry] §fTvoje žádost pro §e" + target.getName() + " §fpropršela."));
            }
        }, 20L * 60); // 60 sekund

        // The task is stored under the target's UUID so acceptProposal, denyProposal and
        // cancelProposal can find and cancel it.
        proposalTasks.put(target.getUniqueId(), task);

        proposer.sendMessage(Component.text("§d[♥ Marry] §fŽádost o sňatek hráči §e" + target.getName() + " §fbyla odeslána!"));
        sendProposalMessage(proposer, target);

        return true;
    }

    /**
     * Builds the clickable prompt: clicking a button runs /marry accept or /marry deny as the
     * target, and hovering shows a hint.
     */
    private void sendProposalMessage(Player proposer, Player target) {
        Component header = Component.text()
                .append(Component.text("§d§l[♥ Marry] §r"))
                .append(Component.text("§e" + proposer.getName()))
                .append(Component.text(" §ftě žádá o ruku! 💍"))
                .build();

        Component accept = Component.text()
                .append(Component.text(" [", NamedTextColor.GRAY))
                .append(Component.text("💍 Přijmout", NamedTextColor.GREEN, TextDecoration.BOLD))
                .append(Component.text("]", NamedTextColor.GRAY))
                .clickEvent(ClickEvent.runCommand("/marry accept"))
                .hoverEvent(HoverEvent.showText(Component.text("§aKlikni pro přijetí žádosti o sňatek!")))
                .build();

        Component deny = Component.text()
                .append(Component.text(" [", NamedTextColor.GRAY))
                .append(Component.text("✗ Odmítnout", NamedTextColor.RED, TextDecoration.BOLD))
                .append(Component.text("]", NamedTextColor.GRAY))
                .clickEvent(ClickEvent.runCommand("/marry deny"))
                .hoverEvent(HoverEvent.showText(Component.text("§cKlikni pro odmítnutí žádosti o sňatek")))
                .build();

        // The header and the two buttons go out as two separate chat lines.
        target.sendMessage(header);
        target.sendMessage(Component.text().append(accept).append(deny).build());
    }

    /**
     * Přijme žádost o sňatek.
     * @return true pokud bylo akceptováno
     */
    public boolean acceptProposal(Player target) {
        // Removing the entry right away means a second accept finds nothing, even if one of the
        // checks below then fails.
        UUID proposerUuid = pendingProposals.remove(target.getUniqueId());
        if (proposerUuid == null) {
            target.sendMessage(Component.text("§c✘ Nemáš žádnou čekající žádost o sňatek."));
            return false;
        }
        // Cancelling the expiry task stops it from later sending "expired" messages for a proposal
        // that is already settled.
        BukkitTask t = proposalTasks.remove(target.getUniqueId());
        if (t != null) t.cancel();

        Player proposer = Bukkit.getPlayer(proposerUuid);
        // An offline proposer's name is looked up through the offline-player record, because the
        // marriage entry stores the name.
        String proposerName = proposer != null ? proposer.getName() : Objects.requireNonNull(Bukkit.getOfflinePlayer(proposerUuid).getName(), "?");

        // Either side may have married someone else since the proposal was sent.
        if (isMarried(target.getUniqueId())) {
            target.sendMessage(Component.text("§c✘ Jsi již ženatý/vdaná. Nejprve se rozveď (/marry divorce)."));
            return false;
        }
        if (isMarried(proposerUuid)) {
            target.sendMessage(Component.text("§c✘ Hráč §e" + proposerName + " §cje již ženatý/vdaná."));
            return false;
        }

        long now = System.currentTimeMillis();
        // Both mirrored entries start with no home (empty world, y 64) and last_diamond_at equal
        // to the wedding time, so the first diamond comes one full interval after the wedding.
        couples.put(target.getUniqueId(), new MarryData(proposerUuid, proposerName, now, now, "", 0, 64, 0, 0, 0));
        couples.put(proposerUuid, new MarryData(target.getUniqueId(), target.getName(), now, now, "", 0, 64, 0, 0, 0));
        // The data is saved at once so a crash right after the wedding does not lose it.
        save();

        String announcement = "§d§l[♥ Marry] §r§e" + proposerName + " §fa §e" + target.getName() + " §fse vzali! Gratulujeme! 🎉";
        Bukkit.broadcast(Component.text(announcement));
        return true;
    }

    /**
     * Odmítne žádost o sňatek.
     * @return true pokud existovala žádost
     */
    public boolean denyProposal(Player target) {
        // Removing the entry makes the denial final, and the expiry task is cancelled so it sends
        // no later message.
        UUID proposerUuid = pendingProposals.remove(target.getUniqueId());
        if (proposerUuid == null) {
            target.sendMessage(Component.text("§c✘ Nemáš žádnou čekající žádost o sňatek."));
            return false;
        }
        BukkitTask t = proposalTasks.remove(target.getUniqueId());
        if (t != null) t.cancel();

        target.sendMessage(Component.text("§7[♥ Marry] §fŽádost byla odmítnuta."));
        // The proposer is told only if online; no message is queued for an offline proposer.
        Player proposer = Bukkit.getPlayer(proposerUuid);
        if (proposer != null) {
            proposer.sendMessage(Component.text("§7[♥ Marry] §fHráč §e" + target.getName() + " §fodmítl tvoji žádost o sňatek."));
        }
        return true;
    }

    // ===== Přímý sňatek =====

    /**
     * Okamžitě uzavře sňatek mezi dvěma hráči a oznámí ho na serveru.
     */
    public void marry(Player p1, Player p2) {
        // Puts both mirrored entries straight into the map and saves them, with no proposal and no
        // married-status check, so any existing entry for either UUID is replaced.
        long now = System.currentTimeMillis();
        couples.put(p1.getUniqueId(), new MarryData(p2.getUniqueId(), p2.getName(), now, now, "", 0, 64, 0, 0, 0));
        couples.put(p2.getUniqueId(), new MarryData(p1.getUniqueId(), p1.getName(), now, now, "", 0, 64, 0, 0, 0));
        save();

        Bukkit.broadcast(Component.text("§d§l[♥ Marry] §r§e" + p1.getName() + " §fa §e" + p2.getName() + " §fse vzali! Gratulujeme! 🎉"));
    }

    // ===== Rozvod =====

    public boolean divorce(Player player) {
        // Removing this player's entry also shows whether they were married; the partner's
        // mirrored entry is removed next so neither side stays half-married.
        MarryData data = couples.remove(player.getUniqueId());
        if (data == null) {
            player.sendMessage(Component.text("§c✘ Nejsi ženatý/vdaná."));
            return false;
        }
        couples.remove(data.partnerUuid());
        save();

        player.sendMessage(Component.text("§7[♥ Marry] §fRozvod byl proveden. Přejeme hodně štěstí."));
        Player partner = Bukkit.getPlayer(data.partnerUuid());
        if (partner != null) {
            partner.sendMessage(Component.text("§7[♥ Marry] §fHráč §e" + player.getName() + " §fte rozvedl/a."));
        }
        return true;
    }

    // ===== Společný home =====

    public boolean setHome(Player player, Location loc) {
        // Only married players can set the home; a location with no world returns false with no
        // message.
        MarryData data = couples.get(player.getUniqueId());
        if (data == null) {
            player.sendMessage(Component.text("§c✘ Nejsi ženatý/vdaná."));
            return false;
        }
        if (loc.getWorld() == null) return false;
        MarryData updated = new MarryData(data.partnerUuid(), data.partnerName(), data.marriedAt(),
                data.lastDiamondAt(), loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ(),
                loc.getYaw(), loc.getPitch());
        // The new home is written into both spouses' entries, so getHome gives the same location
        // to either spouse.
        couples.put(player.getUniqueId(), updated);
        // Aktualizovat i u partnera
        MarryData partnerData = couples.get(data.partnerUuid());
        // If the partner's entry is missing, only this player's side is updated.
        if (partnerData != null) {
            couples.put(data.partnerUuid(), new MarryData(partnerData.partnerUuid(), partnerData.partnerName(),
                    partnerData.marriedAt(), partnerData.lastDiamondAt(), loc.getWorld().getName(),
                    loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch()));
        }
        save();
        return true;
    }

    /**
     * Returns empty when the player is unmarried, has no home set, or the saved world is not
     * loaded at the moment.
     */
    public Optional<Location> getHome(Player player) {
        MarryData data = couples.get(player.getUniqueId());
        if (data == null || data.homeWorld().isBlank()) return Optional.empty();
        World world = Bukkit.getWorld(data.homeWorld());
        if (world == null) return Optional.empty();
        return Optional.of(new Location(world, data.homeX(), data.homeY(), data.homeZ(), data.homeYaw(), data.homePitch()));
    }

    // ===== Teleport k partnerovi =====

    public boolean tpToPartner(Player player) {
        // Teleports the player to the partner's current position; an unmarried player or an
        // offline partner gets a message and false.
        MarryData data = couples.get(player.getUniqueId());
        if (data == null) {
            player.sendMessage(Component.text("§c✘ Nejsi ženatý/vdaná."));
            return false;
        }
        Player partner = Bukkit.getPlayer(data.partnerUuid());
        if (partner == null || !partner.isOnline()) {
            player.sendMessage(Component.text("§c✘ Tvůj partner/ka §e" + data.partnerName() + " §cje offline."));
            return false;
        }
        // The position is saved for /back before the teleport; after it, getLocation would already
        // be the partner's spot.
        spawnManager.saveBack(player.getUniqueId(), player.getLocation());
        player.teleport(partner.getLocation());
        player.sendMessage(Component.text("§a✔ Teleportován/a k §e" + partner.getName() + "§a. Zpět: §e/back"));
        partner.sendMessage(Component.text("§d[♥] §e" + player.getName() + " §fse teleportoval/a k tobě."));
        return true;
    }

    // ===== XP bonus =====

    /**
     * Vrátí XP multiplikátor pro daného hráče na základě proximity partnera.
     */
    public double getXpMultiplier(Player player) {
        // Returns the configured multiplier only when the partner is online, in the same world and
        // within the radius, and 1.0 in every other case.
        MarryData data = couples.get(player.getUniqueId());
        if (data == null) return 1.0;
        Player partner = Bukkit.getPlayer(data.partnerUuid());
        if (partner == null || !partner.isOnline()) return 1.0;
        // The world check comes first because distanceSquared needs both locations to be in the
        // same world.
        if (!partner.getWorld().equals(player.getWorld())) return 1.0;
        double radius = plugin.getConfigManager().getMarry().getDouble("marry.xp-boost-radius", 20.0);
        // Squared values are compared to avoid a square root: with radius 20 the limit is 400, so
        // a partner 15 blocks off on both x and z (225 + 225 = 450) gets no bonus.
        if (player.getLocation().distanceSquared(partner.getLocation()) <= radius * radius) {
            return plugin.getConfigManager().getMarry().getDouble("marry.xp-boost-multiplier", 1.5);
        }
        return 1.0;
    }

    // ===== Výročí / diamant =====

    /**
     * Zkontroluje a rozdá výroční odměny.
     */
    public void checkAnniversaryDiamonds() {
        // Gives each couple whose last gift is at least one interval old a diamond and resets both
        // spouses' timestamps.
        int intervalDays = plugin.getConfigManager().getMarry().getInt("marry.diamond-interval-days", 5);
        // The cast to long comes before the multiplication, because from 25 days up (25 ×
        // 86,400,000 = 2,160,000,000) the product would overflow an int. With the default of 5
        // days the interval is 432,000,000 ms.
        long intervalMs = (long) intervalDays * 24 * 60 * 60 * 1000;
        long now = System.currentTimeMillis();

        // Both UUIDs of a couple are marked once it is handled, so the mirrored entry met later in
        // the loop is skipped and the couple is rewarded only once.
        Set<UUID> processed = new HashSet<>();
        for (Map.Entry<UUID, MarryData> entry : couples.entrySet()) {
            UUID uuid = entry.getKey();
            if (processed.contains(uuid)) continue;

            MarryData data = entry.getValue();
            processed.add(uuid);
            processed.add(data.partnerUuid());

            // The check uses the timestamp of whichever spouse's entry comes first; the updates
            // below set both to the same value.
            if (now - data.lastDiamondAt() >= intervalMs) {
                // Aktualizovat last_diamond_at
                updateLastDiamond(uuid, now);
                updateLastDiamond(data.partnerUuid(), now);
                // The timestamps are saved before the diamonds are handed out, and giveDiamond
                // skips offline players, so an offline spouse misses that gift and the interval
                // starts again for both.
                save();

                // Rozdat diamanty oběma
                giveDiamond(uuid, data.partnerName(), intervalDays);
                // Each spouse's message names the other spouse, so the partner's entry is read
                // again to get this player's name for them.
                MarryData partnerData = couples.get(data.partnerUuid());
                giveDiamond(data.partnerUuid(), partnerData != null ? partnerData.partnerName() : "?", intervalDays);
            }
        }
    }

    /**
     * Records are immutable, so the entry is rebuilt with only last_diamond_at changed; a missing
     * entry is ignored.
     */
    private void updateLastDiamond(UUID uuid, long now) {
        MarryData d = couples.get(uuid);
        if (d == null) return;
        couples.put(uuid, new MarryData(d.partnerUuid(), d.partnerName(), d.marriedAt(),
                now, d.homeWorld(), d.homeX(), d.homeY(), d.homeZ(), d.homeYaw(), d.homePitch()));
    }

    /**
     * If the inventory is full, addItem hands back what did not fit, and that return value is not
     * used here.
     */
    private void giveDiamond(UUID uuid, String partnerName, int days) {
        Player p = Bukkit.getPlayer(uuid);
        if (p == null || !p.isOnline()) return;
        p.getInventory().addItem(new ItemStack(Material.DIAMOND, 1));
        p.sendMessage(Component.text("§d[♥ Výročí] §fDostáváš §b1 diamant §fza §e" + days + " dní §fmanželství s §e" + partnerName + "§f! 💎"));
    }

    // ===== Info =====

    public void sendInfo(Player player) {
        // Shows the partner, wedding date, whole days married and the shared home, or a single
        // line if the player is not married.
        MarryData data = couples.get(player.getUniqueId());
        if (data == null) {
            player.sendMessage(Component.text("§7[♥ Marry] §fNejsi ženatý/vdaná."));
            return;
        }
        String marriedDate = DATE_FMT.format(Instant.ofEpochMilli(data.marriedAt()));
        // Integer division drops partial days, so a marriage 36 hours old shows 1 day.
        long daysMarried = (System.currentTimeMillis() - data.marriedAt()) / (24L * 60 * 60 * 1000);
        // Coordinates are rounded only for display; the stored values keep full precision.
        String homeStr = data.homeWorld().isBlank() ? "§cNenastaven" :
                "§e" + data.homeWorld() + " §f(" + Math.round(data.homeX()) + ", " + Math.round(data.homeY()) + ", " + Math.round(data.homeZ()) + ")";

        player.sendMessage(Component.text("§d§l══ Manželství ══"));
        player.sendMessage(Component.text("§7Partner/ka: §e" + data.partnerName()));
        player.sendMessage(Component.text("§7Datum sňatku: §f" + marriedDate));
        player.sendMessage(Component.text("§7Trvání: §e" + daysMarried + " §fdní"));
        player.sendMessage(Component.text("§7Společný home: " + homeStr));
        player.sendMessage(Component.text("§d§l═══════════════"));
    }

    // ===== Gettry =====

    public boolean isMarried(UUID uuid) {
        // A player counts as married when they have an entry of their own, not by searching for
        // them as anyone's partner.
        return couples.containsKey(uuid);
    }

    public Optional<MarryData> getData(UUID uuid) {
        return Optional.ofNullable(couples.get(uuid));
    }

    /**
     * Returns one entry per couple, whichever spouse's entry the map's iteration reaches first;
     * the entries are the map's live entries.
     */
    public List<Map.Entry<UUID, MarryData>> getAllCouples() {
        Set<UUID> seen = new HashSet<>();
        List<Map.Entry<UUID, MarryData>> list = new ArrayList<>();
        for (Map.Entry<UUID, MarryData> e : couples.entrySet()) {
            if (seen.contains(e.getKey())) continue;
            seen.add(e.getKey());
            // The partner is marked as seen so their mirrored entry is not added as a second
            // couple.
            seen.add(e.getValue().partnerUuid());
            list.add(e);
        }
        return list;
    }

    /**
     * Removes the target's pending proposal and cancels its expiry task, sending no message to
     * either player.
     */
    private void cancelProposal(UUID targetUuid) {
        pendingProposals.remove(targetUuid);
        BukkitTask old = proposalTasks.remove(targetUuid);
        if (old != null) old.cancel();
    }

    /**
     * Keyed by target, so this tells whether the player has a proposal waiting for an answer, not
     * whether they sent one.
     */
    public boolean hasPendingProposal(UUID targetUuid) {
        return pendingProposals.containsKey(targetUuid);
    }

    /**
     * Cancels every expiry task and clears both maps so no task fires later against cleared state;
     * marriages and the file are not touched.
     */
    public void cancelAll() {
        proposalTasks.values().forEach(BukkitTask::cancel);
        proposalTasks.clear();
        pendingProposals.clear();
    }
}
