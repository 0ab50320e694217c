/*
 * Refuses chat while the chat is muted, and enforces the slow-mode cooldown. Paper fires the chat
 * event off the main thread; ChatState and SlowMode are safe to read from there.
 */
package io.github.zalmevia.darikclearchat.listener;

import io.github.zalmevia.darikclearchat.DarikClearChat;
import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public final class ChatListener implements Listener {

    private final DarikClearChat plugin;

    public ChatListener(DarikClearChat plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        if (plugin.state().muted()) {
            event.setCancelled(true);
            plugin.messages().send(player, "mute.blocked");
            return;
        }
        int seconds = plugin.settings().slowSeconds();
        if (seconds <= 0) return;
        int left = plugin.slowMode().secondsLeft(player.getUniqueId(), seconds);
        if (left > 0) {
            event.setCancelled(true);
            plugin.messages().send(player, "slow.wait", "seconds", left);
            return;
        }
        plugin.slowMode().sent(player.getUniqueId());
    }
}
