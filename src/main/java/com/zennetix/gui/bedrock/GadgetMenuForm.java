/*
 * Builds a Bedrock simple form of gadget buttons and turns the tapped button into a "[gadget]
 * <id>" action run by the menu manager. The buttons come from the configured buttons section when
 * one exists, otherwise from the built-in defaults, with an optional back button added last.
 * buttonToGadget links each gadget button's index to its id; it is rebuilt in open() and read
 * later in the response handler. When the gadgets form is disabled, the chest menu named "gadgets"
 * opens instead.
 */
package com.zennetix.gui.bedrock;

import com.zennetix.ZenneTix;
import com.zennetix.libs.cumulus.form.SimpleForm;
import com.zennetix.managers.BedrockFormsConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Bedrock Edition Form for the Gadgets Menu.
 */
public class GadgetMenuForm extends BaseBedrockForm {

    // Default gadget mappings
    private static final Map<String, String> DEFAULT_GADGETS = new LinkedHashMap<>();
    static {
        // The LinkedHashMap keeps this insertion order, so the buttons appear in this order and
        // button 0 is "firework"; the keys are labels (formatting is stripped before display) and
        // the values are gadget ids.
        DEFAULT_GADGETS.put("§c§lFirework Launcher", "firework");
        DEFAULT_GADGETS.put("§a§lJump Boost", "jump_boost");
        DEFAULT_GADGETS.put("§8§lSmoke Bomb", "smoke_bomb");
        DEFAULT_GADGETS.put("§6§lRainbow Trail §c(VIP)", "rainbow_trail");
        DEFAULT_GADGETS.put("§4§lTNT Jump", "tnt_jump");
        DEFAULT_GADGETS.put("§f§lSpeed Boost", "speed_boost");
    }

    /**
     * Holds only gadget buttons, never the back button, so its size is the back button's index.
     */
    private final Map<Integer, String> buttonToGadget = new HashMap<>();

    public GadgetMenuForm(ZenneTix plugin, Player player) {
        super(plugin, player);
    }

    @Override
    public void open() {
        BedrockFormsConfig formConfig = plugin.getConfigManager().getBedrockForms();

        // Check if gadgets form is enabled
        if (!formConfig.isFormEnabled("gadgets")) {
            // Falls back to the menu manager's "gadgets" menu and builds no form.
            plugin.getMenuManager().openMenu(player, "gadgets");
            return;
        }

        // Get form configuration
        String title = formConfig.getFormTitle("gadgets");
        String content = formConfig.getFormContent("gadgets");

        // Build the form
        SimpleForm.Builder formBuilder = SimpleForm.builder()
                .title(stripFormatting(applyPlaceholders(title)))
                .content(stripFormatting(applyPlaceholders(content)));

        // Clear button mappings
        buttonToGadget.clear();
        // Incremented once per gadget button, so the indices run from 0 with no gaps in button
        // order.
        int buttonIndex = 0;

        // Get buttons from config or use defaults
        ConfigurationSection buttonsSection = formConfig.getFormButtons("gadgets");
        boolean showCooldowns = formConfig.getConfig().getBoolean("gadgets.show-cooldowns", true);
        boolean showLocked = formConfig.getConfig().getBoolean("gadgets.show-locked", true);
        String lockedFormat = formConfig.getConfig().getString("gadgets.locked-format",
                "§c🔒 VIP Required");

        if (buttonsSection != null) {
            // Use configured buttons
            for (String key : buttonsSection.getKeys(false)) {
                // A missing text falls back to the section key itself, and a missing or empty
                // permission counts as allowed.
                String text = buttonsSection.getString(key + ".text", key);
                String description = buttonsSection.getString(key + ".description", "");
                String permission = buttonsSection.getString(key + ".permission");

                // Check permission
                boolean hasPermission = permission == null || permission.isEmpty() ||
                        player.hasPermission(permission);

                String buttonText = text;
                if (!description.isEmpty()) {
                    buttonText += "\n" + description;
                }

                // Add locked status
                if (!hasPermission && showLocked) {
                    // A locked entry only gains this extra label line; it is still added as a
                    // button and mapped, so tapping it still runs its action.
                    buttonText += "\n" + lockedFormat;
                }

                formBuilder.button(stripFormatting(buttonText));
                // The post-increment gives the first key index 0 and leaves buttonIndex on the
                // next free index.
                buttonToGadget.put(buttonIndex++, key);
            }
        } else {
            // Use default gadgets
            for (Map.Entry<String, String> entry : DEFAULT_GADGETS.entrySet()) {
                formBuilder.button(stripFormatting(entry.getKey()));
                buttonToGadget.put(buttonIndex++, entry.getValue());
            }
        }

        // Add back button if enabled
        if (formConfig.isNavigationEnabled("gadgets", "back")) {
            // Added after every gadget, so with the six defaults the back button has index 6.
            formBuilder.button(stripFormatting(formConfig.getNavigationText("gadgets", "back")));
        }

        // Handle response
        formBuilder.validResultHandler(response -> {
            int buttonId = response.clickedButtonId();

            // Check if it's the back button
            if (buttonId == buttonToGadget.size() && formConfig.isNavigationEnabled("gadgets", "back")) {
                plugin.getMenuManager().openMenu(player, "main-menu");
                return;
            }

            // Any index that is not a mapped gadget returns null and does nothing.
            String gadgetId = buttonToGadget.get(buttonId);
            if (gadgetId != null) {
                // Play sound
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);

                // Execute gadget action
                plugin.getMenuManager().executeAction(player, "[gadget] " + gadgetId);
            }
        });

        formBuilder.closedOrInvalidResultHandler(() -> {
            // Player closed the form - do nothing
        });

        // Send the form
        sendForm(formBuilder.build());

        // Log form open if enabled
        if (formConfig.shouldLogFormOpen()) {
            plugin.debug("Opened gadgets form for " + player.getName());
        }
    }
}
