/*
 * Keeps each player's role as a string in their persistent data container and builds the chest
 * GUIs around it. openRoleGui branches on getRole: a stored role gets a static result screen, and
 * no role starts a repeating scheduler task that animates a border ring and, on its last frame,
 * writes a randomly picked role with setRole. Role definitions are reread from the roles config by
 * loadRoles on every call and feed the wheel, getDisplayName and the admin role picker. The admin
 * screens only draw items, while per-player wheel tasks are tracked in activeTasks so that a new
 * spin or a closed inventory can cancel them.
 */
package cz.evnobex.cptplugin.roleplay;

import cz.evnobex.cptplugin.CptPlugin;
import cz.evnobex.cptplugin.home.HomeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages role assignment via animated GUI (rainbow wheel animation).
 * Role is stored as a PDC string on the player's entity.
 */
public final class RoleManager {

    /**
     * Local part of roleKey; the stored value lives under the plugin's namespace, not under the
     * bare word.
     */
    private static final String PDC_KEY = "role";

    /**
     * The detail, role-select and homes titles are prefixes to which the target player's name is
     * appended, so one prefix covers every player's screen.
     */
    public static final String WHEEL_TITLE        = "§6§lKolotoc roli";
    public static final String ADMIN_TITLE        = "§c§lSprava roli";
    public static final String DETAIL_PREFIX      = "§6§lDetail hrace: §e";
    public static final String ROLE_SELECT_PREFIX = "§c§lVybyr role: §e";
    public static final String HOMES_PREFIX       = "§b§lHomes: §e";

    // 9x6=54 slots; we animate a border ring of 26 slots
    private static final int[] WHEEL_SLOTS = {
        0, 1, 2, 3, 4, 5, 6, 7, 8,
        17, 26, 35, 44,
        53, 52, 51, 50, 49, 48, 47, 46, 45,
        36, 27, 18, 9
    };

    /**
     * Nine colors spread over the 26 ring slots by index modulo 9, so the pattern repeats about
     * three times around the border; the colors stay fixed and only the gold marker moves.
     */
    private static final Material[] GLASS_COLORS = {
        Material.RED_STAINED_GLASS_PANE,
        Material.ORANGE_STAINED_GLASS_PANE,
        Material.YELLOW_STAINED_GLASS_PANE,
        Material.LIME_STAINED_GLASS_PANE,
        Material.CYAN_STAINED_GLASS_PANE,
        Material.BLUE_STAINED_GLASS_PANE,
        Material.PURPLE_STAINED_GLASS_PANE,
        Material.MAGENTA_STAINED_GLASS_PANE,
        Material.PINK_STAINED_GLASS_PANE,
    };

    private final CptPlugin plugin;
    private final NamespacedKey roleKey;
    /**
     * At most one running wheel per player UUID; entries are removed by cancelTask, both on cancel
     * and on normal completion.
     */
    private final Map<UUID, BukkitTask> activeTasks = new HashMap<>();

    public RoleManager(CptPlugin plugin) {
        this.plugin = plugin;
        // The key is bound to this plugin, so a value written by setRole is read back only through
        // this same key.
        this.roleKey = new NamespacedKey(plugin, PDC_KEY);
    }

    // ── GUI openers ───────────────────────────────────────────────────────────

    /**
     * Opens the role GUI for a player.
     * If the player already has a role, shows static result.
     * Otherwise spins the wheel.
     */
    public void openRoleGui(Player player) {
        // getRole returns null when the key was never set or was removed, which is the only case
        // that spins the wheel.
        String existingRole = getRole(player);
        if (existingRole != null) {
            openStaticGui(player, existingRole);
        } else {
            startWheelAnimation(player);
        }
    }

    /**
     * Opens admin GUI — inventory of all online players (klik → detail hráče).
     */
    public void openAdminGui(Player admin) {
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Rounds the player count up to whole rows of 9 with a minimum of one row: 0 players gives
        // 9, 10 gives ceil(10/9)*9 = 18, and 60 gives 63, which the next line caps at 54.
        int size = Math.max(9, (int) Math.ceil(online.size() / 9.0) * 9);
        size = Math.min(size, 54);
        Inventory inv = Bukkit.createInventory(null, size, Component.text(ADMIN_TITLE));
        // Players beyond the 54th have no slot and are not shown.
        for (int i = 0; i < Math.min(online.size(), size); i++) {
            Player target = online.get(i);
            String role = getRole(target);
            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            ItemMeta meta = skull.getItemMeta();
            // The pattern match skips owner, name and lore if the meta is not skull meta, leaving
            // a plain head in the slot.
            if (meta instanceof SkullMeta skullMeta) {
                skullMeta.setOwningPlayer(target);
                skullMeta.displayName(Component.text("§e" + target.getName()));
                skullMeta.lore(List.of(
                    Component.text("§7Role: §f" + (role != null ? role : "§8Žádná")),
                    Component.text("§7Klikni pro detail hráče")
                ));
                skull.setItemMeta(skullMeta);
            }
            inv.setItem(i, skull);
        }
        admin.openInventory(inv);
    }

