/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** The loaded plug-ins and the event bus. */
public final class PluginManager {
    private record Handler(Plugin owner, Listener listener, Method method, EventHandler info) {}

    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void add(JavaPlugin plugin) { plugins.add(plugin); }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    public Plugin getPlugin(String name) {
        for (Plugin p : plugins) if (p.getName().equals(name)) return p;
        return null;
    }

    /**
     * No PluginDisableEvent is fired while disabling here, unlike Bukkit, which calls one for the
     * plug-in being disabled.
     */
    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin java) || !java.isEnabled()) return;
        try {
            java.setEnabled(false);
        } catch (Throwable ex) {
            java.getLogger().severe("Error while disabling: " + ex);
        }
        org.bukkit.Bukkit.getScheduler().cancelTasks(plugin);
        handlers.removeIf(h -> h.owner() == plugin);
        java.getLogger().info("Disabled " + plugin.getName());
    }

    /**
     * Only methods declared on the listener's own class are scanned, and a disabled plug-in may
     * still register; Bukkit also picks up inherited public handler methods and throws for a
     * plug-in that is not enabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, info));
        }
    }

    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler h : handlers) {
            if (h.method().getParameterTypes()[0].isInstance(event)) matching.add(h);
        }
        matching.sort(Comparator.comparing(h -> h.info().priority()));
        for (Handler h : matching) {
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (Exception ex) {
                h.owner().getLogger().severe("Could not pass " + event.getClass().getSimpleName() + ": " + ex.getCause());
            }
        }
    }
}
