package com.zennetix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.Main;
import standin.Out;

/**
 * Starts the stand-in server with ZenneTix loaded from its plugin.yml on the class path, drives its
 * console as a user would, and keeps what it prints.
 */
public abstract class ServerHarness {

    @TempDir
    protected Path runFolder;
    protected Server server;
    protected Console console;
    private final List<String> output = new ArrayList<>();

    @BeforeEach
    void startServer() throws Exception {
        Out.setTap(output::add);
        server = Main.start(runFolder.toFile());
        console = new Console(server);
    }

    @AfterEach
    void stopServer() {
        console.handle("stop");
        Out.setTap(null);
    }

    /**
     * Runs console lines and returns what they printed.
     */
    protected List<String> run(String... lines) {
        int from = output.size();
        for (String line : lines) {
            console.handle(line);
        }
        return new ArrayList<>(output.subList(from, output.size()));
    }

    /**
     * A file in the plugin's data folder.
     */
    protected File dataFile(String name) {
        return runFolder.resolve("plugins/ZenneTix/" + name).toFile();
    }

    /**
     * An online player's saved preferences (playerdata/&lt;uuid&gt;.yml).
     */
    protected YamlConfiguration prefs(String name) {
        return YamlConfiguration.loadConfiguration(
                dataFile("playerdata/" + server.getPlayerExact(name).getUniqueId() + ".yml"));
    }

    protected static void assertPrinted(List<String> lines, String fragment) {
        assertTrue(lines.stream().anyMatch(l -> l.contains(fragment)),
                "expected \"" + fragment + "\" in:\n" + String.join("\n", lines));
    }

    protected static void assertNotPrinted(List<String> lines, String fragment) {
        assertFalse(lines.stream().anyMatch(l -> l.contains(fragment)),
                "did not expect \"" + fragment + "\" in:\n" + String.join("\n", lines));
    }
}
