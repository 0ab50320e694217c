/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server tick loop, which calls tick() twenty times a second. */
public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private long now;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, -1); }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, now + Math.max(0, delay), period);
        tasks.add(t);
        return t;
    }

    /** A task handed its own handle, as the Folia schedulers do. */
    public BukkitTask schedule(Plugin plugin, Consumer<ScheduledTask> task, long delay, long period) {
        BukkitTask[] self = new BukkitTask[1];
        self[0] = runTaskTimer(plugin, () -> task.accept(self[0]), delay, period);
        return self[0];
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask t : tasks) if (t.owner == plugin) t.cancel();
    }

    public void tick() {
        long tick;
        synchronized (this) { tick = ++now; }
        List<BukkitTask> done = new ArrayList<>();
        for (BukkitTask t : tasks) {
            if (t.cancelled) { done.add(t); continue; }
            if (t.due > tick) continue;
            try {
                t.body.run();
            } catch (Throwable ex) {
                t.owner.getLogger().severe("Task failed: " + ex);
            }
            if (t.period > 0) t.due = tick + t.period;
            else done.add(t);
        }
        tasks.removeAll(done);
    }
}
