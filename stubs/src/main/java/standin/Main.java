package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.Builtins;

/**
 * Stand-in Paper server: starts the server in ./run with the stand-in outside plugins and the
 * plugin jars named on the command line, then reads console lines from standard input.
 */
public final class Main {

    private Main() {
    }

    /**
     * Starts a server: the stand-in outside plugins, then the given jars (or, with none, the plugin
     * whose plugin.yml is on the class path), all enabled in that order.
     *
     * @param runFolder where plugins/ and their data folders go
     * @param jars plugin jars; empty to load from the class path
     * @return the running server
     * @throws Exception when a plugin cannot be loaded
     */
    public static Server start(File runFolder, File... jars) throws Exception {
        Server server = new Server(runFolder);
        Bukkit.setServer(server);
        for (Map.Entry<String, JavaPlugin> entry : Builtins.create().entrySet()) {
            server.addPlugin(entry.getValue(), new PluginDescriptionFile(entry.getKey(), "stand-in",
                    entry.getValue().getClass().getName()));
        }
        if (jars.length == 0) {
            server.loadPlugin(null);
        }
        for (File jar : jars) {
            server.loadPlugin(jar);
        }
        server.enablePlugins();
        return server;
    }

    /**
     * Runs the server with a console on standard input.
     *
     * @param args the plugin jars to load
     * @throws Exception when the server cannot start
     */
    public static void main(String[] args) throws Exception {
        File[] jars = new File[args.length];
        for (int i = 0; i < args.length; i++) {
            jars[i] = new File(args[i]);
        }
        Server server = start(new File(System.getProperty("standin.run", "run")), jars);
        Out.println("[INFO] Done. Console verbs: join quit chat cmd hold use swap click close form tp move setblock jump "
                + "respawn die break place damage hunger drop op perm group prefix money proxy look tick stop");
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!console.handle(line)) {
                return;
            }
        }
        console.handle("stop");
    }
}
