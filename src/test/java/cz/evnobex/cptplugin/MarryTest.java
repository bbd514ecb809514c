/*
 * Tests marriage end to end with StandIn scripts: proposals with clickable answers, expiry,
 * divorce and admin marriages, saving to marry_data.yml, the shared home and teleport to the
 * partner. It also covers the couple bonuses: healing by a kiss, extra XP near the partner and the
 * periodic diamond.
 */
package cz.evnobex.cptplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Marriage: /marry and its subcommands, and the bonuses of a married couple. */
class MarryTest {

    @TempDir File dir;

    @Test
    void acceptedProposalIsSavedAndLoadedAgain() throws Exception {
        StandIn s = new StandIn(dir);
        s.run("join Alice", "join Bob");
        String out = s.run("Alice /marry Bob");
        assertTrue(out.contains("[Bob]  [💍 Přijmout] [✗ Odmítnout] [click: /marry accept] [click: /marry deny]"));
        assertTrue(s.run("Bob /marry accept").contains("[Alice] [♥ Marry] Alice a Bob se vzali!"));
        // Stopping the console writes marry_data.yml; a second StandIn on the same folder must
        // read the pair back.
        s.console.stop();
        assertTrue(Files.readString(new File(dir, "plugins/CptPlugin/marry_data.yml").toPath()).contains("partner_name: Bob"));

        s = new StandIn(dir);
        assertTrue(s.run("join Bob", "Bob /marry info").contains("[Bob] Partner/ka: Alice"));
    }

    @Test
    void denyExpiryAndDivorce() {
        StandIn s = new StandIn(dir);
        s.run("join Alice op", "join Bob", "Alice /marry Bob");
        String out = s.run("Bob /marry deny");
        assertTrue(out.contains("[Alice] [♥ Marry] Hráč Bob odmítl tvoji žádost o sňatek."));
        assertTrue(s.run("Bob /marry accept").contains("Nemáš žádnou čekající žádost o sňatek."));

        s.run("Alice /marry Bob");
        // A proposal lasts 1200 ticks: nothing expires after 1199, and the last tick tells both
        // players.
        assertFalse(s.run("wait 1199").contains("propršela"));
        out = s.run("wait 1");
        assertTrue(out.contains("[Bob] [♥ Marry] Žádost od Alice propršela."));
        assertTrue(out.contains("[Alice] [♥ Marry] Tvoje žádost pro Bob propršela."));
        assertTrue(s.run("Bob /marry accept").contains("Nemáš žádnou čekající žádost o sňatek."));

        // An op naming two players marries them directly, with no proposal.
        s.run("Alice /marry Alice Bob");
        out = s.run("Bob /marry divorce");
        assertTrue(out.contains("[Alice] [♥ Marry] Hráč Bob te rozvedl/a."));
        assertTrue(s.run("Alice /marry info").contains("Nejsi ženatý/vdaná."));
        assertTrue(s.run("Bob /marry divorce").contains("[Bob] ✘ Nejsi ženatý/vdaná."));
    }

    @Test
    void sharedHomeAndTeleportToPartner() {
        StandIn s = new StandIn(dir);
        s.run("join Alice op", "join Bob", "Alice /marry Alice Bob");
        assertTrue(s.run("Bob /marry home").contains("Marry home není nastaven."));
        s.run("Alice move 5 70 5", "Alice /marry sethome", "Alice move 20 64 20");
        assertTrue(s.run("Bob /marry home").contains("[Bob] (teleport) world 5.0 70.0 5.0"));
        assertTrue(s.run("Bob /marry info").contains("Společný home: world (5, 70, 5)"));
        assertTrue(s.run("Bob /marry tp").contains("[Bob] (teleport) world 20.0 64.0 20.0"));
        // /marry tp stored Bob's place at the shared home as his /back position.
        assertTrue(s.run("Bob /back").contains("[Bob] (teleport) world 5.0 70.0 5.0"));
        assertTrue(s.run("quit Alice", "Bob /marry tp").contains("Tvůj partner/ka Alice je offline."));
    }

