package standin.plugins;

import java.util.Locale;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Vault plugin, not the real one: registers one in-memory economy, permission and
 * chat provider with the services manager, fed by the console verbs group, prefix and money.
 */
public final class VaultPlugin extends JavaPlugin {

    final VaultEconomy economy = new VaultEconomy();
    final VaultPermission permission = new VaultPermission();
    final VaultChat chat = new VaultChat(permission);

    @Override
    public void onEnable() {
        ServicesManager services = getServer().getServicesManager();
        services.register(Economy.class, economy, this, ServicePriority.Normal);
        services.register(Permission.class, permission, this, ServicePriority.Normal);
        services.register(Chat.class, chat, this, ServicePriority.Normal);
    }

    /**
     * Vault data is keyed by player name, case-insensitive.
     */
    static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
