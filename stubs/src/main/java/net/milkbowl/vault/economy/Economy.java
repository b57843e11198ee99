package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Stand-in for Vault's economy API: only the members that ZenneTix's VaultHook calls.
 * Not the real Vault; the working provider is standin.plugins.VaultEconomy.
 */
public interface Economy {

    /**
     * Returns a player's balance.
     *
     * @param player the player
     * @return the balance
     */
    double getBalance(OfflinePlayer player);

    /**
     * Formats an amount for display.
     *
     * @param amount the amount
     * @return the formatted amount
     */
    String format(double amount);

    /**
     * Tells whether a player holds at least an amount.
     *
     * @param player the player
     * @param amount the amount
     * @return true if the balance covers it
     */
    boolean has(OfflinePlayer player, double amount);

    /**
     * Takes an amount from a player.
     *
     * @param player the player
     * @param amount the amount
     * @return the outcome
     */
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    /**
     * Gives an amount to a player.
     *
     * @param player the player
     * @param amount the amount
     * @return the outcome
     */
    EconomyResponse depositPlayer(OfflinePlayer player, double amount);

    /**
     * Returns the currency's name for one unit.
     *
     * @return the singular name
     */
    String currencyNameSingular();

    /**
     * Returns the currency's name for several units.
     *
     * @return the plural name
     */
    String currencyNamePlural();
}
