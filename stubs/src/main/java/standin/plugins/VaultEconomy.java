/*
 * Keeps balances in memory under lowercased player names, with unknown players at 0.0; deposits
 * and withdrawals reject negative amounts, and withdrawals also reject amounts above the balance.
 */
package standin.plugins;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * Stand-in Vault economy provider: balances kept in memory by player name, set by `money`.
 */
final class VaultEconomy implements Economy {

    private final Map<String, Double> balances = new HashMap<>();

    void setBalance(String name, double amount) {
        balances.put(VaultPlugin.key(name), amount);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(VaultPlugin.key(player.getName()), 0.0);
    }

    @Override
    public String format(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        if (amount < 0 || !has(player, amount)) {
            return new EconomyResponse(false);
        }
        setBalance(player.getName(), getBalance(player) - amount);
        return new EconomyResponse(true);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(false);
        }
        setBalance(player.getName(), getBalance(player) + amount);
        return new EconomyResponse(true);
    }

    @Override
    public String currencyNameSingular() {
        return "dollar";
    }

    @Override
    public String currencyNamePlural() {
        return "dollars";
    }
}