    /**
     * Opens the detail/management GUI for a specific player.
     * Slots:
     *   20 = Inventář hráče
     *   22 = Info o hráči
     *   24 = EnderChest hráče
     *   29 = Role management (vybrat roli)
     *   31 = Homes hráče
     *   33 = Resetovat roli
     *   49 = Zpět do seznamu hráčů
     */
    public void openPlayerDetailGui(Player admin, Player target, HomeManagerRef homeRef) {
        String titleStr = DETAIL_PREFIX + target.getName();
        Inventory inv = Bukkit.createInventory(null, 54, Component.text(titleStr));

        // Pozadí — šedé skly
        ItemStack border = makeGlass(Material.GRAY_STAINED_GLASS_PANE, " ");
        // The four loops frame the 54-slot grid: top row, bottom row, left column (9..36) and
        // right column (17..44).
        for (int i = 0; i < 9; i++) inv.setItem(i, border);
        for (int i = 45; i < 54; i++) inv.setItem(i, border);
        for (int i = 9; i < 45; i += 9) inv.setItem(i, border);
        for (int i = 17; i < 45; i += 9) inv.setItem(i, border);

        String role = getRole(target);
        // Without a HomeManagerRef the counts fall back to 0 homes and a limit of 5.
        int homeCount  = homeRef != null ? homeRef.getHomes(target).size() : 0;
        int homeMax    = homeRef != null ? homeRef.getMaxHomes(target) : 5;

        // Hlava hráče uprostřed
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta skullMeta = skull.getItemMeta();
        if (skullMeta instanceof SkullMeta sm) {
            sm.setOwningPlayer(target);
            sm.displayName(Component.text("§e§l" + target.getName()));
            sm.lore(List.of(
                Component.text("§7Role: §f" + (role != null ? role : "§8Žádná")),
                Component.text("§7Homes: §f" + homeCount + " / " + (homeMax == Integer.MAX_VALUE ? "∞" : homeMax)),
                Component.text("§7HP: §c" + Math.round(target.getHealth()) + " / " + Math.round(target.getMaxHealth())),
                Component.text("§7Level: §e" + target.getLevel())
            ));
            skull.setItemMeta(skullMeta);
        }
        inv.setItem(22, skull);

        // Inventář hráče
        inv.setItem(20, makeGuiItem(Material.CHEST, "§e👁 Zobrazit inventář",
            List.of(Component.text("§7Otevře kopii inventáře hráče"))));

        // EnderChest
        inv.setItem(24, makeGuiItem(Material.ENDER_CHEST, "§d📦 Zobrazit EnderChest",
            List.of(Component.text("§7Otevře obsah ender chestu hráče"))));

        // Role management
        inv.setItem(29, makeGuiItem(Material.NETHER_STAR, "§a🎭 Změnit roli",
            List.of(Component.text("§7Aktuální role: §f" + (role != null ? role : "§8Žádná")),
                    Component.text("§eKlikni pro výběr role"))));

        // Homes management
        inv.setItem(31, makeGuiItem(Material.RED_BED, "§b🏠 Homes (" + homeCount + "/" + (homeMax == Integer.MAX_VALUE ? "∞" : homeMax) + ")",
            List.of(Component.text("§7Zobrazí a spravuje homes hráče"))));

        // Zresetovat roli
        inv.setItem(33, makeGuiItem(Material.BARRIER, "§c✖ Resetovat roli",
            List.of(Component.text("§7Odebere hráči aktuální roli"),
                    Component.text("§cNelze vrátit zpět!"))));

        // Zpět
        inv.setItem(49, makeGuiItem(Material.ARROW, "§7← Zpět",
            List.of(Component.text("§7Návrat do seznamu hráčů"))));

        admin.openInventory(inv);
    }

    /**
     * Otevře seznam dostupných rolí pro výběr (admin → nastavení role).
     * Každý slot = jedna role ze seznamu rolí v configu.
     */
    public void openRoleSelectGui(Player admin, Player target) {
        String titleStr = ROLE_SELECT_PREFIX + target.getName();
        Inventory inv = Bukkit.createInventory(null, 54, Component.text(titleStr));

        List<RoleEntry> roles = loadRoles();
        // Roles fill slots 0..43 at most, so the back arrow at 45 and the reset button at 49 are
        // never overwritten; any roles past the 44th are not listed.
        for (int i = 0; i < Math.min(roles.size(), 44); i++) {
            RoleEntry role = roles.get(i);
            // The config color becomes a stained glass pane via parseMaterial; an unknown color
            // shows as white glass.
            Material mat = parseMaterial(role.color(), Material.WHITE_STAINED_GLASS_PANE);
            inv.setItem(i, makeGuiItem(mat, role.display(),
                List.of(Component.text("§7ID: §f" + role.name()),
                        Component.text("§eKlikni pro přiřazení"))));
        }

        // Zresetovat roli
        inv.setItem(49, makeGuiItem(Material.BARRIER, "§c✖ Resetovat roli",
            List.of(Component.text("§7Odstraní roli hráče"))));

        // Zpět
        inv.setItem(45, makeGuiItem(Material.ARROW, "§7← Zpět",
            List.of(Component.text("§7Návrat na detail hráče"))));

        admin.openInventory(inv);
    }

