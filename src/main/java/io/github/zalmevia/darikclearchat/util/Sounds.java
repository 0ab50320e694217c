/*
 * Plays a configured sound to a player, caching what each configured string resolves to. play
 * looks the string up in KEYS and otherwise calls resolve, which passes names with ':' or '.'
 * through lowercased and maps other names to a namespaced key through org.bukkit.Sound. A name
 * that cannot be resolved is cached as an empty string after one console warning, so it is skipped
 * silently afterwards. init sets the logger and clears the cache; until it is called, warnings are
 * not written.
 */
package io.github.zalmevia.darikclearchat.util;

import io.github.zalmevia.darikclearchat.scheduler.Schedulers;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Keyed;
import org.bukkit.entity.Player;

/**
 * Reproduce sonidos por nombre configurable.
 * Acepta nombres de constante ("NOTE_PLING") y formato de namespace ("minecraft:block.note_block.pling").
 *
 * Los nombres de constante se resuelven contra {@code org.bukkit.Sound}; si no existen, se avisa por
 * consola (una vez por nombre, gracias a la caché) y no se reproducen.
 */
public final class Sounds {

    private static final String NONE = "";
    /**
     * Keyed by the raw configured text, so " NOTE_PLING" and "NOTE_PLING" are resolved and cached
     * separately.
     */
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();
    private static Logger log;

    private Sounds() {}

    /** Inyecta el logger (consola) para los avisos de sonido inválido y vacía la caché. */
    public static void init(Logger logger) {
        log = logger;
        // After clearing, every name is resolved again and can produce its warning again.
        KEYS.clear();
    }

    public static void play(Player player, String configured, float volume, float pitch) {
        if (player == null || configured == null || configured.isBlank()) return;
        // computeIfAbsent means each distinct string goes through resolve, and logs its warning,
        // only until init clears the map.
        String key = KEYS.computeIfAbsent(configured, Sounds::resolve);
        if (key.isEmpty()) return; // sonido inválido: ya se avisó una vez; no hacer nada (sin crash)
        // Playback is handed to Schedulers.forPlayer, and any Throwable from playSound is
        // swallowed inside the task.
        Schedulers.forPlayer(player, () -> {
            try {
                player.playSound(player.getLocation(), key, volume, pitch);
            } catch (Throwable ignored) {
                // nombre inválido: jamás crashear por un sonido mal configurado
            }
        });
    }

    /** Resuelve un nombre de sonido a namespace si existe en esta versión; si no, avisa y devuelve "". */
    private static String resolve(String in) {
        String s = in.trim();
        // Any colon or dot marks the text as a key already, and its existence is not checked here.
        if (s.indexOf(':') >= 0 || s.indexOf('.') >= 0) {
            return s.toLowerCase(Locale.ROOT); // ya es namespace/clave: se pasa tal cual
        }
        try {
            Class<?> soundClass = Class.forName("org.bukkit.Sound");
            Method valueOf = soundClass.getMethod("valueOf", String.class);
            // Enum valueOf throws for an unknown constant; that case is caught below and falls
            // through to the warning.
            Object sound = valueOf.invoke(null, s.toUpperCase(Locale.ROOT));
            if (sound instanceof Keyed k) {
                return k.getKey().toString(); // existe en esta versión -> namespace (minecraft:...)
            }
        } catch (Throwable ignored) {
            // constante inexistente en esta versión -> aviso abajo
        }
        if (log != null) {
            log.warning("The sound '" + in + "' doesn't exist in this Minecraft version, so it is not played."
                    + " Use names like minecraft:block.note_block.pling (sounds in config.yml).");
        }
        return NONE;
    }
}
