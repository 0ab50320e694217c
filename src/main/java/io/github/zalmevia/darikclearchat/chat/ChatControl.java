/*
 * Runs the staff actions on the chat: clearing it for everyone, for oneself or for one player,
 * muting and unmuting, the per-second mute expiry check, slow mode and the blocked-commands
 * toggle. Settings and messages are fetched from the plugin on each call, so a reload or
 * applySettings takes effect at once. Mute state goes to ChatState. Slow mode and the toggle
 * replace the plugin's settings and are also written to config.yml through ConfigEditor. Most
 * actions follow the same pattern: change the state, send or broadcast the message, play a sound
 * to online players, then log.
 */
package io.github.zalmevia.darikclearchat.chat;

import io.github.zalmevia.darikclearchat.DarikClearChat;
import io.github.zalmevia.darikclearchat.config.ConfigEditor;
import io.github.zalmevia.darikclearchat.config.Messages;
import io.github.zalmevia.darikclearchat.config.Settings;
import io.github.zalmevia.darikclearchat.text.Text;
import io.github.zalmevia.darikclearchat.util.Durations;
import io.github.zalmevia.darikclearchat.util.Sounds;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class ChatControl {

    private final DarikClearChat plugin;

    public ChatControl(DarikClearChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Fetched through the plugin on every call rather than cached here.
     */
    private Messages messages() { return plugin.messages(); }
    private Settings settings() { return plugin.settings(); }

    /** Name shown in messages: the staff member's, or the server's word for "console". */
    public String name(CommandSender actor) {
        // Any sender that is not a player, such as the console, shows as the localized console
        // word.
        return actor instanceof Player ? actor.getName() : messages().get("words.console");
    }

    /** Pushes `clear_lines` empty lines to one player. */
    private void blank(Player player) {
        int lines = settings().clearLines();
        // A clearLines value of zero or less sends nothing.
        for (int i = 0; i < lines; i++) player.sendMessage(" ");
    }

    private void log(String line) {
        // This switch gates only the clear logs; mute, slow-mode and toggle actions log
        // unconditionally.
        if (settings().clearLog()) plugin.getLogger().info(line);
    }

    public void clearAll(CommandSender actor, boolean silent) {
        Settings s = settings();
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players with cc.bypass.clear keep their chat history, but they still get the
            // broadcast and the sound below.
            if (player.hasPermission("cc.bypass.clear")) continue;
            blank(player);
        }

        // silent only chooses the anonymous message key; the staff placeholder is filled in either
        // way.
        messages().broadcast(silent ? "clear.anonymous" : "clear.global", "staff", name(actor));

        // A separate loop after the broadcast, so every online player, bypass included, hears the
        // sound along with the message.
        for (Player player : Bukkit.getOnlinePlayers()) {
            Sounds.play(player, s.soundClear(), s.volume(), s.pitch());
        }

        log("Chat cleared by " + name(actor) + (silent ? " (anonymously)" : "") + ".");
    }

    public void clearSelf(Player player) {
        Settings s = settings();
        blank(player);
        messages().send(player, "clear.self");
        Sounds.play(player, s.soundClear(), s.volume(), s.pitch());
    }

    public void clearPlayer(CommandSender actor, Player target) {
        Settings s = settings();
        blank(target);
        messages().send(target, "clear.player_target", "staff", name(actor));
        Sounds.play(target, s.soundClear(), s.volume(), s.pitch());

        // actor and target are the same object when a player clears their own chat by name, so the
        // extra confirmation is skipped.
        if (actor != target) {
            messages().send(actor, "clear.player_done", "player", target.getName());
        }
        log("Chat of " + target.getName() + " cleared by " + name(actor) + ".");
    }

    public void mute(CommandSender actor, long durationMillis, String reason) {
        Settings s = settings();
        // The real name is stored in the state even when the announcement hides it.
        plugin.state().mute(name(actor), durationMillis, reason);

        // With muteShowStaff off, announcements show the generic staff word instead of the name.
        String who = s.muteShowStaff() ? name(actor) : messages().get("words.staff_member");

        // The announcement, with optional time and reason lines.
        StringBuilder text = new StringBuilder(messages().get("mute.on", "by", who));
        // The lines are joined with newlines into one message. For example, 600000 ms with reason
        // "spam" gives three lines: the mute line, a time line from Durations.format(600000), and
        // a reason line. A zero duration or a blank reason leaves its line out.
        if (durationMillis > 0) {
            text.append('\n').append(messages().get("mute.time_line", "time", Durations.format(durationMillis)));
        }
        if (reason != null && !reason.isBlank()) {
            text.append('\n').append(messages().get("mute.reason_line", "reason", reason));
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Sent with Text.send to each player because the text is built here instead of coming
            // from a single message key.
            Text.send(player, text.toString());
            Sounds.play(player, s.soundMute(), s.volume(), s.pitch());
        }

        messages().send(actor, "mute.done_on");
        plugin.getLogger().info("Chat muted by " + name(actor)
                + (durationMillis > 0 ? " for " + Durations.format(durationMillis) : " until someone unmutes it")
                + (reason != null && !reason.isBlank() ? " (reason: " + reason + ")" : "") + ".");
    }

    public void unmute(CommandSender actor) {
        Settings s = settings();
        plugin.state().unmute();

        String who = s.muteShowStaff() ? name(actor) : messages().get("words.staff_member");
        messages().broadcast("mute.off", "by", who);

        for (Player player : Bukkit.getOnlinePlayers()) {
            Sounds.play(player, s.soundMute(), s.volume(), s.pitch());
        }

        messages().send(actor, "mute.done_off");
        plugin.getLogger().info("Chat unmuted by " + name(actor) + ".");
    }

    /** Per-second check: announces when a timed mute has elapsed. */
    public void tick() {
        // expireIfDue clears and saves the state under one lock and returns true only once per
        // expiry, so the announcement is not repeated on later ticks.
        if (plugin.state().expireIfDue()) {
            Settings s = settings();

            messages().broadcast("mute.expired");
            for (Player player : Bukkit.getOnlinePlayers()) {
                Sounds.play(player, s.soundMute(), s.volume(), s.pitch());
            }

            plugin.getLogger().info("The chat mute ended.");
        }
    }

    public void setSlow(CommandSender actor, int seconds) {
        // Clamps to 0..3600: -5 becomes 0 (off) and 5000 becomes 3600.
        int value = Math.max(0, Math.min(Settings.MAX_SLOW, seconds));
        // The value is applied in memory and cooldowns are reset before saving, so the new
        // interval is in effect even if the write fails.
        Settings s = settings().withSlowSeconds(value);
        plugin.applySettings(s);
        plugin.slowMode().reset();

        // The number lives in config.yml, where an admin can also type it.
        File file = new File(plugin.getDataFolder(), "config.yml");
        // The key path is slow_mode then seconds. A failed write only logs a warning.
        if (!ConfigEditor.set(file, "slow_mode", "seconds", String.valueOf(value))) {
            plugin.getLogger().warning("Slow mode changed, but it could not be saved in "
                    + "config.yml (slow_mode.seconds). It goes back to the old value on restart.");
        }

        if (value > 0) {
            messages().broadcast("slow.on", "seconds", value);
        } else {
            messages().broadcast("slow.off");
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            Sounds.play(player, s.soundSlow(), s.volume(), s.pitch());
        }
        // A sender that isn't a player also gets the message directly.
        if (!(actor instanceof Player)) {
            messages().send(actor, value > 0 ? "slow.on" : "slow.off", "seconds", value);
        }
        plugin.getLogger().info("Slow mode set to " + (value > 0 ? value + "s" : "off") + " by " + name(actor) + ".");
    }

    /** Localized slow-mode state: the seconds, or the word for "off". */
    public String slowState() {
        int seconds = settings().slowSeconds();
        return seconds > 0
                ? messages().get("words.seconds", "seconds", seconds)
                : messages().get("words.off");
    }

    /** Like slow mode, the toggle is saved to config.yml. */
    public void setBlockedEnabled(CommandSender actor, boolean enabled) {
        // The toggle is applied before refreshAll below, so the blocker reads the new value.
        plugin.applySettings(settings().withBlockedEnabled(enabled));

        File file = new File(plugin.getDataFolder(), "config.yml");
        if (!ConfigEditor.set(file, "blocked_commands", "enabled", String.valueOf(enabled))) {
            plugin.getLogger().warning("Blocked commands changed, but it could not be saved in "
                    + "config.yml (blocked_commands.enabled).");
        }

        // Called after both the memory change and the file write, so the blocker works from the
        // updated settings.
        plugin.commandBlocker().refreshAll();
        plugin.getLogger().info("Blocked commands turned " + (enabled ? "on" : "off")
                + " by " + name(actor) + ".");
    }
}
