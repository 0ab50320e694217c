/*
 * Holds the message texts of one language and formats them. load writes any missing language
 * files, reads the chosen one and attaches the bundled file of the same name as defaults, so get,
 * list and prefix fall back to the bundled texts key by key. load replaces yaml and language as
 * whole objects in volatile fields, so another thread sees either the old set or the new one. fill
 * expands \n, {prefix} and the name/value placeholders before send or broadcast pass the text to
 * Text.send.
 */
package io.github.zalmevia.darikclearchat.config;

import io.github.zalmevia.darikclearchat.text.Text;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The messages, read from messages_en.yml or messages_es.yml inside the plugin's folder.
 *
 * <p>The file in use is read completely before it is used, and every key it lacks is taken from
 * the default file bundled with the plugin.
 */
public final class Messages {

    public static final String DEFAULT_PREFIX = "&8[&2Darik ClearChat&8]";

    private final JavaPlugin plugin;
    private volatile YamlConfiguration yaml = new YamlConfiguration();
    private volatile String language = "en";

    public Messages(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** The file name of a language. */
    public static String fileName(String language) {
        return "messages_" + language + ".yml";
    }

    /**
     * Reads (and if needed creates) the file of the language wanted. On a mistake, the default
     * texts are used.
     */
    public void load(String wanted) {
        // both languages are always on disk, so that the staff can see (and translate) them
        for (String lang : Settings.LANGUAGES) {
            saveDefault(plugin, fileName(lang));
        }
        String file = fileName(wanted);
        YamlConfiguration read = new YamlConfiguration();
        // A parse error or unreadable file leaves an empty configuration, so every key comes from
        // the defaults attached below.
        try {
            read.load(new File(plugin.getDataFolder(), file));
        } catch (Exception ex) {
            plugin.getLogger().warning(file + " has a mistake, so its default texts are used until"
                    + " you fix it: " + ex.getMessage());
            read = new YamlConfiguration();
        }
        // The defaults are attached before yaml is replaced, so no reader sees the file without
        // its fallback.
        read.setDefaults(defaults(file));
        yaml = read;
        language = wanted;
    }

    /** Places the file on disk, unless the staff already has one. */
    public static void saveDefault(JavaPlugin plugin, String file) {
        if (!new File(plugin.getDataFolder(), file).exists()) {
            plugin.saveResource(file, false);
        }
    }

    /**
     * Returns an empty configuration when the jar has no such resource or it cannot be parsed. A
     * key then missing from the file makes get return the key itself.
     */
    private YamlConfiguration defaults(String file) {
        YamlConfiguration defaults = new YamlConfiguration();
        try (InputStream in = plugin.getResource(file)) {
            if (in != null) {
                defaults.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (Exception ex) {
            plugin.getLogger().warning("Could not read the default " + file + ": " + ex.getMessage());
        }
        return defaults;
    }

    public String language() {
        return language;
    }

    /** The raw prefix (colour codes included). */
    public String prefix() {
        return yaml.getString("prefix", DEFAULT_PREFIX);
    }

    /** A message, with its placeholders filled in from name/value pairs; the key itself if missing. */
    public String get(String key, Object... pairs) {
        // A key missing from both the file and the defaults is shown as its own name, for example
        // "mute.on".
        String text = yaml.getString(key);
        return fill(text == null ? key : text, pairs);
    }

    /** A list of message lines (for the texts that consist of several). */
    public List<String> list(String key, Object... pairs) {
        List<String> result = new ArrayList<>();
        for (String line : yaml.getStringList(key)) {
            result.add(fill(line, pairs));
        }
        return result;
    }

    /** Sends a message to one sender. */
    public void send(CommandSender to, String key, Object... pairs) {
        Text.send(to, get(key, pairs));
    }

    /** Broadcasts a message to every online player. */
    public void broadcast(String key, Object... pairs) {
        // The text is formatted once and the same string is sent to each player.
        String text = get(key, pairs);
        for (Player player : Bukkit.getOnlinePlayers()) {
            Text.send(player, text);
        }
    }

    /**
     * The literal two characters backslash and n become a newline. Pairs are read as name, value,
     * and an odd trailing name is ignored; for example, ("seconds", 5) turns {seconds} into 5.
     * {prefix} is replaced first, so a {prefix} inside a pair value stays literal.
     */
    private String fill(String text, Object... pairs) {
        String result = text.replace("\\n", "\n")
                .replace("{prefix}", prefix());
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            result = result.replace("{" + pairs[i] + "}", String.valueOf(pairs[i + 1]));
        }
        return result;
    }
}
