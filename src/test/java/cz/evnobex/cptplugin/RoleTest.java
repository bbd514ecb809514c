/*
 * Drives the plugin through StandIn's typed lines and checks the printed output for the role
 * features: the /cptrole wheel, the role reminder and the /cptroleplay admin menus. Each test
 * writes its own config.yml before StandIn is built, because the plugin reads settings such as the
 * wheel ticks and the role list when it loads. Typed lines join players, run commands, click or
 * drag slots and advance the tick clock with wait. Assertions then match menu titles and sizes,
 * slot listings, chat lines and titles.
 */
package cz.evnobex.cptplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Roles: the /cptrole wheel, the reminder timer and the /cptroleplay admin menus. */
class RoleTest {

    /**
     * JUnit gives each test method a fresh directory, so config and data files from one test never
     * reach another.
     */
    @TempDir File dir;

    /**
     * The config has to exist before StandIn is built, because the plugin reads it when it loads.
     */
    private StandIn start(String yaml) throws Exception {
        File cfg = new File(dir, "plugins/CptPlugin/config.yml");
        // A new temp directory has no plugins/CptPlugin folder yet, and Files.writeString fails
        // without its parent folder.
        cfg.getParentFile().mkdirs();
        Files.writeString(cfg.toPath(), yaml);
        return new StandIn(dir);
    }

    @Test
    void wheelStoresRoleAndShowsItStatically() throws Exception {
        // With ticks set to 3, nothing prints in the first 3 ticks of waiting, and the result
        // arrives within the next 60.
        StandIn s = start("wheel:\n  ticks: 3\n");
        s.run("join Alice");
        // The output line ends right after the size 54, so the menu lists no items at the moment
        // it opens.
        assertTrue(s.run("Alice /cptrole").contains("[Alice] (menu \"Kolotoc roli\", 54)\n"));
        // Clicks inside the wheel are cancelled instead of picking up its items.
        assertTrue(s.run("Alice click 3").contains("(click cancelled)"));
        assertTrue(s.run("wait 3").isEmpty());
        String out = s.run("wait 60");
        // When the spin ends, the menu closes by itself and the chosen role is announced.
        assertTrue(out.contains("(menu closed)") && out.contains("[Alice] Gratulujeme! Tvoje role je: "));
        // Once a role is stored, /cptrole shows a static view: wait 100 gives no new
        // congratulation, slot 10 holds a NETHER_STAR and slot 49 holds the profile BOOK.
        out = s.run("Alice /cptrole", "wait 100");
        assertTrue(out.contains("10 NETHER_STAR \"✦ ") && out.contains("49 BOOK \"Váš profil\""));
        assertFalse(out.contains("Gratulujeme"));
    }

    @Test
    void closedWheelAssignsNothing() throws Exception {
        StandIn s = start("wheel:\n  ticks: 3\n");
        // Bob closes the wheel after 2 ticks, before it finishes, so no role may be assigned.
        s.run("join Alice", "Alice /cptrole", "wait 2", "Alice close");
        assertFalse(s.run("wait 100").contains("Gratulujeme"));
        // No NETHER_STAR in the output means /cptrole opened a new wheel, not the static role
        // view.
        assertFalse(s.run("Alice /cptrole").contains("NETHER_STAR"));
        // closed and opened again within one tick: the new wheel still finishes
        s.run("Alice close", "Alice /cptrole");
        assertTrue(s.run("wait 70").contains("Gratulujeme"));
        // The console is refused because the wheel needs a player.
        assertTrue(s.run("console /cptrole").contains("[console] ✘ Pouze hráči"));
    }

    @Test
    void emptyRoleListIsAnswered() throws Exception {
        // With an empty roles list, /cptrole answers with a message and closes the menu instead of
        // spinning.
        StandIn s = start("roles: []\n");
        String out = s.run("join Alice", "Alice /cptrole");
        assertTrue(out.contains("[Alice] Nejsou nakonfigurovány žádné role.") && out.contains("(menu closed)"));
    }

    @Test
    void reminderGoesOnlyToPlayersWithoutRole() throws Exception {
        StandIn s = start("wheel:\n  ticks: 3\n");
        s.run("join Alice", "join Bob", "Alice /cptrole");
        // The reminder first fires at tick 3600: nothing prints within 3599 ticks, and the title
        // comes on the next tick.
        assertFalse(s.run("wait 3599").contains("(title)"));
        String out = s.run("wait 1");
        // Bob has no role and gets the title. Alice won her role from the wheel during the same
        // wait, so she is skipped.
        assertTrue(out.contains("[Bob] (title) ⚔ Nemáš roli! ⚔ | Napiš /cptrole a vyber si svou roli!"));
        assertFalse(out.contains("[Alice] (title)"));
        // Carl joins later and is reminded at the next 3600-tick run, so the timer repeats and
        // checks the current players each time.
        assertTrue(s.run("join Carl", "wait 3600").contains("[Carl] (title)"));
    }

