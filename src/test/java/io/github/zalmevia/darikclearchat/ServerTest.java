/*
 * Runs the packaged plug-in jar inside a Server rooted in a temporary folder, feeds it console
 * lines such as join, chat, as, click, tab and quit, and checks the lines it prints and the files
 * it writes under plugins/. A local HTTP store, started once for the whole class and reached
 * through the darikclearchat.stores property, offers a copy of the jar relabelled 99.0, so the
 * update tests need no outside network. Each test gets a fresh root folder, start copies the jar
 * into it, and the AfterEach method stops whatever server is running.
 */
package io.github.zalmevia.darikclearchat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the packaged plug-in through the stand-in server, as console lines do. */
class ServerTest {

    /**
     * Path of the built jar, read from the plugin.jar system property; if the build does not set
     * it, new File(null) throws and the class fails to load.
     */
    static final File JAR = new File(System.getProperty("plugin.jar"));

    @TempDir
    static Path storeFolder;
    @TempDir
    Path root;
    Server server;

    /** The stand-in store offers this jar as version 99.0; every test's updater asks it, never a real store. */
    @BeforeAll
    static void store() throws Exception {
        Path offered = storeFolder.resolve(JAR.getName());
        Files.copy(JAR.toPath(), offered);
        // The copy is edited in place as a zip file system: replaceFirst with (?m) rewrites only
        // the first line that starts with version:, and closing the file system writes plugin.yml
        // back into the jar.
        try (FileSystem zip = FileSystems.newFileSystem(offered)) {
            Path yml = zip.getPath("plugin.yml");
            Files.writeString(yml, Files.readString(yml).replaceFirst("(?m)^version: .*", "version: '99.0'"));
        }
        // Port 0 lets the system pick a free port, and the returned port goes into the property
        // that the updater's base method reads on every request.
        int port = standin.Store.start(storeFolder.toFile(), 0);
        System.setProperty("darikclearchat.stores", "http://127.0.0.1:" + port);
    }

    Server start(boolean folia) throws Exception {
        Path plugins = Files.createDirectories(root.resolve("plugins"));
        // The jar is copied only when it is absent, because Files.copy refuses an existing target;
        // this lets restart reuse the same root with its edited config and plugins/update folder.
        if (!Files.exists(plugins.resolve(JAR.getName()))) Files.copy(JAR.toPath(), plugins.resolve(JAR.getName()));
        server = new Server(root.toFile(), folia);
        server.start();
        return server;
    }

    Path data(String file) {
        return root.resolve("plugins/DarikClearChat/" + file);
    }

    void restart() throws Exception {
        server.stop();
        // The second start always runs in non-Folia mode.
        start(false);
    }

    boolean waitFor(String part) throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps, about 5 seconds, for output printed from other
        // threads, such as the async chat event or the updater worker; any line that contains part
        // counts as a match.
        for (int i = 0; i < 100; i++) {
            if (server.output().stream().anyMatch(l -> l.contains(part))) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }

    boolean saw(String line) {
        // Unlike waitFor, this needs an exact whole line and does not wait, so it only sees lines
        // that have already been printed.
        return server.output().contains(line);
    }

    @Test
    void clearMuteAndChat() throws Exception {
        start(false);
        server.line("join Alex");
        server.line("join Mod op");
        server.line("as Mod cc clear");
        assertTrue(saw("[Alex] [Darik ClearChat] The chat was cleared by Mod."));
        server.line("cc mute 5m spam");
        assertTrue(saw("[Alex] [Darik ClearChat] The chat was muted by a staff member."));
        assertTrue(saw("[Alex] Reason: spam"));
        assertTrue(Files.readString(root.resolve("plugins/DarikClearChat/data.yml")).contains("spam"));
        server.line("chat Alex hello");
        assertTrue(saw("[Alex] [Darik ClearChat] The chat is muted."));
        server.line("cc unmute");
        server.line("chat Alex hello");
        assertTrue(saw("[Mod] <Alex> hello"));
    }

