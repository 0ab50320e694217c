/*
 * Renders configured strings as coloured chat text. Each string is checked with a cheap test for
 * MiniMessage, and if that fails or is unavailable it goes through legacy & codes. Hex codes are
 * expanded before translation. Sending keeps multi-line messages intact, and plain() strips both
 * code styles to get the readable text.
 */
package io.github.zalmevia.darikclearchat.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Renders player-facing text.
 *
 * <p>Two input dialects are understood, MiniMessage first and falling back gracefully:
 * <ol>
 *   <li><b>MiniMessage</b> ({@code <red>}, {@code <hover:...>}, {@code <gradient:...>}) —
 *       used automatically when the string looks like it, and Adventure is present.</li>
 *   <li>Legacy colour codes ({@code &c}, {@code &7}, {@code &#RRGGBB}) — the universal path,
 *       and the only one where Adventure is absent.</li>
 * </ol>
 *
 * <p>The MiniMessage attempt is wrapped in try/catch for {@link Throwable} (not Exception),
 * so a missing Adventure library falls back silently to legacy codes.
 */
public final class Text {

    private static final Pattern HEX = Pattern.compile("&#([0-9a-fA-F]{6})");

    /**
     * Colour/format codes with {@code &} or {@code §}, including RGB written as
     * {@code &#RRGGBB} and the single characters of the {@code §x§R§R§G§G§B§B} form.
     */
    private static final Pattern CODES = Pattern.compile(
            "(?i)[&\u00a7](#[0-9a-f]{6}|[0-9a-fk-orx])");

    /** True only with Adventure+MiniMessage present. Checked once, not per message. */
    private static final boolean MINI = detectMiniMessage();

    private Text() {}

    private static boolean detectMiniMessage() {
        try {
            Class.forName("net.kyori.adventure.text.minimessage.MiniMessage");
            // Audience is the sendMessage(Component) interface; CommandSender must implement it.
            Class<?> audience = Class.forName("net.kyori.adventure.audience.Audience");
            // True only when CommandSender is an Audience, which is what lets MiniText pass it a
            // Component.
            return audience.isAssignableFrom(CommandSender.class);
        } catch (Throwable notAvailable) {
            return false;
        }
    }

    /** Something shaped like a MiniMessage tag, e.g. {@code <red>} or {@code </red>}. */
    private static final Pattern MINI_TAG = Pattern.compile("<[a-zA-Z#/!][^<>]*>");

    /** Heuristic: text containing {@code &} is treated as legacy, otherwise a tag means MiniMessage. */
    private static boolean looksLikeMini(String s) {
        // A single & forces the legacy path: "&c<red>Hi" is legacy, while "<red>Hi" is MiniMessage
        // when MINI is true; "a < b" has no letter after < and so does not match.
        return MINI && s.indexOf('&') < 0 && MINI_TAG.matcher(s).find();
    }

    /**
     * Convert a configured string to a legacy section-sign string.
     */
    public static String legacy(String s) {
        if (s == null || s.isEmpty()) return "";
        if (looksLikeMini(s)) {
            String mini = MiniText.toLegacy(s);
            // A null result means MiniMessage failed, so the string drops through to legacy
            // translation.
            if (mini != null) return mini;
        }
        // Hex expansion runs first so that every & in the expanded form gets translated:
        // "&#ff0000Hi" becomes "&x&f&f&0&0&0&0Hi" and then "§x§f§f§0§0§0§0Hi".
        return ChatColor.translateAlternateColorCodes('&', expandHex(s));
    }

    /**
     * Send a possibly multi-line message. A blank message is not sent; empty lines
     * inside a message are kept as empty lines.
     */
    public static void send(CommandSender to, String message) {
        // A message with only whitespace sends nothing at all, not even empty lines.
        if (to == null || message == null || message.isBlank()) return;
        if (looksLikeMini(message) && MiniText.send(to, message)) return;
        // The -1 limit keeps trailing empty strings, so "a\n" sends "a" followed by an empty line.
        for (String line : message.split("\n", -1)) {
            to.sendMessage(legacy(line));
        }
    }

    /**
     * Strip every colour/format code and anything tag-like, leaving the text the player reads.
     */
    public static String plain(String s) {
        if (s == null) return "";
        // Codes are removed first, then anything bracketed: "&cHi <b>there</b>" becomes "Hi
        // there".
        return CODES.matcher(s).replaceAll("").replaceAll("<[^<>]+>", "");
    }

    /** Expand {@code &#RRGGBB} into the {@code &x&R&R&G&G&B&B} form legacy understands. */
    private static String expandHex(String s) {
        Matcher m = HEX.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            StringBuilder rep = new StringBuilder("&x");
            // Each of the six hex digits gets its own & prefix, e.g. "ff0000" gives
            // "&x&f&f&0&0&0&0".
            for (char c : m.group(1).toCharArray()) rep.append('&').append(c);
            // quoteReplacement makes appendReplacement insert the text literally, without reading
            // it as group references.
            m.appendReplacement(sb, Matcher.quoteReplacement(rep.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
