/*
 * Console scripts cover joining, quitting, teleports, deaths, hotbar item use, block placement and
 * movement, and the results are checked in printed lines, player state (game mode, flight,
 * inventory, visibility, potion effects) and the YAML files the plugin writes. configure edits
 * config.yml and reloads the plugin before a scenario starts, and itemAt reads what a player holds
 * in a hotbar slot. Slot 4 is used as the player hider throughout, and its dye colour is checked
 * to follow the hider state.
 */
package com.zennetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennetix.managers.PlayerPreferences;

import java.io.IOException;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/**
 * Jobs B1-B6: join and quit, world change and respawn, hotbar items, player hider, movement and
 * the lobby item and launchpad subcommands, driven from the stand-in server's console.
 */
class HotbarJobsTest extends ServerHarness {

    /**
     * Sets path and value pairs in config.yml and reloads, as an admin does.
     */
    private void configure(Object... pathsAndValues) throws IOException {
        // The current file is loaded first so that every key not named in the arguments keeps its
        // value.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        // Arguments alternate path and value, so configure("items.cooldown", 0,
        // "items.player-hider.save-preference", true) sets two keys. An odd count makes
        // pathsAndValues[i + 1] throw, and a path that is not a String fails the cast.
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        config.save(dataFile("config.yml"));
        // The reload makes the plugin read the file that was just saved.
        run("zennetix reload");
    }

    private Material itemAt(String name, int slot) {
        // The slot must hold an item, because Bukkit's getItem gives null for an empty slot and
        // getType would then throw.
        return server.getPlayerExact(name).getInventory().getItem(slot).getType();
    }

    @Test
    void joinAppliesTheLobbyAndQuitCleansUp() {
        List<String> out = run("join Steve", "tick 100", "look Steve");
        // A first join prints the join message, the welcome title, the level-up sound, the
        // first-time broadcast and a firework.
        assertPrinted(out, "[Steve] message: &8[&a+&8] &7Steve joined the server");
        assertPrinted(out, "[Steve] title: &6&lWELCOME | &7Steve");
        assertPrinted(out, "[Steve] sound: ENTITY_PLAYER_LEVELUP");
        assertPrinted(out, "&fSteve &eto the server for the first time!");
        assertPrinted(out, "spawned Firework");
        // Only a colour-coded sidebar title is required here, not any particular text.
        assertPrinted(out, "sidebar: &");
        Player steve = server.getPlayerExact("Steve");
        assertEquals(GameMode.ADVENTURE, steve.getGameMode());
        assertTrue(steve.getAllowFlight());
        assertEquals(Material.COMPASS, itemAt("Steve", 0));

        // Alex is online to see Steve's quit message, and Steve's second join must not repeat the
        // first-time greeting.
        out = run("join Alex", "quit Steve", "join Steve", "tick 100");
        assertPrinted(out, "[Alex] message: &8[&c-&8] &7Steve left the server");
        assertNotPrinted(out, "&fSteve &eto the server for the first time!");
    }

    @Test
    void worldChangeAndRespawnFollowTheLobby() {
        // Alex sets the lobby at 10 65 10 before Steve joins, and Steve's x of 10.0 shows that the
        // join places him there.
        run("join Alex", "op Alex", "tp Alex world 10 65 10", "cmd Alex setlobby", "join Steve", "tick 100");
        Player steve = server.getPlayerExact("Steve");
        assertEquals(10.0, steve.getLocation().getX());

        // Leaving for the arena removes the sidebar and flight, and coming back to world shows the
        // welcome title again and gives flight back.
        assertPrinted(run("tp Steve arena 0 64 0", "tick 20", "look Steve"), "sidebar: none");
        assertFalse(steve.getAllowFlight());
        assertPrinted(run("tp Steve world 3 64 3", "tick 20"), "[Steve] title: &6&lWELCOME");
        assertTrue(steve.getAllowFlight());

        // Dying in the arena and respawning sends Steve to the lobby point set above.
        List<String> out = run("tp Steve arena 0 64 0", "die Steve", "respawn Steve", "tick 20");
        assertPrinted(out, "[Steve] teleport: world 10.0 65.0 10.0");
        // Once, though the respawn also changes the world
        assertEquals(1, out.stream().filter(l -> l.startsWith("[Steve] title: &6&lWELCOME")).count());
    }

