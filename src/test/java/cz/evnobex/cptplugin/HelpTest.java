/*
 * Covers /cpthelp, which lists only the groups and commands the sender has permission for. It also
 * covers a command left out of plugin.yml, which the plugin must still register and run.
 */
package cz.evnobex.cptplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** /cpthelp by group and permission, and a command registered at runtime when plugin.yml lacks it. */
class HelpTest {

    @TempDir File dir;

    @Test
    void helpHidesCommandsWithoutPermission() {
        StandIn s = new StandIn(dir);
        String out = s.run("join Bob", "Bob /cpthelp");
        assertTrue(out.contains("[Bob] ▶ Základní"));
        assertTrue(out.contains("[Bob] /cptrole – Kolotoč rolí") && out.contains("[Bob] /tpa <hráč>"));
        assertFalse(out.contains("▶ Admin") || out.contains("▶ Aura") || out.contains("/bound") || out.contains("/cptroleplay"));
        // Granting the ban permission reveals the Admin group with /cptunban but not /cptmute.
        // Revoking the tpa permission hides /tpa, while /tpaccept stays.
        out = s.run("grant Bob cptplugin.ban", "revoke Bob cptplugin.tpa", "Bob /cpthelp");
        assertTrue(out.contains("▶ Admin") && out.contains("[Bob] /cptunban <hráč> – Zrušit ban"));
        assertFalse(out.contains("/cptmute") || out.contains("/tpa <hráč>"));
        assertTrue(out.contains("[Bob] /tpaccept"));
        assertTrue(s.run("join Alice op", "Alice /cpthelp").contains("[Alice] /cptbanlist – Aktivní bany a mute"));
    }

    @Test
    void commandMissingFromPluginYmlIsRegisteredAtRuntime() throws Exception {
        Path copy = dir.toPath().resolve("classes"), src = Path.of("target/classes");
        try (var files = Files.walk(src)) {
            // Files.walk yields the root first (relative path empty) and each directory before its
            // contents, so every copy target's parent already exists.
            for (Path p : files.toList()) Files.copy(p, copy.resolve(src.relativize(p).toString()));
        }
        Path yml = copy.resolve("plugin.yml");
        // The multiline pattern drops the cptbanlist key line and every following line indented by
        // four spaces, leaving the other commands in place.
        Files.writeString(yml, Files.readString(yml).replaceAll("(?m)^  cptbanlist:\n(    .*\n)+", ""));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // A Console writing into a buffer loads the edited classes, so the log and every reply end
        // up in one string.
        Console c = new Console(new File(dir, "data"), new PrintStream(buf, true, StandardCharsets.UTF_8));
        c.load(copy.toFile());
        for (String line : new String[] {"join Alice op", "join Bob", "Alice /cptbanlist", "Bob /cptbanlist", "Alice /cpthelp"})
            c.run(line);
        String out = buf.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("[log] Prikaz /cptbanlist dynamicky registrovan"));
        assertTrue(out.contains("[Alice] Žádné aktivní tresty.") && out.contains("[Bob] Nemáš oprávnění"));
        // The command answers both players, yet it stays out of the help listing.
        assertFalse(out.contains("Neznámý příkaz") || out.contains("/cptbanlist –"));
        c.stop();
    }
}
