/*
 * Checks the world spawn and /back. /cptsetworldspawn stores an op's position, and /spawn sends
 * players there. /spawn, /cpthome, a home clicked in the menu, and /back itself all save the
 * position being left, so /back returns to it. Respawning after death goes to the spawn and saves
 * the place of death. The spawn survives a restart, and only a first join sends a player to it. A
 * cap on /aura near the spawn is also checked.
 */
package cz.evnobex.cptplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Spawn and /back: /cptsetworldspawn, /spawn, /back, dying and respawning, first joins. */
class SpawnTest {

    @TempDir File dir;

    @Test
    void spawnAndBackKeptAcrossRestartAndFirstJoinGoesThere() {
        StandIn s = new StandIn(dir);
        s.run("join Alice op", "join Bob", "Alice move 50 70 50");
        // Bob is not an op, so he may not set the spawn.
        assertTrue(s.run("Bob /cptsetworldspawn").contains("Nemáš oprávnění"));
        assertTrue(s.run("Alice /cptsetworldspawn").contains("Spawn serveru nastaven"));
        s.run("Bob move 10 64 10");
        assertTrue(s.run("Bob /spawn").contains("[Bob] (teleport) world 50.0 70.0 50.0"));
        assertTrue(s.run("Bob /back").contains("[Bob] (teleport) world 10.0 64.0 10.0"));
        // A second /back goes to the spawn again, so /back also saves the position it leaves and
        // repeated calls alternate.
        assertTrue(s.run("Bob /back").contains("[Bob] (teleport) world 50.0 70.0 50.0"));
        // Bob has joined before, so rejoining does not send him to the spawn.
        assertFalse(s.run("quit Bob", "join Bob").contains("(teleport)"));
        s.console.stop();

        // A new StandIn on the same directory shows that the spawn was saved to disk, and Carl's
        // first join sends him there.
        s = new StandIn(dir);
        assertTrue(s.run("join Carl").contains("[Carl] (teleport) world 50.0 70.0 50.0"));
        assertTrue(s.run("Carl move 1 64 1", "Carl /spawn").contains("[Carl] (teleport) world 50.0 70.0 50.0"));
    }

    @Test
    void backAfterHomeMenuAndDeath() {
        StandIn s = new StandIn(dir);
        s.run("join Alice op", "Alice move 50 70 50", "Alice /cptsetworldspawn");
        s.run("join Bob", "Bob move 3 64 3", "Bob /cptsethome h", "Bob move 7 64 7");
        assertTrue(s.run("Bob /cpthome h").contains("[Bob] (teleport) world 3.0 64.0 3.0"));
        assertTrue(s.run("Bob /back").contains("[Bob] (teleport) world 7.0 64.0 7.0"));
        s.run("Bob move 8 64 8", "Bob /cpthomes", "wait 1");
        // Clicking a home in the /cpthomes menu saves the /back position just like the command
        // does.
        assertTrue(s.run("Bob click 0").contains("[Bob] (teleport) world 3.0 64.0 3.0"));
        assertTrue(s.run("Bob /back").contains("[Bob] (teleport) world 8.0 64.0 8.0"));
        s.run("Bob move 9 65 9", "Bob die");
        // Respawning goes to the set spawn, and the death point 9 65 9 becomes the /back target.
        assertTrue(s.run("Bob respawn").contains("[Bob] (respawned) world 50.0 70.0 50.0"));
        assertTrue(s.run("Bob /back").contains("[Bob] (teleport) world 9.0 65.0 9.0"));
    }

    @Test
    void nothingSetIsAnswered() {
        StandIn s = new StandIn(dir);
        s.run("join Bob");
        assertTrue(s.run("Bob /spawn").contains("[Bob] ✘ Spawn není nastaven."));
        assertTrue(s.run("Bob /back").contains("[Bob] ✘ Nemáš ulozenou žádnou zpětní pozici."));
    }

    @Test
    void auraNearSpawnIsCapped() {
        StandIn s = new StandIn(dir);
        s.run("join Alice op", "Alice move 50 70 50", "Alice /cptsetworldspawn");
        // Near the spawn, the asked radius of 10 is capped at 4. At 500 64 500 the full 10 is
        // kept.
        assertTrue(s.run("Alice /aura 10").contains("radius 10 – na spawnu omezeno na 4 bloků"));
        s.run("Alice /aura off", "Alice move 500 64 500");
        assertTrue(s.run("Alice /aura 10").contains("poloměrem 10 bloků"));
    }
}