    @Test
    void hotbarItemsOpenMenusToggleTheHiderAndBlockTheSwap() {
        run("join Steve", "tick 100");
        // The server selector fills in its servers from the proxy before it opens, 10 ticks later.
        assertPrinted(run("use Steve", "tick 10"), "[Steve] inventory: &a&lServer Selector");
        assertPrinted(run("hold Steve 8", "use Steve"), "[Steve] inventory: &d&lGadgets");
        assertPrinted(run("hold Steve 4", "use Steve"), "All players are now hidden!");
        // With the default items.cooldown, an immediate second use prints no message; the rejoin
        // test sets the cooldown to 0 so that uses can follow one another.
        assertNotPrinted(run("use Steve"), "[Steve] message:");
        // After the swap, slot 4 still holds the gray dye it got when all players were hidden, so
        // the hand swap did not move the item.
        run("swap Steve");
        assertEquals(Material.GRAY_DYE, itemAt("Steve", 4));
    }

    @Test
    void hotbarActionsFromItemsYml() throws IOException {
        // Each action string goes into its own slot, 0 to 6, as a PAPER item. The file is built
        // from a new empty configuration, so saving it replaces every default lobby item.
        String[] actions = {"[message] &aHi", "[menu] nosuchmenu", "[permission] zennetix.vip [message] vip",
            "[delay] 20 [actionbar] later", "[effect] SPEED,10,1", "[world] world,5,70,5", "[title] A|B"};
        YamlConfiguration items = new YamlConfiguration();
        for (int i = 0; i < actions.length; i++) {
            items.set("lobby-items.slot-" + i + ".material", "PAPER");
            items.set("lobby-items.slot-" + i + ".action", actions[i]);
        }
        items.save(dataFile("items.yml"));
        run("zennetix reload", "join Steve", "tick 100");

        assertPrinted(run("use Steve"), "[Steve] message: &aHi");
        assertPrinted(run("hold Steve 1", "use Steve"), "Menu not found: nosuchmenu");
        // Steve lacks zennetix.vip, so a message containing "permission" is expected instead of
        // the vip message.
        assertPrinted(run("hold Steve 2", "use Steve"), "permission");
        // The 20-tick delay holds the action bar back when the item is used, and it appears only
        // once those ticks have passed.
        assertNotPrinted(run("hold Steve 3", "use Steve"), "later");
        assertPrinted(run("tick 20"), "[Steve] actionbar: later");
        run("hold Steve 4", "use Steve");
        assertTrue(server.getPlayerExact("Steve").hasPotionEffect(PotionEffectType.SPEED));
        // The world action takes the world name and x, y and z separated by commas.
        assertPrinted(run("hold Steve 5", "use Steve"), "[Steve] teleport: world 5.0 70.0 5.0");
        // The title action splits "A|B" into a title and a subtitle, which the console prints as
        // "A | B".
        assertPrinted(run("hold Steve 6", "use Steve"), "[Steve] title: A | B");
    }

    @Test
    void playerHiderStatesAreKeptAcrossRejoin() throws IOException {
        // A cooldown of 0 allows the hider to be used twice in a row, and save-preference keeps
        // its state across a rejoin.
        configure("items.cooldown", 0, "items.player-hider.save-preference", true);
        run("join Steve", "join Alex", "join Bob", "perm Alex zennetix.vip", "tick 100", "hold Steve 4", "use Steve");
        Player steve = server.getPlayerExact("Steve");
        Player alex = server.getPlayerExact("Alex");
        Player bob = server.getPlayerExact("Bob");
        assertFalse(steve.canSee(alex) || steve.canSee(bob));

        // The hider steps from all hidden to VIP only; Alex, who holds zennetix.vip, becomes
        // visible and the item turns yellow.
        assertPrinted(run("use Steve"), "Only VIP players are now visible!");
        assertEquals(Material.YELLOW_DYE, itemAt("Steve", 4));
        assertTrue(steve.canSee(alex) && !steve.canSee(bob));

        // After the rejoin the VIP-only state is restored, and Carl, who joined later without the
        // permission, is hidden as well.
        run("quit Steve", "join Steve", "join Carl", "tick 100");
        steve = server.getPlayerExact("Steve");
        assertTrue(steve.canSee(alex) && !steve.canSee(bob) && !steve.canSee(server.getPlayerExact("Carl")));

        // A third use completes the cycle and shows everyone again.
        assertPrinted(run("hold Steve 4", "use Steve"), "All players are now visible!");
        assertTrue(steve.canSee(bob));
    }

    @Test
    void hiderParticlesMarkPlayersWhoSeeEveryoneAfterReload() throws IOException {
        // configure reloads the plugin, so the particles are switched on by a reload and not at
        // startup.
        configure("items.player-hider.particles", true);
        List<String> out = run("join Steve", "join Alex", "tick 100", "hold Steve 4", "use Steve", "tick 40");
        assertPrinted(out, "[Alex] particle: HAPPY_VILLAGER");
        // The slice starts at Steve's hide message, so that message must be printed; after it, no
        // particle may be shown to Steve, since he no longer sees everyone.
        assertNotPrinted(out.subList(out.indexOf("[Steve] message: &cAll players are now hidden!"), out.size()),
                "[Steve] particle");
    }

