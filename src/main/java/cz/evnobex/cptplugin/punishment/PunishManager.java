/*
 * Keeps every player's ban and mute history in memory, keyed by UUID string, and mirrors it to
 * punishments.yml in the plugin data folder. load must run first, because it sets the file and
 * configuration that save needs; until then save does nothing. Each ban, mute, unban or unmute
 * changes the in-memory lists and then rewrites the whole file. Whether a record is active is
 * judged against the current clock at query time, so expired records stay in the lists as history
 * and are only filtered out when read. parseDuration turns command-style text into the millisecond
 * durations that ban and mute expect.
 */
package cz.evnobex.cptplugin.punishment;

import cz.evnobex.cptplugin.CptPlugin;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class PunishManager {

    /**
     * Renders expiry instants as day.month.year hour:minute in the server's default time zone.
     */
    private static final DateTimeFormatter DATE_FMT =
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault());

    private final CptPlugin plugin;
    /**
     * Each player's list is in insertion order. A list can become empty after removeActive, and
     * such players are dropped by load on the next start.
     */
    private final Map<String, List<PunishRecord>> records = new ConcurrentHashMap<>();
    private File dataFile;
    private FileConfiguration dataConfig;

    public PunishManager(CptPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        dataFile = new File(plugin.getDataFolder(), "punishments.yml");
        // A missing file yields an empty configuration, so a first start simply loads no records.
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        // Clearing first lets load be called again to reload from disk without duplicating
        // records.
        records.clear();

        ConfigurationSection section = dataConfig.getConfigurationSection("punishments");
        if (section == null) return;

        // Each top-level key is a UUID string, which is also passed to fromMap as the fallback for
        // entries that lack their own uuid.
        for (String uuidStr : section.getKeys(false)) {
            List<Map<?, ?>> list = section.getMapList(uuidStr + ".list");
            List<PunishRecord> playerRecords = new ArrayList<>();
            for (Map<?, ?> map : list) {
                // A malformed entry, such as an unknown type name or a value of the wrong type, is
                // logged and skipped so the rest of the file still loads.
                try {
                    PunishRecord rec = PunishRecord.fromMap(uuidStr, map);
                    playerRecords.add(rec);
                } catch (Exception e) {
                    plugin.getLogger().warning("Chyba při načítání záznamu: " + e.getMessage());
                }
            }
            // Players with no readable entries get no map key, so lookups for them fall back to
            // the empty default.
            if (!playerRecords.isEmpty()) {
                records.put(uuidStr, playerRecords);
            }
        }

        plugin.getLogger().info("Načteno " + records.values().stream().mapToLong(List::size).sum() + " záznamů trestů.");
    }

    public void save() {
        if (dataFile == null) return;
        // Dropping the whole section first makes sure players no longer in memory disappear from
        // the file instead of keeping stale lists.
        dataConfig.set("punishments", null);

        for (Map.Entry<String, List<PunishRecord>> entry : records.entrySet()) {
            String path = "punishments." + entry.getKey() + ".list";
            List<Map<String, Object>> list = new ArrayList<>();
            for (PunishRecord rec : entry.getValue()) {
                list.add(rec.toMap());
            }
            dataConfig.set(path, list);
        }

        // A write failure is only logged while the in-memory change stands, so the file lags
        // behind until the next successful save.
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Nepodařilo se uložit punishments.yml: " + e.getMessage());
        }
    }

    /**
     * duration is in milliseconds and any negative value means permanent. For example, a duration
     * of 7,200,000 gives expires = now + 7,200,000. The record is stored and saved before the
     * online check, so offline players are punished too.
     */
    public void ban(UUID uuid, String name, long duration, String reason, String issuedBy) {
        long now = System.currentTimeMillis();
        long expires = duration < 0 ? -1 : now + duration;

        PunishRecord rec = new PunishRecord(uuid.toString(), name, PunishType.BAN, reason, issuedBy, now, expires);
        addRecord(uuid.toString(), rec);
        save();

        Player online = Bukkit.getPlayer(uuid);
        if (online != null) {
            // Produces the same text as formatExpiry.
            String expiryText = expires < 0 ? "§cPermanentně" : "§e" + DATE_FMT.format(Instant.ofEpochMilli(expires));
            online.kick(Component.text(
                    "§c§lZABANOVÁN\n\n" +
                    "§fDůvod: §e" + reason + "\n" +
                    "§fPlatí do: " + expiryText + "\n" +
                    "§fAdmin: §7" + issuedBy
            ));
        }
    }

    /**
     * Works like ban but sends a chat message instead of kicking. Earlier active mutes are not
     * replaced, so several can be active at once.
     */
    public void mute(UUID uuid, String name, long duration, String reason, String issuedBy) {
        long now = System.currentTimeMillis();
        long expires = duration < 0 ? -1 : now + duration;

        PunishRecord rec = new PunishRecord(uuid.toString(), name, PunishType.MUTE, reason, issuedBy, now, expires);
        addRecord(uuid.toString(), rec);
        save();

        Player online = Bukkit.getPlayer(uuid);
        if (online != null) {
            String expiryText = expires < 0 ? "§cPermanentně" : "§e" + DATE_FMT.format(Instant.ofEpochMilli(expires));
            online.sendMessage(Component.text(
                    "§c§lBYL JSI ZMUTOVÁN\n" +
                    "§fDůvod: §e" + reason + "\n" +
                    "§fPlatí do: " + expiryText
            ));
        }
    }

    /**
     * Lifts every active ban for the player, not just one. Returns false when none was active, and
     * the file is rewritten only when something was removed.
     */
    public boolean unban(UUID uuid) {
        return removeActive(uuid.toString(), PunishType.BAN);
    }

    public boolean unmute(UUID uuid) {
        return removeActive(uuid.toString(), PunishType.MUTE);
    }

    /**
     * Returns the first active ban in the player's list order, which is the oldest one added, or
     * empty if none is active.
     */
    public Optional<PunishRecord> getActiveBan(UUID uuid) {
        return getActive(uuid.toString(), PunishType.BAN);
    }

    public Optional<PunishRecord> getActiveMute(UUID uuid) {
        return getActive(uuid.toString(), PunishType.MUTE);
    }

    /**
     * Collects active records of both types across all players, newest issuedAt first. The list
     * returned by toList is unmodifiable.
     */
    public List<PunishRecord> getAllActive() {
        long now = System.currentTimeMillis();
        return records.values().stream()
                .flatMap(Collection::stream)
                .filter(r -> r.isActive(now))
                .sorted(Comparator.comparingLong(PunishRecord::issuedAt).reversed())
                .toList();
    }

    /**
     * Parsuje délku trestu ze stringu.
     * Podporované suffixy:
     *   s   - sekundy
     *   min - minuty
     *   h   - hodiny
     *   d   - dny
     *   t   - týdny
     *   m   - měsíce (30 dní)
     *   r   - roky (365 dní)
     *   perma - trvalý trest (duration = -1)
     *
     * Čísla bez suffixu (např. "60") se NEINTERPRETUJÍ - vyhodí výjimku.
     */
    public static long parseDuration(String raw) {
        // Checked before any suffix logic and case-insensitively, so "PERMA" also works.
        if (raw.equalsIgnoreCase("perma")) return -1;

        // Unit constants are in milliseconds. A month is a flat 30 days and a year 365, with no
        // calendar awareness.
        final long SECOND = 1_000L;
        final long MINUTE = 60 * SECOND;
        final long HOUR   = 60 * MINUTE;
        final long DAY    = 24 * HOUR;
        final long YEAR   = 365 * DAY;

        // "min" obsahuje "m" - musíme to ošetřit dřív
        String lower = raw.toLowerCase();

        // Example: "90min" strips three characters, leaving 90, and returns 90 × 60,000 =
        // 5,400,000 ms. "5MIN" also matches, since only the lowercase copy is tested.
        if (lower.endsWith("min")) {
            return parseAmount(raw, raw.length() - 3) * MINUTE;
        }

        // Rejects empty or one-character input such as "h", which would leave no digits. Without
        // this check, "" would fail in substring.
        if (raw.length() < 2) {
            throw new IllegalArgumentException("Neplatný formát délky: " + raw);
        }

        // Only the last character is the unit, so "2h" gives 2 × 3,600,000 = 7,200,000 ms. A bare
        // "60" reads "0" as the unit and 6 as the amount, then falls to the default branch.
        String suffix = lower.substring(lower.length() - 1);
        long amount = parseAmount(raw, raw.length() - 1);

        return switch (suffix) {
            case "s" -> amount * SECOND;
            case "h" -> amount * HOUR;
            case "d" -> amount * DAY;
            case "t" -> amount * 7 * DAY;                     // týdny
            case "m" -> amount * 30 * DAY;                    // měsíce (30 dní)
            case "r" -> amount * YEAR;                        // roky (365 dní)
            default  -> throw new IllegalArgumentException(
                    "Neznámá jednotka '" + suffix + "'. Použij: s, min, h, d, t, m, r nebo perma");
        };
    }

    /**
     * Parses the text before the unit. Non-numeric or empty text, as in "min", turns into an
     * IllegalArgumentException. The positivity check's own exception is not caught by the
     * NumberFormatException handler, so its message survives.
     */
    private static long parseAmount(String raw, int suffixStart) {
        String numPart = raw.substring(0, suffixStart);
        try {
            long v = Long.parseLong(numPart);
            if (v <= 0) throw new IllegalArgumentException("Délka musí být kladné číslo: " + raw);
            return v;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Neplatné číslo v délce: " + raw);
        }
    }

    /**
     * Public form of the expiry text used in the ban and mute messages; a negative value means
     * permanent.
     */
    public static String formatExpiry(long expiresAt) {
        if (expiresAt < 0) return "§cPermanentně";
        return "§e" + DATE_FMT.format(Instant.ofEpochMilli(expiresAt));
    }

    /**
     * The list is created on a player's first punishment and appended to afterwards, keeping issue
     * order.
     */
    private void addRecord(String uuidStr, PunishRecord rec) {
        records.computeIfAbsent(uuidStr, k -> new ArrayList<>()).add(rec);
    }

    /**
     * Players without records read as an empty list, which gives Optional.empty.
     */
    private Optional<PunishRecord> getActive(String uuidStr, PunishType type) {
        long now = System.currentTimeMillis();
        return records.getOrDefault(uuidStr, List.of())
                .stream()
                .filter(r -> r.type() == type && r.isActive(now))
                .findFirst();
    }

    private boolean removeActive(String uuidStr, PunishType type) {
        long now = System.currentTimeMillis();
        List<PunishRecord> list = records.get(uuidStr);
        if (list == null) return false;
        // Expired records of this type and all records of the other type are kept as history.
        boolean removed = list.removeIf(r -> r.type() == type && r.isActive(now));
        if (removed) save();
        return removed;
    }
}
