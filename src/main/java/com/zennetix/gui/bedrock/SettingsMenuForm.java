/*
 * Builds and sends a Bedrock simple form of settings toggles for one player, or opens the regular
 * settings menu when this form is turned off in config. open() adds one button for each configured
 * key in a fixed order and records each button's index in buttonToSetting, so the response handler
 * can turn the clicked index back into a setting name. The handler flips that setting (visibility,
 * flight or a saved preference), sends chat and sound feedback, and usually calls open() again so
 * the form is rebuilt with the new states. The back button, when enabled, sits at the index just
 * after the last toggle.
 */
package com.zennetix.gui.bedrock;

import com.zennetix.ZenneTix;
import com.zennetix.libs.cumulus.form.SimpleForm;
import com.zennetix.managers.BedrockFormsConfig;
import com.zennetix.managers.PlayerHiderManager;
import com.zennetix.managers.PlayerPreferences;
import com.zennetix.utils.MessageUtils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Settings menu for Bedrock players.
 */
public class SettingsMenuForm extends BaseBedrockForm {
    
    /**
     * Maps button index to setting key. It is rebuilt on every open(), so its size equals the
     * number of toggle buttons, which is also the index given to the back button.
     */
    private final Map<Integer, String> buttonToSetting = new HashMap<>();
    
    public SettingsMenuForm(ZenneTix plugin, Player player) {
        super(plugin, player);
    }
    
