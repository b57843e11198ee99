/*
 * Checks that menus opened by Bedrock players arrive as forms, and that disabled forms fall back
 * to inventory menus. Each test edits YAML files in the data folder, reloads the plugin, joins
 * players and advances ticks through run. It then presses form buttons or inventory slots by
 * console line and asserts on the printed lines, while prefs reads the saved player preferences.
 * Each run continues from the state the previous one left, so the order of lines matters.
 */
package com.zennetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * Jobs D1-D2: a Bedrock player gets forms through Floodgate, and a disabled form falls back to the
 * Java menu, driven from the stand-in server's console.
 */
class BedrockJobsTest extends ServerHarness {

    @Test
    void everyMenuReachesABedrockPlayerAsAForm() throws Exception {
        // Adds a shop menu whose single item carries a message action, so that item becomes button
        // 0 of the shop form, as the later shop check expects.
        YamlConfiguration menus = YamlConfiguration.loadConfiguration(dataFile("menus.yml"));
        menus.set("menus.shop.title", "&6Shop");
        menus.set("menus.shop.items.4.material", "EMERALD");
        menus.set("menus.shop.items.4.name", "&aGems");
        menus.set("menus.shop.items.4.actions", List.of("[message] &aGems for %player%"));
        menus.save(dataFile("menus.yml"));
        // Puts a permission on the survival server entry, which the last check expects to refuse
        // for a player without it.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        config.set("server-selector.servers.survival.permission", "zennetix.server.vip");
        config.save(dataFile("config.yml"));
        run("zennetix reload", "join Bob bedrock", "join Eve bedrock", "tick 100");

        List<String> out = run("cmd Bob openmenu main-menu", "form Bob 0", "form Bob 2", "form Bob 3");
        assertPrinted(out, "[Bob] form: Server Selector");
        assertPrinted(out, "[Bob] form button 6: Language");
        assertNotPrinted(out, "[Bob] inventory:");

        // Continues in the form left open by the previous run; the saved preferences checked below
        // show the presses changed stored state, not only the printed text.
        out = run("form Bob 2", "form Bob 6", "form Bob 2", "form Bob close");
        assertPrinted(out, "[Bob] message: &cScoreboard disabled!");
        assertPrinted(out, "[Bob] form button 2: ✓ Deutsch (Current)");
        assertFalse(prefs("Bob").getBoolean("scoreboard", true));
        assertEquals("de", prefs("Bob").getString("language"));

        assertPrinted(run("cmd Eve openmenu gadgets", "form Eve 0"), "[Eve] message: &c&lFirework launched!");
        out = run("cmd Eve openmenu profile", "form Eve 0", "form Eve 0");
        assertPrinted(out, "[Eve] form: Combat Stats");
        assertPrinted(out, "[Eve] form: Profile - Eve");
        assertPrinted(run("cmd Eve openmenu shop", "form Eve 0"), "[Eve] message: &aGems for Eve");
        // A server's permission holds on Bedrock as on Java
        assertPrinted(run("cmd Eve openmenu server-selector", "form Eve 0"), "[Eve] message: &cYou don't have permission");
    }

    @Test
    void disabledFormsFallBackToTheJavaMenuOfTheSameName() throws Exception {
        YamlConfiguration forms = YamlConfiguration.loadConfiguration(dataFile("bedrock-forms.yml"));
        forms.set("settings.enabled", false);
        forms.set("language.enabled", false);
        forms.save(dataFile("bedrock-forms.yml"));
        run("zennetix reload", "join Ivy bedrock", "tick 100");

        List<String> out = run("cmd Ivy openmenu main-menu", "form Ivy 3");
        assertPrinted(out, "[Ivy] inventory: &e&lSettings");
        // Once the menu is an inventory, input is a slot number such as 22, not a form button
        // index.
        assertPrinted(run("click Ivy 22"), "[Ivy] inventory: &f&lSelect Language");
        assertPrinted(run("click Ivy 12"), "[Ivy] message: &aLanguage set to Deutsch!");
        assertEquals("de", prefs("Ivy").getString("language"));
        assertPrinted(run("cmd Ivy openmenu language"), "[Ivy] inventory: &f&lSelect Language");
        assertPrinted(run("cmd Ivy openmenu profile"), "[Ivy] form: Profile - Ivy");
    }
}
