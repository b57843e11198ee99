package org.bukkit.configuration;

/**
 * Stand-in Paper server: text that is not a valid configuration.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
