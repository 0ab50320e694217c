/*
 * Brings the data folder of an older install named ClearChat forward into this plugin's data
 * folder. Nothing happens when no such sibling folder exists. When the new folder already has
 * config.yml, only a hint is logged. When the old plugin is not loaded, the whole folder is moved,
 * after an empty new folder is deleted. Otherwise, or if the move fails or the new folder already
 * has content, only files missing from the new folder are copied, so existing files are never
 * overwritten. Every outcome is logged rather than thrown.
 */
package io.github.zalmevia.darikclearchat.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Carries the configuration of an older install forward to this plugin's folder.
 */
public final class FolderMigration {

    /** Folder and plugin name of the older release of this plugin. */
    public static final String OLD_NAME = "ClearChat";

    private FolderMigration() {
    }

    public static void run(JavaPlugin plugin) {
        Logger log = plugin.getLogger();
        Path folder = plugin.getDataFolder().toPath();
        // The old folder sits beside the data folder, for example plugins/ClearChat next to
        // plugins/darik-clearchat.
        Path old = folder.resolveSibling(OLD_NAME);

        // The equality check stops a folder that is itself named ClearChat from being migrated
        // onto itself.
        if (!Files.isDirectory(old) || old.equals(folder)) {
            return;
        }

        String oldShown = "plugins/" + OLD_NAME;
        String newShown = "plugins/" + folder.getFileName();

        // The configuration already lives in the new folder; only point out the old one.
        if (Files.exists(folder.resolve("config.yml"))) {
            // The deletion hint is logged only when the old plugin is not loaded, because a loaded
            // old plugin still uses its folder.
            if (Bukkit.getPluginManager().getPlugin(OLD_NAME) == null) {
                log.info(oldShown + " isn't used anymore (the configuration is in " + newShown
                        + "). You can delete it.");
            }
            return;
        }

        // While the old plugin is still loaded, its folder is left in place and copied instead of moved.
        boolean oldJarInstalled =
                Bukkit.getPluginManager().getPlugin(OLD_NAME) != null;

        if (!oldJarInstalled) {
            try {
                // An empty data folder is removed so the old one can be moved into place.
                if (Files.isDirectory(folder) && isEmpty(folder)) {
                    Files.delete(folder);
                }
                if (!Files.exists(folder)) {
                    Files.move(old, folder);
                    log.info(OLD_NAME + " is now called darik-clearchat: " + oldShown
                            + " was moved to " + newShown + ".");
                    return;
                }
            } catch (IOException e) {
                log.warning("Couldn't move " + oldShown + " to " + newShown + " (" + e.getMessage()
                        + "). Copying it instead.");
            }
        }

        try {
            copyMissing(old, folder);
            log.info(OLD_NAME + " is now called darik-clearchat: " + oldShown + " was copied to " + newShown
                    + (oldJarInstalled
                    ? " (the old jar is still installed, so its folder was left as it is)."
                    : "."));
        } catch (IOException e) {
            log.severe("Couldn't copy " + oldShown + " to " + newShown + ": " + e.getMessage()
                    + ". Copy config.yml and the messages by hand.");
        }
    }

    private static boolean isEmpty(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return files.findAny().isEmpty();
        }
    }

    /** Copies the files that don't exist on the destination, leaving the rest untouched. */
    private static void copyMissing(Path from, Path to) throws IOException {
        try (Stream<Path> tree = Files.walk(from)) {
            for (Path source : (Iterable<Path>) tree::iterator) {
                // Each path is mapped to the same relative place under the destination:
                // ClearChat/lang/es.yml becomes lang/es.yml in the new folder. Files.walk visits a
                // directory before its contents, so parent folders are created before files are
                // copied into them.
                Path target = to.resolve(from.relativize(source).toString());
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else if (!Files.exists(target)) {
                    // Files that already exist at the destination are skipped; COPY_ATTRIBUTES
                    // keeps attributes such as modification times on the copies.
                    Files.copy(source, target, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
    }
}
