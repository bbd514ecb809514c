/*
 * Tests bans and mutes through StandIn: the kick and the login refusal, unban, how each length
 * unit sets the expiry, and the error replies. It also covers chat blocking, the newest-first ban
 * list, and records that persist across a restart and lapse when their time passes.
 */
package cz.evnobex.cptplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import cz.evnobex.cptplugin.punishment.PunishRecord;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bans, mutes and the ban list: commands, login and chat checks, lengths, saving and expiry. */
class PunishmentTest {

    @TempDir File dir;

    @Test
    void banKicksRefusesLoginUntilUnban() {
        StandIn s = new StandIn(dir);
        String out = s.run("join Alice op", "join Bob", "Alice /cptban Bob 15min griefing");
        assertTrue(out.contains("[Bob] (kicked) ZABANOVÁN /  / Důvod: griefing / Platí do: "));
        assertTrue(out.contains("[Alice] ✔ Hráč Bob byl zabanován. / Důvod: griefing / Platnost: Do: "));
        out = s.run("join Bob");
        // The login refusal text has no diacritics, unlike the kick text, and it names the banning
        // admin.
        assertTrue(out.contains("[Bob] (login refused) ZABANOVAN /  / Duvod: griefing / Plati do: "));
        assertTrue(out.contains("Admin: Alice"));
        assertTrue(s.run("Alice /cptunban Bob").contains("✔ Ban hráče Bob byl zrušen."));
        assertFalse(s.run("join Bob").contains("login refused"));
        assertTrue(Bukkit.getPlayerExact("Bob") != null);
    }

    @Test
    void lengthsSetTheExpiry() {
        StandIn s = new StandIn(dir);
        s.run("join Bob");
        UUID bob = Bukkit.getPlayerExact("Bob").getUniqueId();
        long min = 60_000, day = 1440 * min;
        // t is 7 days, m 30 days and r 365 days. perma stores expiresAt as -1, so the check below
        // compares expiresAt itself for perma and the span from issuedAt for every other length.
        Map<String, Long> lengths = Map.of("30s", 30_000L, "15min", 15 * min, "2h", 120 * min, "3d", 3 * day,
                "2t", 14 * day, "2m", 60 * day, "1r", 365 * day, "perma", -1L);
        lengths.forEach((len, ms) -> {
            // A line without a player prefix runs as the console, which may ban.
            s.run("/cptban Bob " + len + " x");
            PunishRecord r = CptPlugin.getInstance().getPunishManager().getActiveBan(bob).orElseThrow();
            assertEquals((long) ms, ms < 0 ? r.expiresAt() : r.expiresAt() - r.issuedAt(), len);
            s.run("/cptunban Bob");
        });
        assertTrue(s.run("/cptban Bob perma x").contains("Platnost: Permanentně"));
    }

    @Test
    void banErrorsAreAnswered() {
        StandIn s = new StandIn(dir);
        // 10 is reported as unknown unit '0' and 5x as unit 'x'. 0d fails as not positive. /cptban
        // Bob x has too few arguments and gets the usage line. The second 1d ban meets the first.
        String out = s.run("join Bob", "/cptban Bob 10 x", "/cptban Bob 0d x", "/cptban Bob 5x x",
                "/cptban Bob x", "/cptban Nobody 1d x", "/cptunban Bob", "/cptban Bob 1d x", "/cptban Bob 1d y");
        assertTrue(out.contains("✘ Neznámá jednotka '0'. Použij: s, min, h, d, t, m, r nebo perma"));
        assertTrue(out.contains("✘ Délka musí být kladné číslo: 0d"));
        assertTrue(out.contains("✘ Neznámá jednotka 'x'."));
        assertTrue(out.contains("Použití: /cptban <hráč> <délka> <důvod>"));
        assertTrue(out.contains("✘ Hráč 'Nobody' nebyl nalezen."));
        assertTrue(out.contains("✘ Hráč Bob nemá aktivní ban."));
        assertTrue(out.contains("✘ Hráč Bob je již zabanován."));
        assertTrue(s.run("join Carl", "Carl /cptban Bob 1d x").contains("[Carl] Nemáš oprávnění"));
    }

    @Test
    void muteBlocksChatUntilUnmute() {
        StandIn s = new StandIn(dir);
        // While muted, Bob's chat line is not broadcast and he sees the mute reason; a second mute
        // is refused as already active.
        String out = s.run("join Alice op", "join Bob", "Alice /cptmute Bob 1h caps lock", "Bob chat HELLO",
                "Alice /cptmute Bob 1d again", "/cptmute Bob 0d x", "/cptmute Nobody 1d x");
        assertTrue(out.contains("[Bob] BYL JSI ZMUTOVÁN / Důvod: caps lock / Platí do: "));
        assertTrue(out.contains("[Bob] ✘ Jsi zmutovan! / Duvod: caps lock / Plati do: "));
        assertFalse(out.contains("<Bob> HELLO"));
        assertTrue(out.contains("✘ Hráč Bob je již zmutován."));
        assertTrue(out.contains("✘ Délka musí být kladné číslo: 0d"));
        assertTrue(out.contains("✘ Hráč 'Nobody' nebyl nalezen."));
        out = s.run("Alice /cptunmute Bob", "Bob chat hi", "Alice /cptunmute Bob");
        assertTrue(out.contains("✔ Mute hráče Bob byl zrušen.") && out.contains("<Bob> hi"));
        assertTrue(out.contains("✘ Hráč Bob nemá aktivní mute."));
    }

    @Test
    void banListShowsActiveNewestFirst() throws Exception {
        StandIn s = new StandIn(dir);
        assertTrue(s.run("/cptbanlist").contains("[console] Žádné aktivní tresty."));
        s.run("join Bob", "join Carl", "/cptban Bob 1d spam");
        // The sleep makes the mute's issue time later than the ban's, so the newest-first order
        // checked below is well defined.
        Thread.sleep(5);
        String out = s.run("/cptmute Carl perma caps", "/cptbanlist");
        assertTrue(out.contains("Aktivní tresty (2)"));
        int mute = out.indexOf("MUTE | Carl | Důvod: caps | Do: Permanentně"), ban = out.indexOf("BAN | Bob | Důvod: spam");
        assertTrue(mute > 0 && ban > mute, out);
    }

    @Test
    void recordsSurviveRestartAndExpire() throws Exception {
        StandIn s = new StandIn(dir);
        // Bob is banned while offline. Carl gets a 1-second mute and a 1-second ban, and the ban
        // must still refuse him right after the restart.
        s.run("join Bob", "join Carl", "quit Bob", "/cptban Bob perma forever", "/cptmute Carl 1s shh", "/cptban Carl 1s short");
        s.console.stop();
        s = new StandIn(dir);
        String out = s.run("join Bob", "join Carl");
        assertTrue(out.contains("[Bob] (login refused) ZABANOVAN /  / Duvod: forever / Plati do: Permanentně"));
        assertTrue(out.contains("[Carl] (login refused)"));
        // After 1.1 seconds Carl's records have lapsed: he joins and chats, unban finds no active
        // ban, and the list counts only Bob's permanent ban.
        Thread.sleep(1100);
        out = s.run("join Carl", "Carl chat free", "/cptunban Carl", "/cptbanlist");
        assertTrue(out.contains("<Carl> free") && !out.contains("login refused"));
        assertTrue(out.contains("✘ Hráč Carl nemá aktivní ban."));
        assertTrue(out.contains("Aktivní tresty (1)") && !out.contains("short"));
    }
}
