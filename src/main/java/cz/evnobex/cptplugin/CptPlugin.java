/*
 * Starts and stops the plugin's features. On enable it stores a static self-reference, merges the
 * default config, and builds each manager in dependency order. It then registers commands, the
 * four event listeners and a repeating role-reminder task. On disable it saves, cancels and cleans
 * up whichever managers were created. The getters below hand the shared manager instances to the
 * rest of the plugin.
 */
package cz.evnobex.cptplugin;

import cz.evnobex.cptplugin.aura.AuraManager;
import cz.evnobex.cptplugin.commands.CommandManager;
import cz.evnobex.cptplugin.gesture.GestureManager;
import cz.evnobex.cptplugin.gui.GuiListener;
import cz.evnobex.cptplugin.home.HomeManager;
import cz.evnobex.cptplugin.marry.MarryListener;
import cz.evnobex.cptplugin.marry.MarryManager;
import cz.evnobex.cptplugin.pose.PoseListener;
import cz.evnobex.cptplugin.pose.PoseManager;
import cz.evnobex.cptplugin.punishment.PunishManager;
import cz.evnobex.cptplugin.roleplay.RoleManager;
import cz.evnobex.cptplugin.roleplay.RoleReminderTask;
import cz.evnobex.cptplugin.spawn.SpawnListener;
import cz.evnobex.cptplugin.spawn.SpawnManager;
import cz.evnobex.cptplugin.tpa.TpaManager;

import java.io.File;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class CptPlugin extends JavaPlugin {

    /**
     * Static handle that stays null until onEnable runs; other code reaches the managers through
     * getInstance and the getters below.
     */
    private static CptPlugin instance;
    private ConfigManager    configManager;
    private PunishManager    punishManager;
    private HomeManager      homeManager;
    private SpawnManager     spawnManager;
    private TpaManager       tpaManager;
    private MarryManager     marryManager;
    private PoseManager      poseManager;
    private AuraManager      auraManager;
    private GestureManager   gestureManager;

    @Override
    public void onEnable() {
        // Assigned before any manager is built, so constructors that call getInstance already see
        // this plugin.
        instance = this;

        // ── Config & data ───────────────────────────────────────────────────
        getConfig().options().copyDefaults(true);
        // copyDefaults plus saveConfig merges keys from the bundled config.yml into the on-disk
        // file and writes it, so new default keys appear while values already set are kept.
        saveConfig();

        configManager = new ConfigManager(this);
        // Loaded before every other manager because AuraManager.start and its ticks read the aura
        // section through getConfigManager.
        configManager.loadAll();

        // The bundled punishments file must be on disk before PunishManager.load reads it.
        copyDefaultPunishments();
        punishManager = new PunishManager(this);
        punishManager.load();

        homeManager = new HomeManager(this);

        spawnManager = new SpawnManager(this);
        spawnManager.load();

        // SpawnManager is built and loaded before TpaManager and MarryManager because both take it
        // as a constructor argument; AuraManager also reads it through getSpawnManager on every
        // tick.
        tpaManager = new TpaManager(this, spawnManager);

        marryManager = new MarryManager(this, spawnManager);
        marryManager.load();

        poseManager = new PoseManager(this);

        auraManager = new AuraManager(this);
        auraManager.start();

        gestureManager = new GestureManager();

        // ── Register commands ───────────────────────────────────────────────
        CommandManager cmdManager = new CommandManager(this,
                punishManager, homeManager, tpaManager, marryManager,
                spawnManager, poseManager, auraManager, gestureManager);
        cmdManager.registerAll();

        // ── Register listeners ──────────────────────────────────────────────
        PluginManager pm = getServer().getPluginManager();

        GuiListener guiListener = new GuiListener(
                this, punishManager, homeManager, gestureManager, poseManager);
        // The GUI listener is built after registerAll and handed to the command manager
        // afterwards.
        cmdManager.setGuiListener(guiListener);

        pm.registerEvents(guiListener,                                          this);
        pm.registerEvents(new MarryListener(this, marryManager),                this);
        pm.registerEvents(new SpawnListener(this, spawnManager),                this);
        pm.registerEvents(new PoseListener(this, poseManager),                  this);

        // ── RoleManager — připomenutí hráčům co mají ────────────────────────
        RoleManager roleManager = new RoleManager(this);
        // INTERVAL_TICKS is both the initial delay and the period, so the first reminder fires one
        // full interval after enabling.
        getServer().getScheduler().runTaskTimer(this,
                new RoleReminderTask(this, roleManager), RoleReminderTask.INTERVAL_TICKS, RoleReminderTask.INTERVAL_TICKS);

        // The count comes from the commands declared in the plugin descriptor, not from what
        // registerAll registered.
        getLogger().info("CptPlugin v" + getDescription().getVersion()
                + " spusten! Registrovano prikazu: " + getDescription().getCommands().size());
    }

    @Override
    public void onDisable() {
        // Each field is null-checked because onEnable may have stopped before assigning it;
        // pending marriage actions are cancelled before the marriage data is saved.
        if (punishManager != null) punishManager.save();
        if (tpaManager    != null) tpaManager.cancelAll();
        if (marryManager  != null) { marryManager.cancelAll(); marryManager.save(); }
        if (poseManager   != null) poseManager.cleanupAll();
        if (auraManager   != null) auraManager.stop();
    }

    /**
     * Copies punishments.yml out of the jar only when it is absent, so a file already on disk,
     * edited or not, is never replaced.
     */
    private void copyDefaultPunishments() {
        File f = new File(getDataFolder(), "punishments.yml");
        if (!f.exists()) saveResource("punishments.yml", false);
    }

    // ── Getters ──────────────────────────────────────────────────────────────
    public static CptPlugin      getInstance()       { return instance; }
    public ConfigManager         getConfigManager()  { return configManager; }
    public PunishManager         getPunishManager()  { return punishManager; }
    public HomeManager           getHomeManager()    { return homeManager; }
    public SpawnManager          getSpawnManager()   { return spawnManager; }
    public TpaManager            getTpaManager()     { return tpaManager; }
    public MarryManager          getMarryManager()   { return marryManager; }
    public PoseManager           getPoseManager()    { return poseManager; }
    public AuraManager           getAuraManager()    { return auraManager; }
    public GestureManager        getGestureManager() { return gestureManager; }
}
