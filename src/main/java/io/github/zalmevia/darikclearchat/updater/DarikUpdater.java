/*
 * Asks Modrinth, Hangar and Spigot (in the order of updates.sources) for the newest release, off the
 * main thread, and downloads it into the server's update folder. The store addresses can be pointed
 * elsewhere with the system property darikclearchat.stores (one base URL serving all of them).
 */
package io.github.zalmevia.darikclearchat.updater;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Network and file work runs on one worker thread, so checks and downloads queue behind each other
 * instead of overlapping; settings is volatile because configure can swap it while the worker
 * reads it.
 */
public final class DarikUpdater {

    /**
     * Identifiers of this plug-in on each store, used by ask to build the request URLs.
     */
    public record Projects(String modrinthSlug, String hangarSlug, int spigotId) {}

    public record Settings(boolean autoUpdate, List<String> sources) {
        public static Settings of(boolean autoUpdate, List<String> sources) {
            // List.copyOf takes an unmodifiable copy, so later changes to the caller's list do not
            // reach the worker, and a null entry throws here.
            return new Settings(autoUpdate, List.copyOf(sources));
        }
    }

    @FunctionalInterface
    public interface Messenger {
        void send(CommandSender sender, String key, String... placeholders);
    }

    private record Release(String version, String source, String url) {}

    private final JavaPlugin plugin;
    private final File jar;
    private final String version;
    private final Projects projects;
    private final Messenger messenger;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile Settings settings;

    public DarikUpdater(JavaPlugin plugin, File jar, String version, Projects projects, Settings settings,
                        Messenger messenger) {
        this.plugin = plugin;
        this.jar = jar;
        this.version = version;
        this.projects = projects;
        this.settings = settings;
        this.messenger = messenger;
    }

    public void start() {
        CommandSender console = Bukkit.getConsoleSender();
        worker.execute(() -> {
            Release release = check(console);
            // autoUpdate is read after the check finishes, so the newest settings decide whether
            // to download.
            if (release != null && settings.autoUpdate()) download(console, release);
        });
    }

    public void configure(Settings next) { this.settings = next; }

    /**
     * shutdownNow interrupts a running task and drops queued ones, and the executor takes no work
     * afterwards.
     */
    public void stop() { worker.shutdownNow(); }

    public void checkNow(CommandSender sender) { worker.execute(() -> check(sender)); }

    public void downloadNow(CommandSender sender) {
        worker.execute(() -> {
            Release release = check(sender);
            if (release != null) download(sender, release);
        });
    }

    /** The newer release, or null when there is none or no store answered (the sender is told). */
    private Release check(CommandSender sender) {
        // Sources are tried in order, and a store that throws or gives null is skipped; the first
        // one that answers decides. With [modrinth, hangar] and Modrinth timing out, Hangar's
        // version is compared, and if it is not newer no further store is asked.
        for (String source : settings.sources()) {
            Release release;
            try {
                release = ask(source);
            } catch (Exception ex) {
                plugin.getLogger().fine("No answer from " + source + ": " + ex);
                continue;
            }
            if (release == null) continue;
            if (newer(release.version(), version)) {
                messenger.send(sender, "update.available", "version", release.version(), "source", source,
                        "current", version);
                return release;
            }
            messenger.send(sender, "update.latest", "version", version);
            return null;
        }
        messenger.send(sender, "update.failed");
        return null;
    }

    private static String base(String store, String real) {
        String local = System.getProperty("darikclearchat.stores");
        return local == null ? real : local + "/" + store;
    }

    private Release ask(String source) throws Exception {
        // Source names match in any case; an unknown name yields null and is skipped like a store
        // that did not answer.
        return switch (source.toLowerCase()) {
            case "modrinth" -> {
                JsonArray versions = JsonParser.parseString(read(base("modrinth", "https://api.modrinth.com")
                        + "/v2/project/" + projects.modrinthSlug() + "/version")).getAsJsonArray();
                if (versions.isEmpty()) yield null;
                var newest = versions.get(0).getAsJsonObject();
                String url = null;
                for (JsonElement file : newest.getAsJsonArray("files")) {
                    // The first file is kept unless a file marked primary follows it; with files
                    // [a, b primary] the URL becomes b's.
                    if (url == null || file.getAsJsonObject().get("primary").getAsBoolean()) {
                        url = file.getAsJsonObject().get("url").getAsString();
                    }
                }
                yield new Release(newest.get("version_number").getAsString(), source, url);
            }
            case "hangar" -> {
                String hangar = base("hangar", "https://hangar.papermc.io") + "/api/v1/projects/" + projects.hangarSlug();
                // Hangar's latestrelease answers with the bare version text, trimmed of its line
                // end, and the download URL is built from it for the PAPER platform.
                String latest = read(hangar + "/latestrelease").trim();
                yield new Release(latest, source, hangar + "/versions/" + latest + "/PAPER/download");
            }
            // Spigot's update.php answers with bare version text, while the file comes from
            // Spiget, which has its own base so the property can redirect it too.
            case "spigot" -> new Release(read(base("spigot", "https://api.spigotmc.org")
                    + "/legacy/update.php?resource=" + projects.spigotId()).trim(), source,
                    base("spiget", "https://api.spiget.org") + "/v2/resources/" + projects.spigotId() + "/download");
            default -> null;
        };
    }

    private void download(CommandSender sender, Release release) {
        File folder = Bukkit.getUpdateFolderFile();
        // The new jar gets the running jar's file name in the server's update folder, which Bukkit
        // swaps in at the next start.
        File target = new File(folder, jar.getName());
        File part = new File(folder, jar.getName() + ".part");
        try (InputStream in = open(release.url())) {
            Files.createDirectories(folder.toPath());
            // Writing to a .part file first leaves any earlier target untouched until the whole
            // download has passed the jar check.
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // A download cut short ends without an error but is no jar; only a whole one is installed.
            new JarFile(part).close();
            Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            messenger.send(sender, "update.downloaded", "version", release.version(), "file",
                    folder.getName() + "/" + target.getName());
        } catch (Exception ex) {
            // Any failure removes the partial file; the message shows the exception text, or null
            // when there is none.
            part.delete();
            messenger.send(sender, "update.download_failed", "error", String.valueOf(ex.getMessage()));
        }
    }

    private static InputStream open(String url) throws Exception {
        var connection = new URL(url).openConnection();
        // Timeouts are in milliseconds: 5 seconds to connect, and 10 seconds of silence on a read
        // before the request fails.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", "DarikClearChat updater");
        return connection.getInputStream();
    }

    private static String read(String url) throws Exception {
        try (InputStream in = open(url)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Compares dotted version numbers part by part: 2.10 is newer than 2.9. */
    static boolean newer(String found, String running) {
        // Everything but digits and dots is stripped, and missing or empty parts count as 0.
        // 2.10-SNAPSHOT against 2.9 compares 2 with 2, then 10 with 9, giving true; 1.0 against 1
        // ends equal, giving false.
        String[] a = found.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = running.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }
}
