/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class GlobalRegionScheduler {
    private final BukkitScheduler loop;

    public GlobalRegionScheduler(BukkitScheduler loop) { this.loop = loop; }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long delay, long period) {
        if (delay < 1 || period < 1) throw new IllegalArgumentException("Folia wants ticks of at least 1");
        return loop.schedule(plugin, task, delay, period);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delay) {
        if (delay < 1) throw new IllegalArgumentException("Folia wants a delay of at least 1 tick");
        return loop.schedule(plugin, task, delay, -1);
    }

    public void cancelTasks(Plugin plugin) { loop.cancelTasks(plugin); }
}
