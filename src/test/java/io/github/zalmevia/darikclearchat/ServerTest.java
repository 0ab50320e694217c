package io.github.zalmevia.darikclearchat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the packaged plug-in through the stand-in server, as console lines do. */
class ServerTest {

    @TempDir
    Path root;
    Server server;

    Server start(boolean folia) throws Exception {
        Path plugins = Files.createDirectories(root.resolve("plugins"));
        File jar = new File(System.getProperty("plugin.jar"));
        Files.copy(jar.toPath(), plugins.resolve(jar.getName()));
        server = new Server(root.toFile(), folia);
        server.start();
        return server;
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }

    boolean saw(String line) {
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
        server.line("as Alex minecraft:me waves");
        assertTrue(saw("[Alex] [Darik ClearChat] That command is blocked."));
    }

    @Test
    void menuClickMutes() throws Exception {
        start(false);
        server.line("join Mod op");
        server.line("as Mod cc menu");
        server.line("click Mod 9");
        server.line("cc status");
        assertTrue(saw("[console] Muted: yes (5m, by Mod)"));
    }

    @Test
    void timedMuteEndsOnFolia() throws Exception {
        start(true);
        server.line("cc mute 1s");
        Thread.sleep(2500);
        assertTrue(server.output().stream().anyMatch(l -> l.contains("The chat mute ended.")));
    }
}
