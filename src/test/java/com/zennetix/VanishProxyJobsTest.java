package com.zennetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennetix.managers.ProxyManager;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.Console;
import standin.Main;

/**
 * Jobs G1, G2 and G4: vanish, the proxy with its queue and /leavequeue, the Multiverse-Inventories
 * hook; and the proxy queue and vanish settings after a reload (A2).
 */
class VanishProxyJobsTest extends ServerHarness {

    private File configFile() {
        return runFolder.resolve("plugins/ZenneTix/config.yml").toFile();
    }

    /**
     * ZenneTix creates the proxy manager only at enable, so the server starts again with the proxy
     * and its queue on, "arena" holding at most 2 players.
     */
    private ProxyManager restartWithProxy() throws Exception {
        // Written after the stop, which saves the configs that the plugin holds.
        run("stop");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile());
        config.set("proxy.enabled", true);
        config.set("proxy.queue.enabled", true);
        config.set("proxy.server-max-players.arena", 2);
        config.save(configFile());
        server = Main.start(runFolder.toFile());
        console = new Console(server);
        return ZenneTix.getInstance().getProxyManager();
    }

    @Test
    void vanishHidesFromOthersAndNewcomers() {
        run("join Steve", "join Alex", "op Steve", "tick 100");
        List<String> out = run("cmd Steve vanish", "tick 40");
        Player steve = server.getPlayerExact("Steve");
        assertPrinted(out, "[Alex] message: &eSteve left the game");
        assertPrinted(out, "[Steve] actionbar: &c&lVANISHED");
        assertFalse(server.getPlayerExact("Alex").canSee(steve));
        assertTrue(steve.isFlying() && steve.hasPotionEffect(PotionEffectType.NIGHT_VISION));

        run("join Bob", "tick 100");
        assertFalse(server.getPlayerExact("Bob").canSee(steve));
        assertPrinted(run("cmd Steve vanish list"), "&7- &fSteve");
        // Seeing whether someone else is vanished takes the others permission
        assertPrinted(run("perm Bob zennetix.vanish true", "cmd Bob vanish status Steve"),
                "[Bob] message: &cYou don't have permission");
        assertEquals(List.of("toggle"), server.getCommandMap().get("vanish")
                .tabComplete(steve, "vanish", new String[] {"to"}));

        out = run("cmd Steve vanish Alex", "tp Alex arena", "damage Alex 5", "cmd Steve vanish status Alex");
        assertPrinted(out, "[Steve] message: &fAlex &7is now &avanished");
        assertPrinted(out, "damage cancelled");
        assertPrinted(out, "&fAlex &7is currently &avanished");
        assertPrinted(run("cmd Steve vanish off Nobody"), "&cPlayer &fNobody &cnot found!");

        // A typo toggles no one
        assertPrinted(run("cmd Steve vanish Nobody"), "[Steve] message: &cPlayer &fNobody &cnot found!");

        run("join Cy", "tick 100", "hold Cy 4", "use Cy");
        out = run("cmd Steve vanish off");
        assertPrinted(out, "[Bob] message: &eSteve joined the game");
        assertTrue(server.getPlayerExact("Bob").canSee(steve));
        // Unless their player hider hides everyone
        assertFalse(server.getPlayerExact("Cy").canSee(steve));
        // A moderator without the fly permission keeps double jump after unvanishing
        run("join Mo", "tick 100", "perm Mo zennetix.vanish true", "cmd Mo vanish", "cmd Mo vanish");
        assertTrue(server.getPlayerExact("Mo").getAllowFlight());
        assertFalse(steve.hasPotionEffect(PotionEffectType.NIGHT_VISION));

        // Leaving while vanished undoes it, so a rejoin without auto-vanish is seen again
        run("cmd Steve vanish", "quit Steve", "join Steve", "tick 20");
        assertTrue(server.getPlayerExact("Bob").canSee(server.getPlayerExact("Steve")));
        assertFalse(server.getPlayerExact("Steve").hasPotionEffect(PotionEffectType.NIGHT_VISION));
    }

    @Test
    void proxyConnectsToTheEmptiestServerOfAGroup() throws Exception {
        ProxyManager proxy = restartWithProxy();
        run("proxy survival 7 50", "proxy skyblock 3 50", "proxy down 0 50 offline",
                "join Steve", "join Alex", "tick 100");
        assertEquals(7, proxy.getServerInfo("survival").getPlayerCount());
        assertTrue(proxy.isServerOnline("skyblock"));

        proxy.sendToServer(server.getPlayerExact("Steve"), "games");
        assertPrinted(run("tick 45"), "[Steve] kicked: Moved to server skyblock by the proxy");

        proxy.sendToServer(server.getPlayerExact("Alex"), "down");
        assertPrinted(run("tick 2"), "[Alex] message: &cCould not connect to down: server offline");

        // A member named like its group is connected to, not taken for the group again
        run("stop");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile());
        config.set("proxy.server-groups.survival", List.of("survival", "skyblock"));
        config.save(configFile());
        server = Main.start(runFolder.toFile());
        console = new Console(server);
        run("proxy survival 1 50", "proxy skyblock 3 50", "join Steve", "tick 100");
        ZenneTix.getInstance().getProxyManager().sendToServer(server.getPlayerExact("Steve"), "survival");
        assertPrinted(run("tick 45"), "[Steve] kicked: Moved to server survival by the proxy");
    }

    @Test
    void queueMovesAfterReloadAndLeaveQueueRenumbers() throws Exception {
        ProxyManager proxy = restartWithProxy();
        run("proxy arena 2 2", "join Steve", "op Steve", "join Alex", "join Bob", "tick 100");
        proxy.addToQueue(server.getPlayerExact("Alex"), "arena");
        proxy.addToQueue(server.getPlayerExact("Bob"), "arena");

        List<String> out = run("cmd Alex leavequeue", "cmd Alex leavequeue");
        assertPrinted(out, "[Alex] message: &aYou have left the queue for &farena");
        assertPrinted(out, "[Bob] message: &7Queue position updated: &f#1");
        assertPrinted(out, "[Alex] message: &cYou are not in any queue!");

        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile());
        config.set("vanish.action-bar.message", "&7Hidden");
        config.save(configFile());
        run("zennetix reload", "cmd Steve vanish", "proxy arena 1 2");
        out = run("tick 100");
        assertPrinted(out, "[Bob] message: &aYour turn! Connecting to &farena");
        assertPrinted(out, "[Bob] kicked: Moved to server arena by the proxy");
        assertPrinted(out, "[Steve] actionbar: &7Hidden");

        // A player who left while queued and whose turn passed can queue again on return
        run("proxy arena 2 2", "tick 40");
        proxy.addToQueue(server.getPlayerExact("Alex"), "arena");
        run("quit Alex", "proxy arena 1 2", "tick 100", "proxy arena 2 2", "tick 40", "join Alex", "tick 100");
        proxy.addToQueue(server.getPlayerExact("Alex"), "arena");
        assertEquals(1, proxy.getQueuePosition(server.getPlayerExact("Alex")));

        // One free slot lets one queued player through
        run("join Dee", "tick 100");
        proxy.addToQueue(server.getPlayerExact("Dee"), "arena");
        out = run("proxy arena 1 2", "tick 100");
        assertEquals(1, out.stream().filter(l -> l.contains("message: &aYour turn!")).count());
    }

    @Test
    void multiverseInventoriesHookIsActive() {
        ZenneTix plugin = ZenneTix.getInstance();
        assertTrue(plugin.hasMultiverseInventories());
        assertEquals("default", plugin.getMultiverseInventoriesHook().getGroupName(server.getWorld("world")));
    }
}
