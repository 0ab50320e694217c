/*
 * Start of the stand-in server: java -jar standin-server-1.0-server.jar [--folia] [--store DIR PORT]
 * in the server's folder (plug-in jars in plugins/). Reads console lines from standard input:
 * a command (cc status), join NAME [op] [PERMISSION ...], quit NAME, as NAME COMMAND LINE,
 * chat NAME TEXT, tab NAME PARTIAL, click NAME SLOT, drag NAME SLOT, stop.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import org.bukkit.Server;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        List<String> list = List.of(args);
        int store = list.indexOf("--store");
        if (store >= 0) {
            int port = Store.start(new File(args[store + 1]), Integer.parseInt(args[store + 2]));
            System.out.println("[store] Serving the update stores on http://127.0.0.1:" + port);
        }
        Server server = new Server(new File("."), list.contains("--folia"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.line(line);
        }
        server.stop();
        System.exit(0);
    }
}
