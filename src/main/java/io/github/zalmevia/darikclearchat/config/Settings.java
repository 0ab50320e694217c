/*
 * Immutable snapshot of config.yml built by read, which checks each value, logs a warning naming
 * the path, and uses a usable value instead. language and no_args fall back to fixed choices, and
 * lines and slow seconds are clamped. The menu lists are parsed and deduplicated, and blocked
 * commands pass through normalizeCommand. The stored collections are unmodifiable wrappers or
 * immutable lists. withSlowSeconds and withBlockedEnabled return changed copies, so a caller
 * changes these settings at runtime by replacing its reference.
 */
package io.github.zalmevia.darikclearchat.config;

import io.github.zalmevia.darikclearchat.util.Durations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * The settings of config.yml.
 *
 * <p>The whole file is read into these fields before anything uses them; invalid values are
 * reported as warnings and replaced with usable ones.
 */
public record Settings(
        String language,                 // "en" or "es"
        // commands
        boolean menuOnNoArgs,            // the command without arguments opens the menu instead of clearing
        // clear
        int clearLines,                  // how many lines a clear prints
        boolean clearLog,
        // mute
        boolean muteShowStaff,           // whether enabling/disabling names the staff
        List<Long> muteMenuTimes,        // the durations the menu offers (0 = forever)
        // slow mode
        int slowSeconds,                 // 0 = off
        List<Integer> slowMenuSteps,     // the durations the menu offers, in seconds
        // blocked commands
        boolean blockedEnabled,
        boolean hideFromTab,
        boolean blockNamespaced,
        Set<String> blockedCommands,     // lowercase, without slash or arguments
        // sounds
        String soundClear,
        String soundMute,
        String soundSlow,
        float volume,
        float pitch,
        // updates and statistics
        boolean autoUpdate,
        List<String> updateSources,      // "modrinth", "hangar", "spigot"
        boolean metrics
) {

    /** The languages with texts. */
    public static final List<String> LANGUAGES = List.of("en", "es");
    /**
     * Upper bound in seconds for slow_mode.seconds and for the menu steps. LegacyMigration also
     * caps the old delay with it.
     */
    public static final int MAX_SLOW = 3600;

    /**
     * Reads the settings from a configuration. The staff's mistakes are reported as warnings, and
     * a usable value is taken instead.
     */
    public static Settings read(FileConfiguration config, Logger log) {
        // The value is trimmed and lower-cased before the check, so " EN " is accepted as en.
        String language = config.getString("language", "en").trim().toLowerCase(Locale.ROOT);
        if (!LANGUAGES.contains(language)) {
            log.warning("config.yml: language must be one of " + LANGUAGES + " (it is '"
                    + language + "'). Using en.");
            language = "en";
        }

        String noArgs = config.getString("commands.no_args", "clear").trim().toLowerCase(Locale.ROOT);
        if (!noArgs.equals("clear") && !noArgs.equals("menu")) {
            log.warning("config.yml: commands.no_args must be clear or menu (it is '"
                    + noArgs + "'). Using clear.");
            noArgs = "clear";
        }

        // Example: a clear.lines of 5000 becomes 1000 with a warning. A value that is not a number
        // is read by getInt as the default 100, with no warning.
        int lines = clamp(config.getInt("clear.lines", 100), 1, 1000,
                "clear.lines", log);
        int slow = clamp(config.getInt("slow_mode.seconds", 0), 0, MAX_SLOW,
                "slow_mode.seconds", log);

        // Entries parsed as -1 are skipped with a warning, and an equal millisecond value is kept
        // only once, at its first position. If nothing usable remains, the menu offers only 0,
        // which means forever.
        List<Long> times = new ArrayList<>();
        for (String text : config.getStringList("mute.menu_times")) {
            long millis = Durations.parse(text);
            if (millis == Durations.INVALID) {
                log.warning("config.yml: '" + text + "' in mute.menu_times is not a time "
                        + "(examples: forever, 5m, 1h).");
                continue;
            }
            if (!times.contains(millis)) {
                times.add(millis);
            }
        }
        if (times.isEmpty()) {
            times.add(0L);
        }

        List<Integer> steps = new ArrayList<>();
        // Out-of-range or repeated steps are dropped without a warning, and the order is kept
        // rather than sorted. For example, [30, 10, 30, 9999] becomes [0, 30, 10] once 0 is put in
        // front.
        for (Integer step : config.getIntegerList("slow_mode.menu_steps")) {
            if (step != null && step >= 0 && step <= MAX_SLOW && !steps.contains(step)) {
                steps.add(step);
            }
        }
        if (!steps.contains(0)) {
            steps.add(0, 0); // off always among the choices
        }

        // The LinkedHashSet keeps the config order and merges entries that normalise alike; for
        // example, "/Spawn" and "spawn now" both become "spawn".
        Set<String> blocked = new LinkedHashSet<>();
        for (String command : config.getStringList("blocked_commands.list")) {
            String clean = normalizeCommand(command);
            if (!clean.isEmpty()) {
                blocked.add(clean);
            }
        }

        // A missing or empty list falls back to the three built-in sources. Otherwise the entries
        // are copied as given, without checks.
        List<String> sources = config.getStringList("updates.sources");
        List<String> sourceList = sources.isEmpty() ? List.of("modrinth", "hangar", "spigot")
                : List.copyOf(sources);

        // Volume is floored at 0 and pitch is limited to 0.5–2.0, both without a warning. Sound
        // names are taken as written, and an absent name gives an empty string.
        return new Settings(
                language,
                noArgs.equals("menu"),
                lines,
                config.getBoolean("clear.log", true),
                config.getBoolean("mute.show_staff", false),
                Collections.unmodifiableList(times),
                slow,
                Collections.unmodifiableList(steps),
                config.getBoolean("blocked_commands.enabled", true),
                config.getBoolean("blocked_commands.hide_from_tab", true),
                config.getBoolean("blocked_commands.block_namespaced", true),
                Collections.unmodifiableSet(blocked),
                config.getString("sounds.clear", ""),
                config.getString("sounds.mute", ""),
                config.getString("sounds.slow", ""),
                (float) Math.max(0.0, config.getDouble("sounds.volume", 1.0)),
                (float) Math.max(0.5, Math.min(2.0, config.getDouble("sounds.pitch", 1.0))),
                config.getBoolean("updates.auto_update", true),
                sourceList,
                config.getBoolean("metrics", true)
        );
    }

    /** "/Say Hello" -> "say". */
    public static String normalizeCommand(String command) {
        // Null, blank or slash-only input gives "", which read skips. Every leading slash is
        // stripped, so "//tp a b" gives "tp".
        if (command == null) return "";
        String clean = command.trim().toLowerCase(Locale.ROOT);
        while (clean.startsWith("/")) {
            clean = clean.substring(1);
        }
        int space = clean.indexOf(' ');
        return space < 0 ? clean : clean.substring(0, space);
    }

    /**
     * A value in range is returned without logging. Otherwise the nearer bound is used; for
     * example, slow_mode.seconds of -5 gives 0.
     */
    private static int clamp(int value, int min, int max, String path, Logger log) {
        if (value >= min && value <= max) return value;
        int fixed = Math.max(min, Math.min(max, value));
        log.warning("config.yml: " + path + " must be between " + min + " and " + max
                + " (it is " + value + "). Using " + fixed + ".");
        return fixed;
    }

    /** Returns a copy with another slow mode. */
    public Settings withSlowSeconds(int seconds) {
        // Unlike read, this applies no range check to seconds. Every other field, including the
        // collections, is shared with this instance.
        return new Settings(language, menuOnNoArgs, clearLines, clearLog, muteShowStaff,
                muteMenuTimes, seconds, slowMenuSteps, blockedEnabled, hideFromTab, blockNamespaced,
                blockedCommands, soundClear, soundMute, soundSlow, volume, pitch,
                autoUpdate, updateSources, metrics);
    }

    /** Returns a copy with the blocked commands switched on or off during runtime. */
    public Settings withBlockedEnabled(boolean enabled) {
        // Only blockedEnabled changes. The blocked command set itself is the same object as
        // before.
        return new Settings(language, menuOnNoArgs, clearLines, clearLog, muteShowStaff,
                muteMenuTimes, slowSeconds, slowMenuSteps, enabled, hideFromTab, blockNamespaced,
                blockedCommands, soundClear, soundMute, soundSlow, volume, pitch,
                autoUpdate, updateSources, metrics);
    }
}
