/*
 * Runs the plugin's chest-style menus and two punishment checks as Bukkit event listeners. On
 * login and chat it asks PunishManager for an active ban or mute, then refuses the login or
 * cancels the message. Menus are recognised only by their view title with colour codes stripped.
 * onInventoryClick cancels clicks in the known menus and dispatches on the title prefix to a
 * handler. That handler reads the target player's name back out of the title, acts on the clicked
 * slot or item through RoleManager or HomeManager, and reopens a menu one tick later. The gestures
 * menu has its own click handler, which matches on the clicked item's display name.
 */
package cz.evnobex.cptplugin.gui;

import cz.evnobex.cptplugin.CptPlugin;
import cz.evnobex.cptplugin.gesture.GestureManager;
import cz.evnobex.cptplugin.home.HomeManager;
import cz.evnobex.cptplugin.pose.PoseManager;
import cz.evnobex.cptplugin.punishment.PunishManager;
import cz.evnobex.cptplugin.punishment.PunishRecord;
import cz.evnobex.cptplugin.roleplay.RoleManager;

import java.util.List;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class GuiListener implements Listener {

    /**
     * After plain() strips the codes this title becomes exactly "Moje Homes", the string
     * onInventoryClick compares with equals to let players without the admin permission use this
     * menu.
     */
    private static final String TITLE_MY_HOMES = "§a§lMoje Homes";

    private final CptPlugin      plugin;
    private final PunishManager  punishManager;
    private final RoleManager    roleManager;
    private final HomeManager    homeManager;
    private final GestureManager gestureManager;
    private final PoseManager    poseManager;

    public GuiListener(CptPlugin plugin, PunishManager punishManager,
                       HomeManager homeManager, GestureManager gestureManager,
                       PoseManager poseManager) {
        this.plugin         = plugin;
        this.punishManager  = punishManager;
        // The RoleManager is built here from the plugin rather than passed in, and every role menu
        // and role change in this class goes through this instance.
        this.roleManager    = new RoleManager(plugin);
        this.homeManager    = homeManager;
        this.gestureManager = gestureManager;
        this.poseManager    = poseManager;
    }

    /** Vrátí plain text string z component – bez barev, bez §0-§f problémů */
    private String plain(String s) {
        // Removes legacy section-sign codes (digits, a–f, k–o, r, either case). Text built with
        // Component.text keeps such codes as literal characters, so even plain serialization still
        // contains them. For example, "§a§lMoje Homes" becomes "Moje Homes".
        return s.replaceAll("§[0-9a-fk-orA-FK-OR]", "");
    }

    private String getTitle(InventoryClickEvent e) {
        // Gives the clicked view's title as bare text, so the prefix and contains checks below see
        // no colour codes.
        return plain(PlainTextComponentSerializer.plainText()
                .serialize(e.getView().title()));
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Ban check při připojení
    // ──────────────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH)
    public void onLogin(PlayerLoginEvent event) {
        // The ban is looked up by UUID. If one is active, the login is refused with KICK_BANNED
        // and a multi-line screen showing the reason, the expiry as formatted by PunishManager,
        // and the issuing admin.
        Optional<PunishRecord> ban = punishManager.getActiveBan(event.getPlayer().getUniqueId());
        if (ban.isPresent()) {
            PunishRecord rec = ban.get();
            event.disallow(PlayerLoginEvent.Result.KICK_BANNED,
                Component.text(
                    "§c§lZABANOVAN\n\n" +
                    "§fDuvod: §e" + rec.reason() + "\n" +
                    "§fPlati do: " + PunishManager.formatExpiry(rec.expiresAt()) + "\n" +
                    "§fAdmin: §7" + rec.issuedBy()
                ));
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Mute check v chatu
    // ──────────────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        // LOWEST priority makes this run before other chat listeners, so a muted player's message
        // is cancelled early. ignoreCancelled skips chat that is already cancelled.
        Optional<PunishRecord> mute = punishManager
                .getActiveMute(event.getPlayer().getUniqueId());
        if (mute.isPresent()) {
            // The message is cancelled first, and only the muted player gets the notice with the
            // reason and expiry.
            event.setCancelled(true);
            PunishRecord rec = mute.get();
            event.getPlayer().sendMessage(Component.text(
                "§c✘ Jsi zmutovan!\n" +
                "§7Duvod: §f" + rec.reason() + "\n" +
                "§7Plati do: " + PunishManager.formatExpiry(rec.expiresAt())));
        }
    }

    // ──────────────────────────────────────────────────────────────────────────
    // Inventory click
    // ──────────────────────────────────────────────────────────────────────────

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        // Only player clicks are handled, and the pattern binding gives the handlers a Player to
        // message and check permissions on.
        if (!(e.getWhoClicked() instanceof Player player)) return;
        String title = getTitle(e);

        // Any title not in this list returns without cancelling, which includes the gestures menu
        // handled by onGesturesClick, so clicks there keep their normal behaviour.
        if (!title.contains("Kolotoc roli") && !title.contains("Sprava roli")
                && !title.startsWith("Detail hrace: ")
                && !title.startsWith("Vybyr role: ")
                && !title.startsWith("Homes: ")
                && !title.contains("Moje Homes")
                && !title.startsWith("Inv: ")
                && !title.startsWith("EC: ")) return;

        // The click is cancelled before the permission check, so items cannot be taken from these
        // views even by non-admins. The "Inv: " and "EC: " copies get no further handling, which
        // keeps them read-only.
        e.setCancelled(true);

        // In the "Kolotoc roli" view a click is only cancelled and does nothing else.
        if (title.contains("Kolotoc roli")) return;
        // Only the own homes menu is for everyone; the others are the /cptroleplay admin menus.
        if (!title.equals("Moje Homes") && !player.hasPermission("cptplugin.roleplay.admin")) return;
        if (title.contains("Sprava roli")) { handlePlayerListClick(player, e.getCurrentItem()); return; }
        if (title.startsWith("Detail hrace: ")) {
            // The target name is cut from the title, so "Detail hrace: Steve" yields "Steve",
            // which handleDetailClick later resolves with getPlayerExact.
            String name = title.substring("Detail hrace: ".length());
            handleDetailClick(player, e.getCurrentItem(), e.getRawSlot(), name); return;
        }
        if (title.startsWith("Vybyr role: ")) {
            String name = title.substring("Vybyr role: ".length());
            handleRoleSelectClick(player, e.getCurrentItem(), e.getRawSlot(), name); return;
        }
        if (title.startsWith("Homes: ")) {
            String name = title.substring("Homes: ".length());
            // The right-click flag selects deletion, and any other click type selects teleport.
            handleHomesClick(player, e.getCurrentItem(), e.getRawSlot(), name, e.getClick().isRightClick());
            return;
        }
        if (title.contains("Moje Homes")) {
            handleSelfHomesClick(player, e.getCurrentItem(), e.getRawSlot(), e.getClick().isRightClick());
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        // Strips the title the same way as getTitle, so the checks below match the same text as in
        // onInventoryClick.
        String title = plain(PlainTextComponentSerializer.plainText()
                .serialize(e.getView().title()));
        // The same set of titles as onInventoryClick, so items cannot be dragged into or across
        // these views either.
        if (title.contains("Kolotoc roli") || title.contains("Sprava roli")
                || title.startsWith("Detail hrace: ")
                || title.startsWith("Vybyr role: ")
                || title.startsWith("Homes: ")
                || title.startsWith("Inv: ")
                || title.startsWith("EC: ")
                || title.contains("Moje Homes")) {
            e.setCancelled(true);
        }
    }

    // ── Hráči seznam ─────────────────────────────────────────────────────────

    private void handlePlayerListClick(Player admin, ItemStack clicked) {
        // Only a player head with SkullMeta and an owning player counts. The owner's UUID is then
        // resolved to an online Player, and an offline owner only gets a message.
        if (clicked == null || clicked.getType() != Material.PLAYER_HEAD) return;
        if (!(clicked.getItemMeta() instanceof SkullMeta sm)) return;
        OfflinePlayer owner = sm.getOwningPlayer();
        if (owner == null) return;
        Player target = Bukkit.getPlayer(owner.getUniqueId());
        if (target == null) {
            admin.sendMessage(Component.text(
                    "§cHrac §e" + owner.getName() + " §cje offline.")); return;
        }
        // Opening the next inventory is deferred by one tick so the switch does not happen inside
        // the click event. This file uses the same pattern every time it reopens a menu.
        Bukkit.getScheduler().runTaskLater(plugin,
                () -> roleManager.openPlayerDetailGui(admin, target, homeManager), 1L);
    }

    // ── Detail ───────────────────────────────────────────────────────────────

    private void handleDetailClick(Player admin, ItemStack clicked, int slot, String targetName) {
        if (clicked == null || clicked.getType() == Material.AIR) return;

        // The back arrow works in any slot and before the target is looked up, so it works even
        // after the target has left.
        if (clicked.getType() == Material.ARROW) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> roleManager.openAdminGui(admin), 1L);
            return;
        }

        // The target is resolved again on every click because the title only holds a name. If that
        // player has gone offline, the admin is told and sent back to the player list.
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            admin.sendMessage(Component.text(
                    "§cHrac §e" + targetName + " §cse odpojil."));
            Bukkit.getScheduler().runTaskLater(plugin, () -> roleManager.openAdminGui(admin), 1L);
            return;
        }

        // Action slots are 20 (inventory copy), 24 (ender chest copy), 29 (role choice), 31
        // (homes) and 33 (role reset). Any other slot does nothing.
        switch (slot) {
            // The inventory and ender chest copies open at once, without the one-tick delay used
            // for the other menus.
            case 20 -> openInventoryCopy(admin, target);
            case 24 -> openEnderChestCopy(admin, target);
            case 29 -> Bukkit.getScheduler().runTaskLater(plugin,
                    () -> roleManager.openRoleSelectGui(admin, target), 1L);
            case 31 -> Bukkit.getScheduler().runTaskLater(plugin,
                    () -> openHomesGui(admin, target), 1L);
            case 33 -> {
                // The role is removed, both players are told, and the detail view is reopened so
                // it shows the new state.
                roleManager.removeRole(target);
                admin.sendMessage(Component.text(
                        "§a✔ Role hrace §e" + target.getName() + " §aresetnuta."));
                target.sendMessage(Component.text(
                        "§eAdmin §f" + admin.getName() + " §eti resetoval roli."));
                Bukkit.getScheduler().runTaskLater(plugin,
                        () -> roleManager.openPlayerDetailGui(admin, target, homeManager), 1L);
            }
        }
    }

    // ── Výběr role ────────────────────────────────────────────────────────────

    private void handleRoleSelectClick(Player admin, ItemStack clicked, int slot, String targetName) {
        if (clicked == null || clicked.getType() == Material.AIR) return;
        // The target may be null here, and the back arrow below still handles that case.
        Player target = Bukkit.getPlayerExact(targetName);

        // An arrow in slot 45 goes back to the target's detail view, or to the player list when
        // the target is offline.
        if (slot == 45 && clicked.getType() == Material.ARROW) {
            if (target != null)
                Bukkit.getScheduler().runTaskLater(plugin,
                    () -> roleManager.openPlayerDetailGui(admin, target, homeManager), 1L);
            else Bukkit.getScheduler().runTaskLater(plugin, () -> roleManager.openAdminGui(admin), 1L);
            return;
        }
        // A barrier in slot 49 resets the role, but only while the target is online. Otherwise the
        // click is ignored.
        if (slot == 49 && clicked.getType() == Material.BARRIER) {
            if (target != null) {
                roleManager.removeRole(target);
                admin.sendMessage(Component.text("§a✔ Role resetnuta."));
                Bukkit.getScheduler().runTaskLater(plugin,
                    () -> roleManager.openPlayerDetailGui(admin, target, homeManager), 1L);
            }
            return;
        }
        // Role items are accepted only in slots 0–43, so a click on, say, slot 47 or with an
        // offline target ends here.
        if (slot < 0 || slot > 43 || target == null) return;

        // Čte roleId z lore řádku "ID: xxx"
        String roleId = extractLoreLine(clicked, "ID: ");
        // The role id comes from the lore line after "ID: ", so "ID: knight" gives "knight". An
        // item without that line does nothing.
        if (roleId == null) return;
        // After setting the role, both players are told its display name and the detail view is
        // reopened.
        roleManager.setRole(target, roleId);
        String disp = roleManager.getDisplayName(roleId);
        admin.sendMessage(Component.text(
                "§a✔ Hrac §e" + target.getName() + " §ama roli §f" + disp));
        target.sendMessage(Component.text(
                "§eAdmin §f" + admin.getName() + " §eti nastavil roli: §f" + disp));
        Bukkit.getScheduler().runTaskLater(plugin,
                () -> roleManager.openPlayerDetailGui(admin, target, homeManager), 1L);
    }

    // ─────────────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────────────

    private String extractLoreLine(ItemStack item, String prefix) {
        // Returns the first lore line whose stripped text starts with the prefix, with the prefix
        // removed and the rest trimmed. It returns null when the item has no meta, no lore or no
        // matching line.
        if (item == null || item.getItemMeta() == null) return null;
        List<Component> lore = item.getItemMeta().lore();
        if (lore == null) return null;
        for (Component line : lore) {
            String p = plain(PlainTextComponentSerializer.plainText().serialize(line));
            if (p.startsWith(prefix)) return p.substring(prefix.length()).trim();
        }
        return null;
    }

    // ─────────────────────────────────────────────────────────────────
    // Vlastní homes GUI
    // ─────────────────────────────────────────────────────────────────

    public void openSelfHomesGui(Player player) {
        List<HomeManager.HomeEntry> homes = homeManager.getHomes(player);
        int max = homeManager.getMaxHomes(player);
        // Uses one row per nine homes plus a bottom bar row, clamped to 1–6 rows. For example, 10
        // homes gives ceil(19/9)=3 rows, 0 homes gives ceil(9/9)=1 row, and 50 homes gives 7,
        // clamped to 6.
        int rows = Math.max(1, Math.min(6, (int) Math.ceil((homes.size() + 9) / 9.0)));
        Inventory inv = Bukkit.createInventory(null, rows * 9,
            Component.text(TITLE_MY_HOMES));

        // Beds fill every slot before the last row. Three rows hold at most 18 beds, six rows at
        // most 45, and homes beyond that are not shown. With one row, no bed is placed.
        for (int i = 0; i < Math.min(homes.size(), rows * 9 - 9); i++) {
            HomeManager.HomeEntry h = homes.get(i);
            ItemStack bed = new ItemStack(Material.GREEN_BED);
            ItemMeta meta = bed.getItemMeta();
            if (meta != null) {
                // The display name carries the home name, and handleSelfHomesClick reads it back
                // after stripping the "§a§l" prefix.
                meta.displayName(Component.text("§a§l" + h.name()));
                meta.lore(List.of(
                    Component.text("§7Sv\u011bt: §f" + h.world()),
                    Component.text("§7XYZ: §f" + Math.round(h.x()) + ", " + Math.round(h.y()) + ", " + Math.round(h.z())),
                    Component.text(""),
                    Component.text("§aL-click §7\u279c teleport"),
                    Component.text("§cR-click §7\u279c smazat home")
                ));
                bed.setItemMeta(meta);
            }
            inv.setItem(i, bed);
        }

        // Info slot
        int barStart = (rows - 1) * 9;
        // The info book sits in the middle of the last row, at barStart+4. For example, it goes in
        // slot 22 with three rows, or slot 4 when there are no homes. Integer.MAX_VALUE is shown
        // as ∞.
        ItemStack info = makeItem(Material.BOOK,
            "§7Homes: §f" + homes.size() + "/" + (max == Integer.MAX_VALUE ? "\u221e" : max));
        inv.setItem(barStart + 4, info);

        player.openInventory(inv);
    }

    /** Kliknutí ve vlastním homes GUI */
    private void handleSelfHomesClick(Player player, ItemStack clicked, int slot, boolean right) {
        if (clicked == null || clicked.getType() == Material.AIR) return;
        // Only green beds are homes. The book and empty slots are ignored.
        if (clicked.getType() != Material.GREEN_BED) return;

        // The home name is recovered from the display name, and an item without one yields an
        // empty name.
        String rawName = PlainTextComponentSerializer.plainText()
            .serialize(clicked.getItemMeta() != null && clicked.getItemMeta().displayName() != null
                ? clicked.getItemMeta().displayName()
                : Component.empty());
        String homeName = plain(rawName); // odstraň §a§l atd.

        // A right-click deletes the home and reopens the menu a tick later so the list and count
        // reflect the deletion.
        if (right) {
            // R-click = smazat home
            homeManager.deleteHome(player, homeName);
            player.sendMessage(Component.text(
                    "§a✔ Home §e" + homeName + " §abyl smazán."));
            Bukkit.getScheduler().runTaskLater(plugin, () -> openSelfHomesGui(player), 1L);
        } else {
            // L-click = teleport na home
            homeManager.getHome(player, homeName)
                .ifPresentOrElse(entry -> {
                    // toLocation can come back empty, in which case the player is told the world
                    // does not exist and stays put.
                    homeManager.toLocation(entry).ifPresentOrElse(loc -> {
                        // The current location is stored with the spawn manager before the
                        // teleport, so /back can return here. The menu is closed first so it is
                        // not left open after the move.
                        plugin.getSpawnManager().saveBack(player.getUniqueId(), player.getLocation());
                        player.closeInventory();
                        player.teleport(loc);
                        player.sendMessage(Component.text(
                            "§a✔ Teleportován na home §e" + homeName + "§a. Zpět: §e/back"));
                    }, () -> player.sendMessage(Component.text(
                        "§cSv\u011bt neexistuje.")));
                }, () -> player.sendMessage(Component.text(
                    "§cHome nenalezen.")));
        }
    }

    // ─────────────────────────────────────────────────────────────────
    // GUI Homes (admin → detail → homes)
    // ─────────────────────────────────────────────────────────────────

    private void openHomesGui(Player admin, Player target) {
        // After stripping, the title reads "Homes: <name>", which onInventoryClick uses to route
        // clicks and recover the target.
        Inventory inv = Bukkit.createInventory(null, 54,
                Component.text("§b§lHomes: §e" + target.getName()));

        List<HomeManager.HomeEntry> homes = homeManager.getHomes(target);
        int max = homeManager.getMaxHomes(target);

        // At most 44 homes are shown, in slots 0–43. This keeps the last row free for the arrow at
        // 45 and the book at 49, and handleHomesClick only accepts beds at slot 43 or lower.
        for (int i = 0; i < Math.min(homes.size(), 44); i++) {
            HomeManager.HomeEntry h = homes.get(i);
            ItemStack bed = new ItemStack(Material.RED_BED);
            ItemMeta meta = bed.getItemMeta();
            if (meta != null) {
                meta.displayName(Component.text("§e" + h.name()));
                meta.lore(List.of(
                        Component.text("§7Svet: §f" + h.world()),
                        Component.text("§7XYZ: §f" +
                                Math.round(h.x()) + ", " + Math.round(h.y()) + ", " + Math.round(h.z())),
                        Component.text("§aL-click §7= teleport tam"),
                        Component.text("§cR-click §7= smazat home")
                ));
                bed.setItemMeta(meta);
            }
            inv.setItem(i, bed);
        }

        ItemStack info = makeItem(Material.BOOK,
                "§7Homes: §f" + homes.size() + "/" + (max == Integer.MAX_VALUE ? "\u221e" : max));
        inv.setItem(49, info);
        inv.setItem(45, makeItem(Material.ARROW, "§7\u2190 Zpet"));

        admin.openInventory(inv);
    }

    private void handleHomesClick(Player admin, ItemStack clicked, int slot,
                                  String targetName, boolean right) {
        if (clicked == null || clicked.getType() == Material.AIR) return;
        Player target = Bukkit.getPlayerExact(targetName);
        // As in role selection, slot 45 with an arrow goes back to the detail view, or to the
        // player list when the target is offline.
        if (slot == 45 && clicked.getType() == Material.ARROW) {
            if (target != null)
                Bukkit.getScheduler().runTaskLater(plugin,
                    () -> roleManager.openPlayerDetailGui(admin, target, homeManager), 1L);
            else
                Bukkit.getScheduler().runTaskLater(plugin, () -> roleManager.openAdminGui(admin), 1L);
            return;
        }
        // Past this point the target must be online and the click must be on a red bed in a home
        // slot.
        if (target == null || clicked.getType() != Material.RED_BED || slot > 43) return;

        String rawName = PlainTextComponentSerializer.plainText()
            .serialize(clicked.getItemMeta() != null && clicked.getItemMeta().displayName() != null
                ? clicked.getItemMeta().displayName()
                : Component.empty());
        String homeName = plain(rawName); // odstraň §e atd.

        if (right) {
            // Deletes the target's home, confirms to the admin and redraws this menu a tick later.
            homeManager.deleteHome(target, homeName);
            admin.sendMessage(Component.text(
                    "§a✔ Home §e" + homeName + " §ahrace §e" + target.getName() + " §asmazan."));
            Bukkit.getScheduler().runTaskLater(plugin, () -> openHomesGui(admin, target), 1L);
        } else {
            // A left-click teleports the admin to the target's home. A missing home does nothing,
            // and no /back location is stored here, unlike in the player's own menu.
            homeManager.getHome(target, homeName).ifPresent(entry -> {
                homeManager.toLocation(entry).ifPresentOrElse(loc -> {
                    admin.teleport(loc);
                    admin.sendMessage(Component.text(
                            "§a✔ Teleport na home §e" + homeName));
                }, () -> admin.sendMessage(Component.text("§cSvet neexistuje.")));
            });
        }
    }

    // ─────────────────────────────────────────────────────────────────
    // Read-only inventar a ender chest
    // ─────────────────────────────────────────────────────────────────

    private void openInventoryCopy(Player admin, Player target) {
        // Uses a 54-slot view. Storage slots 0–35 map straight across, armour pieces follow from
        // slot 36, and the off-hand item goes to slot 40.
        Inventory copy = Bukkit.createInventory(null, 54,
                Component.text("§eInv: §f" + target.getName()));
        for (int i = 0; i < 36; i++) {
            ItemStack it = target.getInventory().getItem(i);
            // Each item is cloned, so the copy holds its own stacks, and clicks in this view are
            // cancelled anyway.
            if (it != null) copy.setItem(i, it.clone());
        }
        ItemStack[] armor = target.getInventory().getArmorContents();
        for (int i = 0; i < armor.length; i++)
            if (armor[i] != null) copy.setItem(36 + i, armor[i].clone());
        ItemStack off = target.getInventory().getItemInOffHand();
        // The off-hand item is tested with isAir rather than null before it is copied.
        if (!off.getType().isAir()) copy.setItem(40, off.clone());
        admin.openInventory(copy);
        admin.sendMessage(Component.text(
                "§7[Read-only inventar hrace §e" + target.getName() + "§7]"));
    }

    private void openEnderChestCopy(Player admin, Player target) {
        Inventory ec = target.getEnderChest();
        // The copy is sized to the ender chest, and each slot is cloned into the same index.
        Inventory copy = Bukkit.createInventory(null, ec.getSize(),
                Component.text("§dEC: §f" + target.getName()));
        for (int i = 0; i < ec.getSize(); i++) {
            ItemStack it = ec.getItem(i);
            if (it != null) copy.setItem(i, it.clone());
        }
        admin.openInventory(copy);
        admin.sendMessage(Component.text(
                "§7[Read-only ender chest hrace §e" + target.getName() + "§7]"));
    }

    // ─────────────────────────────────────────────────────────────────
    // GUI Gestures & Poses
    // ─────────────────────────────────────────────────────────────────

    private static final String TITLE_GESTURES = "§5✦ Gesta & Pózy";

    // Pozice slotů:
    //  0  1  2  3  4  5  6  7  8
    //  9 10 11 12 13 14 15 16 17
    // 18 19 20 21 22 23 24 25 26
    //
    // love  = slot 1   (top row)
    // cry   = slot 2
    // happy = slot 3
    // sit   = slot 10
    // lay   = slot 11
    // crawl = slot 12
    // spin  = slot 13

    public void openGesturesGui(Player player) {
        // The menu is three rows (27 slots), placed as in the slot map above.
        Inventory inv = Bukkit.createInventory(null, 27,
            Component.text(TITLE_GESTURES));

        // Top row – gesta
        inv.setItem(1,  makeItemLore(Material.POPPY,      "§d❤ /love",  "§7Gesture lásky"));
        // Each display name contains the command word that onGesturesClick searches for.
        inv.setItem(2,  makeItemLore(Material.BLUE_ORCHID, "§9😢 /cry",  "§7Gesture pláče"));
        inv.setItem(3,  makeItemLore(Material.SUNFLOWER,   "§e🎉 /happy","§7Gesture radosti"));

        // Druhá řada – pózy
        inv.setItem(10, makeItemLore(Material.OAK_STAIRS,  "§f🧘 /sit",   "§7Sednout si"));
        inv.setItem(11, makeItemLore(Material.WHITE_BED,   "§f🛏 /lay",   "§7Lečet"));
        inv.setItem(12, makeItemLore(Material.SLIME_BALL,  "§a🐍 /crawl", "§7Plazit se"));
        inv.setItem(13, makeItemLore(Material.NAUTILUS_SHELL,"§b🔄 /spin","§7Točení"));

        player.openInventory(inv);
    }

    @EventHandler
    public void onGesturesClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // This title is not passed through plain(), so the "§5" code stays in the text. The words
        // "Gesta" and "Pózy" are still plain substrings, so the check works.
        String title = PlainTextComponentSerializer.plainText()
            .serialize(event.getView().title());
        // Any view whose title contains either word has its clicks cancelled, not only this menu.
        if (!title.contains("Gesta") && !title.contains("Pózy")) return;
        event.setCancelled(true);

        ItemStack item = event.getCurrentItem();
        // Items without meta, and empty slots, are ignored once the click is cancelled.
        if (item == null || !item.hasItemMeta()) return;

        // The action is picked by the first keyword in the chain found in the display name. For
        // example, "§9😢 /cry" runs cry. The menu closes before the gesture or pose starts.
        String name = PlainTextComponentSerializer.plainText().serialize(
            item.getItemMeta().displayName() != null
                ? item.getItemMeta().displayName()
                : Component.empty());

        // Zavřít inventář a spustit příslušné gesto nebo pózu
        if      (name.contains("love"))  { player.closeInventory(); gestureManager.love(player);  }
        else if (name.contains("cry"))   { player.closeInventory(); gestureManager.cry(player);   }
        else if (name.contains("happy")) { player.closeInventory(); gestureManager.happy(player); }
        else if (name.contains("sit"))   { player.closeInventory(); poseManager.sit(player);     }
        else if (name.contains("lay"))   { player.closeInventory(); poseManager.lay(player);     }
        else if (name.contains("crawl")) { player.closeInventory(); poseManager.crawl(player);   }
        else if (name.contains("spin"))  { player.closeInventory(); poseManager.spin(player);    }
    }

    // ─────────────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────────────

    private ItemStack makeItem(Material mat, String name) {
        // Builds a display item named with the given text, and the name is left unset if the item
        // has no meta.
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(name));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Like makeItem, but also sets a single lore line.
     */
    private ItemStack makeItemLore(Material mat, String name, String lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(name));
            meta.lore(List.of(Component.text(lore)));
            item.setItemMeta(meta);
        }
        return item;
    }
}
