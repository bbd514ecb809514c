/*
 * Stores each player's named homes as a single delimited string in that player's persistent data
 * container, so every read parses the whole string and every change rewrites it. setHome and
 * deleteHome load the list, change it by case-insensitive name and save it back; an empty list
 * removes the key. parse skips entries with too few fields and logs entries whose numbers do not
 * parse. toLocation looks up the world by name only when a home is used.
 */
package cz.evnobex.cptplugin.home;

import cz.evnobex.cptplugin.CptPlugin;
import cz.evnobex.cptplugin.roleplay.RoleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Spravuje homy hracu ulozene v PersistentDataContainer.
 *
 * Serializace: pole="|", homy=";"
 * Format: "name|world|x|y|z|yaw|pitch;name|..."
 */
public final class HomeManager implements RoleManager.HomeManagerRef {

  /**
   * Key name, field separator and entry separator must stay matched between save and parse, or
   * stored homes stop reading back.
   */
  private static final String PDC_KEY   = "homes";
  private static final String SEPARATOR = "|";
  private static final String ENTRY_SEP = ";"; // separator mezi homy

  private final CptPlugin    plugin;
  private final NamespacedKey homesKey;

  public record HomeEntry(String name, String world, double x, double y, double z, float yaw, float pitch) {}

  public HomeManager(CptPlugin plugin) {
    this.plugin    = plugin;
    this.homesKey  = new NamespacedKey(plugin, PDC_KEY);
  }

  /** Vrati max pocet homu pro daneho hrace (neomezeno s permisi cptplugin.home.unlimited). */
  @Override
  public int getMaxHomes(Player player) {
    // Integer.MAX_VALUE means the size check in setHome can never fail for this player.
    if (player.hasPermission("cptplugin.home.unlimited")) return Integer.MAX_VALUE;
    // Falls back to 5 when the config has no value.
    return plugin.getConfigManager().getHomes()
        .getInt("homes.max-per-player", 5);
  }

  @Override
  public List<HomeEntry> getHomes(Player player) {
    PersistentDataContainer pdc = player.getPersistentDataContainer();
    // This is null when the player has never saved a home, and parse turns that into an empty
    // list.
    String raw = pdc.get(homesKey, PersistentDataType.STRING);
    return parse(raw);
  }

  public Optional<HomeEntry> getHome(Player player, String name) {
    // Returns the first case-insensitive match.
    return getHomes(player).stream()
        .filter(h -> h.name().equalsIgnoreCase(name))
        .findFirst();
  }

  /**
   * Ulozi home. Pokud uz existuje home se stejnym nazvem, prepise ho.
   * Vrati false pokud by presahl maximum.
   */
  public boolean setHome(Player player, String name, Location location) {
    List<HomeEntry> homes = getHomes(player);
    // Odstran existujici home se stejnym nazvem
    boolean exists = homes.removeIf(h -> h.name().equalsIgnoreCase(name));
    if (!exists && homes.size() >= getMaxHomes(player)) return false;

    World world = location.getWorld();
    // Returns false without saving, so the stored list is unchanged.
    if (world == null) return false;

    homes.add(new HomeEntry(name, world.getName(),
        location.getX(), location.getY(), location.getZ(),
        location.getYaw(), location.getPitch()));
    save(player, homes);
    return true;
  }

  /** Smaze home. Vrati true pokud existoval. */
  public boolean deleteHome(Player player, String name) {
    List<HomeEntry> homes = getHomes(player);
    boolean removed = homes.removeIf(h -> h.name().equalsIgnoreCase(name));
    // Storage is only written when a home was actually removed.
    if (removed) save(player, homes);
    return removed;
  }

  public void clearHomes(Player player) {
    player.getPersistentDataContainer().remove(homesKey);
  }

  // ─── Serializace ──────────────────────────────────────────────────────────

  private void save(Player player, List<HomeEntry> homes) {
    // Removing the key rather than storing an empty string makes getHomes see null next time.
    if (homes.isEmpty()) {
      player.getPersistentDataContainer().remove(homesKey);
      return;
    }

    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < homes.size(); i++) {
      // The entry separator goes before each entry except the first. Two homes are stored as
      // "a|w|1.0|64.0|2.0|0.0|0.0;b|...".
      if (i > 0) sb.append(ENTRY_SEP);
      HomeEntry h = homes.get(i);
      sb.append(h.name())       .append(SEPARATOR)
        .append(h.world())      .append(SEPARATOR)
        .append(h.x())          .append(SEPARATOR)
        .append(h.y())          .append(SEPARATOR)
        .append(h.z())          .append(SEPARATOR)
        .append(h.yaw())        .append(SEPARATOR)
        .append(h.pitch());
    }
    player.getPersistentDataContainer().set(homesKey, PersistentDataType.STRING, sb.toString());
  }

  private List<HomeEntry> parse(String raw) {
    List<HomeEntry> result = new ArrayList<>();
    if (raw == null || raw.isBlank()) return result;

    // With a limit of -1, trailing empty pieces are kept. They then fail the seven-field check and
    // are skipped.
    for (String entry : raw.split(ENTRY_SEP, -1)) {
      // The bar is escaped because String.split takes a regex, in which "|" means alternation.
      String[] parts = entry.split("\\" + SEPARATOR, -1);
      // Any fields beyond the seventh are ignored.
      if (parts.length < 7) continue;
      try {
        result.add(new HomeEntry(
            parts[0],
            parts[1],
            Double.parseDouble(parts[2]),
            Double.parseDouble(parts[3]),
            Double.parseDouble(parts[4]),
            Float.parseFloat(parts[5]),
            Float.parseFloat(parts[6])
        ));
      } catch (NumberFormatException ignored) {
        // The bad entry is dropped, while the other homes still load.
        plugin.getLogger().warning("Poškozený home záznam: " + entry);
      }
    }
    return result;
  }

  /** Pomocna metoda pro teleport — vrati Location nebo empty pokud svet neexistuje. */
  public Optional<Location> toLocation(HomeEntry entry) {
    // This returns empty when the world is not loaded or no longer exists, so callers must handle
    // a home they cannot reach.
    World world = Bukkit.getWorld(entry.world());
    if (world == null) return Optional.empty();
    return Optional.of(new Location(world, entry.x(), entry.y(), entry.z(), entry.yaw(), entry.pitch()));
  }
}
