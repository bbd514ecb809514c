package cz.evnobex.cptplugin.spawn;

import cz.evnobex.cptplugin.CptPlugin;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Keeps the server spawn, saved in spawn.yml so /spawn works after a restart, and each player's
 * /back position, the last place before a teleport or death, kept in memory only.
 */
public final class SpawnManager {

    private final CptPlugin plugin;
    /**
     * One entry per player, and the newest overwrites the old one. The concurrent map needs no
     * locking for access from any thread. Entries are lost on restart.
     */
    private final Map<UUID, Location> backPositions = new ConcurrentHashMap<>();
    private File dataFile;
    private FileConfiguration dataConfig;

    public SpawnManager(CptPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Must run before setSpawn or getSpawn. A missing spawn.yml loads as an empty config, so
     * getSpawn stays empty until setSpawn.
     */
    public void load() {
        dataFile = new File(plugin.getDataFolder(), "spawn.yml");
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    public void setSpawn(Location loc) {
        dataConfig.set("spawn.world", loc.getWorld().getName());
        dataConfig.set("spawn.x", loc.getX());
        dataConfig.set("spawn.y", loc.getY());
        dataConfig.set("spawn.z", loc.getZ());
        // Yaw and pitch are stored as doubles, read back with getDouble, then narrowed to float.
        dataConfig.set("spawn.yaw", (double) loc.getYaw());
        dataConfig.set("spawn.pitch", (double) loc.getPitch());
        // A failed write is only logged. The spawn still holds for this run but is gone after a
        // restart.
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Nepodařilo se uložit spawn.yml: " + e.getMessage());
        }
    }

    /**
     * Empty until a spawn is set, and while the spawn's world is not loaded.
     */
    public Optional<Location> getSpawn() {
        World world = Bukkit.getWorld(dataConfig.getString("spawn.world", ""));
        if (world == null) return Optional.empty();
        // A new Location on every call, so callers may change it freely.
        return Optional.of(new Location(world,
                dataConfig.getDouble("spawn.x"), dataConfig.getDouble("spawn.y"), dataConfig.getDouble("spawn.z"),
                (float) dataConfig.getDouble("spawn.yaw"), (float) dataConfig.getDouble("spawn.pitch")));
    }

    public void saveBack(UUID uuid, Location loc) {
        // Cloned so later changes to the caller's Location don't move the stored one.
        backPositions.put(uuid, loc.clone());
    }

    public Optional<Location> getBack(UUID uuid) {
        return Optional.ofNullable(backPositions.get(uuid));
    }
}
