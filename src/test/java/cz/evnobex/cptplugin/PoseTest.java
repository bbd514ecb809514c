/*
 * Checks poses with the built-in fallback and with GSit, plus /bound and holding players in place.
 * stands counts armour stands in world, which the fallback uses as seats, so the tests can see a
 * seat appear and that none is left after a pose ends, a dismount or a quit.
 */
package cz.evnobex.cptplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 15: poses with the fallback and with GSit, /bound, holding in place and clearing. */
class PoseTest {

    @TempDir File dir;

    private static long stands() {
        return Bukkit.getWorld("world").getEntities().stream().filter(e -> e instanceof ArmorStand).count();
    }

    @Test
    void fallbackPosesToggleOnAndOff() {
        StandIn s = new StandIn(dir);
        s.run("join Bob");
        String[][] poses = {{"sit", "Sedíš."}, {"lay", "Ležíš."}, {"crawl", "Plazíš se."},
                {"spin", "Točíš se."}, {"handshigh", "Vzpažuješ."}, {"lean", "Opíráš se."}};
        for (String[] p : poses) {
            // Only sit and spin are expected to seat the player, which happens within the two
            // waited ticks.
            String on = s.run("Bob /" + p[0], "wait 2");
            assertTrue(on.contains(p[1]), on);
            if (p[0].equals("sit") || p[0].equals("spin")) {
                assertTrue(on.contains("[Bob] (seated)"), on);
                assertEquals(1, stands());
            }
            // Running the same pose command again ends the pose and must remove its seat.
            assertTrue(s.run("Bob /" + p[0]).contains("Poza " + p[0] + " ukončena."), p[0]);
            assertEquals(0, stands());
        }
        // The stopped spin does not turn on; a new pose replaces the old one.
        assertFalse(s.run("wait 10").contains("Točíš"));
        // Starting a pose while another runs ends the old one, removing sit's seat.
        String swap = s.run("Bob /sit", "wait 2", "Bob /lay");
        assertTrue(swap.contains("Poza sit ukončena.") && swap.contains("Ležíš."), swap);
        assertEquals(0, stands());
        // lay ends, sit starts, then spin replaces sit, so exactly one seat remains.
        s.run("Bob /lay", "Bob /sit", "wait 2", "Bob /spin", "wait 2");
        assertEquals(1, stands());
        s.console.stop();
    }

    @Test
    void gsitPosesUseGSit() {
        // The second argument makes StandIn run with GSit present; the poses then come from GSit,
        // with its own messages and no armour stand.
        StandIn s = new StandIn(dir, true);
        s.run("join Bob");
        String[][] poses = {{"sit", "Sedíš."}, {"lay", "Ležíš."}, {"crawl", "Plazíš se."}, {"spin", "Točíš se."}};
        for (String[] p : poses) {
            String out = s.run("Bob /" + p[0], "wait 1", "Bob /" + p[0]);
            assertTrue(out.contains("[Bob] [GSit] " + p[1]) && out.contains("[GSit] Vstal jsi."), out);
            assertFalse(out.contains("Poza"), out);
        }
        assertEquals(0, stands());
        s.console.stop();
    }

    @Test
    void boundAndLyingPlayersAreHeld() {
        StandIn s = new StandIn(dir);
        s.run("join Alice op", "join Bob");
        assertTrue(s.run("Alice /bound Bob").contains("Hráč Bob byl spoután."));
        assertTrue(s.run("Bob move 10 64 10").contains("[Bob] (at) world 0.5 64.0 0.5"));
        Player bob = Bukkit.getPlayerExact("Bob");
        Location to = new Location(bob.getWorld(), 5, 64, 5, 90f, 10f);
        // Firing a PlayerMoveEvent directly shows that PoseListener resets only the position: x
        // returns to 0.5, while yaw 90 and pitch 10 pass through.
        PlayerMoveEvent e = new PlayerMoveEvent(bob, bob.getLocation(), to);
        Bukkit.getPluginManager().callEvent(e);
        assertEquals(0.5, e.getTo().getX());
        assertEquals(90f, e.getTo().getYaw());
        assertEquals(10f, e.getTo().getPitch());
        assertTrue(s.run("Alice /bound Bob").contains("Hráč Bob byl rozvázán."));
        assertTrue(s.run("Bob move 10 64 10").contains("(at) world 10.0 64.0 10.0"));

        // Without a target, /bound toggles the sender, holding Alice at 0.5 64 0.5 until the
        // second /bound frees her.
        String self = s.run("Alice /bound", "Alice move 20 64 20", "Alice /bound", "Alice move 20 64 20");
        assertTrue(self.contains("[Alice] (at) world 0.5 64.0 0.5") && self.contains("[Alice] (at) world 20.0"), self);
        assertTrue(s.run("Alice /bound Nobody").contains("Hráč 'Nobody' není online."));
        assertTrue(s.run("Bob /bound Alice").contains("Nemáš oprávnění"));
        // A line without a player prefix comes from the console, which /bound refuses.
        assertTrue(s.run("/bound Bob").contains("Pouze hráči."));

        // Lying also holds Bob, at 10 64 10 where he lay down, until a second /lay frees him.
        String lay = s.run("Bob /lay", "Bob move 30 64 30", "Bob /lay", "Bob move 30 64 30");
        assertTrue(lay.contains("[Bob] (at) world 10.0 64.0 10.0") && lay.contains("[Bob] (at) world 30.0"), lay);
        s.console.stop();
    }

    @Test
    void poseClearedOnDismountAndQuit() {
        StandIn s = new StandIn(dir);
        s.run("join Bob");
        String off = s.run("Bob /sit", "wait 2", "Bob dismount");
        assertTrue(off.contains("Poza sit ukončena.") && off.contains("(got off seat)"), off);
        assertEquals(0, stands());
        s.run("Bob /spin", "wait 3");
        assertEquals(1, stands());
        // Quitting clears the spin, removing its seat and stopping its messages.
        s.run("quit Bob");
        assertEquals(0, stands());
        assertFalse(s.run("wait 10").contains("Točíš"));
        s.console.stop();
    }
}
