/*
 * Runs each chat message through a fixed chain of checks and rewrites and reports the outcome in a
 * ProcessedMessage, without sending the line itself. The chain is chat lock, slow-mode cooldown,
 * repeat-message spam guard, swear filter, format template, and @mention highlighting. The first
 * three can cancel the message early. The cooldown and spam checks keep per-player state in
 * concurrent maps keyed by UUID. Most settings are cached by loadConfig, which runs in the
 * constructor and again on reload. The lock, the slow-mode value and the blocklist can also be
 * changed at runtime.
 */
package com.zennetix.managers;

import com.zennetix.ZenneTix;
import com.zennetix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Manages chat filtering, formatting, and mentions
 */
public class ChatManager {

    /**
     * Stands for '%' in the player's own text of a formatted line until the chat renderer has
     * applied placeholders.
     */
    public static final char TYPED_PERCENT = '\uE000';

    /**
     * Owning plugin; every config read, message text and hook lookup goes through it.
     */
    private final ZenneTix plugin;
    /**
     * Lock state lives only in memory; loadConfig never touches it.
     */
    private boolean chatLocked;
    private String chatLockReason;
    
    // Anti-swear
    private List<String> blockedWords;
    /**
     * One compiled case-insensitive pattern per blocked word that compiled, kept in step with
     * blockedWords by loadConfig, addBlockedWord and removeBlockedWord.
     */
    private List<java.util.regex.Pattern> blockedPatterns;
    private String replacement;
    
    // Chat cooldown
    private final Map<UUID, Long> chatCooldowns;
    /**
     * Zero or less turns the cooldown check off, because processMessage only tests it when it is
     * above zero.
     */
    private int cooldownSeconds;
    
    // Chat format
    private String chatFormat;
    
    // Mentions
    private boolean mentionsEnabled;
    /**
     * Held as a name and turned into a Sound with Sound.valueOf at each mention, so a bad name
     * fails silently then rather than at load.
     */
    private String mentionSound;
    private String mentionFormat;
    
    // Anti-spam
    private final Map<UUID, String> lastMessages;
    /**
     * Number of consecutive case-insensitive repeats of the message in lastMessages, reset to 0
     * when a different message arrives.
     */
    private final Map<UUID, Integer> spamCount;
    private boolean antiSpamEnabled;
    private int maxRepeatMessages;
    
    /**
     * The defaults set here stand until loadConfig runs at the end, which overwrites every setting
     * except the lock state.
     */
    public ChatManager(ZenneTix plugin) {
        this.plugin = plugin;
        this.chatLocked = false;
        this.chatLockReason = "";
        this.blockedWords = new ArrayList<>();
        this.blockedPatterns = new ArrayList<>();
        this.replacement = "***";
        this.chatCooldowns = new ConcurrentHashMap<>();
        this.cooldownSeconds = 0;
        this.chatFormat = "%vault_prefix%%player_name%%vault_suffix%&7: &f%message%";
        this.mentionsEnabled = false;
        this.mentionSound = "ENTITY_EXPERIENCE_ORB_PICKUP";
        this.mentionFormat = "&b@%player%";
        this.lastMessages = new ConcurrentHashMap<>();
        this.spamCount = new ConcurrentHashMap<>();
        this.antiSpamEnabled = false;
        this.maxRepeatMessages = 3;
        
        loadConfig();
    }
    
