/*
 * Console scripts check startup and shutdown, reload, the lobby and spawn setup commands, flight
 * and game mode commands, openmenu and world protection, reading results from printed lines,
 * player state, the plugin's state and config.yml. Setup commands are run by an operator, and one
 * test shows that a non-operator is refused. Protection is checked in the default world, which is
 * a lobby world, and in the arena world, which is not.
 */
package com.zennetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * Jobs A1-A9: enable and stop, reload, the setup commands, spawn, fly, game mode, openmenu and world
 * protection, driven from the stand-in server's console.
 */
class SetupJobsTest extends ServerHarness {

    @Test
    void enableWritesDefaultsAndStopSavesAndCancels() {
        // Enabling the plugin writes all five default files into its data folder.
        for (String name : new String[] {"config.yml", "items.yml", "menus.yml", "bedrock-forms.yml", "messages.yml"}) {
            assertTrue(dataFile(name).isFile(), name);
        }
        assertTrue(server.getPluginManager().isPluginEnabled("ZenneTix"));
        assertTrue(server.getCommandMap().get("spawn").getExecutor() != null);

        // Debug is set only in memory, so finding it in the file after stop shows that the config
        // is saved on disable.
        ZenneTix.getInstance().getConfigManager().getConfig().set("settings.debug", true);
        List<String> out = run("stop");
        assertPrinted(out, "ZenneTix has been disabled!");
        // After stop the plugin instance is gone and no scheduled task remains.
        assertNull(ZenneTix.getInstance());
        assertEquals(0, server.getScheduler().getPendingCount());
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("config.yml")).getBoolean("settings.debug"));
    }

    @Test
    void reloadReadsTheFilesAgain() throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        // hub2 is added in the file only, and the reload must pick it up.
        config.set("settings.lobby-worlds", List.of("world", "hub2"));
        config.save(dataFile("config.yml"));

        assertPrinted(run("zennetix reload"), "ZenneTix reloaded");
        assertTrue(ZenneTix.getInstance().isLobbyWorld("hub2"));
    }

    @Test
    void setLobbyAndSpawnCommands() {
        // With no spawn set yet, the spawn command prints a notice.
        List<String> out = run("join Steve", "tick 100", "cmd Steve spawn");
        assertPrinted(out, "Spawn not set");

        // sethub stores Steve's position under spawn.x and spawn.y, and hub sends him back there.
        run("op Steve", "tp Steve world 10 70 10", "cmd Steve sethub");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        assertEquals(10.0, saved.getDouble("spawn.x"));
        assertEquals(70.0, saved.getDouble("spawn.y"));

        out = run("tp Steve world 0 64 0", "cmd Steve hub");
        assertPrinted(out, "[Steve] teleport: world 10.0 70.0 10.0");
        assertEquals(10.0, server.getPlayerExact("Steve").getLocation().getX());
    }

    @Test
    void lobbyWorldCommands() {
        // addlobbyworld with no argument adds the world Steve is standing in.
        run("join Steve", "op Steve", "tp Steve arena");
        run("cmd Steve addlobbyworld");
        assertTrue(ZenneTix.getInstance().isLobbyWorld("arena"));
        assertPrinted(run("cmd Steve listlobbyworlds"), "arena");
        // removelobbyworld drops the world from memory and from the saved list.
        run("cmd Steve removelobbyworld arena");
        assertFalse(ZenneTix.getInstance().isLobbyWorld("arena"));
        assertFalse(YamlConfiguration.loadConfiguration(dataFile("config.yml"))
                .getStringList("settings.lobby-worlds").contains("arena"));
    }

    @Test
    void setupCommandsNeedTheAdminPermission() {
        // Alex is not an operator, so the command is refused and arena is not added.
        List<String> out = run("join Alex", "tp Alex arena", "cmd Alex addlobbyworld");
        assertPrinted(out, "[Alex] message: &cI'm sorry, but you do not have permission");
        assertFalse(ZenneTix.getInstance().isLobbyWorld("arena"));
    }

    @Test
    void flyTogglesFlight() {
        run("join Steve", "tick 100");
        assertPrinted(run("cmd Steve fly"), "permission");
        run("op Steve");
        Player steve = server.getPlayerExact("Steve");
        // The result is compared with the flight state Steve already has, since joining a lobby
        // may allow flight before the command is used.
        boolean before = steve.getAllowFlight();
        assertPrinted(run("cmd Steve fly"), before ? "Flight disabled" : "Flight enabled");
        assertEquals(!before, steve.getAllowFlight());
        assertPrinted(run("cmd Steve fly"), before ? "Flight enabled" : "Flight disabled");
        assertEquals(before, steve.getAllowFlight());
    }

    @Test
    void gamemodeTakesNumbersNamesAndShortNames() {
        run("join Steve", "tick 100", "op Steve");
        Player steve = server.getPlayerExact("Steve");
        // A short letter, a number and a full name are each accepted.
        run("cmd Steve gm c");
        assertEquals(GameMode.CREATIVE, steve.getGameMode());
        run("cmd Steve gm 3");
        assertEquals(GameMode.SPECTATOR, steve.getGameMode());
        run("cmd Steve gm adventure");
        assertEquals(GameMode.ADVENTURE, steve.getGameMode());
        // An unknown number prints the usage and leaves the mode as it was.
        assertPrinted(run("cmd Steve gm 9"), "Usage: /gm");
        assertEquals(GameMode.ADVENTURE, steve.getGameMode());
    }

    @Test
    void openMenuOpensAConfiguredMenu() {
        run("join Steve", "tick 100");
        List<String> out = run("cmd Steve openmenu main-menu");
        assertPrinted(out, "[Steve] inventory:");
        assertTrue(server.getPlayerExact("Steve").hasOpenView());
    }

    @Test
    void worldProtectionInLobbyWorldsOnly() {
        run("join Alex", "tick 100");
        // A non-operator in the lobby world has breaking, placing, damage, hunger and dropping
        // cancelled.
        assertPrinted(run("break Alex 1 60 1"), "break cancelled");
        assertPrinted(run("place Alex 1 60 1 STONE"), "place cancelled");
        assertPrinted(run("damage Alex 4"), "damage cancelled");
        assertPrinted(run("hunger Alex"), "hunger cancelled");
        assertPrinted(run("drop Alex"), "drop cancelled");

        run("op Alex");
        // As an operator the same placement goes through.
        assertPrinted(run("place Alex 1 60 1 STONE"), "place done");

        run("tp Alex arena");
        // In the arena, which is not a lobby world, damage is not cancelled.
        assertPrinted(run("damage Alex 4"), "damage done");
    }
}
