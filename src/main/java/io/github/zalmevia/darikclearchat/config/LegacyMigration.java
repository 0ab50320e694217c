/*
 * Detects a config.yml in the older key layout (no config-version key, but at least one old key)
 * and renames it to a backup name that is not yet taken. It then writes the bundled config.yml and
 * any missing language files, and patches the old values that differ from the old defaults into
 * them through ConfigEditor. run is the only entry point, and because it replaces config.yml on
 * disk, a configuration read before the call would no longer match the file. Each setting or text
 * that ConfigEditor reports as written is added to a summary, which is logged at the end.
 */
package io.github.zalmevia.darikclearchat.config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Brings a ClearChat 2.x configuration along into the new format. The old file is moved aside
 * untouched, and the settings and texts it had changed away from the 2.x defaults are carried over
 * into the new config.yml and messages_en.yml.
 */
public final class LegacyMigration {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private LegacyMigration() {}

    /** A 2.x message together with where its text now lives in the messages files. */
    private record OldMessage(String oldKey, Set<String> defaults, String section, String key,
                              boolean addPrefix) {}

    /**
     * defaults lists every old default text for an entry, two for the mute on/off texts, because
     * an old value equal to any of them counts as unchanged and is skipped in run. The old key
     * messages.no-permission is a dotted path, so getString reads it from a nested section. Prefix
     * is the only entry with addPrefix false, since that text is the prefix itself.
     */
    private static final List<OldMessage> MESSAGES = List.of(
            new OldMessage("Prefix", Set.of("&c&l[&eClearChat&c&l]"),
                    null, "prefix", false),
            new OldMessage("ClearChatGlobalMessage", Set.of("&cThe chat was cleared by &e%player%"),
                    "clear", "global", true),
            new OldMessage("ClearAnonChatGlobalMessage", Set.of("&cThe chat was cleared by &ea staff member"),
                    "clear", "anonymous", true),
            new OldMessage("ClearMyChatMessage", Set.of("&cYour chat was cleared"),
                    "clear", "self", true),
            new OldMessage("CCReloadConfig", Set.of("&cReloaded config!"),
                    null, "reloaded", true),
            new OldMessage("YouCantTalk", Set.of("&cSorry! The chat is disabled"),
                    "mute", "blocked", true),
            new OldMessage("MuteAnonEnableMessage", Set.of("&eA staff member &chas disabled the chat",
                    "&e%player% &chas disabled chat"), "mute", "on", true),
            new OldMessage("MuteAnonDisableMessage", Set.of("&eA staff member &chas enabled the chat",
                    "&e%player% &chas enabled the chat"), "mute", "off", true),
            new OldMessage("AdminMuteMessage", Set.of("&cYou have disabled the chat correctly"),
                    "mute", "done_on", true),
            new OldMessage("AdminUnMuteMessage", Set.of("&cYou have enabled the chat correctly"),
                    "mute", "done_off", true),
            new OldMessage("BlockedCommands", Set.of("&cSorry! You do not have permissions to do this."),
                    "commands", "blocked", true),
            new OldMessage("SlowChatDelayMessage", Set.of("&cYou are sending messages too fast! Wait %delay% seconds."),
                    "slow", "wait", true),
            new OldMessage("messages.no-permission", Set.of("&cYou don't have permission to use this command!"),
                    null, "no_permission", true),
            new OldMessage("UnknownSubcommand", Set.of("&cUnknown subcommand. Use &e/cc help &cfor help."),
                    null, "unknown_option", true));

    /** The 2.x default sounds. */
    private static final String OLD_SOUND_CLEAR = "BLOCK_NOTE_BLOCK_PLING";
    /**
     * run compares the old sound values with these, and only a differing value is written, so an
     * untouched old file keeps the new defaults.
     */
    private static final String OLD_SOUND_MUTE = "ENTITY_EXPERIENCE_ORB_PICKUP";