    @Test
    void blockedCommandIsRefused() throws Exception {
        start(false);
        server.line("join Alex");
        // The namespaced form is refused as well: the default list holds 'me', as the replace
        // below shows.
        server.line("as Alex minecraft:me waves");
        assertTrue(saw("[Alex] [Darik ClearChat] That command is blocked."));
        Files.writeString(data("config.yml"), Files.readString(data("config.yml")).replace("- 'me'", "- 'clearmychat'"));
        server.line("cc reload");
        server.line("tab Alex clear");
        // After 'me' is swapped for 'clearmychat' and the config is reloaded, tab completion for
        // clear lists only clearchat, so the newly blocked command is kept out of the command list
        // sent to the player.
        assertTrue(saw("[Alex] (completions [clearchat])"));
    }

    @Test
    void slowModeCooldownIsForgottenOnQuit() throws Exception {
        start(false);
        server.line("cc slow 30");
        server.line("join Alex");
        server.line("chat Alex one");
        server.line("chat Alex two");
        // With a 30 second cooldown the second message is refused; waitFor is used because chat is
        // handled off the main thread.
        assertTrue(waitFor("[Alex] [Darik ClearChat] Slow mode: wait"));
        assertFalse(saw("[Alex] <Alex> two"));
        server.line("quit Alex");
        server.line("join Alex");
        server.line("chat Alex three");
        assertTrue(saw("[Alex] <Alex> three"));
    }

    @Test
    void firstStartWritesFilesAndSpeaksSpanish() throws Exception {
        start(false);
        for (String file : new String[] {"config.yml", "messages_en.yml", "messages_es.yml"}) {
            assertTrue(Files.isRegularFile(data(file)), file);
        }
        Files.writeString(data("config.yml"), Files.readString(data("config.yml")).replace("language: en", "language: es"));
        server.line("cc reload");
        server.line("join Alex");
        server.line("cc clear");
        assertTrue(waitFor("[Alex] [Darik ClearChat] El chat fue limpiado por"));
    }

    @Test
    void legacyConfigIsMigrated() throws Exception {
        Files.createDirectories(data(""));
        Files.writeString(data("config.yml"), """
                Prefix: '&c[Old]'
                ClearChatGlobalMessage: '&aWiped by %player%'
                chat:
                  clear-lines: 50
                  slow-chat:
                    enabled: false
                    delay: 5
                """);
        start(false);
        // The old file is kept as config-2.x.yml and the new one carries config-version, while the
        // old Prefix and ClearChatGlobalMessage, with %player% filled in, still shape the clear
        // broadcast.
        assertTrue(Files.exists(data("config-2.x.yml")));
        assertTrue(Files.readString(data("config.yml")).contains("config-version"));
        server.line("join Alex");
        server.line("join Mod op");
        server.line("as Mod cc clear");
        assertTrue(saw("[Alex] [Old] Wiped by Mod"));
    }

