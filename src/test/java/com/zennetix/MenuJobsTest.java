/*
 * Menus are defined by editing menus.yml or config.yml and then reloading or restarting, opened by
 * command, and clicked by raw view slot; printed inventory titles, messages, item lines, plugin
 * messages, saved files and player state are then checked. Raw slots count the menu's own slots
 * first and then the player's inventory, so with a menu of n slots, n + 27 is hotbar slot 0: 36
 * for one row and 45 for two. Several tests click the hard-coded slots of the plugin's default
 * main menu, selector, settings and gadget menus.
 */
package com.zennetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.Console;
import standin.Main;

/**
 * Jobs C1-C7: the Java menus, driven from the stand-in server's console.
 */
class MenuJobsTest extends ServerHarness {

    @Test
    void configuredMenuChecksPermissionAndRunsItsActions() throws Exception {
        YamlConfiguration menus = YamlConfiguration.loadConfiguration(dataFile("menus.yml"));
        // The vip menu has one row and a permission. Item 0 runs three actions, item 8 leads to
        // the main menu and item 20 lies outside the row.
        menus.set("menus.vip.title", "&6VIP %player%");
        menus.set("menus.vip.rows", 1);
        menus.set("menus.vip.permission", "zennetix.menu.vip");
        menus.set("menus.vip.items.0.material", "DIAMOND");
        // close-after-click is stored as the string "false", not as a boolean.
        menus.set("menus.vip.items.0.close-after-click", "false");
        menus.set("menus.vip.items.0.actions", List.of("[message] &aHi %player%", "[gamemode] creative", "[spawn]"));
        menus.set("menus.vip.items.8.material", "COMPASS");
        menus.set("menus.vip.items.8.actions", List.of("[menu] main-menu"));
        menus.set("menus.vip.items.20.material", "STONE");
        menus.save(dataFile("menus.yml"));
        run("zennetix reload", "join Steve", "join Alex", "tick 100");

        // Alex has no permission for the vip menu, and an unknown menu name is reported as not
        // found.
        assertPrinted(run("cmd Alex openmenu vip"), "[Alex] message: &cYou don't have permission");
        assertPrinted(run("cmd Alex openmenu nope"), "Menu not found: nope");

        List<String> out = run("perm Steve zennetix.menu.vip true", "cmd Steve openmenu vip", "click Steve 36");
        assertPrinted(out, "[Steve] inventory: &6VIP Steve");
        // Raw slot 36 is Steve's own hotbar slot 0, not the menu's slot 0
        assertNotPrinted(out, "message: &aHi");
        // The three actions run in order: %player% is replaced in the message, the game mode
        // becomes creative, and the spawn action prints a hint because no lobby was set. The menu
        // stays open because close-after-click is false.
        out = run("click Steve 0");
        assertPrinted(out, "[Steve] message: &aHi Steve");
        assertPrinted(out, "Use &f/setlobby &cto set it.");
        assertNotPrinted(out, "inventory: closed");
        assertEquals(GameMode.CREATIVE, server.getPlayerExact("Steve").getGameMode());

        // Item 8 does not set close-after-click, so the menu closes, and the main menu is printed
        // after one tick.
        out = run("click Steve 8", "tick 1");
        assertPrinted(out, "[Steve] inventory: closed");
        assertPrinted(out, "[Steve] inventory: &6&lMain Menu");

        // The editor opens although slot 20 lies past the one row, and saving keeps that slot
        run("op Steve", "cmd Steve zennetix editmenu vip");
        // Closing the editor saves the menu.
        assertPrinted(run("close Steve"), "[Steve] message: &aMenu 'vip' saved successfully!");
        assertEquals("STONE", YamlConfiguration.loadConfiguration(dataFile("menus.yml"))
                .getString("menus.vip.items.20.material"));
    }