    /** @return true if a 2.x configuration was found and its settings were brought over. */
    public static boolean run(JavaPlugin plugin) {
        File folder = plugin.getDataFolder();
        File configFile = new File(folder, "config.yml");
        Logger log = plugin.getLogger();
        // A missing config.yml means there is nothing to migrate.
        if (!configFile.isFile()) {
            return false;
        }
        YamlConfiguration old = YamlConfiguration.loadConfiguration(configFile);
        // A config-version key marks the new format. Without that key, looksLegacy still requires
        // an old key, so an unrelated or empty file is left alone.
        if (old.contains("config-version") || !looksLegacy(old)) {
            return false;
        }

        // The old file goes aside first, untouched, so nothing of the staff's work is lost.
        File backup = new File(folder, "config-2.x.yml");
        // The names are tried in order: config-2.x.yml, then config-2.x-2.yml, config-2.x-3.yml
        // and so on, until one is free. An earlier backup is therefore never overwritten, and
        // Files.move without options would fail on an existing target.
        int n = 2;
        while (backup.exists()) {
            backup = new File(folder, "config-2.x-" + n + ".yml");
            n++;
        }
        try {
            // If the move fails, nothing has been written yet, and returning false leaves the old
            // file in place.
            Files.move(configFile.toPath(), backup.toPath());
        } catch (IOException ex) {
            log.severe("Could not move the ClearChat 2.x config.yml aside, so it was left as it is: "
                    + ex.getMessage());
            return false;
        }

        // replace=true puts the bundled config.yml where the old one was. saveDefault writes each
        // language file only when it is absent, so existing message files are kept.
        plugin.saveResource("config.yml", true);
        Messages.saveDefault(plugin, Messages.fileName("en"));
        Messages.saveDefault(plugin, Messages.fileName("es"));

        List<String> kept = new ArrayList<>();
        File config = new File(folder, "config.yml");

        int lines = old.getInt("chat.clear-lines", 100);
        if (lines != 100 && ConfigEditor.set(config, "clear", "lines", String.valueOf(lines))) {
            kept.add("clear lines");
        }

        // Unlike the other settings, slow chat is always written. An enabled old slow chat with
        // delay 5 becomes 5 seconds, and a delay of 9000 is capped at MAX_SLOW (3600). A negative
        // delay becomes 0, and a disabled slow chat also becomes 0, which the new format treats as
        // off.
        boolean slowOn = old.getBoolean("chat.slow-chat.enabled", true);
        int delay = Math.max(0, old.getInt("chat.slow-chat.delay", 5));
        int seconds = slowOn ? Math.min(Settings.MAX_SLOW, delay) : 0;
        if (ConfigEditor.set(config, "slow_mode", "seconds", String.valueOf(seconds))) {
            kept.add(seconds > 0 ? "slow chat (" + seconds + "s)" : "slow chat (off)");
        }

        // Only a real list is carried over. The count in the summary is the old list's size,
        // before Settings.read later normalises entries and drops duplicates.
        if (old.isList("blocked-commands")
                && ConfigEditor.setList(config, "blocked_commands", "list", old.getStringList("blocked-commands"))) {
            kept.add("blocked commands (" + old.getStringList("blocked-commands").size() + ")");
        }

        String clearSound = old.getString("sounds.clear-chat");
        if (clearSound != null && !clearSound.equals(OLD_SOUND_CLEAR)
                && ConfigEditor.set(config, "sounds", "clear", ConfigEditor.quote(clearSound))) {
            kept.add("clear sound");
        }
        String muteSound = old.getString("sounds.mute");
        if (muteSound != null && !muteSound.equals(OLD_SOUND_MUTE)
                && ConfigEditor.set(config, "sounds", "mute", ConfigEditor.quote(muteSound))) {
            kept.add("mute sound");
        }
        // Volume and pitch are copied whenever they are present, even at 1.0, and are not added to
        // the summary. Settings.read later floors volume at 0 and limits pitch to 0.5–2.0.
        if (old.contains("sounds.volume")) {
            ConfigEditor.set(config, "sounds", "volume", String.valueOf(old.getDouble("sounds.volume", 1.0)));
        }
        if (old.contains("sounds.pitch")) {
            ConfigEditor.set(config, "sounds", "pitch", String.valueOf(old.getDouble("sounds.pitch", 1.0)));
        }

        // The messages: every custom text is carried into messages_en.yml, written in the new
        // placeholders and with the prefix added wherever the old text relied on it.
        File messages = new File(folder, Messages.fileName("en"));
        int texts = 0;
        // %player% becomes {staff} in the global clear text and {by} in every other text, and
        // %delay% becomes {seconds}. For example, ClearMyChatMessage "&aDone" is written to
        // clear.self as "{prefix} &aDone", and Messages.fill later expands {prefix}.
        for (OldMessage message : MESSAGES) {
            String value = old.getString(message.oldKey());
            if (value == null || message.defaults().contains(value)) {
                continue;
            }
            String converted = value
                    .replace("%player%", message.key().equals("global") ? "{staff}" : "{by}")
                    .replace("%delay%", "{seconds}");
            if (message.addPrefix()) {
                converted = "{prefix} " + converted;
            }
            // Only texts that ConfigEditor reports as written are counted.
            if (ConfigEditor.set(messages, message.section(), message.key(), ConfigEditor.quote(converted))) {
                texts++;
            }
        }
        if (texts > 0) {
            kept.add(texts + " custom text" + (texts == 1 ? "" : "s") + " (in messages_en.yml)");
        }

        log.info("ClearChat 2.x settings moved to the new format (the old file is kept as "
                + backup.getName() + ").");
        log.info("Kept: " + (kept.isEmpty() ? "nothing to keep, everything was default"
                : String.join(", ", kept)) + ".");
        return true;
    }

    /** Whether the file uses any of the keys of the 2.x format. */
    private static boolean looksLegacy(YamlConfiguration old) {
        // Any one of these keys is enough. chat.slow-chat matches when it exists as a section.
        return old.contains("Prefix")
                || old.contains("blocked-commands")
                || old.contains("chat.slow-chat")
                || old.contains("ClearChatGlobalMessage")
                || old.contains("YouCantTalk");
    }
}
