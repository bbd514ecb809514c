/*
 * Checks the three gestures and the /gestures menu through scripted StandIn runs. Each gesture
 * must print its line and spawn its particle count, and each menu slot must start its gesture or
 * pose.
 */
package cz.evnobex.cptplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 16: the gestures /love, /cry, /happy and the /gestures menu. */
class GestureTest {

    @TempDir File dir;

    @Test
    void gesturesSpawnParticlesAndAnswer() {
        StandIn s = new StandIn(dir);
        s.run("join Bob");
        String out = s.run("Bob /love", "Bob /cry", "Bob /happy", "particles");
        assertTrue(out.contains("Posíláš lásku.") && out.contains("Pláčeš.") && out.contains("Raduješ se."), out);
        // The counts match the ones GestureManager passes to spawnParticle: 7, 15 and 12.
        assertTrue(out.contains("HEART 7") && out.contains("FALLING_WATER 15") && out.contains("HAPPY_VILLAGER 12"), out);
        assertTrue(s.run("/love").contains("[console] ✘ Pouze hráči."));
        s.console.stop();
    }

    @Test
    void menuClickRunsGestureOrPose() {
        StandIn s = new StandIn(dir);
        s.run("join Bob");
        assertTrue(s.run("Bob /gestures").contains("[Bob] (menu \"✦ Gesta & Pózy\", 27) 1 POPPY"));
        // Slot 0 holds nothing, so the click is cancelled but the menu stays open; each slot
        // checked below closes the menu and runs its action.
        String empty = s.run("Bob click 0");
        assertTrue(empty.contains("(click cancelled)") && !empty.contains("(menu closed)"), empty);
        String[][] items = {{"1", "Posíláš lásku."}, {"2", "Pláčeš."}, {"3", "Raduješ se."},
                {"10", "Sedíš."}, {"11", "Ležíš."}, {"12", "Plazíš se."}, {"13", "Točíš se."}};
        for (String[] it : items) {
            String out = s.run("Bob /gestures", "Bob click " + it[0]);
            assertTrue(out.contains("[Bob] (menu closed)") && out.contains(it[1])
                    && out.contains("(click cancelled)"), out);
        }
        s.console.stop();
    }
}