    @Test
    void bedrockHiderItemFollowsTheState() {
        // Bob joins as a Bedrock player, and slot 4 is read 5 ticks after the use.
        run("join Bob bedrock", "tick 100", "hold Bob 4", "use Bob", "tick 5");
        assertEquals(Material.GRAY_DYE, itemAt("Bob", 4));
    }

    @Test
    void doubleJumpLaunchpadsAndSpeedBoosts() throws IOException {
        configure("movement.speed-boosts.enabled", true);
        // The stone plate on a redstone block at 3 64 3 acts as a launchpad, and the light blue
        // glass at 9 63 9 is the speed-boost block.
        run("join Steve", "tick 100", "setblock world 3 63 3 REDSTONE_BLOCK",
            "setblock world 3 64 3 STONE_PRESSURE_PLATE", "setblock world 9 63 9 LIGHT_BLUE_STAINED_GLASS");
        // A jump in the lobby gives a double-jump launch, printed as x, y, z with two decimals.
        assertPrinted(run("jump Steve"), "[Steve] velocity: -0.00,1.00,1.50");
        // A second jump right away is refused while the first is on cooldown.
        assertPrinted(run("move Steve 0.5 64 1.5", "jump Steve"), "Double jump on cooldown!");
        // Stepping onto the plate launches with a horizontal 3.00 instead of the double jump's
        // 1.50.
        assertPrinted(run("move Steve 3.5 64 3.5"), "[Steve] velocity: -0.00,1.00,3.00");
        // Steve moves onto the glass and then within it, and Speed must be applied afterwards.
        run("move Steve 9.5 64 9.5", "move Steve 9.6 64 9.6");
        assertTrue(server.getPlayerExact("Steve").hasPotionEffect(PotionEffectType.SPEED));
    }

    @Test
    void adminSubcommandsEditLobbyItemsAndLaunchpads() throws Exception {
        YamlConfiguration items = YamlConfiguration.loadConfiguration(dataFile("items.yml"));
        // The flag is written by hand before setitem runs, and it must still be in items.yml
        // afterwards, so setitem keeps the keys it does not set.
        items.set("lobby-items.slot-0.disable-compass-behavior", true);
        items.save(dataFile("items.yml"));
        run("zennetix reload", "join Alex", "op Alex", "join Steve", "tick 100", "cmd Alex zennetix setitem 5 [message] &bhello");
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("items.yml"))
                .getBoolean("lobby-items.slot-0.disable-compass-behavior"));
        // Steve rejoins so that his hotbar is given the new item in slot 5.
        run("quit Steve", "join Steve", "tick 100", "hold Steve 5");
        assertPrinted(run("use Steve"), "[Steve] message: &bhello");
        run("cmd Alex zennetix removeitem 5");
        assertFalse(ZenneTix.getInstance().getLobbyItemManager().isLobbyItem(5));
        // The count printed by saveitems is taken after slot 5 has been removed.
        assertPrinted(run("cmd Alex zennetix saveitems"), "Successfully saved 3 items");

        run("setblock world 6 64 6 OAK_PRESSURE_PLATE", "move Alex 6.5 64 6.5",
            "cmd Alex zennetix addlaunchpad 2 0.5", "zennetix reload");
        assertPrinted(run("move Steve 6.5 64 6.5"), "[Steve] velocity: -0.00,0.50,2.00");
        // Steve first moves away from the plate, so the next move steps onto it anew, and with the
        // launchpad removed that step must give no velocity.
        run("cmd Alex zennetix removelaunchpad", "zennetix reload", "move Steve 0 64 0");
        assertNotPrinted(run("move Steve 6.5 64 6.5"), "velocity");
    }

    @Test
    void joinLeavesTheScoreboardOffWhenSwitchedOff() {
        // The preference is saved before Steve ever joins, under the UUID that offline mode
        // derives from his name.
        PlayerPreferences prefs = PlayerPreferences.get(ZenneTix.getInstance(), Player.offlineUuid("Steve"));
        prefs.setScoreboardEnabled(false);
        prefs.save();
        // After only 12 ticks the title is already shown, while the sidebar stays off.
        List<String> out = run("join Steve", "tick 12", "look Steve");
        assertPrinted(out, "[Steve] title:");
        assertPrinted(out, "sidebar: none");
    }
}
