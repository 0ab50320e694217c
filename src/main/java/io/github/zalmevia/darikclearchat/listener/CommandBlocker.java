/*
 * Refuses the commands of blocked_commands.list, their plugin:command forms when block_namespaced
 * is on, and hides them from the command list sent to players when hide_from_tab is on.
 */
package io.github.zalmevia.darikclearchat.listener;

import io.github.zalmevia.darikclearchat.DarikClearChat;
import io.github.zalmevia.darikclearchat.config.Settings;
import io.github.zalmevia.darikclearchat.scheduler.Schedulers;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerCommandSendEvent;

public final class CommandBlocker implements Listener {

    private final DarikClearChat plugin;

    public CommandBlocker(DarikClearChat plugin) {
        this.plugin = plugin;
    }

    /** Whether a command name, "plugin:name" forms included, is blocked by the current settings. */
    private boolean blocked(String command) {
        Settings s = plugin.settings();
        if (!s.blockedEnabled()) return false;
        String name = Settings.normalizeCommand(command);
        if (s.blockedCommands().contains(name)) return true;
        int colon = name.indexOf(':');
        return colon >= 0 && s.blockNamespaced() && s.blockedCommands().contains(name.substring(colon + 1));
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (blocked(event.getMessage())) {
            event.setCancelled(true);
            plugin.messages().send(event.getPlayer(), "commands.blocked");
        }
    }

    @EventHandler
    public void onCommandList(PlayerCommandSendEvent event) {
        if (plugin.settings().hideFromTab()) {
            event.getCommands().removeIf(this::blocked);
        }
    }

    /** Sends every online player their command list again, after the settings changed. */
    public void refreshAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            Schedulers.forPlayer(player, player::updateCommands);
        }
    }
}