    /**
     * Loads chat configuration
     */
    private void loadConfig() {
        // The swear filter's enabled flag and notify flags are not cached here; processMessage
        // reads them from config on each message.
        ConfigManager config = plugin.getConfigManager();
        
        // Load format
        this.chatFormat = config.getString("chat.format.format", 
                "%vault_prefix%%player_name%%vault_suffix%&7: &f%message%");
        
        // Load blocked words
        this.blockedWords = config.getStringList("chat.anti-swear.words");
        this.replacement = config.getString("chat.anti-swear.replacement", "***");
        
        // Compile patterns for more advanced filtering
        this.blockedPatterns.clear();
        // Patterns are rebuilt from scratch; a word whose pattern fails to compile is logged in
        // debug and left out, so the two lists can differ in length.
        for (String word : blockedWords) {
            try {
                String pattern = buildSwearPattern(word);
                blockedPatterns.add(java.util.regex.Pattern.compile(pattern, java.util.regex.Pattern.CASE_INSENSITIVE));
            } catch (Exception e) {
                plugin.debug("Invalid swear pattern: " + word);
            }
        }
        
        // Load cooldown
        this.cooldownSeconds = config.getInt("chat.cooldown.seconds", 0);
        
        // Load mention settings
        this.mentionsEnabled = config.getBoolean("chat.mentions.enabled", false);
        this.mentionSound = config.getString("chat.mentions.sound", "ENTITY_EXPERIENCE_ORB_PICKUP");
        this.mentionFormat = config.getString("chat.mentions.format", "&b@%player%");
        
        // Load anti-spam settings
        this.antiSpamEnabled = config.getBoolean("chat.anti-spam.enabled", false);
        this.maxRepeatMessages = config.getInt("chat.anti-spam.max-repeat", 3);
    }
    
    /**
     * Builds a regex pattern for detecting variations of a swear word
     */
    private String buildSwearPattern(String word) {
        // Builds a pattern such as "hell" becoming \b\Qh\E+[e3]+[l1|]+[l1|]+\b, which matches
        // "h3llll" but not "hel". Each letter must occur at least once, and a run of it counts as
        // one.
        StringBuilder pattern = new StringBuilder();
        pattern.append("\\b");
        
        for (char c : word.toLowerCase().toCharArray()) {
            switch (c) {
                case 'a': pattern.append("[a@4]"); break;
                case 'e': pattern.append("[e3]"); break;
                case 'i': pattern.append("[i1!|]"); break;
                case 'o': pattern.append("[o0]"); break;
                case 's': pattern.append("[s$5]"); break;
                case 't': pattern.append("[t7+]"); break;
                case 'l': pattern.append("[l1|]"); break;
                // Letters without a look-alike set are quoted, so regex metacharacters in a word
                // match literally.
                default: pattern.append(java.util.regex.Pattern.quote(String.valueOf(c))); break;
            }
            // Allow for repeated characters (e.g., "shiiiiit")
            pattern.append("+");
        }
        
        pattern.append("\\b");
        return pattern.toString();
    }
    
