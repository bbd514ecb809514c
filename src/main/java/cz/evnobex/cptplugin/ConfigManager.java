package cz.evnobex.cptplugin;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Hands each part of the plugin its settings. Every setting lives in config.yml, whose bundled
 * defaults onEnable writes into the data folder; keys are namespaced (aura.*, homes.*, marry.*,
 * tpa.*, wheel.*), while the roles and rules are the top-level lists "roles" and "rules".
 */
public final class ConfigManager {

    private final CptPlugin plugin;
    private FileConfiguration config;

    public ConfigManager(CptPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Must run before any getter; until then every getter returns null.
     */
    public void loadAll() {
        config = plugin.getConfig();
    }

    /**
     * All six return the same config.yml object, so each caller reads its own namespaced keys from
     * it, such as homes.max-per-player.
     */
    public FileConfiguration getRules() { return config; }
    public FileConfiguration getAura()  { return config; }
    public FileConfiguration getHomes() { return config; }
    public FileConfiguration getMarry() { return config; }
    public FileConfiguration getTpa()   { return config; }
    public FileConfiguration getRoles() { return config; }
}
