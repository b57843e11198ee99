/*
 * Shows Bedrock players a profile form, with placeholders in the configured content filled from
 * the player's rank, balance, level, health and food. If the form is turned off in config, the
 * Java "profile" menu opens instead. Each stat button's position maps to a config key in
 * buttonToStat. The keys combat, mining, movement and experience each open a read-only detail form
 * whose only button calls open() again, so the player returns to the profile. Statistic reads
 * yield 0 on any exception. Counts and distances are shortened with K/M or km suffixes before
 * display.
 */
package com.zennetix.gui.bedrock;

import com.zennetix.ZenneTix;
import com.zennetix.libs.cumulus.form.SimpleForm;
import com.zennetix.managers.BedrockFormsConfig;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Profile Menu Form - Native Bedrock UI for player profile and statistics.
 *
 * <p>Form Type: SimpleForm (for stats display)
 */
public class ProfileMenuForm extends BaseBedrockForm {
    
    /**
     * Maps button position to the button's config key, or to one of the four built-in keys.
     * Configured keys other than those four do nothing when clicked.
     */
    private final Map<Integer, String> buttonToStat = new HashMap<>();
    
    public ProfileMenuForm(ZenneTix plugin, Player player) {
        super(plugin, player);
    }
    
    @Override
    public void open() {
        BedrockFormsConfig formConfig = plugin.getConfigManager().getBedrockForms();

        // Check if form is enabled
        if (!formConfig.isFormEnabled("profile")) {
            // Fallback to Java GUI
            plugin.getMenuManager().openMenu(player, "profile");
            return;
        }

        // Get config from profile.content section
        String configContent = formConfig.getFormContent("profile");
        String title = formConfig.getFormTitle("profile").replace("%player%", player.getName());
        // General placeholders are applied first, then the profile ones. Health is cast to int, so
        // 19.5 shows as "19".
        String content = applyPlaceholders(configContent)
            .replace("%vault_prefix%", getPlayerRank())
            .replace("%vault_balance%", getPlayerBalance())
            .replace("%player_level%", String.valueOf(player.getLevel()))
            .replace("%player_health%", String.valueOf((int) player.getHealth()))
            .replace("%player_food%", String.valueOf(player.getFoodLevel()));

        // Strip formatting from title/content
        SimpleForm.Builder formBuilder = SimpleForm.builder()
            .title(stripFormatting(title))
            .content(stripFormatting(content));

        buttonToStat.clear();
        int buttonIndex = 0;

        // Get buttons from config, add default stat buttons if none
        ConfigurationSection buttonsSection = formConfig.getFormButtons("profile");
        if (buttonsSection != null) {
            for (String key : buttonsSection.getKeys(false)) {
                String text = buttonsSection.getString(key + ".text", key);
                String description = buttonsSection.getString(key + ".description", "");
                // The description goes on a second line only when it is non-empty. Formatting is
                // stripped from both lines together.
                String buttonText = text + (description.isEmpty() ? "" : "\n" + description);

                formBuilder.button(stripFormatting(buttonText));
                // The key is stored rather than the button text, because the click switch below
                // dispatches on key names.
                buttonToStat.put(buttonIndex++, key);
            }
        } else {
            // Default stat buttons
            formBuilder.button("§c§lCombat Stats\n§7View your combat statistics");
            buttonToStat.put(buttonIndex++, "combat");

            formBuilder.button("§a§lMining Stats\n§7View your mining statistics");
            buttonToStat.put(buttonIndex++, "mining");

            formBuilder.button("§5§lMovement Stats\n§7View your movement statistics");
            buttonToStat.put(buttonIndex++, "movement");

            formBuilder.button("§e§lExperience\n§7View your experience statistics");
            buttonToStat.put(buttonIndex++, "experience");
        }
        
        // Add back button if enabled
        if (formConfig.isNavigationEnabled("profile", "back")) {
            formBuilder.button(stripFormatting(formConfig.getNavigationText("profile", "back")));
        }
        
        formBuilder.validResultHandler(response -> {
            int buttonId = response.clickedButtonId();

            // Check if back button was clicked
            if (buttonId == buttonToStat.size() && formConfig.isNavigationEnabled("profile", "back")) {
                plugin.getMenuManager().openMenu(player, "main-menu");
                return;
            }

            String stat = buttonToStat.get(buttonId);
            if (stat != null) {
                // There is no default branch, so a key outside the four known names is ignored and
                // no form is shown.
                switch (stat) {
                    case "combat" -> showCombatStats();
                    case "mining" -> showMiningStats();
                    case "movement" -> showMovementStats();
                    case "experience" -> showExperienceStats();
                }
            }
        });
        
        formBuilder.closedOrInvalidResultHandler(() -> {
            // Form closed, nothing to do
        });
        
        sendForm(formBuilder.build());
        
        if (formConfig.shouldLogFormOpen()) {
            plugin.debug("Opened profile form for " + player.getName());
        }
    }
    