    /**
     * Processes a chat message
     */
    public ProcessedMessage processMessage(Player player, String message) {
        // A cancelled result carries only the player and the original text; its filtered and
        // formatted messages stay null.
        ProcessedMessage result = new ProcessedMessage();
        result.setOriginalMessage(message);
        result.setPlayer(player);
        
        // Check if chat is locked
        if (chatLocked && !player.hasPermission("zennetix.chat.bypass")) {
            player.sendMessage(MessageUtils.colorize(
                    plugin.getConfigManager().getMessage("chat.locked")
                            .replace("%reason%", chatLockReason)));
            result.setCancelled(true);
            return result;
        }
        
        // Check cooldown
        if (cooldownSeconds > 0 && !player.hasPermission("zennetix.chat.bypass.cooldown")) {
            long lastChat = chatCooldowns.getOrDefault(player.getUniqueId(), 0L);
            // Whole seconds, truncated: with a 3 second cooldown and the last message 2500 ms ago,
            // timePassed is 2 and the player is told 1 second remains.
            long timePassed = (System.currentTimeMillis() - lastChat) / 1000;
            
            if (timePassed < cooldownSeconds) {
                long remaining = cooldownSeconds - timePassed;
                player.sendMessage(MessageUtils.colorize(
                        plugin.getConfigManager().getMessage("chat.cooldown")
                                .replace("%seconds%", String.valueOf(remaining))));
                result.setCancelled(true);
                return result;
            }
            
            // Stamped only once the message passes the cooldown. This happens before the spam and
            // swear checks, so a message cancelled later still starts a new cooldown.
            chatCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
        }
        
        // Check anti-spam
        if (antiSpamEnabled && !player.hasPermission("zennetix.chat.bypass.spam")) {
            String lastMsg = lastMessages.get(player.getUniqueId());
            if (lastMsg != null && lastMsg.equalsIgnoreCase(message)) {
                // With max-repeat 3, sending "hi" four times in a row gives counts 0, 1, 2 and
                // then 3, so the fourth is cancelled. Each further repeat raises the count and
                // stays cancelled until a different message resets it.
                int count = spamCount.getOrDefault(player.getUniqueId(), 0) + 1;
                spamCount.put(player.getUniqueId(), count);
                
                if (count >= maxRepeatMessages) {
                    player.sendMessage(MessageUtils.colorize(
                            plugin.getConfigManager().getMessage("chat.spam-warning")));
                    result.setCancelled(true);
                    return result;
                }
            } else {
                spamCount.put(player.getUniqueId(), 0);
            }
            // Stores the raw message, before filtering. It is skipped when the message was
            // cancelled above, but in that case lastMessages already holds an equal text.
            lastMessages.put(player.getUniqueId(), message);
        }
        
        // Filter message
        String filteredMessage = message;
        
        if (plugin.getConfigManager().getBoolean("chat.anti-swear.enabled") 
                && !player.hasPermission("zennetix.chat.bypass.swear")) {
            filteredMessage = filterSwearWords(message);
            
            // Any pattern that matched changes the text, so a plain string compare is enough to
            // tell whether filtering happened.
            if (!filteredMessage.equals(message)) {
                result.setFiltered(true);
                
                // Notify player
                if (plugin.getConfigManager().getBoolean("chat.anti-swear.notify-player", true)) {
                    player.sendMessage(MessageUtils.colorize(
                            plugin.getConfigManager().getMessage("chat.swear-warning")));
                }
                
                // Notify staff
                if (plugin.getConfigManager().getBoolean("chat.anti-swear.notify-staff", true)) {
                    // Staff get the unfiltered original text.
                    notifyStaff(player, message);
                }
            }
        }
        
        result.setFilteredMessage(filteredMessage);
        
        // Format message
        String formatted = formatMessage(player, filteredMessage);
        
        result.setFormattedMessage(formatted);
        
        // Process mentions
        if (mentionsEnabled) {
            // Mentions are found in the whole formatted line, template text included, not just in
            // the player's part.
            formatted = processMentions(player, formatted);
            result.setFormattedMessage(formatted);
        }
        
        return result;
    }
    
    /**
     * Filters swear words from a message
     */
    public String filterSwearWords(String message) {
        // Patterns apply one after another to the already-filtered text, so a later word can match
        // across text left by an earlier replacement.
        String filtered = message;
        
        for (java.util.regex.Pattern pattern : blockedPatterns) {
            // Quoted, so a '$' or a backslash in the replacement is plain text
            filtered = pattern.matcher(filtered).replaceAll(java.util.regex.Matcher.quoteReplacement(replacement));
        }
        
        return filtered;
    }
    
