/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class AsyncScheduler {
    private final BukkitScheduler loop;

    public AsyncScheduler(BukkitScheduler loop) { this.loop = loop; }

    public void cancelTasks(Plugin plugin) { loop.cancelTasks(plugin); }
}
