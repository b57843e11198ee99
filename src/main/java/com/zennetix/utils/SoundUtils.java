package com.zennetix.utils;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

/**
 * Static helpers. Every sound uses the MASTER category except playMusic, so the player's master
 * volume slider governs them.
 */
public class SoundUtils {

    /**
     * Play sound for a player
     */
    public static void play(Player player, Sound sound) {
        play(player, sound, 1.0f, 1.0f);
    }

    /**
     * Play sound for a player with volume and pitch
     */
    public static void play(Player player, Sound sound, float volume, float pitch) {
        // Plays at the player's own location, and only this player hears it.
        player.playSound(player.getLocation(), sound, SoundCategory.MASTER, volume, pitch);
    }

    /**
     * Play sound at a location
     */
    public static void play(Player player, Sound sound, Location location, float volume, float pitch) {
        // Only this player hears it, positioned at the given location.
        player.playSound(location, sound, SoundCategory.MASTER, volume, pitch);
    }

    /**
     * Play sound by namespace key
     */
    public static void play(Player player, String soundName, float volume, float pitch) {
        try {
            // Turns a dotted key such as "entity.player.levelup" into the constant
            // ENTITY_PLAYER_LEVELUP. Unknown names fall back to the raw string as a custom sound
            // key. soundName must not be null; toUpperCase would throw NullPointerException, which
            // is not caught.
            Sound sound = Sound.valueOf(soundName.toUpperCase().replace(".", "_"));
            play(player, sound, volume, pitch);
        } catch (IllegalArgumentException e) {
            // Try as custom sound
            player.playSound(player.getLocation(), soundName, SoundCategory.MASTER, volume, pitch);
        }
    }

    /**
     * Play sound for multiple players
     */
    public static void playToAll(Collection<? extends Player> players, Sound sound) {
        playToAll(players, sound, 1.0f, 1.0f);
    }

    /**
     * Play sound for multiple players with volume and pitch
     */
    public static void playToAll(Collection<? extends Player> players, Sound sound, float volume, float pitch) {
        for (Player player : players) {
            play(player, sound, volume, pitch);
        }
    }

    /**
     * Play sound at a location for all players in world
     */
    public static void playAtLocation(Location location, Sound sound, float volume, float pitch) {
        // A location without a world plays nothing.
        if (location.getWorld() == null) return;
        // Played in the world, so nearby players all hear it, not just one.
        location.getWorld().playSound(location, sound, SoundCategory.MASTER, volume, pitch);
    }

    // ===========================================
    // COMMON SOUNDS
    // ===========================================

    /**
     * Success sound
     */
    public static void playSuccess(Player player) {
        play(player, Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.5f);
    }

    /**
     * Error sound
     */
    public static void playError(Player player) {
        play(player, Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
    }

    /**
     * Click sound
     */
    public static void playClick(Player player) {
        play(player, Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
    }

    /**
     * Notification sound
     */
    public static void playNotification(Player player) {
        play(player, Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.5f);
    }

    /**
     * Teleport sound
     */
    public static void playTeleport(Player player) {
        play(player, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
    }

    /**
     * Pop sound
     */
    public static void playPop(Player player) {
        play(player, Sound.ENTITY_ITEM_PICKUP, 0.5f, 1.2f);
    }

    /**
     * Ding sound
     */
    public static void playDing(Player player) {
        play(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.5f, 1.0f);
    }

    /**
     * Warning sound
     */
    public static void playWarning(Player player) {
        play(player, Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.5f);
    }

    /**
     * Anvil sound
     */
    public static void playAnvil(Player player) {
        play(player, Sound.BLOCK_ANVIL_USE, 0.5f, 1.0f);
    }

    /**
     * Chest open sound
     */
    public static void playChestOpen(Player player) {
        play(player, Sound.BLOCK_CHEST_OPEN, 1.0f, 1.0f);
    }

    /**
     * Chest close sound
     */
    public static void playChestClose(Player player) {
        play(player, Sound.BLOCK_CHEST_CLOSE, 1.0f, 1.0f);
    }

    /**
     * Explosion sound
     */
    public static void playExplosion(Player player) {
        play(player, Sound.ENTITY_GENERIC_EXPLODE, 0.8f, 1.2f);
    }

    /**
     * Firework launch
     */
    public static void playFireworkLaunch(Player player) {
        play(player, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.0f);
    }

    /**
     * Countdown tick
     */
    public static void playCountdownTick(Player player) {
        play(player, Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 1.5f);
    }

    /**
     * Countdown go
     */
    public static void playCountdownFinish(Player player) {
        play(player, Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 2.0f);
    }

    /**
     * Music disc
     */
    public static void playMusic(Player player, Sound music) {
        // RECORDS category ties this to the player's jukebox volume slider.
        player.playSound(player.getLocation(), music, SoundCategory.RECORDS, 1.0f, 1.0f);
    }

    /**
     * Stop all sounds
     */
    public static void stopAllSounds(Player player) {
        player.stopAllSounds();
    }

    /**
     * Stop specific sound
     */
    public static void stopSound(Player player, Sound sound) {
        player.stopSound(sound);
    }

    // ===========================================
    // MUSICAL NOTES
    // ===========================================

    /**
     * Play note block note
     * @param instrument The instrument type
     * @param note The note (0-24)
     */
    public static void playNote(Player player, Sound instrument, float note) {
        // Convert note (0-24) to pitch (0.5-2.0)
        float pitch = (float) Math.pow(2.0, (note - 12.0) / 12.0);
        // Each note step is one semitone. Note 0 gives 2^-1 = 0.5, note 12 gives 1.0, and note 24
        // gives 2.0. Values outside 0-24 are not clamped.
        play(player, instrument, 1.0f, pitch);
    }

    /**
     * Play piano note
     */
    public static void playPianoNote(Player player, int note) {
        // The int note widens to float.
        playNote(player, Sound.BLOCK_NOTE_BLOCK_HARP, note);
    }

    /**
     * Play bass note
     */
    public static void playBassNote(Player player, int note) {
        playNote(player, Sound.BLOCK_NOTE_BLOCK_BASS, note);
    }

    /**
     * Play bell note
     */
    public static void playBellNote(Player player, int note) {
        playNote(player, Sound.BLOCK_NOTE_BLOCK_BELL, note);
    }

    /**
     * Play chime note
     */
    public static void playChimeNote(Player player, int note) {
        playNote(player, Sound.BLOCK_NOTE_BLOCK_CHIME, note);
    }

    /**
     * Parse sound from string
     */
    public static Sound fromString(String name) {
        // Returns null for null, empty or unknown names, so callers must null-check the result.
        if (name == null || name.isEmpty()) return null;
        try {
            return Sound.valueOf(name.toUpperCase().replace(".", "_"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Check if sound exists
     */
    public static boolean isValidSound(String name) {
        return fromString(name) != null;
    }
}