    /**
     * Checks if a message contains blocked words
     */
    public boolean containsBlockedWords(String message) {
        for (java.util.regex.Pattern pattern : blockedPatterns) {
            if (pattern.matcher(message).find()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Formats a chat message
     */
    public String formatMessage(Player player, String message) {
        // Placeholder order matters: Vault and player values go into the template first, then
        // PlaceholderAPI sees the template, and only then is the player's text inserted.
        String format = chatFormat;
        
        // Vault placeholders
        if (plugin.hasVault()) {
            String prefix = plugin.getVaultHook().getPrefix(player);
            String suffix = plugin.getVaultHook().getSuffix(player);
            String group = plugin.getVaultHook().getPrimaryGroup(player);
            
            // A hook returning null becomes an empty string, so the token never shows up
            // literally.
            format = format.replace("%vault_prefix%", prefix != null ? prefix : "");
            format = format.replace("%vault_suffix%", suffix != null ? suffix : "");
            format = format.replace("%vault_group%", group != null ? group : "");
        } else {
            format = format.replace("%vault_prefix%", "");
            format = format.replace("%vault_suffix%", "");
            format = format.replace("%vault_group%", "");
        }
        
        // Player placeholders
        format = format.replace("%player_name%", player.getName());
        // The Adventure display name is turned back into legacy colour-code text to fit the string
        // template.
        format = format.replace("%player_displayname%", MessageUtils.toLegacy(player.displayName()));
        
        // PlaceholderAPI, before the message goes in, so tokens the player types are not resolved
        if (plugin.hasPlaceholderAPI()) {
            format = plugin.getPlaceholderAPIHook().setPlaceholders(player, format);
        }
        
        // Message placeholder, its '%' masked until the renderer has applied each viewer's
        // placeholders
        format = format.replace("%message%", message.replace('%', TYPED_PERCENT));
        
        return format;
    }
    
    /**
     * Processes @mentions in a message
     */
    private String processMentions(Player sender, String message) {
        for (Player online : Bukkit.getOnlinePlayers()) {
            // The name must not run on into a longer one, as "@Alex" does in "@Alex_YT"
            java.util.regex.Matcher mention = java.util.regex.Pattern.compile(
                    "@" + java.util.regex.Pattern.quote(online.getName()) + "(?![A-Za-z0-9_])").matcher(message);
            if (mention.find()) {
                // The replacement is quoted, so a '$' or backslash in the format or name is
                // inserted as plain text.
                String formattedMention = mentionFormat.replace("%player%", online.getName());
                message = mention.replaceAll(java.util.regex.Matcher.quoteReplacement(formattedMention));
                
                // Play sound for mentioned player
                try {
                    // An unknown sound name throws IllegalArgumentException, which is swallowed;
                    // the mentioned player still gets the text notice.
                    Sound sound = Sound.valueOf(mentionSound);
                    online.playSound(online.getLocation(), sound, 1.0f, 1.0f);
                } catch (IllegalArgumentException e) {
                    // Invalid sound, ignore
                }
                
                // Notify mentioned player
                online.sendMessage(MessageUtils.colorize("&e" + sender.getName() + " mentioned you in chat!"));
            }
        }
        
        return message;
    }
    
    /**
     * Notifies staff of a filtered message
     */
    private void notifyStaff(Player player, String originalMessage) {
        // Built once and sent to each online player with the notify permission.
        net.kyori.adventure.text.Component notification = MessageUtils.colorize(
                "&c[AntiSwear] &7" + player.getName() + " tried to say: &f" + originalMessage);
        
        for (Player staff : Bukkit.getOnlinePlayers()) {
            if (staff.hasPermission("zennetix.staff.notify")) {
                staff.sendMessage(notification);
            }
        }
    }
    
    /**
     * Locks the chat
     */
    public void lockChat(String reason) {
        this.chatLocked = true;
        // A null reason becomes a default text, so %reason% is never filled with "null".
        this.chatLockReason = reason != null ? reason : "Chat is currently locked.";
        
        Bukkit.broadcast(MessageUtils.colorize(
                plugin.getConfigManager().getMessage("chat.locked-broadcast")
                        .replace("%reason%", chatLockReason)));
    }
    
    /**
     * Unlocks the chat
     */
    public void unlockChat() {
        this.chatLocked = false;
        this.chatLockReason = "";
        
        Bukkit.broadcast(MessageUtils.colorize(
                plugin.getConfigManager().getMessage("chat.unlocked-broadcast")));
    }
    
    /**
     * Checks if chat is locked
     */
    public boolean isChatLocked() {
        return chatLocked;
    }
    
    /**
     * Toggles chat lock
     */
    public void toggleChatLock(String reason) {
        // The reason only matters when locking; unlocking ignores it.
        if (chatLocked) {
            unlockChat();
        } else {
            lockChat(reason);
        }
    }
    
    /**
     * Clears the chat for all players
     */
    public void clearChat() {
        // One shared empty component is sent 100 times to each online player without the clear
        // bypass, pushing older lines out of view. The closing broadcast goes to everyone, bypass
        // holders included.
        net.kyori.adventure.text.Component emptyLine = net.kyori.adventure.text.Component.empty();
        
        for (int i = 0; i < 100; i++) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (!player.hasPermission("zennetix.chat.bypass.clear")) {
                    player.sendMessage(emptyLine);
                }
            }
        }
        
        Bukkit.broadcast(MessageUtils.colorize(
                plugin.getConfigManager().getMessage("chat.cleared")));
    }
    
    /**
     * Clears chat for a specific player
     */
    public void clearChat(Player target) {
        net.kyori.adventure.text.Component emptyLine = net.kyori.adventure.text.Component.empty();
        
        // Same 100-line push as the global clear, without any permission check.
        for (int i = 0; i < 100; i++) {
            target.sendMessage(emptyLine);
        }
        
        target.sendMessage(MessageUtils.colorize("&aYour chat has been cleared."));
    }
    
    /**
     * Sets slow mode
     */
    public void setSlowMode(int seconds) {
        // Only in memory; the next reload puts back the config value for chat.cooldown.seconds.
        this.cooldownSeconds = seconds;
        
        if (seconds > 0) {
            Bukkit.broadcast(MessageUtils.colorize("&eChat slow mode enabled: &f" + seconds + " seconds between messages."));
        } else {
            Bukkit.broadcast(MessageUtils.colorize("&aChat slow mode disabled."));
        }
    }
    
    /**
     * Gets the chat cooldown in seconds
     */
    public int getSlowModeSeconds() {
        return cooldownSeconds;
    }
    
    /**
     * Reloads configuration
     */
    public void reload() {
        loadConfig();
    }
    
    /**
     * Adds a word to the blocklist
     */
    public void addBlockedWord(String word) {
        // Duplicates are not checked, so adding a word twice adds a second identical pattern.
        blockedWords.add(word);
        try {
            String pattern = buildSwearPattern(word);
            // A pattern that fails to compile leaves the word in the list and saved to config, but
            // no pattern is added.
            blockedPatterns.add(java.util.regex.Pattern.compile(pattern, java.util.regex.Pattern.CASE_INSENSITIVE));
        } catch (Exception e) {
            // Invalid pattern
        }
        
        // Save to config
        plugin.getConfigManager().getConfig().set("chat.anti-swear.words", blockedWords);
        // Writes the whole list back to config and saves the file on each call.
        plugin.getConfigManager().saveConfig();
    }
    
    /**
     * Removes a word from the blocklist
     */
    public void removeBlockedWord(String word) {
        // Removes only the first exact, case-sensitive match, then rebuilds every pattern from
        // what remains.
        blockedWords.remove(word);
        blockedPatterns.clear();
        for (String w : blockedWords) {
            try {
                String pattern = buildSwearPattern(w);
                blockedPatterns.add(java.util.regex.Pattern.compile(pattern, java.util.regex.Pattern.CASE_INSENSITIVE));
            } catch (Exception e) {
                // Invalid pattern
            }
        }
        
        // Save to config
        plugin.getConfigManager().getConfig().set("chat.anti-swear.words", blockedWords);
        plugin.getConfigManager().saveConfig();
    }
    
    /**
     * Gets the list of blocked words
     */
    public List<String> getBlockedWords() {
        // A copy, so callers cannot change the live blocklist.
        return new ArrayList<>(blockedWords);
    }
    
    /**
     * Represents a processed chat message
     */
    public static class ProcessedMessage {
        /**
         * Plain holder filled in by processMessage; each field stays as last set, with booleans
         * defaulting to false.
         */
        private Player player;
        private String originalMessage;
        private String filteredMessage;
        private String formattedMessage;
        private boolean cancelled;
        private boolean filtered;
        
        public Player getPlayer() {
            return player;
        }
        
        public void setPlayer(Player player) {
            this.player = player;
        }
        
        public String getOriginalMessage() {
            return originalMessage;
        }
        
        public void setOriginalMessage(String originalMessage) {
            this.originalMessage = originalMessage;
        }
        
        public String getFilteredMessage() {
            return filteredMessage;
        }
        
        public void setFilteredMessage(String filteredMessage) {
            this.filteredMessage = filteredMessage;
        }
        
        public String getFormattedMessage() {
            return formattedMessage;
        }
        
        public void setFormattedMessage(String formattedMessage) {
            this.formattedMessage = formattedMessage;
        }
        
        public boolean isCancelled() {
            return cancelled;
        }
        
        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
        
        public boolean isFiltered() {
            return filtered;
        }
        
        public void setFiltered(boolean filtered) {
            this.filtered = filtered;
        }
    }
}
