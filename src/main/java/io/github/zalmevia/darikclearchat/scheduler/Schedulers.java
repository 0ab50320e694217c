/*
 * Sends each scheduling request either to FoliaTasks or to the classic Bukkit scheduler. The
 * choice rests on a class probe for Folia's RegionizedServer, made once when the class loads. init
 * must store the owning plugin first. Until then, and while that plugin is disabled, timer, later
 * and forPlayer do nothing, and timer returns a handle whose cancel does nothing.
 */
package io.github.zalmevia.darikclearchat.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Scheduling bridge that picks the Folia region schedulers when they are present
 * and the classic Bukkit scheduler otherwise.
 */
public final class Schedulers {

    /**
     * Computed once during class initialisation, so every call takes the same branch for the life
     * of the class.
     */
    private static final boolean FOLIA =
            classExists("io.papermc.paper.threadedregions.RegionizedServer");
    private static Plugin plugin;

    private Schedulers() {}

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Call once before any scheduling. */
    public static void init(Plugin owner) {
        plugin = owner;
    }

    public static boolean folia() {
        return FOLIA;
    }

    /** Handle returned by {@link #timer}; cancel to stop a repeating task. */
    @FunctionalInterface
    public interface Task {
        void cancel();
    }

    private static boolean usable() {
        // Without an initialised, enabled plugin every scheduler call becomes a no-op.
        return plugin != null && plugin.isEnabled();
    }

    /** Run {@code task} repeatedly, first after {@code delayTicks}, then every {@code periodTicks}. */
    public static Task timer(Runnable task, long delayTicks, long periodTicks) {
        // A no-op handle instead of null lets callers call cancel() without a null check.
        if (!usable()) return () -> {};
        // Non-positive values are raised to one tick, e.g. timer(task, 0, 20) first runs after 1
        // tick and then every 20.
        long delay = Math.max(1L, delayTicks);
        long period = Math.max(1L, periodTicks);
        if (FOLIA) {
            return FoliaTasks.timer(plugin, task, delay, period);
        }
        BukkitTask t = Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
        // The method reference adapts BukkitTask into this class's own Task handle.
        return t::cancel;
    }

    /** Run {@code task} once after {@code delayTicks}. */
    public static void later(Runnable task, long delayTicks) {
        if (!usable()) return;
        if (FOLIA) {
            FoliaTasks.later(plugin, task, Math.max(1L, delayTicks));
        } else {
            Bukkit.getScheduler().runTaskLater(plugin, task, Math.max(1L, delayTicks));
        }
    }

    /** Run {@code task} on a thread that can touch {@code player} safely. */
    public static void forPlayer(Player player, Runnable task) {
        if (!usable() || player == null) return;
        if (FOLIA) {
            FoliaTasks.forPlayer(plugin, player, task);
        } else if (Bukkit.isPrimaryThread()) {
            task.run();
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    /** Cancel all tasks owned by this plugin. */
    public static void cancelAll() {
        // Unlike the other methods this skips the isEnabled check, so it still cancels tasks after
        // the plugin reports itself disabled.
        if (plugin == null) return;
        if (FOLIA) {
            FoliaTasks.cancelAll(plugin);
        } else {
            Bukkit.getScheduler().cancelTasks(plugin);
        }
    }
}
