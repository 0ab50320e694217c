/*
 * Tracks the last send time per player UUID in a concurrent map. Callers check secondsLeft with
 * the configured interval, call sent once a message goes through, and use forget or reset to drop
 * entries.
 */
package io.github.zalmevia.darikclearchat.chat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-player slow mode bookkeeping: the last-send epoch per player, in memory.
 */
public final class SlowMode {

    private final Map<UUID, Long> lastMessage = new ConcurrentHashMap<>();

    /**
     * Seconds the player must still wait, 0 meaning they may send now.
     * Rounded up, so 1.2s left reads as 2.
     */
    public int secondsLeft(UUID player, int seconds) {
        if (seconds <= 0) return 0;

        Long last = lastMessage.get(player);
        if (last == null) return 0;

        long leftMillis = last + seconds * 1000L - System.currentTimeMillis();
        // Rounds up. For example, with a 3-second interval and a send at T, checking at T+1800
        // leaves 1200 ms, and (1200 + 999) / 1000 gives 2.
        return leftMillis <= 0 ? 0 : (int) ((leftMillis + 999) / 1000);
    }

    /** Marks the player as having sent a message just now. */
    public void sent(UUID player) {
        lastMessage.put(player, System.currentTimeMillis());
    }

    public void forget(UUID player) {
        lastMessage.remove(player);
    }

    /** Starts every cooldown over. */
    public void reset() {
        lastMessage.clear();
    }
}
