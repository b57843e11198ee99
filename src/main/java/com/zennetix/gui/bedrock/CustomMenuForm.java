package com.zennetix.gui.bedrock;

import com.zennetix.ZenneTix;
import com.zennetix.libs.cumulus.form.SimpleForm;
import com.zennetix.managers.BedrockFormsConfig;
import com.zennetix.managers.MenuManager;
import com.zennetix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/**
 * Bedrock Edition Form for custom menus.
 * Automatically converts custom menu items to form buttons.
 */
public class CustomMenuForm extends BaseBedrockForm {

    private final MenuManager.MenuData menuData;

    public CustomMenuForm(ZenneTix plugin, Player player, MenuManager.MenuData menuData) {
        super(plugin, player);
        this.menuData = menuData;
    }

    @Override
    public void open() {
        BedrockFormsConfig formConfig = plugin.getConfigManager().getBedrockForms();

        // Get the title from menu data
        String title = applyPlaceholders(menuData.getTitle());

        // Get default content
        String content = formConfig.getConfig().getString("custom-menu.default-content",
                "Select an option:");

        // Check if we should use display names and lore from custom items
        boolean useDisplayName = formConfig.getConfig().getBoolean(
                "custom-menu.conversion.use-display-name", true);
        boolean useLoreDescription = formConfig.getConfig().getBoolean(
                "custom-menu.conversion.use-lore-description", true);
        String buttonFormat = formConfig.getConfig().getString(
                "custom-menu.conversion.button-format", "%name%\n§7%description%");
        int maxTextLength = formConfig.getConfig().getInt(
                "custom-menu.conversion.max-text-length", 50);

        // Create the form
        SimpleForm.Builder formBuilder = SimpleForm.builder()
                .title(stripFormatting(title))
                .content(stripFormatting(applyPlaceholders(content)));

        // Sort items by slot for consistent ordering
        List<Map.Entry<Integer, MenuManager.MenuItem>> sortedItems = new ArrayList<>(
                menuData.getItems().entrySet());
        // Sorted by slot so button index i matches sortedItems index i; the response handler
        // relies on this mapping.
        sortedItems.sort((a, b) -> Integer.compare(a.getKey(), b.getKey()));

        // Add buttons from menu items
        for (Map.Entry<Integer, MenuManager.MenuItem> entry : sortedItems) {
            MenuManager.MenuItem menuItem = entry.getValue();

            String name = "";
            String description = "";

            // Get name from display name of the item
            if (useDisplayName && menuItem.getItem().hasItemMeta()) {
                // Name stays empty when the option is off or the item has no meta.
                name = MessageUtils.toLegacy(menuItem.getItem().getItemMeta().displayName());
            }

            // Get description from lore
            if (useLoreDescription && menuItem.getItem().hasItemMeta() &&
                    menuItem.getItem().getItemMeta().hasLore()) {
                List<Component> lore = menuItem.getItem()
                        .getItemMeta().lore();
                if (lore != null && !lore.isEmpty()) {
                    // Only the first lore line becomes the description.
                    description = MessageUtils.toLegacy(lore.get(0));
                }
            }

            // Format the button text
            String buttonText = buttonFormat
                    .replace("%name%", name)
                    .replace("%description%", description);
            // Placeholders are applied after substitution, so tokens inside item names and lore
            // also resolve.
            buttonText = applyPlaceholders(buttonText);

            // Limit text length
            if (buttonText.length() > maxTextLength) {
                // Length is counted before color codes are stripped; with the default 50, a
                // 60-character text keeps 47 characters plus "...", making 50.
                buttonText = buttonText.substring(0, maxTextLength - 3) + "...";
            }

            formBuilder.button(stripFormatting(buttonText));
        }

        // Handle response
        formBuilder.validResultHandler(response -> {
            int buttonId = response.clickedButtonId();

            // Ids past the item list are ignored.
            if (buttonId < sortedItems.size()) {
                MenuManager.MenuItem menuItem = sortedItems.get(buttonId).getValue();

                // Execute all actions for this item
                for (String action : menuItem.getActions()) {
                    // Actions run in list order.
                    plugin.getMenuManager().executeAction(player, action);
                }
            }
        });

        // Closing the form or an invalid response does nothing.
        formBuilder.closedOrInvalidResultHandler(() -> {
            // Nothing to do when the form is closed
        });

        sendForm(formBuilder.build());

        if (formConfig.shouldLogFormOpen()) {
            plugin.debug("Opened custom menu form '" + menuData.getName() + "' for " + player.getName());
        }
    }
}
