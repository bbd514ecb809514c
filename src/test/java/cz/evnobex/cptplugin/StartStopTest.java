/*
 * Checks a full start and stop. The default config is written, and every command declared in the
 * plugin description answers the console. One mixed run shows the effect of each listener and
 * timer. Stopping writes the punishment and marriage files, and a fresh start reads them back
 * together with the spawn.
 */
package cz.evnobex.cptplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starting and stopping the plugin: config, data files, commands, listeners and timers. */
class StartStopTest {

    @TempDir File dir;

    @Test
    void startRegistersEverythingAndStopSavesData() throws Exception {
        StandIn s = new StandIn(dir);
        File data = new File(dir, "plugins/CptPlugin");
        assertTrue(Files.readString(new File(data, "config.yml").toPath()).contains("max-per-player: 5"));
        // Each command runs from the console with no arguments. A reply that starts with [console]
        // and lacks the unknown-command text shows the command has a handler.
        for (String c : Bukkit.getPluginManager().getPlugin("CptPlugin").getDescription().getCommands().keySet()) {
            String out = s.run("console /" + c);
            assertTrue(out.startsWith("[console]") && !out.contains("Neznámý příkaz"), c + ": " + out);
        }

        // One batch covers a kiss through interact, setting the spawn, Carl's first join, a
        // one-day mute, /bound, and a radius-3 aura. The 10 waited ticks let the aura timer draw
        // particles.
        String out = s.run("join Alice op", "join Bob", "Alice /marry Alice Bob", "Bob interact Alice",
                "Alice move 5 70 5", "Alice /cptsetworldspawn", "join Carl",
                "console /cptmute Carl 1d spam", "Carl chat hi",
                "Alice /bound Bob", "Bob move 9 70 9", "Alice /aura 3", "wait 10", "particles");
        assertTrue(out.contains("[Alice] [♥] Bob tě políbil/a!"));            // MarryListener
        assertTrue(out.contains("[Carl] (teleport) world 5.0 70.0 5.0"));      // SpawnListener
        assertTrue(out.contains("[Carl] ✘ Jsi zmutovan!") && !out.contains("<Carl> hi")); // GuiListener
        assertTrue(out.contains("[Bob] (at) world 0.5 64.0 0.5"));             // PoseListener
        assertTrue(out.contains("DUST "));                // aura timer
        assertFalse(s.run("wait 3580").contains("(title)"));
        // The earlier wait 10 plus 3580 ends at tick 3590, so the reminder must come within the
        // next 10 ticks, at tick 3600.
        assertTrue(s.run("wait 10").contains("[Carl] (title) ⚔ Nemáš roli! ⚔"));  // reminder at tick 3600

        File pun = new File(data, "punishments.yml"), marry = new File(data, "marry_data.yml");
        // Both files are deleted first, so their presence after stop proves that stopping writes
        // them.
        assertTrue(pun.delete() && marry.delete());
        s.console.stop();
        assertTrue(Files.readString(pun.toPath()).contains("spam"));
        assertTrue(Files.readString(marry.toPath()).contains("partner_name: Alice"));

        // A fresh StandIn on the same directory must bring back the spawn, the mute and the
        // marriage.
        out = new StandIn(dir).run("join Alice", "join Carl", "Carl chat hi", "Alice /marry info");
        assertTrue(out.contains("[Carl] (teleport) world 5.0 70.0 5.0"));
        assertTrue(out.contains("[Carl] ✘ Jsi zmutovan!"));
        assertTrue(out.contains("[Alice] Partner/ka: Bob"));
    }
}
