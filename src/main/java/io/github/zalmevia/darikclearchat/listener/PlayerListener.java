/*
 * Forgets a player's slow-mode cooldown when they leave.
 */
package io.github.zalmevia.darikclearchat.listener;

import io.github.zalmevia.darikclearchat.DarikClearChat;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public final class PlayerListener implements Listener {

    private final DarikClearChat plugin;

    public PlayerListener(DarikClearChat plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Without this, the cooldown from before leaving would still apply after rejoining;
        // slowModeCooldownIsForgottenOnQuit relies on a rejoined player being able to chat at once
        // under a 30 second slow mode.
        plugin.slowMode().forget(event.getPlayer().getUniqueId());
    }
}
