package com.zennetix.hooks;

import com.zennetix.ZenneTix;

import java.util.logging.Level;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Vault Integration Hook
 * Provides helper methods for Economy, Permissions, and Chat
 */
public class VaultHook {
    
    /**
     * These stay null until the matching setup method finds a provider, and every helper below
     * checks for null before use.
     */
    private final ZenneTix plugin;
    private Economy economy = null;
    private Permission permission = null;
    private Chat chat = null;
    
    public VaultHook(ZenneTix plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Setup Vault Economy
     * @return true if economy is available
     */
    public boolean setupEconomy() {
        // Without Vault this returns false with no warning. Only a missing provider is logged.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager()
            .getRegistration(Economy.class);
        
        if (rsp == null) {
            plugin.log(Level.WARNING, "No economy provider found!");
            return false;
        }
        
        // The provider is stored even if null, so the result tells callers whether economy helpers
        // will do anything.
        economy = rsp.getProvider();
        return economy != null;
    }
    
    /**
     * Setup Vault Permissions
     * @return true if permissions is available
     */
    public boolean setupPermissions() {
        // Same guard as setupEconomy: no Vault means a silent false, and no provider means a
        // logged warning.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        
        RegisteredServiceProvider<Permission> rsp = Bukkit.getServicesManager()
            .getRegistration(Permission.class);
        
        if (rsp == null) {
            plugin.log(Level.WARNING, "No permission provider found!");
            return false;
        }
        
        permission = rsp.getProvider();
        return permission != null;
    }
    
    /**
     * Setup Vault Chat
     * @return true if chat is available
     */
    public boolean setupChat() {
        // Same guard as the other setup methods.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        
        RegisteredServiceProvider<Chat> rsp = Bukkit.getServicesManager()
            .getRegistration(Chat.class);
        
        if (rsp == null) {
            plugin.log(Level.WARNING, "No chat provider found!");
            return false;
        }
        
        chat = rsp.getProvider();
        return chat != null;
    }
    
    // ==================== ECONOMY METHODS ====================
    
    /**
     * Check if economy provider is loaded
     * @return true if economy is loaded
     */
    public boolean hasEconomy() {
        return economy != null;
    }
    
    /**
     * Get player balance
     * @param player The player
     * @return Balance amount
     */
    public double getBalance(Player player) {
        // Without a provider this gives 0, the same as an empty account. Use hasEconomy to tell
        // the two apart.
        if (economy == null) return 0;
        return economy.getBalance(player);
    }
    
    /**
     * Get player balance
     * @param player The offline player
     * @return Balance amount
     */
    public double getBalance(OfflinePlayer player) {
        if (economy == null) return 0;
        return economy.getBalance(player);
    }
    
    /**
     * Get formatted balance
     * @param player The player
     * @return Formatted balance string
     */
    public String getFormattedBalance(Player player) {
        // This fallback is the plain string "0", not the two-decimal form that format gives, such
        // as "0.00".
        if (economy == null) return "0";
        return economy.format(economy.getBalance(player));
    }
    
    /**
     * Check if player has amount
     * @param player The player
     * @param amount Amount to check
     * @return true if player has enough
     */
    public boolean has(Player player, double amount) {
        // No provider means every amount counts as unaffordable, including zero.
        if (economy == null) return false;
        return economy.has(player, amount);
    }
    
    /**
     * Withdraw money from player
     * @param player The player
     * @param amount Amount to withdraw
     * @return true if successful
     */
    public boolean withdraw(Player player, double amount) {
        if (economy == null) return false;
        EconomyResponse response = economy.withdrawPlayer(player, amount);
        return response.transactionSuccess();
    }
    
    /**
     * Deposit money to player
     * @param player The player
     * @param amount Amount to deposit
     * @return true if successful
     */
    public boolean deposit(Player player, double amount) {
        if (economy == null) return false;
        EconomyResponse response = economy.depositPlayer(player, amount);
        return response.transactionSuccess();
    }
    
    /**
     * Transfer money between players
     * @param from Sender
     * @param to Receiver
     * @param amount Amount to transfer
     * @return true if successful
     */
    public boolean transfer(Player from, Player to, double amount) {
        // The order matters: the has check runs first so a short balance returns false before
        // either account changes.
        if (economy == null) return false;
        
        // Check if sender has enough
        if (!has(from, amount)) return false;
        
        // Withdraw from sender
        if (!withdraw(from, amount)) return false;
        
        // Deposit to receiver
        if (!deposit(to, amount)) {
            // Refund if deposit fails
            deposit(from, amount);
            return false;
        }
        
        return true;
    }
    
    /**
     * Get the currency name (singular)
     * @return Currency name (e.g., "dollar")
     */
    public String getCurrencyName() {
        // These fallback names are used only when no economy provider is loaded.
        if (economy == null) return "dollar";
        return economy.currencyNameSingular();
    }
    
    /**
     * Get the currency name (plural)
     * @return Currency name plural (e.g., "dollars")
     */
    public String getCurrencyNamePlural() {
        if (economy == null) return "dollars";
        return economy.currencyNamePlural();
    }
    
    /**
     * Format amount with proper decimal places
     * @param amount Amount to format
     * @return Formatted amount
     */
    public String format(double amount) {
        // String.format uses the default locale, so 5 becomes "5.00" or "5,00" depending on the
        // server.
        if (economy == null) return String.format("%.2f", amount);
        return economy.format(amount);
    }
    
    // ==================== PERMISSION METHODS ====================
    
    /**
     * Check if permission provider is loaded
     * @return true if permissions are loaded
     */
    public boolean hasPermissions() {
        return permission != null;
    }
    
    /**
     * Get player's primary group
     * @param player The player
     * @return Primary group name
     */
    public String getPrimaryGroup(Player player) {
        // An empty string covers both "no provider" and "provider cannot manage groups".
        // getGroupWeight maps it to 0.
        if (permission == null) return "";
        try {
            return permission.getPrimaryGroup(player);
        } catch (UnsupportedOperationException e) {
            // Permission plugin doesn't support group management
            return "";
        }
    }
    
    /**
     * Get player's primary group
     * @param player The offline player
     * @return Primary group name
     */
    public String getPrimaryGroup(OfflinePlayer player) {
        if (permission == null) return "";
        try {
            // A null world asks the provider for the group without naming a world.
            return permission.getPrimaryGroup(null, player);
        } catch (UnsupportedOperationException e) {
            // Permission plugin doesn't support group management
            return "";
        }
    }
    
    /**
     * Get all groups player belongs to
     * @param player The player
     * @return Array of group names
     */
    public String[] getGroups(Player player) {
        // Callers always get an array, never null, when there is no provider or group support.
        if (permission == null) return new String[0];
        try {
            return permission.getPlayerGroups(player);
        } catch (UnsupportedOperationException e) {
            return new String[0];
        }
    }
    
    /**
     * Check if player is in a group
     * @param player The player
     * @param group Group name
     * @return true if player is in the group
     */
    public boolean isInGroup(Player player, String group) {
        if (permission == null) return false;
        try {
            return permission.playerInGroup(player, group);
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }
    
    /**
     * Add player to a group
     * @param player The player
     * @param group Group name
     * @return true if successful
     */
    public boolean addGroup(Player player, String group) {
        if (permission == null) return false;
        try {
            return permission.playerAddGroup(player, group);
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }
    
    /**
     * Remove player from a group
     * @param player The player
     * @param group Group name
     * @return true if successful
     */
    public boolean removeGroup(Player player, String group) {
        if (permission == null) return false;
        try {
            return permission.playerRemoveGroup(player, group);
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }
    
    /**
     * Get all groups on the server
     * @return Array of all group names
     */
    public String[] getAllGroups() {
        if (permission == null) return new String[0];
        try {
            return permission.getGroups();
        } catch (UnsupportedOperationException e) {
            return new String[0];
        }
    }
    
    /**
     * Check if player has permission
     * @param player The player
     * @param perm Permission string
     * @return true if player has permission
     */
    public boolean hasPermission(Player player, String perm) {
        // Unlike the other permission helpers, this falls back to Bukkit's own check instead of
        // returning false.
        if (permission == null) return player.hasPermission(perm);
        return permission.has(player, perm);
    }
    
    /**
     * Add permission to player
     * @param player The player
     * @param perm Permission string
     * @return true if successful
     */
    public boolean addPermission(Player player, String perm) {
        // Changes are made only through a Vault provider. Without one this is a no-op that returns
        // false.
        if (permission == null) return false;
        try {
            return permission.playerAdd(player, perm);
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }
    
    /**
     * Remove permission from player
     * @param player The player
     * @param perm Permission string
     * @return true if successful
     */
    public boolean removePermission(Player player, String perm) {
        if (permission == null) return false;
        try {
            return permission.playerRemove(player, perm);
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }
    
    // ==================== CHAT METHODS ====================
    
    /**
     * Check if chat provider is loaded
     * @return true if chat is loaded
     */
    public boolean hasChat() {
        return chat != null;
    }
    
    /**
     * Get player prefix
     * @param player The player
     * @return Prefix string
     */
    public String getPrefix(Player player) {
        // A null prefix or suffix from the provider is turned into "", so callers can concatenate
        // it directly.
        if (chat == null) return "";
        String prefix = chat.getPlayerPrefix(player);
        return prefix != null ? prefix : "";
    }
    
    /**
     * Get player prefix
     * @param player The offline player
     * @return Prefix string
     */
    public String getPrefix(OfflinePlayer player) {
        if (chat == null) return "";
        // A null world asks the provider for the prefix without naming a world.
        String prefix = chat.getPlayerPrefix(null, player);
        return prefix != null ? prefix : "";
    }
    
    /**
     * Get player suffix
     * @param player The player
     * @return Suffix string
     */
    public String getSuffix(Player player) {
        if (chat == null) return "";
        String suffix = chat.getPlayerSuffix(player);
        return suffix != null ? suffix : "";
    }
    
    /**
     * Get player suffix
     * @param player The offline player
     * @return Suffix string
     */
    public String getSuffix(OfflinePlayer player) {
        if (chat == null) return "";
        String suffix = chat.getPlayerSuffix(null, player);
        return suffix != null ? suffix : "";
    }
    
    /**
     * Set player prefix
     * @param player The player
     * @param prefix New prefix
     */
    public void setPrefix(Player player, String prefix) {
        // Setters do nothing when no chat provider is loaded, and the caller is not told.
        if (chat == null) return;
        chat.setPlayerPrefix(player, prefix);
    }
    
    /**
     * Set player suffix
     * @param player The player
     * @param suffix New suffix
     */
    public void setSuffix(Player player, String suffix) {
        if (chat == null) return;
        chat.setPlayerSuffix(player, suffix);
    }
    
    /**
     * Get group prefix
     * @param world World name
     * @param group Group name
     * @return Group prefix
     */
    public String getGroupPrefix(String world, String group) {
        if (chat == null) return "";
        String prefix = chat.getGroupPrefix(world, group);
        return prefix != null ? prefix : "";
    }
    
    /**
     * Get group suffix
     * @param world World name
     * @param group Group name
     * @return Group suffix
     */
    public String getGroupSuffix(String world, String group) {
        if (chat == null) return "";
        String suffix = chat.getGroupSuffix(world, group);
        return suffix != null ? suffix : "";
    }
    
    /**
     * Get formatted player name with prefix and suffix
     * @param player The player
     * @return Formatted name (e.g., "[VIP] PlayerName")
     */
    public String getFormattedName(Player player) {
        // No separator is added, so any spacing must come from the prefix or suffix itself. For
        // example, "[VIP] " + "PlayerName" gives "[VIP] PlayerName".
        StringBuilder sb = new StringBuilder();
        sb.append(getPrefix(player));
        sb.append(player.getName());
        sb.append(getSuffix(player));
        return sb.toString();
    }
    
    /**
     * Get player's group weight (for sorting)
     * @param player The player
     * @return Weight value (higher = more important)
     */
    public int getGroupWeight(Player player) {
        // Without a permission provider every player weighs 0, the same as an unknown group.
        if (permission == null) return 0;
        
        String group = getPrimaryGroup(player);
        // Checked for null as well as empty, because the provider's own return value is passed
        // through unchanged.
        if (group == null || group.isEmpty()) return 0;
        
        // Map common group names to weights
        return switch (group.toLowerCase()) {
            // Matching is done on the lower-cased name, so "Admin" and "ADMIN" both weigh 100.
            // Unlisted groups get 0.
            case "owner", "admin" -> 100;
            case "moderator", "mod" -> 80;
            case "helper" -> 70;
            case "vip+", "mvp+" -> 60;
            case "vip", "mvp" -> 50;
            case "member" -> 20;
            case "default" -> 10;
            default -> 0;
        };
    }
    
    // ==================== GETTERS ====================
    
    /**
     * Get the raw Economy provider
     * @return Economy provider or null
     */
    public Economy getEconomy() {
        // Returns null before setupEconomy runs or when it found no provider.
        return economy;
    }
    
    /**
     * Get the raw Permission provider
     * @return Permission provider or null
     */
    public Permission getPermission() {
        // Returns null before setupPermissions runs or when it found no provider.
        return permission;
    }
    
    /**
     * Get the raw Chat provider
     * @return Chat provider or null
     */
    public Chat getChat() {
        // Returns null before setupChat runs or when it found no provider.
        return chat;
    }
}
