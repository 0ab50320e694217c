/*
 * The Folia side of Schedulers: the global region scheduler for repeating and delayed tasks, the
 * player's entity scheduler for work on that player. Only loaded when Folia is present.
 */
package io.github.zalmevia.darikclearchat.scheduler;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

final class FoliaTasks {

    private FoliaTasks() {}

    static Schedulers.Task timer(Plugin plugin, Runnable task, long delay, long period) {
        ScheduledTask t = Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, s -> task.run(), delay, period);
        return t::cancel;
    }

    static void later(Plugin plugin, Runnable task, long delay) {
        Bukkit.getGlobalRegionScheduler().runDelayed(plugin, s -> task.run(), delay);
    }

    static void forPlayer(Plugin plugin, Player player, Runnable task) {
        player.getScheduler().run(plugin, s -> task.run(), null);
    }

    static void cancelAll(Plugin plugin) {
        Bukkit.getGlobalRegionScheduler().cancelTasks(plugin);
        Bukkit.getAsyncScheduler().cancelTasks(plugin);
    }
}