    @Test
    void oldClearChatJarIsTurnedOff() throws Exception {
        Path plugins = Files.createDirectories(root.resolve("plugins"));
        Path old = plugins.resolve("ClearChat.jar");
        // Builds ClearChat.jar from scratch: create true makes the zip, its plugin.yml names
        // ClearChat 2.9 with OldClearChat as main, and the class file is copied from the folder
        // the test classes were loaded from.
        try (FileSystem zip = FileSystems.newFileSystem(URI.create("jar:" + old.toUri()), Map.of("create", "true"))) {
            Files.writeString(zip.getPath("plugin.yml"), "name: ClearChat\nversion: '2.9'\nmain: " + OldClearChat.class.getName() + "\n");
            String path = OldClearChat.class.getName().replace('.', '/') + ".class";
            Files.createDirectories(zip.getPath(path).getParent());
            Files.copy(Path.of(OldClearChat.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve(path),
                    zip.getPath(path));
        }
        start(false);
        assertTrue(waitFor("The old ClearChat 2.9 jar is still in plugins/"));
        assertFalse(server.getPluginManager().getPlugin("ClearChat").isEnabled());
    }

    /** Stands for a ClearChat 2.x plug-in still installed. */
    public static class OldClearChat extends JavaPlugin {}

    @Test
    void metricsFollowTheSetting() throws Exception {
        start(false);
        Path bStats = root.resolve("plugins/bStats/config.yml");
        // bStats writes plugins/bStats/config.yml when Metrics is created; once the file is
        // deleted, metrics is set to false and the server restarts, the file must not come back.
        assertTrue(Files.exists(bStats));
        Files.delete(bStats);
        Files.writeString(data("config.yml"), Files.readString(data("config.yml")).replace("metrics: true", "metrics: false"));
        restart();
        assertFalse(Files.exists(bStats));
    }

    @Test
    void updateCheckAndDownloadInstalledAtNextStart() throws Exception {
        start(false);
        server.line("cc update");
        assertTrue(waitFor("[console] [Darik ClearChat] Version 99.0 is out on modrinth"));
        server.line("cc update download");
        assertTrue(waitFor("it is installed at the next restart."));
        assertTrue(Files.exists(root.resolve("plugins/update/" + JAR.getName())));
        restart();
        // The download lands in plugins/update under the running jar's name, and the next start
        // installs it, so the server reports version 99.0.
        assertTrue(waitFor("Darik ClearChat 99.0 enabled"));
    }

    @Test
    void cutDownloadIsNotInstalled() throws Exception {
        byte[] jar = Files.readAllBytes(JAR.toPath());
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            boolean file = exchange.getRequestURI().getPath().startsWith("/files/");
            // Any path outside /files/ gets a one-entry Modrinth-style version list whose primary
            // file points back at this server through the Host header; the file itself is
            // announced at full length but only its first half is written.
            byte[] body = file ? Arrays.copyOf(jar, jar.length / 2) : ("[{\"version_number\":\"99.0\",\"files\":[{\"url\":\"http://"
                    + exchange.getRequestHeaders().getFirst("Host") + "/files/a.jar\",\"primary\":true}]}]").getBytes();
            exchange.sendResponseHeaders(200, file ? jar.length : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        cut.start();
        // setProperty returns the previous value, the class store's address, which the finally
        // block puts back for the tests that follow.
        String stores = System.setProperty("darikclearchat.stores", "http://127.0.0.1:" + cut.getAddress().getPort());
        try {
            start(false);
            server.line("cc update download");
            assertTrue(waitFor("[console] [Darik ClearChat] The download failed"));
            assertFalse(Files.exists(root.resolve("plugins/update/" + JAR.getName())));
        } finally {
            System.setProperty("darikclearchat.stores", stores);
            cut.stop(0);
        }
    }

    @Test
    void menuClickMutes() throws Exception {
        start(false);
        server.line("join Mod op");
        server.line("as Mod cc menu");
        // Slot 9 is the first mute-time button, at the start of the second row, and the test
        // expects it to be 5m; no "(took" line means the click was cancelled and the item stayed
        // in the menu.
        server.line("click Mod 9");
        assertFalse(server.output().stream().anyMatch(l -> l.startsWith("[Mod] (took")));
        server.line("cc status");
        assertTrue(saw("[console] Muted: yes (5m, by Mod)"));
        Files.writeString(data("config.yml"), Files.readString(data("config.yml")).replace("- forever", "- forever\n    - 2m\n    - 3m\n    - 4m\n    - 6m\n    - 7m"));
        server.line("cc reload");
        server.line("as Mod cc menu");
        // With five more times after forever, the test expects the unmute button at slot 18, the
        // start of another row, so the menu size must leave room for it; the status then shows the
        // mute lifted.
        server.line("click Mod 18");
        server.line("cc status");
        assertTrue(saw("[console] Muted: no"));
    }

    @Test
    void timedMuteEndsOnFolia() throws Exception {
        start(true);
        assertTrue(waitFor("enabled (Folia"));
        server.line("join Alex");
        server.line("cc player Alex");
        assertTrue(waitFor("[Alex] [Darik ClearChat] Your chat was cleared by"));
        server.line("cc mute 1s");
        // The 2.5 second sleep gives the 1 second mute time to run out in Folia mode and for its
        // end to be announced.
        Thread.sleep(2500);
        assertTrue(server.output().stream().anyMatch(l -> l.equals("[Alex] [Darik ClearChat] The chat mute is over.")));
    }
}
