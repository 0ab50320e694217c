/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit.scheduler;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.plugin.Plugin;

/** A task on the tick loop; the Folia schedulers hand out the same object. */
public final class BukkitTask implements ScheduledTask {
    final Plugin owner;
    final Runnable body;
    long due;
    final long period;
    volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable body, long due, long period) {
        this.owner = owner;
        this.body = body;
        this.due = due;
        this.period = period;
    }

    @Override
    public void cancel() { cancelled = true; }
}
