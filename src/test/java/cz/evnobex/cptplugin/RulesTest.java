/*
 * Checks /pravidla. A player gets a written book whose first page is a title page; each rule then
 * gets its own page with a divider and a [ n / total ] footer. The console gets each rule's title
 * followed by its indented lines as chat. The second test covers a rule with no title, a rule with
 * no lines, and an empty rules list, which gives one fallback message.
 */
package cz.evnobex.cptplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules: /pravidla as a book for players and chat lines for the console. */
class RulesTest {

    @TempDir File dir;

    @Test
    void playerGetsBookAndConsoleGetsLines() {
        StandIn s = new StandIn(dir);
        String out = s.run("join Bob", "Bob /pravidla");
        assertTrue(out.contains("[Bob] (book \"Pravidla serveru\") page 1: ✦ PRAVIDLA SERVERU ✦"));
        assertTrue(out.contains("page 2: Respekt / ────────────── / Chovej se slušně ke všem. / Žádné urážky ani spam. /  / [ 1 / 2 ]"));
        assertTrue(out.contains("page 3: Hra / ") && out.contains("[ 2 / 2 ]") && !out.contains("page 4"));
        out = s.run("/pravidla");
        assertTrue(out.contains("[console] Respekt\n[console]   Chovej se slušně ke všem.\n"));
        assertTrue(out.contains("[console] Hra\n[console]   Zákaz griefování a krádeží.\n"));
    }

    @Test
    void untitledAndMissingRules() throws Exception {
        File cfg = new File(dir, "plugins/CptPlugin/config.yml");
        cfg.getParentFile().mkdirs();
        // The first rule has lines but no title, so it is named Pravidlo 1. The second rule has a
        // title but no lines, so its page has an empty body.
        Files.writeString(cfg.toPath(), "rules:\n- lines: [jedna]\n- title: Druhe\n");
        StandIn s = new StandIn(dir);
        String out = s.run("join Bob", "Bob /pravidla");
        assertTrue(out.contains("page 2: Pravidlo 1 / ────────────── / jedna /  / [ 1 / 2 ]"));
        assertTrue(out.contains("page 3: Druhe / ────────────── /  / [ 2 / 2 ]"));
        // The running console is stopped before the config is rewritten, so the next StandIn
        // starts from the new file.
        s.console.stop();
        Files.writeString(cfg.toPath(), "rules: []\n");
        s = new StandIn(dir);
        assertTrue(s.run("join Bob", "Bob /pravidla").contains("page 2: Pravidla nejsou nakonfigurována."));
        assertTrue(s.run("/pravidla").contains("[console] Pravidla nejsou nakonfigurována."));
    }
}
