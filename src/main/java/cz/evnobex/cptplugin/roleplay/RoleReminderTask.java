/*
 * Runnable that, each time it runs, shows a reminder title to every online player whose getRole
 * returns null; INTERVAL_TICKS gives the repeat period for scheduling it.
 */
package cz.evnobex.cptplugin.roleplay;

import cz.evnobex.cptplugin.CptPlugin;

import java.time.Duration;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Zkontroluje, zda hráčům chybí role, a pošle jim
 * fullscreen title s připomínkou.
 */
public final class RoleReminderTask implements Runnable {

    /**
     * At the standard 20 ticks per second, 3600 ticks is 180 seconds.
     */
    public static final long INTERVAL_TICKS = 3600L; // 3 minuty při 20 TPS

    /**
     * 0.5 s fade-in, 9 s on screen and 0.5 s fade-out, 10 s in total, well inside the 180 s
     * interval.
     */
    private static final Title.Times TIMES =
            Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(9), Duration.ofMillis(500));

    private static final Title REMINDER_TITLE = Title.title(
            Component.text("§6§l⚔ Nemáš roli! ⚔"),
            Component.text("§eNapiš §a/cptrole §ea vyber si svou roli!"),
            TIMES
    );

    private final CptPlugin plugin;
    private final RoleManager roleManager;

    public RoleReminderTask(CptPlugin plugin, RoleManager roleManager) {
        this.plugin = plugin;
        this.roleManager = roleManager;
    }

    @Override
    public void run() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players who already have a role are skipped; the reminder stops as soon as a role is
            // stored.
            if (roleManager.getRole(player) == null) {
                player.showTitle(REMINDER_TITLE);
            }
        }
    }
}
