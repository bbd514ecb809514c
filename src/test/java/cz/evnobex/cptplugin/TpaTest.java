/*
 * Checks teleport requests. A request sends the target clickable accept and deny buttons, and an
 * accepted request moves the right player one tick later and saves /back. A newer request replaces
 * the older one, requests expire after the configured seconds, and /tpatoggle refuses new
 * requests. Error cases get their own answers.
 */
package cz.evnobex.cptplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Teleport requests: /tpa, /tpahere, /tpaccept, /tpdeny, /tpatoggle. */
class TpaTest {

    @TempDir File dir;

    @Test
    void acceptedRequestsMoveTheRightPlayerAndSaveBack() {
        StandIn s = new StandIn(dir);
        s.run("join Alice", "join Bob", "Alice move 10 64 10");
        String out = s.run("Bob /tpa Alice");
        assertTrue(out.contains("[Alice]  [✔ Přijmout] [✘ Odmítnout] [click: /tpaccept] [click: /tpdeny]"));
        // Accepting does not teleport at once; the move happens on the next tick.
        assertFalse(s.run("Alice /tpaccept").contains("(teleport)"));
        assertTrue(s.run("wait 1").contains("[Bob] (teleport) world 10.0 64.0 10.0"));
        // Bob's position from before the teleport, his join position, becomes his /back target.
        assertTrue(s.run("Bob /back").contains("[Bob] (teleport) world 0.5 64.0 0.5"));

        // With /tpahere the requester pulls the target: Bob moves to Alice, and Alice stays where
        // she is.
        s.run("Alice /tpahere Bob", "Bob /tpaccept");
        out = s.run("wait 1");
        assertTrue(out.contains("[Bob] (teleport) world 10.0 64.0 10.0"));
        assertFalse(out.contains("[Alice] (teleport)"));
        assertTrue(s.run("Bob /back").contains("[Bob] (teleport) world 0.5 64.0 0.5"));

        // a newer request replaces the older one
        s.run("join Carl", "Bob /tpa Alice", "Carl /tpa Alice", "Alice /tpaccept");
        // Carl's request replaced Bob's, so the accept teleports Carl.
        assertTrue(s.run("wait 1").contains("[Carl] (teleport) world 10.0 64.0 10.0"));
    }

    @Test
    void denyAndExpiryAfterConfiguredSeconds() throws Exception {
        File cfg = new File(dir, "plugins/CptPlugin/config.yml");
        cfg.getParentFile().mkdirs();
        // expire-seconds 5 is 100 ticks: nothing expires within wait 99, and the expiry messages
        // come on tick 100.
        Files.writeString(cfg.toPath(), "tpa:\n  expire-seconds: 5\n");
        StandIn s = new StandIn(dir);
        s.run("join Alice", "join Bob", "Bob /tpa Alice");
        String out = s.run("Alice /tpdeny");
        assertTrue(out.contains("[Alice] [TPA] Žádost odmítnuta."));
        assertTrue(out.contains("[Bob] [TPA] Hráč Alice odmítl tvoji žádost."));
        // A denied request is removed, so a second deny finds nothing.
        assertTrue(s.run("Alice /tpdeny").contains("[Alice] ✘ Nemáš žádnou čekající TPA žádost."));

        s.run("Bob /tpa Alice");
        assertFalse(s.run("wait 99").contains("propršela"));
        out = s.run("wait 1");
        assertTrue(out.contains("[Alice] [TPA] Žádost od Bob propršela."));
        assertTrue(out.contains("[Bob] [TPA] Tvoje žádost pro Alice propršela."));
        // An expired request is removed and can no longer be accepted.
        assertTrue(s.run("Alice /tpaccept").contains("Nemáš žádnou čekající TPA žádost."));
    }

    @Test
    void toggleRefusesRequestsUntilTurnedBackOn() {
        StandIn s = new StandIn(dir);
        s.run("join Alice", "join Bob");
        assertTrue(s.run("Alice /tpatoggle").contains("TPA VYPNUTO"));
        String out = s.run("Bob /tpa Alice", "Bob /tpahere Alice", "Alice /tpaccept");
        // Both /tpa and /tpahere are refused while Alice has TPA off; the split counts two
        // refusals, and no request is stored for the accept.
        assertEquals(2, out.split("Hráč Alice má TPA vypnuté").length - 1);
        assertTrue(out.contains("[Alice] ✘ Nemáš žádnou čekající TPA žádost."));
        assertTrue(s.run("Alice /tpatoggle").contains("TPA ZAPNUTO"));
        // Turning TPA back on lets the next request reach Alice.
        assertTrue(s.run("Bob /tpa Alice").contains("[Alice] [TPA] Bob chce teleportovat k tobě."));
    }

    @Test
    void errorAnswers() {
        StandIn s = new StandIn(dir);
        s.run("join Alice", "join Bob");
        assertTrue(s.run("Bob /tpa Bob").contains("[Bob] ✘ Nemůžeš žádat sám sebe."));
        assertTrue(s.run("Bob /tpahere Nobody").contains("[Bob] ✘ Hráč 'Nobody' není online."));
        assertTrue(s.run("Bob /tpaccept").contains("[Bob] ✘ Nemáš žádnou čekající TPA žádost."));
        // Bob quits before Alice accepts, so Alice is told that he is offline and nobody is
        // teleported.
        String out = s.run("Bob /tpa Alice", "quit Bob", "Alice /tpaccept", "wait 1");
        assertTrue(out.contains("[Alice] ✘ Hráč, který žádal, je již offline."));
        assertFalse(out.contains("(teleport)"));
    }
}
