/*
 * Starts bStats (shaded into the jar) when the metrics setting is on.
 */
package io.github.zalmevia.darikclearchat.hook;

import io.github.zalmevia.darikclearchat.DarikClearChat;

import org.bstats.bukkit.Metrics;

public final class BStatsMetrics {

    /** The plug-in's id on bStats. */
    public static final int SERVICE_ID = 19795;

    private BStatsMetrics() {}

    public static void start(DarikClearChat plugin) {
        if (plugin.settings().metrics()) {
            new Metrics(plugin, SERVICE_ID);
        }
    }
}