    @Test
    void adminSeesCopiesAndAssignsRoles() throws Exception {
        StandIn s = start("");
        // Bob gets 3 diamonds in his inventory and 5 stone through giveec, so the inventory and
        // ender-chest views below have items to show.
        s.run("join Admin op", "join Bob", "Bob give DIAMOND 3", "Bob giveec STONE 5");
        assertTrue(s.run("Bob /cptroleplay").contains("[Bob] Nemáš oprávnění"));
        // Only an op gets the 9-slot player list, which shows heads in slot order: here Admin in
        // slot 0 and Bob in slot 1.
        assertTrue(s.run("Admin /cptroleplay").contains("(menu \"Sprava roli\", 9) 0 PLAYER_HEAD \"Admin\" | 1 PLAYER_HEAD \"Bob\""));
        // The detail menu opens one tick after the click, which is why every click that switches
        // menus is followed by wait 1.
        assertTrue(s.run("Admin click 1", "wait 1").contains("(menu \"Detail hrace: Bob\", 54)"));
        // Slot 20 of the detail menu opens a 54-slot view of Bob's inventory, with the diamonds in
        // slot 0.
        String out = s.run("Admin click 20");
        assertTrue(out.contains("[Admin] (menu \"Inv: Bob\", 54) 0 DIAMOND\n"));
        // Both clicks and drags in the inventory view are cancelled; the regex requires exactly
        // those two lines and nothing else.
        assertTrue(s.run("Admin click 0", "Admin drag 0").matches("(\\[Admin] \\(click cancelled\\)\n){2}"));
        s.run("Admin /cptroleplay", "Admin click 1", "wait 1");
        // Slot 24 of the detail menu opens a 27-slot view of Bob's ender chest.
        assertTrue(s.run("Admin click 24").contains("(menu \"EC: Bob\", 27) 0 STONE\n"));
        s.run("Admin /cptroleplay", "Admin click 1", "wait 1", "Admin click 29");
        // Slot 29 opened the role chooser, where the role Obchodník appears as a yellow pane in
        // slot 2.
        assertTrue(s.run("wait 1").contains("2 YELLOW_STAINED_GLASS_PANE \"Obchodník\""));
        out = s.run("Admin click 2");
        // Setting a role tells the target player which admin set it.
        assertTrue(out.contains("[Bob] Admin Admin ti nastavil roli: Obchodník"));
        assertTrue(s.run("wait 1").contains("(menu \"Detail hrace: Bob\""));
        // With a role set, Bob is skipped by the 3600-tick reminder.
        assertFalse(s.run("wait 3600").contains("[Bob] (title)"));
        s.run("Admin click 29", "wait 1");
        // Slot 49 of the role chooser resets the role, and the reminder returns at the next run.
        assertTrue(s.run("Admin click 49").contains("[Admin] ✔ Role resetnuta."));
        assertTrue(s.run("wait 3600").contains("[Bob] (title)"));
    }

    @Test
    void adminManagesHomesResetsRoleAndGoesBack() throws Exception {
        StandIn s = start("");
        // Bob saves a home named base at 5 70 5. The admin then opens Bob's role chooser and picks
        // the role in slot 0.
        s.run("join Admin op", "join Bob", "Bob move 5 70 5", "Bob /cptsethome base",
                "Admin /cptroleplay", "Admin click 1", "wait 1", "Admin click 29", "wait 1", "Admin click 0", "wait 1");
        // Slot 45 of the role chooser goes back to the player's detail menu.
        assertTrue(s.run("Admin click 29", "wait 1", "Admin click 45", "wait 1").contains("(menu \"Detail hrace: Bob\""));
        // Slot 31 of the detail menu lists the player's homes as RED_BED items, with a back ARROW
        // in slot 45.
        assertTrue(s.run("Admin click 31", "wait 1").contains("(menu \"Homes: Bob\", 54) 0 RED_BED \"base\" | 45 ARROW"));
        // A left click on a home teleports the admin to it.
        assertTrue(s.run("Admin click 0").contains("[Admin] (teleport) world 5.0 70.0 5.0"));
        // A right click deletes the home, and the menu is redrawn one tick later with the count
        // 0/5.
        String out = s.run("Admin click 0 right", "wait 1");
        assertTrue(out.contains("Home base hrace Bob smazan.") && out.contains("49 BOOK \"Homes: 0/5\""));
        // The deletion reaches Bob's own homes, so /cpthome can no longer find the home.
        assertTrue(s.run("Bob /cpthome base").contains("neexistuje"));
        assertTrue(s.run("Admin click 45", "wait 1").contains("(menu \"Detail hrace: Bob\""));
        // Slot 33 of the detail menu resets the role directly and tells both the admin and the
        // player.
        out = s.run("Admin click 33");
        assertTrue(out.contains("Role hrace Bob resetnuta.") && out.contains("[Bob] Admin Admin ti resetoval roli."));
        assertTrue(s.run("wait 3600").contains("[Bob] (title)"));
        // Slot 49 of the detail menu returns to the player list.
        assertTrue(s.run("Admin click 49", "wait 1").contains("(menu \"Sprava roli\""));
        s.run("Admin click 1", "wait 1", "quit Bob");
        // Bob has quit while his detail menu is open, so the next click reports that he
        // disconnected and goes back to the player list.
        out = s.run("Admin click 29", "wait 1");
        assertTrue(out.contains("Hrac Bob se odpojil.") && out.contains("(menu \"Sprava roli\""));
    }

    @Test
    void chestNamedLikeAdminMenuGivesNoAdminActions() throws Exception {
        StandIn s = start("");
        s.run("join Bob", "Bob /cptsethome base", "join Carl");
        // An ordinary chest gets the same title and item as the admin homes menu and is opened by
        // Carl, who is not an op.
        Inventory chest = Bukkit.createInventory(null, 54, Component.text("Homes: Bob"));
        ItemStack bed = new ItemStack(Material.RED_BED);
        ItemMeta meta = bed.getItemMeta();
        meta.displayName(Component.text("base"));
        bed.setItemMeta(meta);
        chest.setItem(0, bed);
        Bukkit.getPlayerExact("Carl").openInventory(chest);
        // The right click that deletes a home in the admin menu is only cancelled here.
        // assertEquals allows no other output, and Bob's home still works afterwards.
        assertEquals("[Carl] (click cancelled)\n", s.run("Carl click 0 right", "wait 1"));
        assertTrue(s.run("Bob /cpthome base").contains("[Bob] (teleport)"));
    }
}