    private void showCombatStats() {
        int kills = getStatistic(Statistic.PLAYER_KILLS);
        int deaths = getStatistic(Statistic.DEATHS);
        // With zero deaths the ratio is just the kill count. For example, 5 kills and 0 deaths
        // shows 5.00, and 7 kills and 2 deaths shows 3.50.
        double kdr = deaths > 0 ? (double) kills / deaths : kills;
        int mobKills = getStatistic(Statistic.MOB_KILLS);

        // Strip formatting for clean Bedrock display
        String content = String.format(
            "§c§lCOMBAT STATISTICS\n\n" +
            "§fPlayer Kills: §a%d\n" +
            "§fDeaths: §c%d\n" +
            "§fK/D Ratio: §e%.2f\n" +
            "§fMob Kills: §a%d",
            kills, deaths, kdr, mobKills
        );

        // The form has a single button, so any valid response means "back" and rebuilds the
        // profile form. Closing it does nothing.
        SimpleForm form = SimpleForm.builder()
            .title("Combat Stats")
            .content(stripFormatting(content))
            .button("§c« Back to Profile")
            .validResultHandler(response -> open())
            .closedOrInvalidResultHandler(() -> {})
            .build();

        sendForm(form);
    }
    
    private void showMiningStats() {
        int stonesMined = getStatistic(Statistic.MINE_BLOCK, Material.STONE);
        // Counts only blocks of Material.DIAMOND_ORE mined, read the same way as the stone count.
        int diamondsMined = getStatistic(Statistic.MINE_BLOCK, Material.DIAMOND_ORE);

        String content = String.format(
            "§a§lMINING STATISTICS\n\n" +
            "§fStone Mined: §7%s\n" +
            "§fDiamonds Mined: §b%s",
            formatNumber(stonesMined), formatNumber(diamondsMined)
        );

        SimpleForm form = SimpleForm.builder()
            .title("Mining Stats")
            .content(stripFormatting(content))
            .button("§c« Back to Profile")
            .validResultHandler(response -> open())
            .closedOrInvalidResultHandler(() -> {})
            .build();

        sendForm(form);
    }
    
    private void showMovementStats() {
        // These statistics are kept in centimetres. Integer division by 100 gives whole metres, so
        // 12,345 cm becomes 123 m before formatDistance runs.
        int walked = getStatistic(Statistic.WALK_ONE_CM) / 100;
        int sprinted = getStatistic(Statistic.SPRINT_ONE_CM) / 100;
        int jumped = getStatistic(Statistic.JUMP);

        String content = String.format(
            "§5§lMOVEMENT STATISTICS\n\n" +
            "§fDistance Walked: §e%s\n" +
            "§fDistance Sprinted: §e%s\n" +
            "§fJumps: §a%s",
            formatDistance(walked), formatDistance(sprinted), formatNumber(jumped)
        );

        SimpleForm form = SimpleForm.builder()
            .title("Movement Stats")
            .content(stripFormatting(content))
            .button("§c« Back to Profile")
            .validResultHandler(response -> open())
            .closedOrInvalidResultHandler(() -> {})
            .build();

        sendForm(form);
    }
    
    private void showExperienceStats() {
        // Level and total experience come straight from the player, not from statistics, so they
        // cannot fall back to 0.
        int level = player.getLevel();
        int totalExp = player.getTotalExperience();

        String content = String.format(
            "§e§lEXPERIENCE\n\n" +
            "§fCurrent Level: §a%d\n" +
            "§fTotal XP: §e%s",
            level, formatNumber(totalExp)
        );

        SimpleForm form = SimpleForm.builder()
            .title("Experience Stats")
            .content(stripFormatting(content))
            .button("§c« Back to Profile")
            .validResultHandler(response -> open())
            .closedOrInvalidResultHandler(() -> {})
            .build();

        sendForm(form);
    }
    
    // ========================= Helper Methods =========================
    
    private int getStatistic(Statistic stat) {
        // Any exception from the statistic lookup returns 0, so a failed read still lets the stats
        // form open.
        try {
            return player.getStatistic(stat);
        } catch (Exception e) {
            return 0;
        }
    }
    
    /**
     * Same fallback for statistics qualified by a block or item type.
     */
    private int getStatistic(Statistic stat, Material material) {
        try {
            return player.getStatistic(stat, material);
        } catch (Exception e) {
            return 0;
        }
    }
    
    private String getPlayerRank() {
        // Uses the Vault primary group when Vault is present and the group is non-null. Otherwise
        // it shows "Member".
        if (plugin.hasVault()) {
            String group = plugin.getVaultHook().getPrimaryGroup(player);
            if (group != null) return group;
        }
        return "Member";
    }
    
    private String getPlayerBalance() {
        if (plugin.hasVault()) {
            // Formatted to two decimals with the default locale, so 1234.5 becomes "1234.50".
            // Without Vault a fixed "0.00" is shown.
            return String.format("%.2f", plugin.getVaultHook().getBalance(player));
        }
        return "0.00";
    }
    
    private String formatNumber(int number) {
        // Shortens with one decimal. For example, 1,500,000 gives "1.5M", 2,500 gives "2.5K" and
        // 999 stays "999".
        if (number >= 1_000_000) {
            return String.format("%.1fM", number / 1_000_000.0);
        } else if (number >= 1_000) {
            return String.format("%.1fK", number / 1_000.0);
        }
        return String.valueOf(number);
    }
    
    private String formatDistance(int meters) {
        // Switches to kilometres at 1000 m. For example, 1500 gives "1.5 km" and 999 gives "999
        // m".
        if (meters >= 1000) {
            return String.format("%.1f km", meters / 1000.0);
        }
        return meters + " m";
    }
}
