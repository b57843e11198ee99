/*
 * Console scripts join players, assign permission groups and money and advance ticks, then the
 * printed lines, the plugin's managers and its saved config.yml are checked for the sidebar, tab
 * list, holograms, placeholders and chat format. Each test starts a fresh server in its own
 * temporary folder, and the effects of earlier run calls carry over within a test. Each run call
 * returns only the lines printed during that call, so an assertion never sees output from an
 * earlier batch.
 */
package com.zennetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.List;

import com.zennetix.managers.PlayerPreferences;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * Jobs E1-E5 (sidebar, tab list, holograms, placeholders, Vault), the periodic updates after
 * reload (A2) and a sidebar switched off in the settings (C4), on the stand-in server's console.
 */
class DisplayJobsTest extends ServerHarness {

    @Test
    void sidebarShowsVaultDataEachIntervalAndLeavesWithTheLobby() {
        // Two players join so the online count reads 2, and a balance of 1234.5 is expected as
        // $1234.50, always with two decimals.
        run("join Steve", "join Alex", "group Steve admin", "prefix admin &c[Admin]", "money Steve 1234.5", "tick 100");
        // The two looks are 20 ticks apart and both outputs come back in one list, so the gold and
        // the yellow title each only need to appear in one of the two frames.
        List<String> out = run("look Steve", "tick 20", "look Steve");
        assertPrinted(out, "&fRank: &c[Admin]");
        assertPrinted(out, "&fGroup: &eadmin");
        assertPrinted(out, "&fBalance: &a$1234.50");
        assertPrinted(out, "&fOnline: &a2");
        assertPrinted(out, "sidebar: &6&lZENNETIX");
        assertPrinted(out, "sidebar: &e&lZENNETIX");

        // A new balance shows after one more 20-tick step, so the sidebar values are read again
        // rather than kept from the first draw.
        assertPrinted(run("money Steve 7", "tick 20", "look Steve"), "&fBalance: &a$7.00");
        // Within 40 ticks of leaving for the arena world the sidebar is gone.
        assertPrinted(run("tp Steve arena", "tick 40", "look Steve"), "sidebar: none");
    }

    @Test
    void tabListAnimatesAndSortsByGroupWeight() {
        // Steve is admin, Alex is vip and Bob has no group, so the expected order admin, vip, then
        // no group is set by group weight and not by join or name order.
        run("join Steve", "join Alex", "join Bob", "group Steve admin", "prefix admin &c[Admin]", "group Alex vip",
                "prefix vip &a[VIP]");
        List<String> out = run("tick 300");
        // The doubled backslash makes the fragment contain a backslash followed by n, as the
        // header and footer appear in the printed line, and 3 matches the three joined players.
        assertPrinted(out, "[Alex] tab: ⬛ &6&lZENNETIX ⬛\\n&73 players online");
        assertPrinted(out, "[Alex] tab: ⬜ &6&lZENNETIX ⬜");
        // Bob views his own sidebar board, so the rank teams must be on it
        assertPrinted(run("look Bob"), "[look Bob] tab list: &c[Admin]Steve, &a[VIP]Alex, Bob");
    }

    @Test
    void hologramSubcommandsEditSpawnAndSave() {
        // Steve is made an operator so the hologram subcommands accept him.
        run("join Steve", "op Steve", "tick 100");
        List<String> out = run("cmd Steve zennetix createhologram stats &7Online: %server_online%",
                "cmd Steve zennetix addline stats &eWelcome", "join Alex", "tick 40");
        // Both lines are spawned at the hologram's first location; this is checked before any
        // move.
        assertPrinted(out, "spawned TextDisplay \"&eWelcome\" at world 0.5 63.8 0.5");
        assertPrinted(out, "TextDisplay \"&7Online: 2\"");

        // Lines are numbered from 1, so on a two-line hologram setline 2 succeeds and setline 3 is
        // refused. The hologram is moved to Steve's new position at 5 70 5, and removeline 1
        // leaves only the edited line.
        out = run("cmd Steve zennetix setline stats 2 &aHi", "cmd Steve zennetix setline stats 3 &aHi",
                "move Steve 5 70 5", "cmd Steve zennetix movehologram stats",
                "cmd Steve zennetix removeline stats 1", "cmd Steve zennetix holograms");
        assertPrinted(out, "TextDisplay \"&aHi\" at world 0.5 63.8 0.5");
        assertPrinted(out, "Line must be between 1 and 2.");
        assertPrinted(out, "spawned TextDisplay \"&aHi\" at world 5.0 70.0 5.0");
        // The list gives whole-number coordinates and the remaining line count.
        assertPrinted(out, "&fstats &7world 5 70 5 &8(1 lines)");
        // The edits must already be written to config.yml on disk, not only held in memory.
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(
                runFolder.resolve("plugins/ZenneTix/config.yml").toFile());
        assertEquals(List.of("&aHi"), saved.getStringList("holograms.list.stats.lines"));
        assertEquals(70.0, saved.getDouble("holograms.list.stats.location.y"));

        run("cmd Steve zennetix deletehologram stats");
        assertEquals(0, ZenneTix.getInstance().getHologramManager().getAllHolograms().size());
        // Deleting removes both the in-memory hologram and the whole section from the file.
        assertEquals(null, YamlConfiguration.loadConfiguration(
                runFolder.resolve("plugins/ZenneTix/config.yml").toFile()).get("holograms.list.stats"));
    }

