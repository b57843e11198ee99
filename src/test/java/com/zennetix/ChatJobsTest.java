/*
 * Checks chat formatting, filters, moderation subcommands, the command blocker and custom
 * commands. Each test edits config.yml through configure, which saves and reloads, then joins two
 * players and advances ticks. It runs console lines whose printed output is searched per
 * recipient, as in "[Alex] chat: ...". State carries from one run call to the next within a test,
 * so the order of lines matters.
 */
package com.zennetix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * Jobs F1-F5: chat format, filters, chat moderation, the command blocker and custom commands, driven
 * from the stand-in server's console with two players.
 */
class ChatJobsTest extends ServerHarness {

    private File configFile() {
        return runFolder.resolve("plugins/ZenneTix/config.yml").toFile();
    }

    /**
     * Sets config.yml keys (key, value pairs) and reloads the plugin.
     */
    private void configure(Object... pairs) throws Exception {
        // Starts from the file on disk, so keys not named in pairs keep their values.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile());
        // Reads pairs two at a time: each even index is a key cast to String and the next is its
        // value; an odd count throws on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            config.set((String) pairs[i], pairs[i + 1]);
        }
        // Saved before the reload so the plugin reads the new values.
        config.save(configFile());
        run("zennetix reload");
    }

    @Test
    void formatAppliesPrefixAndEachViewersPlaceholders() throws Exception {
        configure("chat.mentions.enabled", true, "chat.mentions.format", "&b@%player% (%zennetix_gamemode%)");
        run("join Steve", "join Alex", "tick 100", "group Steve admin", "prefix admin &c[Admin]",
                "gamemode Alex creative");
        // Read from the server rather than fixed, so the expectation holds whatever mode the
        // sender is in.
        String steveMode = server.getPlayerExact("Steve").getGameMode().name().toLowerCase();

        // The mention format is resolved per viewer: the creative player sees creative, while the
        // sender sees his own mode.
        List<String> out = run("chat Steve hi @Alex");
        assertPrinted(out, "[Alex] chat: &c[Admin]Steve&7: &fhi &b@Alex (creative)");
        assertPrinted(out, "[Steve] chat: &c[Admin]Steve&7: &fhi &b@Alex (" + steveMode + ")");
        // What the player types is not resolved with the player's own values
        out = run("chat Steve %zennetix_gamemode%");
        assertPrinted(out, "[console] chat: &c[Admin]Steve&7: &f%zennetix_gamemode%");
        assertPrinted(out, "[Alex] chat: &c[Admin]Steve&7: &f%zennetix_gamemode%");
    }

    @Test
    void filtersSwearingSpamAndNotifiesMentions() throws Exception {
        configure("chat.anti-swear.words", List.of("darn"), "chat.anti-spam.enabled", true,
                "chat.mentions.enabled", true);
        run("join Steve", "join Alex", "tick 100", "op Steve");

        // The 4 in place of the a is still caught: viewers get ***, the sender is warned and the
        // op sees the raw text.
        List<String> out = run("chat Alex d4rn it @Steve");
        assertPrinted(out, "[Steve] chat: Alex&7: &f*** it &b@Steve");
        assertPrinted(out, "[Alex] message: &cPlease watch your language!");
        assertPrinted(out, "[Steve] message: &c[AntiSwear] &7Alex tried to say: &fd4rn it @Steve");
        assertPrinted(out, "[Steve] sound: ENTITY_EXPERIENCE_ORB_PICKUP");
        assertPrinted(out, "[Steve] message: &eAlex mentioned you in chat!");

        out = run("chat Alex hello", "chat Alex hello", "chat Alex hello", "chat Alex hello");
        // Four identical lines reach the op only three times; one is refused with the repeat
        // warning.
        assertEquals(3, out.stream().filter(l -> l.startsWith("[Steve] chat: Alex&7: &fhello")).count());
        assertPrinted(out, "[Alex] message: &cPlease don't repeat the same message!");

        // A mention is of the whole name only
        out = run("join Steven", "tick 100", "chat Alex hey @Steven");
        assertPrinted(out, "[Steven] message: &eAlex mentioned you in chat!");
        // The longer name is notified while the name that is its prefix is not.
        assertNotPrinted(out, "[Steve] message: &eAlex mentioned you in chat!");
        // A '$' in the replacement is plain text
        configure("chat.anti-swear.replacement", "#$@!");
        assertPrinted(run("chat Alex darn"), "[Steve] chat: Alex&7: &f#$@!");
    }

    @Test
    void adminSubcommandsModerateTheChat() {
        run("join Steve", "join Alex", "tick 100", "op Steve");

        // The lock holds back the non-op's line but passes the op's.
        List<String> out = run("zennetix lockchat", "chat Alex hi", "chat Steve staff only");
        assertPrinted(out, "[Alex] message: &cChat is locked! &7Reason: &fChat is currently locked.");
        assertNotPrinted(out, "&fhi");
        assertPrinted(out, "[Alex] chat: Steve&7: &fstaff only");

        // togglechat unlocks the chat locked above; with slowmode 5 the first line passes and the
        // second, sent at once, is refused.
        out = run("zennetix togglechat", "zennetix slowmode 5", "chat Alex one", "chat Alex two");
        assertPrinted(out, "[Alex] message: &a&lChat has been unlocked!");
        assertPrinted(out, "[Steve] chat: Alex&7: &fone");
        assertPrinted(out, "[Alex] message: &cPlease wait &f5 &cseconds before chatting again!");

        assertPrinted(run("zennetix clearchat Alex"), "[Alex] message: &aYour chat has been cleared.");
        assertPrinted(run("zennetix addword heck", "zennetix words"), "Blocked words: &fheck");
        // addword also writes config.yml, checked by loading the file from disk.
        assertEquals(List.of("heck"), YamlConfiguration.loadConfiguration(configFile()).getStringList("chat.anti-swear.words"));
        // Removing the word and setting slowmode to 0 lets heck through unchanged.
        run("zennetix removeword heck", "zennetix slowmode 0");
        assertPrinted(run("chat Alex heck"), "[Steve] chat: Alex&7: &fheck");
    }

    @Test
    void commandBlockerInTheLobbyOnly() throws Exception {
        configure("chat.command-blocker.blocked-commands", List.of("me", "gamemode creative"));
        run("join Steve", "join Alex", "tick 100", "op Steve");

        List<String> out = run("cmd Alex me hi", "cmd Alex version", "cmd Alex minecraft:me hi",
                "cmd Alex gamemode creative", "cmd Steve me hi");
        // All four of the non-op's commands are refused, the namespaced minecraft:me included,
        // while the op is not refused.
        assertEquals(4, out.stream().filter(l -> l.equals("[Alex] message: &cThis command is disabled!")).count());
        assertNotPrinted(out, "[Steve] message: &cThis command is disabled!");

        // After the admin permission is granted and the player moves to arena, none of these lines
        // is refused.
        out = run("perm Alex zennetix.command-blocker.admin true", "cmd Alex version", "tp Alex arena", "cmd Alex me hi");
        assertNotPrinted(out, "This command is disabled!");
    }

    @Test
    void customCommandsRunTheirActionsWithPermission() throws Exception {
        configure("custom-commands.commands.vip.aliases", List.of("v"),
                "custom-commands.commands.vip.permission", "test.vip",
                "custom-commands.commands.vip.actions", List.of("[broadcast] &e%player% is VIP", "[title] &6Big | &7small"));
        run("join Steve", "join Alex", "tick 100");

        // The upper-case V is matched to the alias v; without test.vip neither action runs.
        List<String> out = run("cmd Alex V");
        assertPrinted(out, "[Alex] message: &cYou don't have permission to do that!");
        assertNotPrinted(out, "is VIP");

        // With the permission, the broadcast reaches the other player and the title goes to the
        // sender; the other command already in config.yml keeps working after vip is added.
        out = run("perm Alex test.vip true", "cmd Alex v", "cmd Alex discord");
        assertPrinted(out, "[Steve] message: &eAlex is VIP");
        assertPrinted(out, "[Alex] title: &6Big | &7small");
        assertPrinted(out, "[Alex] message: &9Join our Discord");
    }
}
