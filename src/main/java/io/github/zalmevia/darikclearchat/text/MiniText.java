/*
 * Turns MiniMessage markup into an Adventure component, then either sends it or serializes it to a
 * section-sign legacy string. Both paths catch Throwable and report failure as false or null, so
 * the caller can fall back to legacy colour codes.
 */
package io.github.zalmevia.darikclearchat.text;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

/**
 * Isolated MiniMessage path, reached only through {@link Text} after it has confirmed
 * Adventure and MiniMessage are present.
 *
 * <p>The {@code net.kyori} types are referenced from this class, so it is only loaded
 * once that check has passed.
 */
final class MiniText {

    private MiniText() {}

    /**
     * Any failure returns false, including a parse error, so Text.send falls through to its
     * line-by-line legacy path.
     */
    static boolean send(CommandSender to, String text) {
        try {
            to.sendMessage(MiniMessage.miniMessage().deserialize(text));
            return true;
        } catch (Throwable unavailable) {
            return false;
        }
    }

    static String toLegacy(String text) {
        try {
            Component component = MiniMessage.miniMessage().deserialize(text);
            return LegacyComponentSerializer.legacySection().serialize(component);
        } catch (Throwable unavailable) {
            return null;
        }
    }
}
