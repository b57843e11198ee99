/*
 * Shows Bedrock players a list of languages to choose from. If the form is turned off in config,
 * the Java "language" menu opens instead. Buttons come from the configured language buttons, or
 * from a built-in list of eight languages when none are configured. Each button's position is
 * mapped to a language code in buttonToLanguage, and an optional back button is placed after all
 * of them. A click saves the chosen code to the player's preferences, confirms with a message and
 * sound, and reopens the form so the mark moves to the new choice.
 */
package com.zennetix.gui.bedrock;

import com.zennetix.ZenneTix;
import com.zennetix.libs.cumulus.form.SimpleForm;
import com.zennetix.managers.BedrockFormsConfig;
import com.zennetix.managers.PlayerPreferences;
import com.zennetix.utils.MessageUtils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Language selection form for Bedrock players.
 *
 * <p>Form Type: SimpleForm (list of languages)
 */
public class LanguageMenuForm extends BaseBedrockForm {
    
    /**
     * Maps each language button's 0-based position to its language code. The back button is never
     * stored, so its button id equals the map's size.
     */
    private final Map<Integer, String> buttonToLanguage = new HashMap<>();
    
    public LanguageMenuForm(ZenneTix plugin, Player player) {
        super(plugin, player);
    }
    
    @Override
    public void open() {
        BedrockFormsConfig formConfig = plugin.getConfigManager().getBedrockForms();
        // Loaded once per open and captured by the click handler below, which writes the new
        // language into this same object before saving it.
        PlayerPreferences prefs = PlayerPreferences.get(plugin, player.getUniqueId());

        // Check if form is enabled
        if (!formConfig.isFormEnabled("language")) {
            // Fallback to Java GUI
            plugin.getMenuManager().openMenu(player, "language");
            return;
        }

        String title = formConfig.getFormTitle("language");
        String content = formConfig.getFormContent("language");

        // Compared case-insensitively with each button's code to decide which single entry gets
        // the indicator and the current text.
        String currentLang = prefs.getLanguage();
        String currentIndicator = formConfig.getConfig().getString(
            "language.current-indicator", "§a§l✓ ");
        String currentText = formConfig.getConfig().getString(
            "language.current-text", "§7(Current)");
        // Example with the default format: the current entry "Deutsch" becomes "§a§l✓ Deutsch
        // §7(Current)", while "English" becomes "English " because both markers are replaced with
        // empty strings.
        String format = formConfig.getConfig().getString(
            "language.format", "%indicator%%language% %current%");

        // SimpleForm with language buttons, formatting codes stripped
        SimpleForm.Builder formBuilder = SimpleForm.builder()
            .title(stripFormatting(applyPlaceholders(title)))
            .content(stripFormatting(applyPlaceholders(content)));

        // Cleared because a reopen reuses this instance, and the map's size must equal the number
        // of language buttons for the back-button check to work.
        buttonToLanguage.clear();
        int buttonIndex = 0;

        ConfigurationSection buttonsSection = formConfig.getFormButtons("language");
        if (buttonsSection != null) {
            for (String key : buttonsSection.getKeys(false)) {
                String langName = buttonsSection.getString(key + ".text", key);
                // An entry without a code defaults to "en", so several such entries would all
                // select the same language.
                String langCode = buttonsSection.getString(key + ".code", "en");

                boolean isCurrent = langCode.equalsIgnoreCase(currentLang);
                String buttonText = format
                    .replace("%indicator%", isCurrent ? currentIndicator : "")
                    .replace("%language%", langName)
                    .replace("%current%", isCurrent ? currentText : "");

                // Strip formatting codes for clean button text
                formBuilder.button(stripFormatting(buttonText));
                buttonToLanguage.put(buttonIndex++, langCode);
            }
        } else {
            // Fallback default languages
            String[][] languages = {
                {"English", "en"},
                {"Español", "es"},
                {"Deutsch", "de"},
                {"Français", "fr"},
                {"Português", "pt"},
                {"中文", "zh"},
                {"日本語", "ja"},
                {"Русский", "ru"}
            };

            for (String[] lang : languages) {
                boolean isCurrent = lang[1].equalsIgnoreCase(currentLang);
                // This built-in list uses fixed markers and ignores the configured indicator,
                // current text and format.
                String buttonText = (isCurrent ? "§a§l✓ " : "") + lang[0] +
                                   (isCurrent ? " §7(Current)" : "");

                // Strip formatting codes for clean button text
                formBuilder.button(stripFormatting(buttonText));
                buttonToLanguage.put(buttonIndex++, lang[1]);
            }
        }
        
        // Add back button if enabled
        if (formConfig.isNavigationEnabled("language", "back")) {
            formBuilder.button(stripFormatting(formConfig.getNavigationText("language", "back")));
        }
        
        formBuilder.validResultHandler(response -> {
            int buttonId = response.clickedButtonId();

            // Check if back button was clicked
            if (buttonId == buttonToLanguage.size() && formConfig.isNavigationEnabled("language", "back")) {
                new SettingsMenuForm(plugin, player).open();
                return;
            }

            String langCode = buttonToLanguage.get(buttonId);
            if (langCode != null) {
                // Saved right away so the choice persists. The reopen below then reads the
                // preferences afresh.
                prefs.setLanguage(langCode);
                prefs.save();

                player.sendMessage(MessageUtils.colorize("§aLanguage updated!"));
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.5f);
                // Reopen to show updated selection
                open();
            }
        });

        formBuilder.closedOrInvalidResultHandler(() -> {
            // Form closed
        });

        sendForm(formBuilder.build());

        if (formConfig.shouldLogFormOpen()) {
            plugin.debug("Opened language form for " + player.getName());
        }
    }
}
