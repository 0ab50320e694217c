/*
 * Keeps the mute flag, end time, reason and author in memory and mirrors every change to data.yml,
 * which load reads once at startup. Writes are synchronized and each one ends in save, while
 * muted() and remaining() read the volatile fields without the lock. A timed mute that has ended
 * is cleared by load at startup and by expireIfDue, and muted() already answers no before either
 * of them runs.
 */
package io.github.zalmevia.darikclearchat.chat;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The mutable state of the chat: whether it is muted, until when, why and by whom.
 *
 * Stored in data.yml so it survives restarts. The mute "until" time is a
 * millisecond epoch, so a timed mute keeps its end across a restart.
 */
public final class ChatState {

    private final JavaPlugin plugin;
    private final File file;

    private volatile boolean muted;
    private volatile long mutedUntil;   // 0 = until someone unmutes it
    private volatile String reason;
    private volatile String mutedBy;

    public ChatState(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data.yml");
    }

    /** Loads state from disk. A missing file is a fresh install, not an error. */
    public synchronized void load() {
        // Without the file, the fields keep their defaults: unmuted, no end time, no reason, no
        // author.
        if (!file.isFile()) return;

        YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
        this.muted = data.getBoolean("mute.active", false);
        // A negative stored value is clamped to 0, which means the mute has no end time.
        this.mutedUntil = Math.max(0, data.getLong("mute.until", 0L));
        // Blank strings become null, the reverse of save writing "" for null.
        this.reason = emptyToNull(data.getString("mute.reason"));
        this.mutedBy = emptyToNull(data.getString("mute.by"));

        // A timed mute that expired while we were down is simply over.
        if (muted && mutedUntil > 0 && mutedUntil <= System.currentTimeMillis()) {
            clear();
            save();
        }
    }

    /**
     * Rewrites the whole file from the current fields. An IOException is only logged, and the
     * in-memory state is kept.
     */
    private synchronized void save() {
        YamlConfiguration data = new YamlConfiguration();
        data.set("mute.active", muted);
        data.set("mute.until", mutedUntil);
        data.set("mute.reason", reason == null ? "" : reason);
        data.set("mute.by", mutedBy == null ? "" : mutedBy);
        try {
            data.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("Could not save data.yml: " + ex.getMessage());
        }
    }

    /** @param durationMillis 0 = no time limit */
    public synchronized void mute(String by, long durationMillis, String why) {
        this.muted = true;
        // For example, a duration of 300000 started at time T gives an end of T+300000; zero or a
        // negative duration stores 0, meaning no time limit.
        this.mutedUntil = durationMillis > 0 ? System.currentTimeMillis() + durationMillis : 0L;
        this.reason = emptyToNull(why);
        this.mutedBy = by;
        save();
    }

    public synchronized void unmute() {
        clear();
        save();
    }

    /**
     * Not synchronized itself; its callers load and unmute already hold the lock.
     */
    private void clear() {
        this.muted = false;
        this.mutedUntil = 0L;
        this.reason = null;
        this.mutedBy = null;
    }

    /** Is the chat muted right now? (A timed mute that already elapsed answers no.) */
    public boolean muted() {
        // mutedUntil is read once so both comparisons use the same value even if another thread
        // changes it.
        long until = mutedUntil;
        return muted && (until == 0 || until > System.currentTimeMillis());
    }

    /** Unmutes the chat if the timed mute elapsed; returns true when it did. */
    public synchronized boolean expireIfDue() {
        if (muted && mutedUntil > 0 && mutedUntil <= System.currentTimeMillis()) {
            // unmute takes the same lock again, which Java allows, and saves the cleared state to
            // data.yml.
            unmute();
            return true;
        }
        return false;
    }

    /** Milliseconds left on a timed mute, 0 if there is no end time. */
    public long remaining() {
        long until = mutedUntil;
        // An end time that has passed gives 0, not a negative number: an end at T+5000 checked at
        // T+7000 returns 0.
        return until == 0 ? 0 : Math.max(0, until - System.currentTimeMillis());
    }

    /** Null when the mute has no stated reason. */
    public String reason() { return reason; }

    /** Null when nobody was recorded. */
    public String mutedBy() { return mutedBy; }

    private static String emptyToNull(String s) {
        return s == null || s.isBlank() ? null : s;
    }
}