    @Test
    void serverSelectorShowsProxyStatusConnectsAndQueues() throws Exception {
        // The proxy starts with the plugin, so the config is changed between a stop and a start.
        run("stop");
        // Proxy support, the queue and require-online are switched on in the file while the server
        // is stopped.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        config.set("proxy.enabled", true);
        config.set("proxy.queue.enabled", true);
        config.set("server-selector.require-online", true);
        config.save(dataFile("config.yml"));
        // The server restarts in the same run folder, and a new Console is needed because the old
        // one is bound to the stopped server; the shared field also lets the after-each stop reach
        // this server.
        server = Main.start(runFolder.toFile());
        console = new Console(server);

        // The proxy reports survival at 100 of 100 and skyblock at 3 of 50, and 40 ticks pass so
        // the plugin can take this in.
        run("join Steve", "join Alex", "tick 100", "proxy survival 100 100", "proxy skyblock 3 50", "tick 40");
        List<String> out = run("cmd Steve openmenu server-selector", "tick 10");
        // A server at its limit shows as Full. Lore lines are joined with " | ", so the empty lore
        // line shows as two separators with a blank between them.
        assertPrinted(out, "slot 11: GRASS_BLOCK \"&a&lSurvival\" [&7Classic survival gameplay |  | &7Players: &a100&7/&a100 | &7Status: &eFull");
        assertPrinted(out, "slot 13: OAK_SAPLING \"&b&lSkyblock\" [&7Island survival challenge |  | &7Players: &a3");

        // Because survival is full and the queue is on, the click joins the queue and no connect
        // is sent.
        out = run("click Steve 11");
        assertPrinted(out, "[Steve] message: &aYou have joined the queue for &fsurvival");
        assertNotPrinted(out, "Connect survival");

        run("cmd Alex openmenu server-selector", "tick 10");
        assertPrinted(run("click Alex 26", "tick 10"), "[Alex] message: &aRefreshing server info...");
        // Skyblock has room, so the click sends a BungeeCord Connect plugin message.
        assertPrinted(run("click Alex 13"), "[Alex] plugin message: BungeeCord Connect skyblock");

        run("cmd Steve openmenu server-selector", "tick 10");
        // Slot 18 leads back to the main menu, which is printed one tick later.
        assertPrinted(run("click Steve 18", "tick 1"), "[Steve] inventory: &6&lMain Menu");
    }