    // ── Role storage ──────────────────────────────────────────────────────────

    public String getRole(Player player) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        // Returns null when no role is stored.
        return pdc.get(roleKey, PersistentDataType.STRING);
    }

    public void setRole(Player player, String roleName) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        // The value is written as given, with no check against the configured role list.
        pdc.set(roleKey, PersistentDataType.STRING, roleName);
    }

    /**
     * After removal getRole returns null again, so openRoleGui will spin the wheel for this player
     * next time.
     */
    public void removeRole(Player player) {
        player.getPersistentDataContainer().remove(roleKey);
    }

    // ── Wheel animation ───────────────────────────────────────────────────────

    private void startWheelAnimation(Player player) {
        // Both values come from the roles config, with defaults of 30 painted frames in total and
        // slowing from frame 20 on.
        int totalSteps   = plugin.getConfigManager().getRoles().getInt("wheel.ticks", 30);
        int slowDownAt   = plugin.getConfigManager().getRoles().getInt("wheel.slow_down_at", 20);
        // A wheel still running would otherwise cancel this one through cancelTask and never stop.
        cancelTask(player);

        Inventory inv = Bukkit.createInventory(null, 54, Component.text(WHEEL_TITLE));
        // The inventory is opened before roles are checked, so an empty role list briefly opens it
        // and then closes it below.
        player.openInventory(inv);

        // Load roles
        List<RoleEntry> roles = loadRoles();
        if (roles.isEmpty()) {
            player.sendMessage(Component.text("§cNejsou nakonfigurovány žádné role. Přidej je do config.yml."));
            player.closeInventory();
            return;
        }

        // Pick the final role at random
        String chosenRole = roles.get(new Random().nextInt(roles.size())).name();

        // Animation state
        int[] skip    = {0};
        // Single-element arrays let the timer lambda mutate counters that must be effectively
        // final.
        int[] step    = {0};
        int[] delay   = {1};
        int[] pos     = {0}; // rotating position index

        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Closing the wheel or switching to another inventory stops the task before the role
            // is set, so the player stays without a role and can spin again.
            if (player.getOpenInventory().getTopInventory() != inv) {
                cancelTask(player);
                return;
            }

            // Skip ticks to slow down progressively
            if (skip[0] > 0) { skip[0]--; return; }

            // Paint border in rainbow colors
            for (int i = 0; i < WHEEL_SLOTS.length; i++) {
                Material glass = GLASS_COLORS[i % GLASS_COLORS.length];
                inv.setItem(WHEEL_SLOTS[i], makeGlass(glass, " "));
            }

            // Place marker at current position
            inv.setItem(WHEEL_SLOTS[pos[0]], makeGlass(Material.GOLD_BLOCK, "§6►"));

            // Center area: current rolling display
            int displayIdx = pos[0] % roles.size();
            fillCenter(inv, roles.get(displayIdx));

            // Advance position
            pos[0] = (pos[0] + 1) % WHEEL_SLOTS.length;
            step[0]++;

            // Progressive speed change
            if (step[0] >= slowDownAt) {
                // With the defaults, frames 1..19 are painted every tick; from frame 20 the delay
                // grows by one per frame (2, 3, ...) up to 10, so the gaps become 1, 2, ... up to
                // 9 skipped ticks.
                delay[0] = Math.min(delay[0] + 1, 10);
            }
            skip[0] = delay[0] - 1;

            if (step[0] >= totalSteps) {
                // Done — set role and finish
                cancelTask(player);
                setRole(player, chosenRole);
                String display = getDisplayName(chosenRole);
                // Final animation: fill all border with lime glass
                for (int slot : WHEEL_SLOTS) {
                    inv.setItem(slot, makeGlass(Material.LIME_STAINED_GLASS_PANE, "§a✔"));
                }
                fillCenterFinal(inv, display);
                // Close after short pause
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // The inventory is closed only if the wheel is still the open screen, but the
                    // congratulation message is sent in either case.
                    if (player.getOpenInventory().getTopInventory() == inv) {
                        player.closeInventory();
                    }
                    player.sendMessage(Component.text("§a§lGratulujeme! §fTvoje role je: §e§l" + display));
                }, 60L);
            }
        }, 0L, 1L);

        // runTaskTimer with delay 0 runs the first frame on a later tick, so the task is
        // registered here before any frame can call cancelTask.
        activeTasks.put(player.getUniqueId(), task);
    }

    /**
     * Shows an already assigned role: a gray ring, the star-filled center and an info book in slot
     * 49, with no task involved.
     */
    private void openStaticGui(Player player, String roleName) {
        String display = getDisplayName(roleName);
        Inventory inv = Bukkit.createInventory(null, 54, Component.text(WHEEL_TITLE));
        for (int slot : WHEEL_SLOTS) {
            inv.setItem(slot, makeGlass(Material.GRAY_STAINED_GLASS_PANE, " "));
        }
        fillCenterFinal(inv, display);

        ItemStack info = new ItemStack(Material.BOOK);
        ItemMeta meta = info.getItemMeta();
        meta.displayName(Component.text("§eVáš profil"));
        meta.lore(List.of(
            Component.text("§7Role: §f" + display),
            Component.text("§7Role je permanentní.")
        ));
        info.setItemMeta(meta);
        inv.setItem(49, info);

        player.openInventory(inv);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private void fillCenter(Inventory inv, RoleEntry role) {
        Material mat = parseMaterial(role.color(), Material.WHITE_STAINED_GLASS_PANE);
        ItemStack glass = makeGlass(mat, role.display());
        // Center block is 4 rows × 7 cols starting at slot 10
        for (int slot : centerSlots()) {
            inv.setItem(slot, glass);
        }
    }

    private void fillCenterFinal(Inventory inv, String display) {
        ItemStack star = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = star.getItemMeta();
        meta.displayName(Component.text("§6§l✦ " + display + " §6§l✦"));
        meta.lore(List.of(Component.text("§7Tato role ti byla přiřazena.")));
        star.setItemMeta(meta);
        for (int slot : centerSlots()) {
            inv.setItem(slot, star);
        }
        // Slots 22 and 31 are already part of centerSlots, so they end up holding the same star.
        inv.setItem(22, star);
        inv.setItem(31, star);
    }

    private int[] centerSlots() {
        // rows 1-4 (index 1..4), cols 1..7  → slots 10,11,12,13,14,15,16,19,...,43
        return new int[] { 10,11,12,13,14,15,16, 19,20,21,22,23,24,25, 28,29,30,31,32,33,34, 37,38,39,40,41,42,43 };
    }

    private ItemStack makeGlass(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(name));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Unlike makeGlass, this builder leaves the item unnamed if the material yields no meta.
     */
    private ItemStack makeGuiItem(Material mat, String name, List<Component> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(name));
            meta.lore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private void cancelTask(Player player) {
        // Removing the map entry before cancelling means a second call for the same player does
        // nothing.
        BukkitTask task = activeTasks.remove(player.getUniqueId());
        if (task != null) task.cancel();
    }

    public List<RoleEntry> loadRoles() {
        // The roles config is reread on every call, so edits to the loaded config show up without
        // rebuilding this manager.
        List<Map<?, ?>> list = plugin.getConfigManager().getRoles().getMapList("roles");
        List<RoleEntry> result = new ArrayList<>();
        for (Map<?, ?> rawMap : list) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) rawMap;
            // Defaults per entry: a missing name becomes "unknown", a missing display reuses the
            // name, and a missing color is WHITE.
            String name  = String.valueOf(map.getOrDefault("name", "unknown"));
            String display = String.valueOf(map.getOrDefault("display", name));
            String color = String.valueOf(map.getOrDefault("color", "WHITE"));
            result.add(new RoleEntry(name, display, color));
        }
        return result;
    }

    public String getDisplayName(String roleName) {
        // Matches the stored name case-insensitively and takes the first hit, so a stored
        // "warrior" finds an entry named "Warrior"; with no match the raw role name is shown.
        return loadRoles().stream()
            .filter(r -> r.name().equalsIgnoreCase(roleName))
            .map(RoleEntry::display)
            .findFirst()
            .orElse(roleName);
    }

    private Material parseMaterial(String color, Material fallback) {
        try {
            // Builds the enum constant name from the color, e.g. "lime" → LIME_STAINED_GLASS_PANE;
            // a name that is not a Material throws and yields the fallback.
            return Material.valueOf(color.toUpperCase() + "_STAINED_GLASS_PANE");
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    // ── Inner types ───────────────────────────────────────────────────────────

    public record RoleEntry(String name, String display, String color) {}

    /**
     * Reference to HomeManager.
     */
    public interface HomeManagerRef {
        List<HomeManager.HomeEntry> getHomes(Player player);
        /**
         * Implementations that do not override this report a limit of 5 homes.
         */
        default int getMaxHomes(Player player) { return 5; }
    }
}