    @Test
    void everyListedPlaceholderAnswers() {
        run("join Steve", "tick 100");
        Player steve = server.getPlayerExact("Steve");
        // Each name only has to be replaced by something other than its raw token; no particular
        // value is required.
        for (String param : new String[] {"vanished", "vanished_status", "vanished_count", "real_online",
                "hider_state", "hider_status", "visible_players", "hidden_players", "chat_locked", "chat_status",
                "slowmode", "in_lobby", "lobby_world", "server_hub_online", "server_hub_max", "server_hub_status",
                "network_online", "queue_position", "queue_server", "hologram_count", "scoreboard_visible",
                "flying", "fly_status", "can_fly", "gamemode", "gamemode_formatted"}) {
            assertNotEquals("%zennetix_" + param + "%",
                    PlaceholderAPI.setPlaceholders(steve, "%zennetix_" + param + "%"), param);
        }
        // Here exact values are required: the scoreboard is on after join and the game mode set on
        // join prints as Adventure.
        assertEquals("true Adventure", PlaceholderAPI.setPlaceholders(steve,
                "%zennetix_scoreboard_visible% %zennetix_gamemode_formatted%"));
    }

    @Test
    void vaultPrefixAndSuffixReachChat() {
        // The command ends in a space, but the expected chat line has no space between the prefix
        // and the name.
        run("join Steve", "group Steve vip", "prefix vip &a[VIP] ", "tick 100");
        // The suffix is set through the plugin's Vault hook directly, with no console command.
        ZenneTix.getInstance().getVaultHook().setSuffix(server.getPlayerExact("Steve"), " &7*");
        assertPrinted(run("chat Steve hello"), "&a[VIP]Steve &7*: &fhello");
    }

    @Test
    void periodicUpdatesGoOnAfterReload() {
        run("join Steve", "op Steve", "tick 100", "cmd Steve zennetix createhologram stats &7Online: %server_online%");
        // The hologram exists before the reload, while the money change and Alex's join come after
        // it, so the values seen 60 ticks later can only come from updates that run after the
        // reload.
        run("zennetix reload", "money Steve 5", "join Alex");
        List<String> out = run("tick 60", "look Steve");
        assertPrinted(out, "&fBalance: &a$5.00");
        assertPrinted(out, "&fOnline: &a2");
        assertPrinted(out, "[Steve] tab: ⬜ &6&lZENNETIX ⬜\\n&72 players online");
        assertPrinted(out, "TextDisplay \"&7Online: 2\"");
    }

    @Test
    void sidebarSwitchedOffInSettingsStaysOff() {
        run("join Steve", "tick 100");
        Player steve = server.getPlayerExact("Steve");
        // The preference is saved and the board removed directly, and neither the following ticks
        // nor a reload may bring the sidebar back.
        PlayerPreferences prefs = PlayerPreferences.get(ZenneTix.getInstance(), steve.getUniqueId());
        prefs.setScoreboardEnabled(false);
        prefs.save();
        ZenneTix.getInstance().getScoreboardManager().removeScoreboard(steve);
        assertPrinted(run("tick 100", "look Steve"), "sidebar: none");
        assertPrinted(run("zennetix reload", "tick 100", "look Steve"), "sidebar: none");
    }
}
