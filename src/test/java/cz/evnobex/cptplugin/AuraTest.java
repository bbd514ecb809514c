/*
 * Drives /aura and /aurawhitelist through a StandIn server, whose run takes scripted lines (joins,
 * moves, waits, commands) and returns the text printed meanwhile. The tests check the command's
 * replies and stored state, which players a tick pushes, and how the radius is capped near the
 * world spawn.
 */
package cz.evnobex.cptplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17: /aura, its ticks (sphere and push), the spawn limit and /aurawhitelist. */
class AuraTest {

    @TempDir File dir;

    @Test
    void auraCommandStatesAndErrors() {
        StandIn s = new StandIn(dir);
        s.run("join Alice op", "join Bob");
        String help = s.run("Alice /aura");
        assertTrue(help.contains("/aura <1-20>") && help.contains("Stav: VYPNUTA"), help);
        assertTrue(s.run("Alice /aura on").contains("Nemáš nastavenou žádnou auru."));
        // A valid radius also turns the aura on; 1 to 20 is the accepted range, so 0 and 21 below
        // are rejected.
        assertTrue(s.run("Alice /aura 5").contains("s poloměrem 5 bloků."));
        assertTrue(s.run("Alice /aura").contains("Stav: ZAPNUTA (radius 5 bloků)"));
        assertTrue(s.run("Alice /aura on").contains("Aura je již zapnutá."));
        assertTrue(s.run("Alice /aura off").contains("Aura vypnuta."));
        assertTrue(s.run("Alice /aura off").contains("Aura je již vypnutá."));
        // After off the last radius is kept, so the plain on below reuses 5.
        assertTrue(s.run("Alice /aura").contains("Stav: VYPNUTA Poslední: 5 bloků."));
        assertTrue(s.run("Alice /aura on").contains("Aura zapnuta (radius 5)."));
        for (String bad : new String[] {"0", "21"})
            assertTrue(s.run("Alice /aura " + bad).contains("Radius musí být 1–20."), bad);
        assertTrue(s.run("Alice /aura abc").contains("Neznámý argument."));
        assertTrue(s.run("Bob /aura 5").contains("Nemáš oprávnění"));
        assertTrue(s.run("Alice /aurawhitelist Alice").contains("Nemůžeš přidat sám sebe."));
        assertTrue(s.run("Alice /aurawhitelist").contains("Použití: /aurawhitelist"));
        assertTrue(s.run("Alice /aurawhitelist Nobody").contains("Hráč 'Nobody' není online."));
        s.console.stop();
    }

    @Test
    void tickDrawsSphereAndPushesOthersExceptOpsAndWhitelisted() {
        StandIn s = new StandIn(dir);
        // Alice's aura sits at 100,64,100 with radius 5: Bob is 2 blocks off, Carol about 1.4 but
        // whitelisted below, Dave 2 off but an op, and Eve 10 off, outside the radius, so only Bob
        // gets pushed.
        s.run("join Alice op", "join Bob", "join Carol", "join Dave op", "join Eve",
                "Alice move 100 64 100", "Bob move 102 64 100", "Carol move 101 64 101",
                "Dave move 100 64 102", "Eve move 110 64 100", "Alice /aura 5");
        String wl = s.run("Alice /aurawhitelist Carol");
        assertTrue(wl.contains("[Alice] ✔ Carol byl přidán") && wl.contains("[Carol] ✔ Byl/a jsi přidán/a"), wl);
        String tick = s.run("wait 5", "particles");
        assertTrue(tick.contains("DUST 422"), tick);
        // Bob stands on +x of Alice, so the push points along +x with an upward part and no z
        // part.
        assertTrue(tick.contains("[Bob] (pushed) 0.80 0.35 0.00"), tick);
        assertFalse(tick.contains("[Carol] (pushed)") || tick.contains("[Dave] (pushed)")
                || tick.contains("[Eve] (pushed)") || tick.contains("[Alice] (pushed)"), tick);
        assertTrue(s.run("Alice /aurawhitelist Carol").contains("Carol byl odebrán"));
        // Once Carol leaves the whitelist, the next ticks push her too.
        assertTrue(s.run("wait 4").contains("[Carol] (pushed)"));
        s.run("Alice /aura off");
        assertTrue(s.run("particles", "wait 8", "particles").contains("(particles) none"));
        s.console.stop();
    }

    @Test
    void nearSpawnRadiusCappedAndNobodyPushed() throws Exception {
        StandIn s = new StandIn(dir);
        String cfg = Files.readString(new File(dir, "plugins/CptPlugin/config.yml").toPath());
        assertTrue(cfg.contains("max-radius-near-spawn: 4") && cfg.contains("protection-radius: 60"), cfg);
        // The spawn is set where Alice just joined, so 1,64,1 lies inside the 60-block protection
        // radius: the requested 10 is cut to 4, and Bob, 2 blocks off, must not be pushed.
        s.run("join Alice op", "join Bob", "Alice /cptsetworldspawn", "Alice move 1 64 1", "Bob move 3 64 1");
        assertTrue(s.run("Alice /aura 10").contains("na spawnu omezeno na 4 bloků"));
        String tick = s.run("wait 5", "particles");
        assertTrue(tick.contains("DUST") && !tick.contains("(pushed)"), tick);
        // Far from spawn the protection no longer applies and Bob, 3 blocks off, is pushed.
        String away = s.run("Alice move 100 64 100", "Bob move 103 64 100", "wait 4");
        assertTrue(away.contains("[Bob] (pushed)"), away);
        s.console.stop();
    }
}
