/*
 * Binds the plugin's chat commands to handler methods and carries out each one. registerAll passes
 * a method reference for each command name to register, which uses the command declared in the
 * plugin description or else builds one reflectively and injects it into the server's command map.
 * Handlers run in the same order: require a player where needed, check a permission node, validate
 * arguments, then hand the work to the manager objects given to the constructor (or the
 * RoleManager built there) and report in chat. Every handler returns true, so the server never
 * prints its own usage text. Teleports to a home, to spawn and via /back first store the current
 * location through spawnManager.saveBack, and setGuiListener switches /cpthomes from a text list
 * to a GUI.
 */
package cz.evnobex.cptplugin.commands;

import cz.evnobex.cptplugin.CptPlugin;
import cz.evnobex.cptplugin.aura.AuraManager;
import cz.evnobex.cptplugin.gesture.GestureManager;
import cz.evnobex.cptplugin.gui.GuiListener;
import cz.evnobex.cptplugin.home.HomeManager;
import cz.evnobex.cptplugin.marry.MarryManager;
import cz.evnobex.cptplugin.pose.PoseManager;
import cz.evnobex.cptplugin.punishment.PunishManager;
import cz.evnobex.cptplugin.punishment.PunishRecord;
import cz.evnobex.cptplugin.punishment.PunishType;
import cz.evnobex.cptplugin.roleplay.RoleManager;
import cz.evnobex.cptplugin.spawn.SpawnManager;
import cz.evnobex.cptplugin.tpa.TpaManager;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public final class CommandManager {
    /**
     * Shared formatter for ban/mute expiry and issue times, in the server's default time zone with
     * day.month.year and 24-hour time. For example, an instant at 13:05 local time on 4 March 2030
     * prints as "04.03.2030 13:05".
     */
    private static final DateTimeFormatter DATE_FMT =
            DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault());

    /**
     * Collaborators the handlers delegate to. Every one except the role manager comes from the
     * caller, so the caller decides whether other code shares these instances.
     */
    private final CptPlugin     plugin;
    private final PunishManager punishManager;
    private final RoleManager   roleManager;
    private final HomeManager   homeManager;
    private final TpaManager    tpaManager;
    private final MarryManager  marryManager;
    private final SpawnManager  spawnManager;
    private final PoseManager   poseManager;
    private final AuraManager     auraManager;
    private final GestureManager  gestureManager;

    /**
     * Null until setGuiListener is called. onHomes reads it on each call, so setting it after
     * registerAll still takes effect, and while it is null /cpthomes falls back to the chat
     * listing.
     */
    private GuiListener guiListener;

    public CommandManager(CptPlugin plugin,
                          PunishManager punishManager,
                          HomeManager homeManager,
                          TpaManager tpaManager,
                          MarryManager marryManager,
                          SpawnManager spawnManager,
                          PoseManager poseManager,
                          AuraManager auraManager,
                          GestureManager gestureManager) {
        this.plugin          = plugin;
        this.punishManager   = punishManager;
        // Built here rather than passed in; getRoleManager hands out this same instance, so other
        // code that needs role state must fetch it from this class instead of creating its own.
        this.roleManager     = new RoleManager(plugin);
        this.homeManager     = homeManager;
        this.tpaManager      = tpaManager;
        this.marryManager    = marryManager;
        this.spawnManager    = spawnManager;
        this.poseManager     = poseManager;
        this.auraManager     = auraManager;
        this.gestureManager  = gestureManager;
    }

    public void setGuiListener(GuiListener gl) { this.guiListener = gl; }
    public RoleManager  getRoleManager()  { return roleManager; }
    public HomeManager  getHomeManager()  { return homeManager; }

    /**
     * Call once after construction. Each line ties one command name to its handler, and
     * registering a name twice would replace the earlier executor on the declared command or add a
     * second command to the map in the reflective path.
     */
    public void registerAll() {
        register("cptban",          this::onBan);
        register("cptmute",         this::onMute);
        register("cptunban",        this::onUnban);
        register("cptunmute",       this::onUnmute);
        register("cptbanlist",      this::onBanList);
        register("cptrole",         this::onRole);
        register("cptroleplay",     this::onRoleplay);

        register("cptsethome",      this::onSetHome);
        register("cpthomes",        this::onHomes);
        register("cpthome",         this::onHome);

        register("pravidla",        this::onPravidla);

        register("tpa",             this::onTpa);
        register("tpahere",         this::onTpaHere);
        register("tpaccept",        this::onTpAccept);
        register("tpdeny",          this::onTpDeny);
        register("tpatoggle",       this::onTpToggle);
        register("marry",           this::onMarry);

        register("spawn",           this::onSpawn);
        register("cptsetworldspawn", this::onSetWorldSpawn);
        register("back",            this::onBack);

        register("sit",             this::onSit);
        register("lay",             this::onLay);
        register("crawl",           this::onCrawl);
        register("spin",            this::onSpin);
        register("handshigh",       this::onHandsHigh);
        register("lean",            this::onLean);
        register("bound",           this::onBound);

        register("love",            this::onLove);
        register("cry",             this::onCry);
        register("happy",           this::onHappy);
        register("gestures",        this::onGestures);

        register("aura",            this::onAura);
        register("aurawhitelist",   this::onAuraWhitelist);

        register("cpthelp",         this::onCptHelp);
    }

    /**
     * Fast path: a command declared in the plugin description already exists as a PluginCommand,
     * so only its executor is set. Otherwise a new PluginCommand is built through its non-public
     * constructor, given the description's metadata when present, and added to the server's
     * command map. Any exception in that path is caught and logged as a warning, so a failed
     * registration leaves the command missing without stopping the other registrations.
     */
    private void register(String name, CommandExecutor executor) {
        org.bukkit.command.PluginCommand cmd = plugin.getCommand(name);
        if (cmd != null) {
            cmd.setExecutor(executor);
            return;
        }
        try {
            java.lang.reflect.Constructor<org.bukkit.command.PluginCommand> ctor =
                    org.bukkit.command.PluginCommand.class.getDeclaredConstructor(String.class, org.bukkit.plugin.Plugin.class);
            // The PluginCommand constructor is not public, so it must be made accessible before
            // newInstance, or an IllegalAccessException would end up in the catch below.
            ctor.setAccessible(true);
            org.bukkit.command.PluginCommand newCmd = ctor.newInstance(name, plugin);
            newCmd.setExecutor(executor);

            // Copies description, usage and permission only when the description still has an
            // entry for this name; without it the command carries no permission node, and the
            // handler's own hasPermission checks are the only gate.
            Map<String, Object> meta = plugin.getDescription().getCommands().get(name);
            if (meta != null) {
                if (meta.containsKey("description")) newCmd.setDescription(String.valueOf(meta.get("description")));
                if (meta.containsKey("usage"))       newCmd.setUsage(String.valueOf(meta.get("usage")));
                if (meta.containsKey("permission"))  newCmd.setPermission(String.valueOf(meta.get("permission")));
            }

            // The command map is read from a declared field of the server's concrete class. If
            // that class has no field of this name, NoSuchFieldException is raised and the command
            // is reported as not registrable.
            java.lang.reflect.Field f = plugin.getServer().getClass().getDeclaredField("commandMap");
            f.setAccessible(true);
            org.bukkit.command.CommandMap commandMap = (org.bukkit.command.CommandMap) f.get(plugin.getServer());
            // The plugin name in lower case is the fallback prefix, so the command is also
            // reachable as /<pluginname>:<command> if another plugin already owns the plain label.
            commandMap.register(plugin.getName().toLowerCase(), newCmd);
            
            plugin.getLogger().info("Prikaz /" + name + " dynamicky registrovan (Plugman fallback).");
        } catch (Exception e) {
            plugin.getLogger().warning("Prikaz /" + name + " nelze registrovat: " + e.getMessage());
        }
    }

    /**
     * Needs at least player, duration and reason; every argument from the third on is joined with
     * spaces into the reason. For example, args ["Steve", d, "griefing", "at", "spawn"] give the
     * reason "griefing at spawn". The duration parser's IllegalArgumentException message is shown
     * as is, and a second ban on an already banned player is refused before anything is stored.
     */
    private boolean onBan(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("cptplugin.ban")) { sender.sendMessage(noPerms()); return true; }
        if (args.length < 3) { sender.sendMessage(usage("/cptban <hráč> <délka> <důvod>")); return true; }
        String targetName  = args[0];
        String durationStr = args[1];
        String reason      = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        long duration;
        try { duration = PunishManager.parseDuration(durationStr); }
        catch (IllegalArgumentException e) { sender.sendMessage(error(e.getMessage())); return true; }
        OfflinePlayer target = resolveOfflinePlayer(targetName);
        if (target == null) { sender.sendMessage(error("Hráč '" + targetName + "' nebyl nalezen.")); return true; }
        if (punishManager.getActiveBan(target.getUniqueId()).isPresent()) {
            sender.sendMessage(error("Hráč §e" + target.getName() + " §cje již zabanován."));
            return true;
        }
        // An OfflinePlayer may have no known name, so the name as typed is stored instead, keeping
        // the record's player name non-null.
        punishManager.ban(target.getUniqueId(), java.util.Objects.requireNonNullElse(target.getName(), targetName),
                duration, reason, sender.getName());
        // A negative duration is shown as permanent. Otherwise the expiry is computed here as now
        // plus the duration in milliseconds: a duration of 3,600,000 issued at 12:00 prints as
        // 13:00 the same day. The time shown comes from this calculation, separately from what
        // ban() stores.
        String expiry = duration < 0 ? "§cPermanentně"
                : "§eDo: " + DATE_FMT.format(Instant.ofEpochMilli(System.currentTimeMillis() + duration));
        sender.sendMessage(Component.text("§a✔ Hráč §e" + target.getName() + " §abyl zabanován.\n"
                + "§7Důvod: §f" + reason + "\n§7Platnost: " + expiry));
        return true;
    }

    /**
     * Same flow as onBan, but it uses the mute permission, checks for an active mute and stores a
     * mute; the reason join and expiry display work identically.
     */
    private boolean onMute(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("cptplugin.mute")) { sender.sendMessage(noPerms()); return true; }
        if (args.length < 3) { sender.sendMessage(usage("/cptmute <hráč> <délka> <důvod>")); return true; }
        String targetName  = args[0];
        String durationStr = args[1];
        String reason      = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        long duration;
        try { duration = PunishManager.parseDuration(durationStr); }
        catch (IllegalArgumentException e) { sender.sendMessage(error(e.getMessage())); return true; }
        OfflinePlayer target = resolveOfflinePlayer(targetName);
        if (target == null) { sender.sendMessage(error("Hráč '" + targetName + "' nebyl nalezen.")); return true; }
        if (punishManager.getActiveMute(target.getUniqueId()).isPresent()) {
            sender.sendMessage(error("Hráč §e" + target.getName() + " §cje již zmutován."));
            return true;
        }
        punishManager.mute(target.getUniqueId(), java.util.Objects.requireNonNullElse(target.getName(), targetName), duration, reason, sender.getName());
        String expiry = duration < 0 ? "§cPermanentně"
                : "§eDo: " + DATE_FMT.format(Instant.ofEpochMilli(System.currentTimeMillis() + duration));
        sender.sendMessage(Component.text("§a✔ Hráč §e" + target.getName() + " §abyl zmutován.\n"
                + "§7Důvod: §f" + reason + "\n§7Platnost: " + expiry));
        return true;
    }

    /**
     * Shares the cptplugin.ban permission with banning. unban reports whether anything was
     * removed, and false produces the "no active ban" message rather than an error about the
     * player. An unknown name gives a message without the name in it.
     */
    private boolean onUnban(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("cptplugin.ban")) { sender.sendMessage(noPerms()); return true; }
        if (args.length < 1) { sender.sendMessage(usage("/cptunban <hráč>")); return true; }
        OfflinePlayer target = resolveOfflinePlayer(args[0]);
        if (target == null) { sender.sendMessage(error("Hráč nebyl nalezen.")); return true; }
        boolean removed = punishManager.unban(target.getUniqueId());
        if (removed) {
            sender.sendMessage(Component.text("§a✔ Ban hráče §e" + target.getName() + " §abyl zrušen."));
        } else {
            sender.sendMessage(error("Hráč §e" + target.getName() + " §cnemá aktivní ban."));
        }
        return true;
    }

    /**
     * Mirror of onUnban for mutes, gated by the mute permission; a false result from unmute means
     * the player had no active mute.
     */
    private boolean onUnmute(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("cptplugin.mute")) { sender.sendMessage(noPerms()); return true; }
        if (args.length < 1) { sender.sendMessage(usage("/cptunmute <hráč>")); return true; }
        OfflinePlayer target = resolveOfflinePlayer(args[0]);
        if (target == null) { sender.sendMessage(error("Hráč nebyl nalezen.")); return true; }
        boolean removed = punishManager.unmute(target.getUniqueId());
        if (removed) {
            sender.sendMessage(Component.text("§a✔ Mute hráče §e" + target.getName() + " §abyl zrušen."));
        } else {
            sender.sendMessage(error("Hráč §e" + target.getName() + " §cnemá aktivní mute."));
        }
        return true;
    }

    /**
     * Prints one header with the count, then one line per record returned by getAllActive, in the
     * order that list holds them. An empty list prints only the "no active punishments" line.
     */
    private boolean onBanList(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("cptplugin.banlist")) { sender.sendMessage(noPerms()); return true; }
        List<PunishRecord> active = punishManager.getAllActive();
        if (active.isEmpty()) { sender.sendMessage(Component.text("§aŽádné aktivní tresty.")); return true; }
        sender.sendMessage(Component.text("§6§l══ Aktivní tresty (" + active.size() + ") ══"));
        for (PunishRecord rec : active) {
            // Only BAN is checked, so any other punishment type is labelled MUTE in this listing.
            String typeStr  = rec.type() == PunishType.BAN ? "§cBAN" : "§eMUTE";
            String expiry   = PunishManager.formatExpiry(rec.expiresAt());
            String issuedAt = DATE_FMT.format(Instant.ofEpochMilli(rec.issuedAt()));
            sender.sendMessage(Component.text(typeStr + " §7| §f" + rec.playerName()
                    + " §7| §fDůvod: §e" + rec.reason()
                    + " §7| §fDo: " + expiry
                    + " §7| §fOd: §7" + issuedAt
                    + " §7| §fAdmin: §7" + rec.issuedBy()));
        }
        return true;
    }

    /**
     * Player-only, because the role selection is a GUI; the admin variant below uses a separate
     * permission and opens a different GUI.
     */
    private boolean onRole(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(error("Pouze hráči mohou použít tento příkaz.")); return true; }
        if (!player.hasPermission("cptplugin.role")) { player.sendMessage(noPerms()); return true; }
        roleManager.openRoleGui(player);
        return true;
    }

    private boolean onRoleplay(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(error("Pouze hráči mohou použít tento příkaz.")); return true; }
        if (!player.hasPermission("cptplugin.roleplay.admin")) { player.sendMessage(noPerms()); return true; }
        roleManager.openAdminGui(player);
        return true;
    }

    /**
     * With no argument the home is named "home"; arguments after the first are ignored.
     */
    private boolean onSetHome(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("cptplugin.home")) { player.sendMessage(noPerms()); return true; }
            String name = args.length > 0 ? args[0] : "home";
            return doSetHome(player, name);
        }
        sender.sendMessage(error("Pouze hrac.\u00a0")); return true;
    }

    /**
     * When a GUI listener is set, the homes GUI is opened through the scheduler, so it runs on a
     * later server tick rather than inside this command call. The chat listing is only used when
     * no listener has been set.
     */
    private boolean onHomes(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("cptplugin.home")) { player.sendMessage(noPerms()); return true; }
            if (guiListener != null) { Bukkit.getScheduler().runTask(plugin, () -> guiListener.openSelfHomesGui(player)); return true; }
            return doListHomes(player);
        }
        sender.sendMessage(error("Pouze hrac. ")); return true;
    }

    /**
     * "/cpthome del <name>" deletes a home; anything else teleports. "del" needs a second argument
     * to count as deletion: args ["del"] have length 1, so the player is teleported to a home
     * called "del".
     */
    private boolean onHome(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("cptplugin.home")) { player.sendMessage(noPerms()); return true; }
            if (args.length >= 2 && args[0].equalsIgnoreCase("del")) return doDeleteHome(player, args[1]);
            String name = args.length > 0 ? args[0] : "home";
            return doTpHome(player, name);
        }
        sender.sendMessage(error("Pouze hrac. ")); return true;
    }

    /**
     * The limit is read before setHome only so the failure message can state it. A false result
     * from setHome is always reported as reaching that limit, pointing the player to the delete
     * form.
     */
    private boolean doSetHome(Player player, String name) {
        int max = homeManager.getMaxHomes(player);
        boolean ok = homeManager.setHome(player, name, player.getLocation());
        if (!ok) { player.sendMessage(error("Dosáhl jsi limitu " + max + " homů. Smaž starý pomocí /cpthome del <název>.")); }
        else { player.sendMessage(Component.text("§a✔ Home §e" + name + " §anastaven na tvoji aktuální pozici.")); }
        return true;
    }

    /**
     * A maximum of Integer.MAX_VALUE is shown as the infinity sign, meaning no limit. Coordinates
     * are rounded with Math.round: x = 12.5 shows as 13 and x = -12.5 as -12.
     */
    private boolean doListHomes(Player player) {
        List<HomeManager.HomeEntry> homes = homeManager.getHomes(player);
        if (homes.isEmpty()) { player.sendMessage(Component.text("§7Nemáš žádné homes. Nastav je pomocí §e/cpthome <název>§7.")); return true; }
        int max = homeManager.getMaxHomes(player);
        player.sendMessage(Component.text("§6§l══ Tvoje homes (" + homes.size() + "/" + (max == Integer.MAX_VALUE ? "∞" : max) + ") ══"));
        for (HomeManager.HomeEntry h : homes)
            player.sendMessage(Component.text("§e" + h.name() + " §7| §fSvět: §e" + h.world()
                    + " §7| §fXYZ: §e" + Math.round(h.x()) + ", " + Math.round(h.y()) + ", " + Math.round(h.z())));
        return true;
    }

    private boolean doDeleteHome(Player player, String name) {
        if (homeManager.deleteHome(player, name)) {
            player.sendMessage(Component.text("§a✔ Home §e" + name + " §abyl smazán."));
        } else { player.sendMessage(error("Home '" + name + "' neexistuje.")); }
        return true;
    }

    /**
     * Two lookups can fail: the home name is unknown, or toLocation finds no matching world, for
     * example when the stored world is not loaded. The back position is saved only after both
     * succeed, so a failed attempt leaves the earlier /back target in place.
     */
    private boolean doTpHome(Player player, String name) {
        Optional<HomeManager.HomeEntry> entry = homeManager.getHome(player, name);
        if (entry.isEmpty()) { player.sendMessage(error("Home '" + name + "' neexistuje. Seznam: /cpthomes")); return true; }
        Optional<Location> loc = homeManager.toLocation(entry.get());
        if (loc.isEmpty()) { player.sendMessage(error("Svět '" + entry.get().world() + "' nebyl nalezen.")); return true; }
        // Stores where the player stands before the teleport so /back returns here; saving after
        // teleport would store the home itself.
        spawnManager.saveBack(player.getUniqueId(), player.getLocation());
        player.teleport(loc.get());
        player.sendMessage(Component.text("§a✔ Teleportován na home §e" + name + "§a. Zpět: §e/back"));
        return true;
    }

    /**
     * The target must match a name exactly, be online and not be the sender; everything about the
     * pending request is left to tpaManager.requestTpa.
     */
    private boolean onTpa(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!player.hasPermission("cptplugin.tpa")) { player.sendMessage(noPerms()); return true; }
        if (args.length < 1) { player.sendMessage(usage("/tpa <hráč>")); return true; }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null || !target.isOnline()) { player.sendMessage(error("Hráč '" + args[0] + "' není online.")); return true; }
        if (target.getUniqueId().equals(player.getUniqueId())) { player.sendMessage(error("Nemůžeš žádat sám sebe.")); return true; }
        tpaManager.requestTpa(player, target);
        return true;
    }

    /**
     * Same checks as /tpa, but the request asks the target to come to the sender, through
     * requestTpaHere.
     */
    private boolean onTpaHere(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!player.hasPermission("cptplugin.tpa")) { player.sendMessage(noPerms()); return true; }
        if (args.length < 1) { player.sendMessage(usage("/tpahere <hráč>")); return true; }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null || !target.isOnline()) { player.sendMessage(error("Hráč '" + args[0] + "' není online.")); return true; }
        if (target.getUniqueId().equals(player.getUniqueId())) { player.sendMessage(error("Nemůžeš žádat sám sebe.")); return true; }
        tpaManager.requestTpaHere(player, target);
        return true;
    }

    /**
     * No permission check; whether a request is pending for this player is decided inside
     * tpaManager.accept.
     */
    private boolean onTpAccept(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        tpaManager.accept(player);
        return true;
    }

    /**
     * Like accept, the deny outcome and its messages are left to tpaManager.deny.
     */
    private boolean onTpDeny(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        tpaManager.deny(player);
        return true;
    }

    /**
     * toggle returns the new state, with true meaning requests are now blocked, and the message is
     * chosen from that value.
     */
    private boolean onTpToggle(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!player.hasPermission("cptplugin.tpa.toggle")) { player.sendMessage(noPerms()); return true; }
        boolean nowDisabled = tpaManager.toggle(player.getUniqueId());
        if (nowDisabled) {
            player.sendMessage(Component.text("§c✘ TPA VYPNUTO §7– nikdo ti nyní nemůže posílat TPA žádosti."));
        } else {
            player.sendMessage(Component.text("§a✔ TPA ZAPNUTO §7– hráči ti mohou opět posílat TPA žádosti."));
        }
        return true;
    }

    /**
     * With no arguments, shows the help. Otherwise the first argument is lowercased and matched
     * against the subcommands, and anything unmatched is read as one or two player names. A player
     * whose name equals a subcommand (for example "info") therefore cannot be proposed to, while
     * the names themselves are looked up with their original case.
     */
    private boolean onMarry(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!player.hasPermission("cptplugin.marry")) { player.sendMessage(noPerms()); return true; }

        if (args.length == 0) { sendMarryHelp(player); return true; }

        String sub = args[0].toLowerCase();
        switch (sub) {
            case "tp" -> marryManager.tpToPartner(player);
            // Teleports straight to the shared home. Unlike /cpthome and /spawn, this path does
            // not store a /back position first.
            case "home" -> {
                Optional<Location> loc = marryManager.getHome(player);
                if (loc.isEmpty()) { player.sendMessage(error("Marry home není nastaven. Použij /marry sethome.")); }
                else { player.teleport(loc.get()); player.sendMessage(Component.text("§a✔ Teleportován/a na společný marry home.")); }
            }
            // Refuses unmarried players with a message. When setHome returns false, nothing is
            // printed here, so any message for that case must come from the manager.
            case "sethome" -> {
                if (!marryManager.isMarried(player.getUniqueId())) { player.sendMessage(error("Nejsi ženatý/vdaná.")); break; }
                boolean ok = marryManager.setHome(player, player.getLocation());
                if (ok) player.sendMessage(Component.text("§a✔ Společný marry home nastaven na tvoji pozici."));
            }
            case "accept" -> marryManager.acceptProposal(player);
            case "deny"   -> marryManager.denyProposal(player);
            case "divorce"-> marryManager.divorce(player);
            case "info"   -> marryManager.sendInfo(player);
            // Admin-only listing. The first name is resolved from the map key's UUID and falls
            // back to printing the UUID when the server knows no name; the second is the stored
            // partner name.
            case "list"   -> {
                if (!player.hasPermission("cptplugin.marry.admin")) { player.sendMessage(noPerms()); break; }
                var list = marryManager.getAllCouples();
                if (list.isEmpty()) { player.sendMessage(Component.text("§7Žádné registrované páry.")); break; }
                player.sendMessage(Component.text("§d§l══ Páry (" + list.size() + ") ══"));
                for (var e : list) {
                    var d = e.getValue();
                    String p1 = Bukkit.getOfflinePlayer(e.getKey()).getName();
                    player.sendMessage(Component.text("§e" + (p1 != null ? p1 : e.getKey()) + " §f& §e" + d.partnerName()));
                }
            }
            default -> {
                // Two names with the admin permission marry both players directly; both must be
                // online and unmarried. Without the permission, two arguments just show the help.
                if (args.length == 2 && player.hasPermission("cptplugin.marry.admin")) {
                    Player p1 = Bukkit.getPlayerExact(args[0]);
                    Player p2 = Bukkit.getPlayerExact(args[1]);
                    if (p1 == null || !p1.isOnline()) { player.sendMessage(error("Hráč '" + args[0] + "' není online.")); break; }
                    if (p2 == null || !p2.isOnline()) { player.sendMessage(error("Hráč '" + args[1] + "' není online.")); break; }
                    if (marryManager.isMarried(p1.getUniqueId())) { player.sendMessage(error("Hráč " + p1.getName() + " je již ženatý/vdaná.")); break; }
                    if (marryManager.isMarried(p2.getUniqueId())) { player.sendMessage(error("Hráč " + p2.getName() + " je již ženatý/vdaná.")); break; }
                    marryManager.marry(p1, p2);
                    player.sendMessage(Component.text("§a✔ Sňatek §e" + p1.getName() + " §a& §e" + p2.getName() + " §auzavřen."));
                } else if (args.length == 1) {
                    Player target = Bukkit.getPlayerExact(args[0]);
                    if (target == null || !target.isOnline()) { player.sendMessage(error("Hráč '" + args[0] + "' není online.")); break; }
                    marryManager.propose(player, target);
                } else { sendMarryHelp(player); }
            }
        }
        return true;
    }

    /**
     * The two admin lines appear only for holders of cptplugin.marry.admin, matching the checks in
     * the list and direct-marriage branches.
     */
    private void sendMarryHelp(Player player) {
        player.sendMessage(Component.text("§d§l══ Marry příkazy ══"));
        player.sendMessage(Component.text("§e/marry <hráč> §7– žádost o sňatek"));
        player.sendMessage(Component.text("§e/marry accept §7– přijmout žádost"));
        player.sendMessage(Component.text("§e/marry deny §7– odmítnout žádost"));
        player.sendMessage(Component.text("§e/marry divorce §7– rozvod"));
        player.sendMessage(Component.text("§e/marry info §7– info o manželství"));
        player.sendMessage(Component.text("§e/marry sethome §7– nastavit společný home"));
        player.sendMessage(Component.text("§e/marry home §7– teleport na společný home"));
        player.sendMessage(Component.text("§e/marry tp §7– teleport k partnerovi"));
        if (player.hasPermission("cptplugin.marry.admin")) {
            player.sendMessage(Component.text("§e/marry <hráč1> <hráč2> §7– admin: přímé uzavření sňatku"));
            player.sendMessage(Component.text("§e/marry list §7– admin: seznam párů"));
        }
    }

    /**
     * Reads the "rules" map list from the rules config. Each entry may hold a "title" and a
     * "lines" list. Players get a written book opened in front of them; any other sender, such as
     * the console, gets the same rules as chat lines.
     */
    private boolean onPravidla(CommandSender sender, Command cmd, String label, String[] args) {
        List<Map<?, ?>> rulesSection = plugin.getConfigManager().getRules().getMapList("rules");

        if (sender instanceof Player player) {
            ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
            BookMeta meta = (BookMeta) book.getItemMeta();
            // If the item has no meta, nothing is shown and the command still returns true.
            if (meta == null) return true;

            meta.setTitle("Pravidla serveru");
            meta.setAuthor("AdminOne & AdminTwo");

            // Title page
            meta.addPages(Component.text(
                    "§6§l✦ PRAVIDLA SERVERU ✦\n\n"
                    + "§rVítej na serveru!\n\n"
                    + "§7Tato pravidla vznikla,\n"
                    + "aby si každý mohl\n"
                    + "hrát v pohodě.\n\n"
                    + "§fAť si užijete\n"
                    + "spoustu zábavy! §c❤\n\n"
                    + "§8– §bAdminOne\n"
                    + "§8& §dAdminTwo"
            ));

            // The title page is always added, so with no rules configured the book has two pages:
            // the title page and the "not configured" notice.
            if (rulesSection.isEmpty()) {
                meta.addPages(Component.text("§cPravidla nejsou nakonfigurována."));
            } else {
                // Each rule gets one page with a footer counting from 1. For example, three rules
                // give a four-page book whose third page (the second rule) ends with "[ 2 / 3 ]".
                int total = rulesSection.size();
                int index = 1;
                for (Map<?, ?> entry : rulesSection) {
                    Object titleObj = entry.get("title");
                    // A missing title becomes "Pravidlo" plus the rule's number in the book, while
                    // the console branch below prints an empty line instead.
                    String title = titleObj != null ? String.valueOf(titleObj) : ("Pravidlo " + index);

                    StringBuilder page = new StringBuilder();
                    page.append(title).append("\n");
                    page.append("\u00a78\u00a7m\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u00a70\n");

                    Object linesObj = entry.get("lines");
                    // Only a list value is read; a "lines" value of any other type adds no lines
                    // and raises no error. Each line gets formatting codes put in front of it.
                    if (linesObj instanceof List<?> lineList) {
                        for (Object line : lineList) {
                            page.append("§a§l").append(line).append("\n");
                        }
                    }

                    page.append("\n§8[ ").append(index).append(" / ").append(total).append(" ]");
                    meta.addPages(Component.text(page.toString()));
                    index++;
                }
            }

            // The meta must be written back with setItemMeta; the edits above are made on the meta
            // object, not on the item itself.
            book.setItemMeta(meta);
            player.openBook(book);
        } else {
            sender.sendMessage(Component.text("§6§l══════ PRAVIDLA SERVERU ══════"));
            if (rulesSection.isEmpty()) {
                sender.sendMessage(Component.text("§cPravidla nejsou nakonfigurována."));
            } else {
                for (Map<?, ?> entry : rulesSection) {
                    Object titleObj = entry.get("title");
                    String title = titleObj != null ? String.valueOf(titleObj) : "";
                    sender.sendMessage(Component.text(title));
                    
                    Object linesObj = entry.get("lines");
                    if (linesObj instanceof List<?> lineList) {
                        for (Object line : lineList) {
                            sender.sendMessage(Component.text("  " + line));
                        }
                    }
                }
            }
            sender.sendMessage(Component.text("\u00a76\u00a7l\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        }
        return true;
    }

    /**
     * Builds the help from the commands in the plugin description rather than from a fixed list.
     * Groups keep the insertion order of groupColors, "Ostatní" comes after them, and any other
     * group name found in the description is added after that in first-seen order in grey. Groups
     * left empty after filtering are not printed.
     */
    private boolean onCptHelp(CommandSender sender, Command cmd, String label, String[] args) {
        Map<String, String> groupColors = new LinkedHashMap<>();
        groupColors.put("Základní",  "§e");
        groupColors.put("TPA",        "§b");
        groupColors.put("Home",       "§a");
        groupColors.put("Manželství", "§d");
        groupColors.put("Pózy",       "§f");
        groupColors.put("Gesta",      "§5");
        groupColors.put("Aura",       "§3");
        groupColors.put("Roleplay",   "§8");
        groupColors.put("Admin",      "§c");

        Map<String, List<String>> grouped = new LinkedHashMap<>();
        for (String g : groupColors.keySet()) grouped.put(g, new ArrayList<>());
        grouped.put("Ostatní", new ArrayList<>());

        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            String cmdName = entry.getKey();
            Map<String, Object> meta = entry.getValue();

            Object permObj = meta.get("permission");
            // A command is hidden only when its permission is a non-blank string the sender lacks;
            // a missing, blank or non-string permission leaves it visible to everyone.
            if (permObj instanceof String perm && (!perm.isBlank() && !sender.hasPermission(perm))) continue;

            // Commands without a "group" key go to "Ostatní". A command with group "Events"
            // creates a new "Events" group at the end, coloured grey by the getOrDefault below.
            String groupName = meta.containsKey("group") ? String.valueOf(meta.get("group")) : "Ostatní";
            grouped.computeIfAbsent(groupName, k -> new ArrayList<>()).add(cmdName);
        }

        sender.sendMessage(Component.text("§6§l══════════ CptPlugin – Nápověda ══════════"));
        for (Map.Entry<String, List<String>> groupEntry : grouped.entrySet()) {
            if (groupEntry.getValue().isEmpty()) continue;
            String groupName = groupEntry.getKey();
            String color = groupColors.getOrDefault(groupName, "§7");
            sender.sendMessage(Component.text(color + "§l▶ " + groupName));
            for (String cmdName : groupEntry.getValue()) {
                // The metadata is looked up again by name. An entry that has vanished is skipped,
                // and missing usage or description fall back to "/name" and an empty text.
                Map<String, Object> meta = plugin.getDescription().getCommands().get(cmdName);
                if (meta == null) continue;
                String usage = meta.containsKey("usage")       ? String.valueOf(meta.get("usage"))       : "/" + cmdName;
                String desc  = meta.containsKey("description") ? String.valueOf(meta.get("description")) : "";
                sender.sendMessage(Component.text(color + usage + " §7– " + desc));
            }
        }
        sender.sendMessage(Component.text("\u00a76\u00a7l\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        return true;
    }

    /**
     * No permission check. The current position is stored for /back only after a spawn is known,
     * so a missing spawn leaves the old back target alone.
     */
    private boolean onSpawn(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        Optional<Location> spawn = spawnManager.getSpawn();
        if (spawn.isEmpty()) { player.sendMessage(error("Spawn není nastaven. Admin musí použít /cptsetworldspawn.")); return true; }
        spawnManager.saveBack(player.getUniqueId(), player.getLocation());
        player.teleport(spawn.get());
        player.sendMessage(Component.text("§a✔ Teleportován na spawn. Zpět: §e/back"));
        return true;
    }

    /**
     * Stores the player's exact location, including facing, as the server spawn; the echoed
     * coordinates are rounded only for display.
     */
    private boolean onSetWorldSpawn(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!player.hasPermission("cptplugin.setworldspawn")) { player.sendMessage(noPerms()); return true; }
        spawnManager.setSpawn(player.getLocation());
        player.sendMessage(Component.text("§a✔ Spawn serveru nastaven na tvoji pozici.\n"
                + "§7  Svět: §f" + player.getWorld().getName() + "§7 | XYZ: §f" + Math.round(player.getX()) + ", " + Math.round(player.getY()) + ", " + Math.round(player.getZ())));
        return true;
    }

    /**
     * The current position is saved before the jump, so /back swaps places: standing at A with
     * back target B leaves the player at B with A as the new back target, and repeating /back goes
     * between the two.
     */
    private boolean onBack(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!player.hasPermission("cptplugin.back")) { player.sendMessage(noPerms()); return true; }
        Optional<Location> back = spawnManager.getBack(player.getUniqueId());
        if (back.isEmpty()) { player.sendMessage(error("Nemáš ulozenou žádnou zpětní pozici. Použij /tpa, /cpthome nebo zemdi.")); return true; }
        spawnManager.saveBack(player.getUniqueId(), player.getLocation());
        player.teleport(back.get());
        player.sendMessage(Component.text("§a✔ Teleportován zpět na poslední pozici."));
        return true;
    }

    /**
     * Each pose command checks its own node cptplugin.pose.<name> and hands the player to the
     * matching PoseManager method; any on/off handling happens there.
     */
    private boolean onSit(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!p.hasPermission("cptplugin.pose.sit")) { p.sendMessage(noPerms()); return true; }
        poseManager.sit(p);
        return true;
    }

    private boolean onLay(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!p.hasPermission("cptplugin.pose.lay")) { p.sendMessage(noPerms()); return true; }
        poseManager.lay(p);
        return true;
    }

    private boolean onCrawl(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!p.hasPermission("cptplugin.pose.crawl")) { p.sendMessage(noPerms()); return true; }
        poseManager.crawl(p);
        return true;
    }

    private boolean onSpin(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!p.hasPermission("cptplugin.pose.spin")) { p.sendMessage(noPerms()); return true; }
        poseManager.spin(p);
        return true;
    }

    private boolean onHandsHigh(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!p.hasPermission("cptplugin.pose.handshigh")) { p.sendMessage(noPerms()); return true; }
        poseManager.handshigh(p);
        return true;
    }

    private boolean onLean(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!p.hasPermission("cptplugin.pose.lean")) { p.sendMessage(noPerms()); return true; }
        poseManager.lean(p);
        return true;
    }

    /**
     * With no argument the caller is toggled. With a name, the online target is toggled instead,
     * and the reply is chosen by reading isBound after the call, so it reports whichever state
     * bound() left the target in.
     */
    private boolean onBound(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player admin)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!admin.hasPermission("cptplugin.pose.bound")) { admin.sendMessage(noPerms()); return true; }
        if (args.length < 1) { poseManager.bound(admin); return true; }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) { admin.sendMessage(error("Hráč '" + args[0] + "' není online.")); return true; }
        poseManager.bound(target);
        if (poseManager.isBound(target.getUniqueId())) {
            admin.sendMessage(Component.text("§a✔ Hráč §e" + target.getName() + " §abyl spoután."));
        } else { admin.sendMessage(Component.text("§a✔ Hráč §e" + target.getName() + " §abyl rozvázán.")); }
        return true;
    }

    /**
     * Gesture commands follow the pose pattern with nodes cptplugin.gesture.<name>; the effect
     * itself comes from GestureManager.
     */
    private boolean onLove(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!p.hasPermission("cptplugin.gesture.love")) { p.sendMessage(noPerms()); return true; }
        gestureManager.love(p);
        return true;
    }

    private boolean onCry(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!p.hasPermission("cptplugin.gesture.cry")) { p.sendMessage(noPerms()); return true; }
        gestureManager.cry(p);
        return true;
    }

    private boolean onHappy(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!p.hasPermission("cptplugin.gesture.happy")) { p.sendMessage(noPerms()); return true; }
        gestureManager.happy(p);
        return true;
    }

    /**
     * Needs its own menu permission, separate from the individual gestures and poses the menu
     * shows.
     */
    private boolean onGestures(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!p.hasPermission("cptplugin.gesture.menu")) { p.sendMessage(noPerms()); return true; }
        openGesturesGuiFor(p);
        return true;
    }

    private void openGesturesGuiFor(Player player) {
        // Creates a fresh 27-slot inventory (three rows of nine) with no holder on each call, so
        // the menu is not tied to a block or entity.
        org.bukkit.inventory.Inventory inv = Bukkit.createInventory(null, 27, Component.text("§5✦ Gesta & Pózy"));
        setGestureGuiItems(inv);
        player.openInventory(inv);
    }

    /**
     * Slots 1 to 3 in the top row hold the three gestures and slots 10 to 13 in the second row
     * hold four poses; all other slots stay empty.
     */
    private void setGestureGuiItems(org.bukkit.inventory.Inventory inv) {
        inv.setItem(1,  makeGuiItem(Material.POPPY,          "§d❤ /love",  "§7Gesture lásky"));
        inv.setItem(2,  makeGuiItem(Material.BLUE_ORCHID,    "§9😢 /cry",   "§7Gesture pláče"));
        inv.setItem(3,  makeGuiItem(Material.SUNFLOWER,      "§e🎉 /happy", "§7Gesture radosti"));
        inv.setItem(10, makeGuiItem(Material.OAK_STAIRS,    "§f🧘 /sit",   "§7Sednout si"));
        inv.setItem(11, makeGuiItem(Material.WHITE_BED,     "§f🛏 /lay",   "§7Ležet"));
        inv.setItem(12, makeGuiItem(Material.SLIME_BALL,    "§a🐍 /crawl", "§7Plazit se"));
        inv.setItem(13, makeGuiItem(Material.NAUTILUS_SHELL,"§b🔄 /spin",  "§7Točení"));
    }

    /**
     * When the material yields no meta, the plain item is returned without name or lore.
     */
    private ItemStack makeGuiItem(Material mat, String name, String lore) {
        ItemStack item = new ItemStack(mat);
        org.bukkit.inventory.meta.ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(name));
            meta.lore(List.of(Component.text(lore)));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Allowed with the aura permission or operator status. With no argument it prints the help and
     * the current state: the active radius if the aura is on, else the last radius when it is
     * above 0. "on" and "off" go to the manager; any other argument must be a whole number from 1
     * to MAX_RADIUS.
     */
    private boolean onAura(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!p.hasPermission("cptplugin.aura") && !p.isOp()) { p.sendMessage(noPerms()); return true; }

        if (args.length < 1) {
            p.sendMessage(Component.text("§d§l━━━━━━━━━━ ✦ Aura ✦ ━━━━━━━━━━"));
            p.sendMessage(Component.text("§7Vytvoří kolem tebe §d3D kulovou auru §7z částic."));
            p.sendMessage(Component.text("§7Hráči, kteří vstoupí do aury, §cbyli odhozeni."));
            p.sendMessage(Component.text("§7Whitelisted hráči a OP aurou procházejí volně."));
            p.sendMessage(Component.text("§d§l▶ Příkazy:"));
            p.sendMessage(Component.text("§e/aura <1-20>    §7– zapne auru s daným poloměrem"));
            p.sendMessage(Component.text("§e/aura on              §7– znovu zapne (pamatuje radius)"));
            p.sendMessage(Component.text("§e/aura off             §7– vypne auru"));
            p.sendMessage(Component.text("§e/aurawhitelist <hráč> §7– přidá/odebere hráče z whitelist"));
            if (auraManager.isActive(p.getUniqueId())) {
                p.sendMessage(Component.text("§d§l▶ Stav: §aZAPNUTA §7(radius §e" + auraManager.getRadius(p.getUniqueId()) + "§7 bloků)"));
            } else {
                int last = auraManager.getLastRadius(p.getUniqueId());
                String lastInfo = last > 0 ? " §7Poslední: §e" + last + "§7 bloků." : "";
                p.sendMessage(Component.text("§d§l▶ Stav: §cVYPNUTA" + lastInfo));
            }
            p.sendMessage(Component.text("\u00a7d\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501"));
            return true;
        }

        // Lowercasing lets "ON" or "Off" match. A numeric argument is parsed from the original
        // args[0], which gives the same result for digits.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "on"  -> auraManager.turnOn(p);
            case "off" -> auraManager.turnOff(p);
            default -> {
                int radius;
                // "/aura abc" fails to parse and shows the usage error; "/aura 0" parses but is
                // rejected by the range check; "/aura 5" calls setAura with radius 5.
                try { radius = Integer.parseInt(args[0]); }
                catch (NumberFormatException e) { p.sendMessage(error("Neznámý argument. Použij: /aura <1-20>, /aura on, /aura off")); return true; }
                if (radius < 1 || radius > AuraManager.MAX_RADIUS) { p.sendMessage(error("Radius musí být 1–20.")); return true; }
                auraManager.setAura(p, radius);
            }
        }
        return true;
    }

    /**
     * Same permission rule as /aura. The target must be online and not the sender; whether the
     * call adds or removes the target, and the message about it, are decided in toggleWhitelist.
     */
    private boolean onAuraWhitelist(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage(error("Pouze hráči.")); return true; }
        if (!p.hasPermission("cptplugin.aura") && !p.isOp()) { p.sendMessage(noPerms()); return true; }
        if (args.length < 1) { p.sendMessage(usage("/aurawhitelist <hráč>")); return true; }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null || !target.isOnline()) { p.sendMessage(error("Hráč '" + args[0] + "' není online.")); return true; }
        if (target.getUniqueId().equals(p.getUniqueId())) { p.sendMessage(error("Nemůžeš přidat sám sebe.")); return true; }
        auraManager.toggleWhitelist(p, target);
        return true;
    }

    /**
     * Tries an online player with the exact name first, then a cached offline profile, then the
     * deprecated name lookup whose warning is suppressed above. A player is returned only when
     * online or when hasPlayedBefore is true, so names that never joined this server resolve to
     * null, and ban or mute report "not found".
     */
    @SuppressWarnings("deprecation")
    private OfflinePlayer resolveOfflinePlayer(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        OfflinePlayer offline = Bukkit.getOfflinePlayerIfCached(name);
        if (offline != null && offline.hasPlayedBefore()) return offline;
        OfflinePlayer fallback = Bukkit.getOfflinePlayer(name);
        return fallback.hasPlayedBefore() ? fallback : null;
    }

    /**
     * Message builders shared by all handlers: a fixed no-permission text, errors prefixed with a
     * cross mark, and usage lines prefixed with "Použití:".
     */
    private Component noPerms()                { return Component.text("§cNemáš oprávnění k tomuto příkazu."); }
    private Component error(String msg)        { return Component.text("§c✘ " + msg); }
    private Component usage(String syntax)     { return Component.text("§ePoužití: §f" + syntax); }
}
