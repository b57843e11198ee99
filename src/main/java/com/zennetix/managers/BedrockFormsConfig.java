package com.zennetix.managers;

import com.zennetix.ZenneTix;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Configuration manager for Bedrock Forms.
 * Loads and manages all Bedrock form configurations from bedrock-forms.yml
 */
public class BedrockFormsConfig {
    
    private final ZenneTix plugin;
    private File configFile;
    private FileConfiguration config;
    
    public BedrockFormsConfig(ZenneTix plugin) {
        this.plugin = plugin;
        // The file is read in the constructor, so the plugin's data folder and bundled resource
        // must be usable by then.
        loadConfig();
    }
    
    /**
     * Load the configuration file
     */
    private void loadConfig() {
        configFile = new File(plugin.getDataFolder(), "bedrock-forms.yml");
        
        if (!configFile.exists()) {
            // Passing false never overwrites an existing copy. The bundled default is written only
            // when the file is missing, so edits survive restarts.
            plugin.saveResource("bedrock-forms.yml", false);
        }
        
        // An unreadable or invalid file yields an empty configuration, and every getter below then
        // returns its default.
        config = YamlConfiguration.loadConfiguration(configFile);
    }
    
    /**
     * Reload the configuration
     */
    public void reload() {
        // Reads the same path but does not restore the default if the file was deleted. The object
        // is replaced, so a FileConfiguration kept from getConfig() still holds the old values.
        config = YamlConfiguration.loadConfiguration(configFile);
    }
    
    /**
     * Save the configuration
     */
    public void save() {
        try {
            // Writes the in-memory state, including changes made through getConfig(). A failure is
            // logged, not thrown.
            config.save(configFile);
        } catch (IOException e) {
            plugin.log(Level.SEVERE, "Could not save bedrock-forms.yml: " + e.getMessage());
        }
    }
    
    /**
     * Get the configuration
     * @return FileConfiguration
     */
    public FileConfiguration getConfig() {
        return config;
    }
    
    /**
     * Check if a form is enabled
     * @param formName Form name (e.g., "main_menu")
     * @return true if enabled
     */
    public boolean isFormEnabled(String formName) {
        // Forms absent from the file count as enabled, while navigation buttons below default to
        // disabled.
        return config.getBoolean(formName + ".enabled", true);
    }
    
    /**
     * Get form title from config
     * @param formName Form name
     * @return Title string
     */
    public String getFormTitle(String formName) {
        return config.getString(formName + ".title", "Menu");
    }
    
    /**
     * Get form content/description
     * @param formName Form name
     * @return Content string
     */
    public String getFormContent(String formName) {
        return config.getString(formName + ".content", "");
    }
    
    /**
     * Get form type (defaults to simple_form)
     * @param formName Form name
     * @return Form type
     */
    public String getFormType(String formName) {
        return config.getString(formName + ".type", "simple_form");
    }
    
    /**
     * Get buttons configuration for a form
     * @param formName Form name
     * @return Configuration section or null
     */
    public ConfigurationSection getFormButtons(String formName) {
        // Returns null when the form has no buttons section.
        return config.getConfigurationSection(formName + ".buttons");
    }
    
    /**
     * Check if navigation button is enabled
     * @param formName Form name
     * @param buttonName Button name (e.g., "back_button")
     * @return true if enabled
     */
    public boolean isNavigationEnabled(String formName, String buttonName) {
        // Key layout, e.g. main_menu.navigation.back_button.enabled.
        return config.getBoolean(formName + ".navigation." + buttonName + ".enabled", false);
    }
    
    /**
     * Get navigation button text
     * @param formName Form name
     * @param buttonName Button name
     * @return Button text
     */
    public String getNavigationText(String formName, String buttonName) {
        return config.getString(formName + ".navigation." + buttonName + ".text", "Back");
    }
    
    /**
     * Get appearance setting: use formatting
     * @return true if formatting should be used
     */
    public boolean useFormatting() {
        return config.getBoolean("appearance.use-formatting", true);
    }
    
    /**
     * Get appearance setting: strip bold from titles
     * @return true if bold should be stripped
     */
    public boolean stripBoldFromTitles() {
        return config.getBoolean("appearance.strip-bold-from-titles", false);
    }
    
    /**
     * Get appearance setting: max content length
     * @return Maximum content length
     */
    public int getMaxContentLength() {
        // The default of 500 applies when the key is missing or not a number.
        return config.getInt("appearance.max-content-length", 500);
    }
    
    /**
     * Get debug setting: log form open
     * @return true if enabled
     */
    public boolean shouldLogFormOpen() {
        return config.getBoolean("debug.log-form-open", false);
    }
    
    /**
     * Get debug setting: log button click
     * @return true if enabled
     */
    public boolean shouldLogButtonClick() {
        return config.getBoolean("debug.log-button-click", false);
    }
    
    /**
     * Get debug setting: show form structure
     * @return true if enabled
     */
    public boolean shouldShowFormStructure() {
        return config.getBoolean("debug.show-form-structure", false);
    }
}
