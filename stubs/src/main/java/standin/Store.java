/*
 * Stand-in for the Modrinth, Hangar and Spigot (with Spiget downloads) web APIs, serving the jars of
 * one folder under /modrinth, /hangar, /spigot and /spiget on this machine. The version offered is
 * the newest plugin.yml version among the jars.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipFile;

import org.yaml.snakeyaml.Yaml;

public final class Store {
    private Store() {}

    /** Starts the store on a loopback port (0 picks a free one) and returns the port. */
    public static int start(File folder, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> answer(folder, exchange));
        http.start();
        return http.getAddress().getPort();
    }

    private static void answer(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File jar = newest(folder);
        if (jar == null) {
            send(exchange, 404, "no releases".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String version = version(jar);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        // Any path ending in /download or under /files/ gets the newest jar whatever project or
        // resource id it names, whereas the real stores look that id up.
        if (path.endsWith("/download") || path.startsWith("/files/")) {
            send(exchange, 200, Files.readAllBytes(jar.toPath()));
        } else if (path.startsWith("/modrinth/v2/project/") && path.endsWith("/version")) {
            // Only one version is listed, with just version_number and a single primary file, far
            // fewer fields than Modrinth's version objects, which also carry loaders, game
            // versions and dates.
            send(exchange, 200, ("[{\"version_number\":\"" + version + "\",\"files\":[{\"url\":\"" + base + "/files/"
                    + jar.getName() + "\",\"filename\":\"" + jar.getName() + "\",\"primary\":true}]}]").getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/hangar/api/v1/projects/") && path.endsWith("/latestrelease")
                || path.equals("/spigot/legacy/update.php")) {
            send(exchange, 200, version.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static File newest(File folder) throws IOException {
        File best = null;
        File[] jars = folder.listFiles((d, n) -> n.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            if (best == null || version(jar).compareTo(version(best)) > 0) best = jar;
        }
        return best;
    }

    private static String version(File jar) throws IOException {
        try (ZipFile zip = new ZipFile(jar); InputStream in = zip.getInputStream(zip.getEntry("plugin.yml"))) {
            Map<String, Object> yaml = new Yaml().load(in);
            return String.valueOf(yaml.get("version"));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