    @Test
    void serverSelectorServerInTheBottomRowIsNoButton() throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        // With one row the only row is also the bottom row, and the survival button placed in slot
        // 0 must still connect rather than act as navigation.
        config.set("server-selector.rows", 1);
        config.set("server-selector.servers.survival.slot", 0);
        config.save(dataFile("config.yml"));
        run("zennetix reload", "join Steve", "tick 100", "cmd Steve openmenu server-selector", "tick 10");
        List<String> out = run("click Steve 0", "tick 1");
        assertPrinted(out, "[Steve] message: &aConnecting to &eSurvival");
        assertNotPrinted(out, "Main Menu");
    }

    @Test
    void profileShowsStatsAndLeadsToSettings() {
        run("join Steve", "tick 100", "money Steve 25");
        // Slot 14 of the main menu opens the profile one tick later, and the balance of 25 shows
        // as $25.00.
        List<String> out = run("cmd Steve openmenu main-menu", "click Steve 14", "tick 1");
        assertPrinted(out, "[Steve] inventory: &b&lProfile - Steve");
        assertPrinted(out, "&fBalance: &a$25.00");
        assertPrinted(out, "slot 19: DIAMOND_SWORD \"&c&lCombat Stats\"");
        // Slot 32 of the profile opens the settings menu.
        assertPrinted(run("click Steve 32"), "[Steve] inventory: &e&lSettings");
    }

    @Test
    void settingsSaveChoicesAndScoreboardOffRemovesTheBoard() {
        run("join Nora", "tick 100", "cmd Nora openmenu settings");
        // The two clicks switch off the scoreboard and the sounds. getBoolean defaults to true
        // here, so a key missing from the file would also fail the test.
        List<String> out = run("click Nora 12", "click Nora 14", "tick 1", "look Nora");
        assertPrinted(out, "[Nora] message: &cScoreboard disabled!");
        assertPrinted(out, "[look Nora] sidebar: none");
        assertFalse(prefs("Nora").getBoolean("scoreboard", true));
        assertFalse(prefs("Nora").getBoolean("sounds", true));
    }

    @Test
    void languageChoiceIsSaved() {
        run("join Lena", "tick 100", "cmd Lena openmenu settings");
        // Slot 22 of the settings opens the language choice, where slot 12 sets Deutsch and saves
        // it as "de".
        assertPrinted(run("click Lena 22"), "[Lena] inventory: &f&lSelect Language");
        assertPrinted(run("click Lena 12"), "[Lena] message: &aLanguage set to Deutsch!");
        assertEquals("de", prefs("Lena").getString("language"));
    }

    @Test
    void gadgetMenuStillAnswersAfterRefreshAndClearEffects() {
        run("join Gus", "tick 100", "cmd Gus openmenu gadgets");
        // Slots 41 and 39 are clicked before 10, and the firework launcher in slot 10 must still
        // work afterwards.
        List<String> out = run("click Gus 41", "click Gus 39", "click Gus 10");
        assertPrinted(out, "[Gus] message: &aCleared all active gadget effects!");
        assertPrinted(out, "[Gus] message: &aUsed gadget: &c&lFirework Launcher");

        // Slot 10 is now on cooldown, and slot 12 holds a gadget Gus has no permission for.
        out = run("cmd Gus openmenu gadgets", "click Gus 10", "click Gus 12");
        assertPrinted(out, "[Gus] message: &cThis gadget is on cooldown");
        assertPrinted(out, "[Gus] message: &cYou don't have permission to use this gadget!");
    }

    @Test
    void gadgetRulesAndArmorHoldWhateverTheWay() throws Exception {
        YamlConfiguration menus = YamlConfiguration.loadConfiguration(dataFile("menus.yml"));
        // Slot 42 is set to a navigation item that runs a gadget, and slot 39 to one that clears
        // effects.
        menus.set("menus.gadgets.items.42.material", "DIAMOND");
        menus.set("menus.gadgets.items.42.actions", List.of("[gadget] rainbow_trail"));
        menus.set("menus.gadgets.items.39.material", "MILK_BUCKET");
        menus.set("menus.gadgets.items.39.actions", List.of("[clear-effects]"));
        menus.save(dataFile("menus.yml"));
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        // Each row gives a gadget name, slot and type; "outside" uses slot 72, which lies past the
        // menu.
        for (String[] gadget : new String[][] {{"rainbow_armor", "30", "RAINBOW_ARMOR"}, {"invisibility", "33", "INVISIBILITY"},
                {"outside", "72", "FIREWORK"}}) {
            config.set("gadgets.items." + gadget[0] + ".slot", Integer.parseInt(gadget[1]));
            config.set("gadgets.items." + gadget[0] + ".type", gadget[2]);
            config.set("gadgets.items." + gadget[0] + ".material", "GLASS");
        }
        config.save(dataFile("config.yml"));
        run("zennetix reload", "join Gus", "join Ida", "tick 100");

        // A navigation item runs a gadget under the gadget's own permission
        assertPrinted(run("cmd Gus openmenu gadgets", "click Gus 42"),
                "[Gus] message: &cYou don't have permission to use this gadget!");
        // With navigation items set, the undrawn default Back does nothing, and a gadget past the
        // menu does not run from the item in the player's own hotbar slot 0
        assertNotPrinted(run("click Gus 36", "click Gus 72", "tick 1"), "[Gus] inventory: closed");

        // Rainbow armor started during invisibility, then cleared: the real armor comes back
        Player gus = server.getPlayerExact("Gus");
        // Bukkit orders armor as boots, leggings, chestplate and helmet, so index 3 sets a diamond
        // as the helmet.
        gus.getInventory().setArmorContents(new ItemStack[] {null, null, null, new ItemStack(Material.DIAMOND)});
        // Invisibility starts first, then rainbow armor runs for 4 ticks, and slot 39 clears both.
        run("cmd Gus openmenu gadgets", "click Gus 33", "cmd Gus openmenu gadgets", "click Gus 30", "tick 4",
                "cmd Gus openmenu gadgets", "click Gus 39");
        assertEquals(Material.DIAMOND, gus.getInventory().getArmorContents()[3].getType());

        // Leaving during rainbow armor puts it back before the player is saved
        Player ida = server.getPlayerExact("Ida");
        ida.getInventory().setArmorContents(new ItemStack[] {null, null, null, new ItemStack(Material.DIAMOND)});
        // The ida reference is kept after the quit so that the armor can still be read.
        run("cmd Ida openmenu gadgets", "click Ida 30", "tick 4", "quit Ida");
        assertEquals(Material.DIAMOND, ida.getInventory().getArmorContents()[3].getType());
    }

    @Test
    void adminCommandsCreateEditAndDeleteAMenu() {
        // The shop menu has two rows, or 18 slots, so raw slot 45 is Steve's hotbar slot 0, which
        // holds the compass. Clicking 4 then places that compass into menu slot 4.
        run("join Steve", "tick 100", "op Steve", "cmd Steve zennetix createmenu shop 2",
                "cmd Steve zennetix editmenu shop", "click Steve 45", "click Steve 4");
        assertPrinted(run("close Steve"), "[Steve] message: &aMenu 'shop' saved successfully!");
        assertEquals("COMPASS", YamlConfiguration.loadConfiguration(dataFile("menus.yml"))
                .getString("menus.shop.items.4.material"));

        // setaction attaches the action to slot 4, and opening the shop and clicking that slot
        // runs it.
        run("cmd Steve zennetix setaction shop 4 [message] &aWelcome to the shop");
        assertPrinted(run("cmd Steve openmenu shop", "click Steve 4"), "[Steve] message: &aWelcome to the shop");

        run("cmd Steve zennetix deletemenu shop");
        // Deleting removes the menu from the manager, so openmenu reports it as not found.
        assertNull(ZenneTix.getInstance().getMenuManager().getMenu("shop"));
        assertPrinted(run("cmd Steve openmenu shop"), "Menu not found: shop");
    }
}