    @Override
    public void open() {
        BedrockFormsConfig formConfig = plugin.getConfigManager().getBedrockForms();
        // The response handler closes over this same preferences object and both reads and writes
        // it; each reopen fetches it again.
        PlayerPreferences prefs = PlayerPreferences.get(plugin, player.getUniqueId());
        
        // When the settings form is disabled, the player gets the regular settings menu and no
        // form is sent.
        if (!formConfig.isFormEnabled("settings")) {
            plugin.getMenuManager().openMenu(player, "settings");
            return;
        }
        
        String title = formConfig.getFormTitle("settings");
        String content = formConfig.getFormContent("settings");
        
        // Get toggle button configuration
        String toggleFormat = formConfig.getConfig().getString("settings.toggle-format", "%option%\n§7Current: %state%");
        String enabledText = formConfig.getConfig().getString("settings.enabled-text", "§aEnabled");
        String disabledText = formConfig.getConfig().getString("settings.disabled-text", "§cDisabled");
        
        SimpleForm.Builder formBuilder = SimpleForm.builder()
                .title(stripFormatting(applyPlaceholders(title)))
                .content(stripFormatting(applyPlaceholders(content)));
        
        // Clearing first drops indices left from a previous open(). buttonIndex grows only when a
        // button is actually added, so the recorded indices stay contiguous from 0.
        buttonToSetting.clear();
        int buttonIndex = 0;
        
        // If there is no buttons section, no toggle buttons are added and only the back button can
        // appear.
        ConfigurationSection buttonsSection = formConfig.getFormButtons("settings");
        
        // Player Visibility toggle
        if (buttonsSection != null && buttonsSection.contains("player-visibility")) {
            // This label is kept when no PlayerHiderManager exists.
            String visibilityStatus = "All Visible";
            if (plugin.getPlayerHiderManager() != null) {
                PlayerHiderManager.VisibilityState state = plugin.getPlayerHiderManager().getVisibility(player);
                // Each of the three visibility states reads its own config label, with a coloured
                // default.
                visibilityStatus = switch (state) {
                    case ALL -> formConfig.getConfig().getString("settings.buttons.player-visibility.states.all", "§aAll Visible");
                    case NONE -> formConfig.getConfig().getString("settings.buttons.player-visibility.states.none", "§cAll Hidden");
                    case VIP_ONLY -> formConfig.getConfig().getString("settings.buttons.player-visibility.states.vip", "§eVIP Only");
                };
            }
            
            String buttonText = toggleFormat.replace("%option%", 
                buttonsSection.getString("player-visibility.text", "Player Visibility"))
                .replace("%state%", visibilityStatus);
            
            formBuilder.button(stripFormatting(buttonText));
            buttonToSetting.put(buttonIndex++, "player-visibility");
        }
        
        // Flight toggle
        if (buttonsSection != null && buttonsSection.contains("flight")) {
            // The shown state comes from allow-flight, not from whether the player is flying right
            // now.
            boolean canFly = player.getAllowFlight();
            
            String buttonText = toggleFormat.replace("%option%", 
                buttonsSection.getString("flight.text", "Flight Mode"))
                .replace("%state%", canFly ? enabledText : disabledText);
            
            formBuilder.button(stripFormatting(buttonText));
            buttonToSetting.put(buttonIndex++, "flight");
        }
        
        // Toggle scoreboard
        if (buttonsSection != null && buttonsSection.contains("scoreboard")) {
            boolean sbEnabled = prefs.isScoreboardEnabled();
            String buttonText = toggleFormat.replace("%option%", 
                buttonsSection.getString("scoreboard.text", "Scoreboard"))
                .replace("%state%", sbEnabled ? enabledText : disabledText);
            
            formBuilder.button(stripFormatting(buttonText));
            buttonToSetting.put(buttonIndex++, "scoreboard");
        }
        
        // Toggle sounds
        if (buttonsSection != null && buttonsSection.contains("sounds")) {
            boolean soundsEnabled = prefs.isSoundsEnabled();
            String buttonText = toggleFormat.replace("%option%", 
                buttonsSection.getString("sounds.text", "Sounds"))
                .replace("%state%", soundsEnabled ? enabledText : disabledText);
            
            formBuilder.button(stripFormatting(buttonText));
            buttonToSetting.put(buttonIndex++, "sounds");
        }
        
        // Toggle particles
        if (buttonsSection != null && buttonsSection.contains("particles")) {
            boolean particlesEnabled = prefs.isParticlesEnabled();
            String buttonText = toggleFormat.replace("%option%", 
                buttonsSection.getString("particles.text", "Particles"))
                .replace("%state%", particlesEnabled ? enabledText : disabledText);
            
            formBuilder.button(stripFormatting(buttonText));
            buttonToSetting.put(buttonIndex++, "particles");
        }
        
        // Toggle private messages
        if (buttonsSection != null && buttonsSection.contains("private-messages")) {
            boolean pmEnabled = prefs.isPrivateMessagesEnabled();
            String buttonText = toggleFormat.replace("%option%", 
                buttonsSection.getString("private-messages.text", "Private Messages"))
                .replace("%state%", pmEnabled ? enabledText : disabledText);
            
            formBuilder.button(stripFormatting(buttonText));
            buttonToSetting.put(buttonIndex++, "private-messages");
        }
        
        // Language selection
        if (buttonsSection != null && buttonsSection.contains("language")) {
            // The language button shows no on/off state; its description goes on a second grey
            // line.
            String buttonText = buttonsSection.getString("language.text", "Language") + "\n§7" + 
                buttonsSection.getString("language.description", "Select your language");
            
            formBuilder.button(stripFormatting(buttonText));
            buttonToSetting.put(buttonIndex++, "language");
        }
        
        // Back button
        if (formConfig.isNavigationEnabled("settings", "back")) {
            formBuilder.button(stripFormatting(formConfig.getNavigationText("settings", "back")));
        }
        
        formBuilder.validResultHandler(response -> {
            int buttonId = response.clickedButtonId();
            
            // Check for back button
            if (buttonId == buttonToSetting.size() && formConfig.isNavigationEnabled("settings", "back")) {
                plugin.getMenuManager().openMenu(player, "main-menu");
                return;
            }
            
            String setting = buttonToSetting.get(buttonId);
            // Ids not found in the map are ignored and the form is not reopened.
            if (setting == null) return;
            
            switch (setting) {
                case "player-visibility" -> {
                    if (plugin.getPlayerHiderManager() != null) {
                        plugin.getPlayerHiderManager().toggleVisibility(player);
                        player.playSound(player.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 2.0f);
                    }
                    // Reopening rebuilds the form so the status text shows the new state; without
                    // a PlayerHiderManager, the form reopens unchanged.
                    open(); // Reopen
                }
                case "flight" -> {
                    // Without the permission the flight state is left as it is and the player gets
                    // a message, but the form still reopens.
                    if (player.hasPermission("zennetix.fly")) {
                        boolean newState = !player.getAllowFlight();
                        player.setAllowFlight(newState);
                        // Turning allow-flight off also stops flight that is in progress, so an
                        // airborne player falls.
                        if (!newState) {
                            player.setFlying(false);
                        }
                        player.sendMessage(MessageUtils.colorize(newState ? "§aFlight enabled!" : "§cFlight disabled!"));
                        player.playSound(player.getLocation(), newState ? org.bukkit.Sound.ENTITY_BAT_TAKEOFF : org.bukkit.Sound.ENTITY_BAT_DEATH, 1.0f, 1.0f);
                    } else {
                        player.sendMessage(MessageUtils.colorize("§cYou don't have permission to fly!"));
                    }
                    open(); // Reopen
                }
                case "scoreboard" -> {
                    boolean newState = !prefs.isScoreboardEnabled();
                    prefs.setScoreboardEnabled(newState);
                    // Saved right after each toggle so the change persists.
                    prefs.save();
                    
                    // The scoreboard is created or removed at once to match the new preference,
                    // but only when a scoreboard manager exists.
                    if (plugin.getScoreboardManager() != null) {
                        if (newState) {
                            plugin.getScoreboardManager().createScoreboard(player);
                        } else {
                            plugin.getScoreboardManager().removeScoreboard(player);
                        }
                    }
                    
                    player.sendMessage(MessageUtils.colorize(newState ? "§aScoreboard enabled!" : "§cScoreboard disabled!"));
                    // The pitch is 2.0 when enabling and 0.5 when disabling, so the two results
                    // sound different.
                    player.playSound(player.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, newState ? 2.0f : 0.5f);
                    open(); // Reopen
                }
                case "sounds" -> {
                    boolean newState = !prefs.isSoundsEnabled();
                    prefs.setSoundsEnabled(newState);
                    prefs.save();
                    
                    player.sendMessage(MessageUtils.colorize("§eLobby sounds " + (newState ? "§aenabled" : "§cdisabled") + "§e!"));
                    // A sound plays only when sounds are being turned on.
                    if (newState) {
                        player.playSound(player.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 2.0f);
                    }
                    open(); // Reopen
                }
                case "particles" -> {
                    boolean newState = !prefs.isParticlesEnabled();
                    prefs.setParticlesEnabled(newState);
                    prefs.save();
                    
                    player.sendMessage(MessageUtils.colorize("§eLobby particles " + (newState ? "§aenabled" : "§cdisabled") + "§e!"));
                    player.playSound(player.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, newState ? 2.0f : 0.5f);
                    open(); // Reopen
                }
                case "private-messages" -> {
                    boolean newState = !prefs.isPrivateMessagesEnabled();
                    prefs.setPrivateMessagesEnabled(newState);
                    prefs.save();
                    
                    player.sendMessage(MessageUtils.colorize("§ePrivate messages " + (newState ? "§aenabled" : "§cdisabled") + "§e!"));
                    player.playSound(player.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, newState ? 2.0f : 0.5f);
                    open(); // Reopen
                }
                case "language" -> {
                    // Language opens a separate form and does not reopen this one.
                    new LanguageMenuForm(plugin, player).open();
                }
            }
        });
        
        // Closing the form or sending an invalid response does nothing.
        formBuilder.closedOrInvalidResultHandler(() -> {
        });
        
        sendForm(formBuilder.build());
        
        // The open is logged only after the form has been sent, and only when config asks for it.
        if (formConfig.shouldLogFormOpen()) {
            plugin.debug("Opened settings form for " + player.getName());
        }
    }
}
