/*
 * Builds a 45-slot profile chest for one player from live player data, Bukkit statistics, server
 * figures and, when Vault is present, rank and balance. open() either hands the player to a form
 * menu or creates the chest, fills it through populateInventory, shows it and registers this
 * object with the click listener. populateInventory places the head, seven stat items, three info
 * items and two navigation buttons, each built by its own create method, then pads the remaining
 * slots with panes. Statistic reads go through getStatistic, which turns failures into 0, and raw
 * counts pass through the format helpers before they reach the lore text.
 */
package com.zennetix.gui;

import com.zennetix.ZenneTix;
import com.zennetix.utils.ItemBuilder;
import com.zennetix.utils.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class ProfileMenuGUI {

    private final ZenneTix plugin;
    private final Player viewer;
    private Inventory inventory;

    public ProfileMenuGUI(ZenneTix plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Bedrock players detected through Floodgate get the "settings" menu from the menu manager
     * instead of this chest inventory, unless their profile form is disabled.
     */
    public void open() {
        // Floodgate hook
        if (plugin.getMenuManager().usesForm(viewer, "profile")) {
            plugin.getMenuManager().openMenu(viewer, "settings");
            return;
        }

        String title = "&b&lProfile - " + viewer.getName();
        // Forty-five slots make five rows of nine. Slot 4 is the top-row center, 19 to 25 span the
        // third row, and 36 and 40 sit on the bottom row.
        inventory = Bukkit.createInventory(null, 45, MessageUtils.colorize(title));
        populateInventory();
        viewer.openInventory(inventory);
        // The menu is registered after it opens, since opening closes the old view and that close
        // drops registrations. Without a listener the menu still opens.
        if (plugin.getMenuClickListener() != null) {
            plugin.getMenuClickListener().registerProfileGui(viewer, this);
        }
        viewer.playSound(viewer.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
    }

    private void populateInventory() {
        // Does nothing until open() has created a chest or setInventory has supplied one.
        if (inventory == null) return;

        // Player head in center top
        inventory.setItem(4, createPlayerHead());

        // Stats
        inventory.setItem(19, createCombatStats());
        inventory.setItem(20, createMiningStats());
        inventory.setItem(21, createMovementStats());
        inventory.setItem(22, createExperienceStats());
        inventory.setItem(23, createTimeStats());
        inventory.setItem(24, createFoodStats());
        inventory.setItem(25, createCraftStats());

        // Server info
        inventory.setItem(30, createServerInfo());
        inventory.setItem(31, createAchievements());
        // These slot numbers must match handleClick: 32 opens settings, 36 goes back and 40
        // closes.
        inventory.setItem(32, createSettings());

        // Navigation
        inventory.setItem(36, createBackButton());
        inventory.setItem(40, createCloseButton());

        // Fill empty slots
        fillEmptySlots();
    }

    private ItemStack createPlayerHead() {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();

        // If the item has no meta, the head is returned without an owner, name or lore, carrying
        // only the glow.
        if (meta != null) {
            meta.setOwningPlayer(viewer);
            meta.displayName(MessageUtils.colorize("&b&l" + viewer.getName()));

            String rank = getPlayerRank();
            String balance = getPlayerBalance();
            String firstJoined = formatDate(viewer.getFirstPlayed());
            // Play time statistic is counted in ticks
            String playTime = formatPlayTime(getStatistic(Statistic.PLAY_ONE_MINUTE) / 1200);

            // For example, 90,000 ticks divided by 1200 give 75 minutes, shown as "1h 15m". Health
            // values are cast to int, so 19.5 shows as 19.
            meta.lore(MessageUtils.colorize(Arrays.asList(
                    "&7Your profile information",
                    "",
                    "&fName: &e" + viewer.getName(),
                    "&fRank: &e" + rank,
                    "&fBalance: &a$" + balance,
                    "",
                    "&fFirst Joined: &7" + firstJoined,
                    "&fPlay Time: &7" + playTime,
                    "&fWorld: &7" + viewer.getWorld().getName(),
                    "",
                    "&fHealth: &c" + (int)viewer.getHealth() + "&7/&c" + (int)viewer.getMaxHealth(),
                    "&fFood: &6" + viewer.getFoodLevel() + "&7/&620",
                    "&fLevel: &a" + viewer.getLevel()
            )));

            head.setItemMeta(meta);
        }

        // The head already carries its meta, and ItemBuilder is used here only to add the glow.
        return new ItemBuilder(head)
                .glow(true)
                .build();
    }

    private ItemStack createCombatStats() {
        int kills = getStatistic(Statistic.PLAYER_KILLS);
        int deaths = getStatistic(Statistic.DEATHS);
        // With no deaths the ratio is the kill count itself, which avoids dividing by zero. For
        // example, 7 kills and 2 deaths give 3.50, while 7 kills and 0 deaths give 7.00.
        double kdr = deaths > 0 ? (double) kills / deaths : kills;
        int mobKills = getStatistic(Statistic.MOB_KILLS);
        // Integer division truncates, so a raw value of 450 gives 22.
        int damageDealt = getStatistic(Statistic.DAMAGE_DEALT) / 20; // Convert to hearts
        int damageTaken = getStatistic(Statistic.DAMAGE_TAKEN) / 20;

        return new ItemBuilder(Material.DIAMOND_SWORD)
                .name("&c&lCombat Stats")
                .lore(
                        "&7Your combat statistics",
                        "",
                        "&fPlayer Kills: &a" + formatNumber(kills),
                        "&fDeaths: &c" + formatNumber(deaths),
                        "&fK/D Ratio: &e" + String.format("%.2f", kdr),
                        "",
                        "&fMob Kills: &a" + formatNumber(mobKills),
                        "&fDamage Dealt: &c" + formatNumber(damageDealt) + " ❤",
                        "&fDamage Taken: &c" + formatNumber(damageTaken) + " ❤"
                )
                .flags(ItemFlag.HIDE_ATTRIBUTES)
                .build();
    }

    private ItemStack createMiningStats() {
        // Counts only these exact block types, so deepslate ore variants are not included.
        int stonesMined = getStatistic(Statistic.MINE_BLOCK, Material.STONE);
        int coalMined = getStatistic(Statistic.MINE_BLOCK, Material.COAL_ORE);
        int ironMined = getStatistic(Statistic.MINE_BLOCK, Material.IRON_ORE);
        int goldMined = getStatistic(Statistic.MINE_BLOCK, Material.GOLD_ORE);
        int diamondsMined = getStatistic(Statistic.MINE_BLOCK, Material.DIAMOND_ORE);
        int emeraldsMined = getStatistic(Statistic.MINE_BLOCK, Material.EMERALD_ORE);

        return new ItemBuilder(Material.DIAMOND_PICKAXE)
                .name("&a&lMining Stats")
                .lore(
                        "&7Your mining statistics",
                        "",
                        "&fStone Mined: &7" + formatNumber(stonesMined),
                        "&fCoal Mined: &8" + formatNumber(coalMined),
                        "&fIron Mined: &f" + formatNumber(ironMined),
                        "&fGold Mined: &6" + formatNumber(goldMined),
                        "&fDiamonds Mined: &b" + formatNumber(diamondsMined),
                        "&fEmeralds Mined: &a" + formatNumber(emeraldsMined)
                )
                .flags(ItemFlag.HIDE_ATTRIBUTES)
                .build();
    }

    private ItemStack createMovementStats() {
        // Centimetre counts become whole metres, and formatDistance then switches to kilometres at
        // 1000 m. For example, 250,000 cm give 2500 m, shown as "2.5 km".
        int walked = getStatistic(Statistic.WALK_ONE_CM) / 100; // Convert to meters
        int sprinted = getStatistic(Statistic.SPRINT_ONE_CM) / 100;
        int swam = getStatistic(Statistic.SWIM_ONE_CM) / 100;
        int flown = getStatistic(Statistic.FLY_ONE_CM) / 100;
        int jumped = getStatistic(Statistic.JUMP);
        int fallen = getStatistic(Statistic.FALL_ONE_CM) / 100;

        return new ItemBuilder(Material.LEATHER_BOOTS)
                .name("&5&lMovement Stats")
                .lore(
                        "&7Your movement statistics",
                        "",
                        "&fDistance Walked: &e" + formatDistance(walked),
                        "&fDistance Sprinted: &e" + formatDistance(sprinted),
                        "&fDistance Swam: &b" + formatDistance(swam),
                        "&fDistance Flown: &d" + formatDistance(flown),
                        "",
                        "&fJumps: &a" + formatNumber(jumped),
                        "&fFall Distance: &c" + formatDistance(fallen)
                )
                .flags(ItemFlag.HIDE_ATTRIBUTES)
                .build();
    }

    private ItemStack createExperienceStats() {
        int level = viewer.getLevel();
        int totalExp = viewer.getTotalExperience();
        float expProgress = viewer.getExp();
        // getExp is the filled fraction of the current level, from 0 to 1. A value of 0.374 shows
        // as "37.4%" and fills 7 of the 20 bar cells.
        int expToNextLevel = viewer.getExpToLevel();

        return new ItemBuilder(Material.EXPERIENCE_BOTTLE)
                .name("&e&lExperience")
                .lore(
                        "&7Your experience statistics",
                        "",
                        "&fCurrent Level: &a" + level,
                        "&fTotal XP: &e" + formatNumber(totalExp),
                        "&fProgress: &e" + String.format("%.1f", expProgress * 100) + "%",
                        "&fXP to Next Level: &e" + formatNumber(expToNextLevel),
                        "",
                        createProgressBar(expProgress)
                )
                .glow(true)
                .build();
    }

    private ItemStack createTimeStats() {
        int playTimeMinutes = getStatistic(Statistic.PLAY_ONE_MINUTE) / 1200; // Ticks to minutes
        // For example, 74,500 ticks give 3725 seconds, which formatTime renders as "1h 2m".
        int timeSinceDeath = getStatistic(Statistic.TIME_SINCE_DEATH) / 20; // Convert to seconds
        int sleepTime = getStatistic(Statistic.SLEEP_IN_BED);

        return new ItemBuilder(Material.CLOCK)
                .name("&6&lTime Stats")
                .lore(
                        "&7Your time statistics",
                        "",
                        "&fPlay Time: &e" + formatPlayTime(playTimeMinutes),
                        "&fTime Since Death: &e" + formatTime(timeSinceDeath),
                        "&fTimes Slept: &e" + formatNumber(sleepTime)
                )
                .build();
    }

    private ItemStack createFoodStats() {
        int fishCaught = getStatistic(Statistic.FISH_CAUGHT);
        int cakeSlicesEaten = getStatistic(Statistic.CAKE_SLICES_EATEN);

        return new ItemBuilder(Material.COOKED_BEEF)
                .name("&c&lFood Stats")
                .lore(
                        "&7Your food statistics",
                        "",
                        "&fCurrent Hunger: &6" + viewer.getFoodLevel() + "/20",
                        "&fSaturation: &6" + String.format("%.1f", viewer.getSaturation()),
                        "",
                        "&fFish Caught: &b" + formatNumber(fishCaught),
                        "&fCake Slices Eaten: &d" + formatNumber(cakeSlicesEaten)
                )
                .build();
    }

    private ItemStack createCraftStats() {
        int itemsDropped = getStatistic(Statistic.DROP);
        int itemsPickedUp = getStatistic(Statistic.PICKUP);
        int chestsOpened = getStatistic(Statistic.CHEST_OPENED);
        int tradesMade = getStatistic(Statistic.TRADED_WITH_VILLAGER);

        return new ItemBuilder(Material.CRAFTING_TABLE)
                .name("&d&lCraft Stats")
                .lore(
                        "&7Your crafting statistics",
                        "",
                        "&fItems Dropped: &c" + formatNumber(itemsDropped),
                        "&fItems Picked Up: &a" + formatNumber(itemsPickedUp),
                        "",
                        "&fChests Opened: &6" + formatNumber(chestsOpened),
                        "&fVillager Trades: &a" + formatNumber(tradesMade)
                )
                .build();
    }

    private ItemStack createServerInfo() {
        // The server name is fixed text. TPS is read from the first entry of getTPS(), which on
        // Paper is the one-minute average.
        return new ItemBuilder(Material.NETHER_STAR)
                .name("&6&lServer Info")
                .lore(
                        "&7Current server information",
                        "",
                        "&fServer: &bLobby",
                        "&fOnline: &a" + Bukkit.getOnlinePlayers().size() + "/" + Bukkit.getMaxPlayers(),
                        "&fTPS: &a" + String.format("%.1f", Bukkit.getTPS()[0]),
                        "",
                        "&fYour Ping: &e" + viewer.getPing() + "ms"
                )
                .glow(true)
                .build();
    }

    private ItemStack createAchievements() {
        // Count completed advancements
        int advancementCount = 0;
        // Walks every advancement the server reports and counts those this player has completed.
        // The item glows once the count exceeds 10.
        Iterator<Advancement> iterator = Bukkit.advancementIterator();
        while (iterator.hasNext()) {
            Advancement advancement = iterator.next();
            if (viewer.getAdvancementProgress(advancement).isDone()) {
                advancementCount++;
            }
        }

        return new ItemBuilder(Material.GOLD_INGOT)
                .name("&e&lAchievements")
                .lore(
                        "&7Your achievements",
                        "",
                        "&fUnlocked: &a" + advancementCount,
                        "",
                        "&7Complete achievements to",
                        "&7earn rewards and titles!"
                )
                .glow(advancementCount > 10)
                .build();
    }

    private ItemStack createSettings() {
        return new ItemBuilder(Material.COMPARATOR)
                .name("&e&lSettings")
                .lore(
                        "&7Customize your experience",
                        "",
                        "&eClick to open settings!"
                )
                .build();
    }

    private ItemStack createBackButton() {
        return new ItemBuilder(Material.ARROW)
                .name("&e« Back")
                .lore("&7Return to main menu")
                .build();
    }

    private ItemStack createCloseButton() {
        return new ItemBuilder(Material.BARRIER)
                .name("&c&lClose")
                .lore("&7Click to close")
                .build();
    }

    private void fillEmptySlots() {
        if (inventory == null) return;

        ItemStack filler = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
                .name(" ")
                .build();

        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }
    }

    public void handleClick(int slot) {
        // Only slots 32, 36 and 40 act. Any other slot, including the stat items, falls through
        // the switch and only plays the click sound, which also plays after a close.
        switch (slot) {
            case 32:
                viewer.closeInventory();
                new SettingsMenuGUI(plugin, viewer).open();
                break;
            case 36:
                viewer.closeInventory();
                plugin.getMenuManager().openMenu(viewer, "main-menu");
                break;
            case 40:
                viewer.closeInventory();
                break;
        }

        viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
    }

    /**
     * Bukkit throws when a statistic needs a block, item or entity qualifier, or when it gets the
     * wrong kind. Any exception reads as 0, so a failing statistic shows 0 instead of aborting the
     * build.
     */
    private int getStatistic(Statistic stat) {
        try {
            return viewer.getStatistic(stat);
        } catch (Exception e) {
            return 0;
        }
    }

    private int getStatistic(Statistic stat, Material material) {
        try {
            return viewer.getStatistic(stat, material);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Prefers the Vault prefix with its color codes stripped and trimmed, then the primary group,
     * then "Member". A prefix made only of color codes still yields an empty rank, because the
     * emptiness check runs before stripping.
     */
    private String getPlayerRank() {
        if (plugin.hasVault()) {
            String prefix = plugin.getVaultHook().getPrefix(viewer);
            if (prefix != null && !prefix.isEmpty()) {
                return MessageUtils.stripColors(prefix).trim();
            }
            String group = plugin.getVaultHook().getPrimaryGroup(viewer);
            if (group != null) {
                return group;
            }
        }
        return "Member";
    }

    private String getPlayerBalance() {
        if (plugin.hasVault()) {
            // The balance is formatted to two decimal places with String.format, so the decimal
            // separator follows the default locale.
            return String.format("%.2f", plugin.getVaultHook().getBalance(viewer));
        }
        return "0.00";
    }

    /**
     * Abbreviates from one thousand upward with one decimal: 1500 gives "1.5K", 2,345,678 gives
     * "2.3M" and 999 stays "999". Negative values pass through unchanged.
     */
    private String formatNumber(int number) {
        if (number >= 1000000) {
            return String.format("%.1fM", number / 1000000.0);
        } else if (number >= 1000) {
            return String.format("%.1fK", number / 1000.0);
        }
        return String.valueOf(number);
    }

    private String formatDistance(int meters) {
        if (meters >= 1000) {
            return String.format("%.1f km", meters / 1000.0);
        }
        return meters + " m";
    }

    /**
     * Shows the two largest units, or seconds alone under a minute. For example, 90 gives "1m 30s"
     * and 90,000 gives "1d 1h".
     */
    private String formatTime(int seconds) {
        if (seconds < 60) {
            return seconds + "s";
        } else if (seconds < 3600) {
            return (seconds / 60) + "m " + (seconds % 60) + "s";
        } else if (seconds < 86400) {
            return (seconds / 3600) + "h " + ((seconds % 3600) / 60) + "m";
        } else {
            return (seconds / 86400) + "d " + ((seconds % 86400) / 3600) + "h";
        }
    }

    /**
     * Splits minutes into days, hours and minutes. For example, 1530 gives 25 hours, which becomes
     * 1 day and 1 hour with 30 minutes left, shown as "1d 1h 30m". Under an hour the result reads
     * like "45 minutes".
     */
    private String formatPlayTime(int minutes) {
        int hours = minutes / 60;
        int days = hours / 24;
        hours = hours % 24;
        minutes = minutes % 60;

        if (days > 0) {
            return days + "d " + hours + "h " + minutes + "m";
        } else if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        return minutes + " minutes";
    }

    private String formatDate(long timestamp) {
        // A fresh instance per call avoids sharing SimpleDateFormat, which is not thread-safe. The
        // output follows the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        return sdf.format(new Date(timestamp));
    }

    private String createProgressBar(float progress) {
        // The cast truncates, so 0.99 fills 19 cells. Math.max keeps both counts non-negative when
        // progress falls outside 0 to 1; for example, 1.2 fills 24 cells and leaves 0 empty.
        int filled = (int)(progress * 20);
        int empty = 20 - filled;
        return "&a" + "\u2588".repeat(Math.max(0, filled)) + "&7" + "\u2588".repeat(Math.max(0, empty));
    }
}
