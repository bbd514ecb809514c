/*
 * Exercises named homes through StandIn scripts: setting, teleporting with /back saved, deleting,
 * the per-player limit and its bypasses, and the /cpthomes chest menu, whose clicks teleport or
 * delete.
 */
package cz.evnobex.cptplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Homes: /cptsethome, /cpthome, /cpthome del and the /cpthomes menu. */
class HomeTest {

    @TempDir File dir;

    @Test
    void homeIsSetAndTeleportSavesBack() {
        StandIn s = new StandIn(dir);
        s.run("join Bob", "Bob move 10 70 10");
        assertTrue(s.run("Bob /cptsethome").contains("[Bob] ✔ Home home nastaven"));
        s.run("Bob move 20 70 20", "Bob /cptsethome Base", "Bob move 30 70 30");
        // Each home teleport stores the prior spot for /back: /cpthome from 30 stores 30, then
        // /cpthome base from 10 stores 10, which /back returns to.
        assertTrue(s.run("Bob /cpthome").contains("[Bob] (teleport) world 10.0 70.0 10.0"));
        assertTrue(s.run("Bob /cpthome base").contains("[Bob] (teleport) world 20.0 70.0 20.0"));
        assertTrue(s.run("Bob /back").contains("[Bob] (teleport) world 10.0 70.0 10.0"));
        // Home names match regardless of case: Base is found as base and deleted as BASE, and the
        // reply keeps the typed spelling.
        assertTrue(s.run("Bob /cpthome del BASE").contains("[Bob] ✔ Home BASE byl smazán."));
        assertTrue(s.run("Bob /cpthome base").contains("[Bob] ✘ Home 'base' neexistuje. Seznam: /cpthomes"));
    }

    @Test
    void limitOverwriteAndUnlimited() throws Exception {
        File cfg = new File(dir, "plugins/CptPlugin/config.yml");
        cfg.getParentFile().mkdirs();
        // Writing config.yml before StandIn starts makes the plugin load a limit of 2 homes.
        Files.writeString(cfg.toPath(), "homes:\n  max-per-player: 2\n");
        StandIn s = new StandIn(dir);
        s.run("join Bob", "Bob /cptsethome a", "Bob /cptsethome b");
        assertTrue(s.run("Bob /cptsethome c").contains("[Bob] ✘ Dosáhl jsi limitu 2 homů."));
        s.run("Bob move 5 70 5");
        // At the limit, reusing an existing name (A matches a) overwrites that home instead of
        // counting as a new one.
        assertTrue(s.run("Bob /cptsethome A").contains("✔ Home A nastaven"));
        assertTrue(s.run("Bob /cpthome a").contains("(teleport) world 5.0 70.0 5.0"));
        s.run("grant Bob cptplugin.home.unlimited");
        assertTrue(s.run("Bob /cptsethome c").contains("✔ Home c nastaven"));
        // An op gets a third home without the unlimited permission.
        s.run("join Op op", "Op /cptsethome a", "Op /cptsethome b");
        assertTrue(s.run("Op /cptsethome c").contains("✔ Home c nastaven"));
    }

    @Test
    void errorAnswers() {
        StandIn s = new StandIn(dir);
        s.run("join Bob");
        assertTrue(s.run("Bob /cpthome").contains("[Bob] ✘ Home 'home' neexistuje."));
        assertTrue(s.run("Bob /cpthome del x").contains("[Bob] ✘ Home 'x' neexistuje."));
        // A lone del is taken as a home name.
        assertTrue(s.run("Bob /cpthome del").contains("[Bob] ✘ Home 'del' neexistuje."));
        for (String c : new String[] {"/cptsethome", "/cpthome", "/cpthomes"})
            assertTrue(s.run("console " + c).contains("[console] ✘ Pouze hrac."));
        assertTrue(s.run("Bob /back").contains("Nemáš ulozenou žádnou zpětní pozici"));
    }

    @Test
    void menuTeleportsAndDeletes() {
        StandIn s = new StandIn(dir);
        s.run("join Bob");
        // With no homes the menu has 9 slots and the counter book sits at slot 4; the default
        // limit shows as 5.
        assertTrue(s.run("Bob /cpthomes", "wait 1").contains("(menu \"Moje Homes\", 9) 4 BOOK \"Homes: 0/5\"\n"));
        s.run("Bob move 10 70 10", "Bob /cptsethome a", "Bob move 20 70 20", "Bob /cptsethome b");
        // The menu opens one tick after the command, so nothing prints until wait 1.
        assertEquals("", s.run("Bob /cpthomes"));
        assertTrue(s.run("wait 1").contains("(menu \"Moje Homes\", 18) 0 GREEN_BED \"a\" | 1 GREEN_BED \"b\" | 13 BOOK \"Homes: 2/5\""));
        String out = s.run("Bob click 0");
        assertTrue(out.contains("(menu closed)") && out.contains("[Bob] (teleport) world 10.0 70.0 10.0"));
        assertTrue(out.contains("(click cancelled)"));
        assertTrue(s.run("Bob /back").contains("[Bob] (teleport) world 20.0 70.0 20.0"));
        s.run("Bob /cpthomes", "wait 1");
        // A right click deletes that home, and a tick later the menu reopens showing only a.
        out = s.run("Bob click 1 right", "wait 1");
        assertTrue(out.contains("[Bob] ✔ Home b byl smazán.") && out.contains("(menu \"Moje Homes\", 18) 0 GREEN_BED \"a\" | 13 BOOK \"Homes: 1/5\""));
        // Clicks on the book and drags into the menu are only cancelled, with exactly two lines
        // printed.
        assertTrue(s.run("Bob click 13", "Bob drag 0").matches("(\\[Bob] \\(click cancelled\\)\n){2}"));
        assertTrue(s.run("Bob /cpthome b").contains("neexistuje"));
    }
}
