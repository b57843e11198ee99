package org.bukkit;

/**
 * Stand-in Paper server: sound categories.
 */
public enum SoundCategory {
    MASTER, MUSIC, RECORDS
}
