// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** Tick-driven scheduler: time advances only when the server is told to tick. */
public class BukkitScheduler {
    private final Server server;
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitScheduler(Server server) { this.server = server; }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 1, 0); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period still repeats every tick here, while Bukkit runs such a task once.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    private BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask t : tasks) if (t.owner == plugin) t.cancel();
        tasks.removeIf(BukkitTask::isCancelled);
    }

    public long getCurrentTick() { return currentTick; }

    /** Advances one tick and runs the tasks due, in scheduling order; tasks added meanwhile wait for a later tick. */
    public void tick() {
        currentTick++;
        List<BukkitTask> due = new ArrayList<>();
        for (BukkitTask t : tasks) if (t.due <= currentTick) due.add(t);
        for (BukkitTask t : due) {
            if (t.cancelled) continue;
            try {
                t.task.run();
            } catch (RuntimeException | Error e) {
                e.printStackTrace();
                server.log("Task #" + t.id + " for " + (t.owner == null ? "?" : t.owner.getName()) + " generated an exception: " + e);
            }
            if (t.period > 0) t.due = currentTick + t.period;
            else t.done = true;
        }
        tasks.removeIf(t -> t.cancelled || t.done);
    }
}
