/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class EntityScheduler {
    private final BukkitScheduler loop;

    public EntityScheduler(BukkitScheduler loop) { this.loop = loop; }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return loop.schedule(plugin, task, 1, -1);
    }
}