    @Test
    void helpListAdminMarriageAndErrorAnswers() {
        StandIn s = new StandIn(dir);
        s.run("join Alice op", "join Bob", "join Carl");
        assertTrue(s.run("Alice /marry").contains("/marry list – admin"));
        String out = s.run("Bob /marry");
        assertTrue(out.contains("/marry tp – teleport k partnerovi") && !out.contains("admin"));
        assertTrue(s.run("Bob /marry list").contains("Nemáš oprávnění"));
        // Without the admin permission, two names do not make an admin marriage, and Bob gets the
        // help instead.
        assertTrue(s.run("Bob /marry Alice Carl").contains("[Bob] ══ Marry příkazy ══"));
        assertTrue(s.run("Alice /marry list").contains("Žádné registrované páry."));
        assertTrue(s.run("Alice /marry Bob Nobody").contains("Hráč 'Nobody' není online."));
        assertTrue(s.run("Alice /marry Bob Carl").contains("Bob a Carl se vzali!"));
        assertTrue(s.run("Alice /marry list").contains("══ Páry (1) ══"));
        assertTrue(s.run("Bob /marry Alice").contains("Jsi již ženatý/vdaná."));
        assertTrue(s.run("Alice /marry Bob").contains("Hráč Bob je již ženatý/vdaná."));
        assertTrue(s.run("Alice /marry Alice").contains("Nemůžeš si vzít sám sebe."));
        assertTrue(s.run("Alice /marry Nobody").contains("Hráč 'Nobody' není online."));
        assertTrue(s.run("Alice /marry sethome").contains("Nejsi ženatý/vdaná."));
        // A proposal accepted after the proposer has married another is refused, as is an admin
        // marriage of a married player.
        s.run("join Dana", "join Eve", "Dana /marry Alice", "Dana /marry Eve", "Eve /marry accept");
        // Dana's proposal to Alice is still pending when Dana marries Eve, so Alice's accept is
        // refused and Eve stays Dana's partner.
        assertTrue(s.run("Alice /marry accept").contains("[Alice] ✘ Hráč Dana je již ženatý/vdaná."));
        assertTrue(s.run("Eve /marry info").contains("Partner/ka: Dana"));
        // An admin marriage also refuses a player who is married; Bob already has Carl.
        assertTrue(s.run("Alice /marry Alice Bob").contains("[Alice] ✘ Hráč Bob je již ženatý/vdaná."));
        assertTrue(s.run("Carl /marry info").contains("Partner/ka: Bob"));
    }

    @Test
    void kissHealsBothOnceWithinRadiusAndCooldown() {
        StandIn s = new StandIn(dir);
        // Both start at 10 health and 10 food, so a single heal of 2 each shows in the values
        // checked below.
        s.run("join Alice op", "join Bob", "Alice /marry Alice Bob", "Alice health 10 10", "Bob health 10 10");
        s.run("Alice move 4 64 0.5", "particles");
        // Bob stands at x 0.5, where players join. Alice at x 4 is 3.5 blocks off, so the right
        // click does nothing; at x 3.5 she is 3 blocks off and the kiss spawns hearts.
        assertFalse(s.run("Alice interact Bob", "particles").contains("HEART"));
        s.run("Alice move 3.5 64 0.5");
        String out = s.run("Alice interact Bob", "particles");
        assertTrue(out.contains("(particles) world: HEART 16"));
        // A second kiss right away falls within the cooldown, so both end at 12 rather than 14.
        s.run("Alice interact Bob");
        for (String name : new String[] {"Alice", "Bob"}) {
            Player p = Bukkit.getPlayerExact(name);
            assertEquals(12.0, p.getHealth());
            assertEquals(12, p.getFoodLevel());
        }
    }

    @Test
    void xpBoostOnlyNearPartner() {
        StandIn s = new StandIn(dir);
        s.run("join Alice op", "join Bob", "Alice /marry Alice Bob");
        // At x 20.5 Alice is 20 blocks from Bob, and her kill and block XP rise from 7 to 10 and
        // from 4 to 6. At x 21, 20.5 blocks off, they stay at 7 and 4.
        String out = s.run("Alice move 20.5 64 0.5", "Alice kill 7", "Alice break 4");
        assertTrue(out.contains("[Alice] (xp dropped) 10") && out.contains("[Alice] (xp dropped) 6"));
        out = s.run("Alice move 21 64 0.5", "Alice kill 7", "Alice break 4");
        assertTrue(out.contains("[Alice] (xp dropped) 7") && out.contains("[Alice] (xp dropped) 4"));
    }

    @Test
    void anniversaryDiamondOncePerCoupleWhenDue() throws Exception {
        StandIn s = new StandIn(dir);
        s.run("join Alice op", "join Bob", "Alice /marry Alice Bob");
        // With the default interval of 5 days, no diamond is given within these ticks.
        assertFalse(s.run("wait 288000").contains("DIAMOND"));
        s.console.stop();
        File cfg = new File(dir, "plugins/CptPlugin/config.yml");
        // With the interval set to 0, the restarted server gives the diamond at tick 288000 and
        // not one tick earlier.
        Files.writeString(cfg.toPath(), Files.readString(cfg.toPath()).replace("diamond-interval-days: 5", "diamond-interval-days: 0"));

        s = new StandIn(dir);
        s.run("join Alice", "join Bob");
        assertFalse(s.run("wait 287999").contains("DIAMOND"));
        String out = s.run("wait 1");
        // Splitting on the gift text yields one more piece than there are matches, so exactly 2
        // diamonds were given, one per partner.
        assertEquals(2, out.split("\\(given\\) DIAMOND x1").length - 1);
        assertTrue(out.contains("[Alice] (given) DIAMOND x1") && out.contains("[Bob] (given) DIAMOND x1"));
    }
}
