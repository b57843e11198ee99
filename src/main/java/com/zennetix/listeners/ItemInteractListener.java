package com.zennetix.listeners;

import com.zennetix.ZenneTix;
import com.zennetix.utils.MessageUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;

public class ItemInteractListener implements Listener {

    private final ZenneTix plugin;

    public ItemInteractListener(ZenneTix plugin) {
        this.plugin = plugin;
    }

    /**
     * This handler has no ignoreCancelled, so it still runs after the LOWEST compass handler below
     * has cancelled the event; cancelling here only stops vanilla use of the item.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        // Check if in lobby world
        if (!plugin.isLobbyWorld(player.getWorld().getName())) {
            return;
        }

        // Check if main hand (main-hand only to prevent double trigger)
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        // Check if right click (or left if configured)
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            // Check if left click is enabled
            if (!plugin.getConfigManager().getBoolean("items.left-click-enabled", false)) {
                return;
            }
            // Allow left click
            if (event.getAction() != Action.LEFT_CLICK_AIR && event.getAction() != Action.LEFT_CLICK_BLOCK) {
                // Physical actions such as pressure plates reach this point when left-click is
                // enabled and are rejected here.
                return;
            }
        }

        ItemStack item = event.getItem();
        if (item == null) {
            return;
        }

        // Lobby items are identified by the held hotbar slot, not by the item itself, so whatever
        // sits in a configured slot triggers that slot's action.
        int slot = player.getInventory().getHeldItemSlot();
        if (!plugin.getLobbyItemManager().isLobbyItem(slot)) {
            return;
        }

        // Get the action
        String action = plugin.getLobbyItemManager().getAction(slot);
        if (action == null || action.isEmpty()) {
            return; // No action configured - do nothing
        }

        // Cancel event for action items
        event.setCancelled(true);

        // Check cooldown
        if (isOnCooldown(player, slot)) {
            // The event is already cancelled at this point, so a click inside the cooldown still
            // blocks vanilla use while running nothing.
            return;
        }
        // The timestamp is stored before the action runs, so the cooldown applies even if the
        // action fails.
        setCooldown(player, slot);

        // Execute action
        executeAction(player, action);
    }

    /**
     * Additional listener to completely prevent compass from working as compass
     * This runs at LOWEST priority to catch events early
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onCompassBehavior(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        // Check if in lobby world
        if (!plugin.isLobbyWorld(player.getWorld().getName())) {
            return;
        }

        // Only handle main hand
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        ItemStack item = event.getItem();
        // Only the COMPASS material is handled here. Other lobby items pass through to the HIGH
        // handler untouched.
        if (item == null || item.getType() != Material.COMPASS) {
            return;
        }

        int slot = player.getInventory().getHeldItemSlot();
        if (!plugin.getLobbyItemManager().isLobbyItem(slot)) {
            return;
        }

        // Check if this slot has disable-compass-behavior enabled
        if (isCompassBehaviorDisabled(slot)) {
            // Block ALL interactions with this compass
            event.setCancelled(true);

            // Strip compass meta to prevent any tracking behavior
            if (item.hasItemMeta() && item.getItemMeta() instanceof CompassMeta) {
                // getItemMeta hands back a copy, so clearing the lodestone only takes effect once
                // the meta is written back with setItemMeta.
                CompassMeta compassMeta = (CompassMeta) item.getItemMeta();
                compassMeta.setLodestone(null);
                compassMeta.setLodestoneTracked(false);
                item.setItemMeta(compassMeta);
            }

            plugin.debug("Blocked all compass behavior for slot " + slot);
        }
    }

    /**
     * Check if compass behavior is disabled for this slot
     */
    private boolean isCompassBehaviorDisabled(int slot) {
        FileConfiguration itemsConfig = plugin.getConfigManager().getItems();
        // Example: slot 4 reads "lobby-items.slot-4.disable-compass-behavior". A missing key means
        // the behavior is left alone.
        String path = "lobby-items.slot-" + slot + ".disable-compass-behavior";
        return itemsConfig.getBoolean(path, false);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();

        // Check if in lobby world
        if (!plugin.isLobbyWorld(player.getWorld().getName())) {
            return;
        }

        // Prevent swapping lobby items if enabled
        if (plugin.getConfigManager().getBoolean("items.prevent-swap", true)) {
            // Only the main-hand slot is checked. prevent-swap defaults to true when unset.
            int mainSlot = player.getInventory().getHeldItemSlot();

            // Check if the item in hand is a lobby item
            if (plugin.getLobbyItemManager().isLobbyItem(mainSlot)) {
                event.setCancelled(true);
            }
        }
    }


    /**
     * Execute an action string
     * Supports PlaceholderAPI and format codes
     */
    private void executeAction(Player player, String action) {
        if (action == null || action.isEmpty()) {
            return;
        }

        // Trim whitespace
        action = action.trim();

        // Parse PlaceholderAPI if available
        if (plugin.hasPlaceholderAPI()) {
            action = plugin.getPlaceholderAPIHook().setPlaceholders(player, action);
        }

        // Check for [player-hider] action
        if (action.equals("[player-hider]")) {
            if (plugin.getPlayerHiderManager() != null) {
                plugin.getPlayerHiderManager().toggleVisibility(player);

                // Refresh Bedrock player's item display
                if (plugin.hasFloodgate() && plugin.getFloodgateHook().isBedrockPlayer(player)) {
                    // For Bedrock players the lobby items are given again 2 ticks after the toggle
                    // rather than in the same tick.
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        // Re-give the lobby items
                        if (plugin.getLobbyItemManager() != null) {
                            plugin.getLobbyItemManager().giveItems(player);
                            // giveItems puts the configured item back over the state's item
                            plugin.getPlayerHiderManager().updateItem(player);
                        }
                    }, 2L);
                }
            }
            return;
        }

        // [menu] - Open a menu
        if (action.startsWith("[menu]")) {
            String menuName = action.substring(6).trim();
            plugin.getMenuManager().openMenu(player, menuName);
        }

        // [server] - Connect to another server via the proxy
        else if (action.startsWith("[server]")) {
            // If the proxy manager is absent or proxy.enabled is false, the name is tried as a
            // local world. A match goes to that world's spawn, because no coordinates follow.
            String server = action.substring(8).trim();

            // Check if proxy is enabled
            if (plugin.getProxyManager() != null && plugin.getConfigManager().getBoolean("proxy.enabled", false)) {
                plugin.getProxyManager().sendToServer(player, server);
            } else {
                // Fallback: Check if it's a world on this server
                World world = Bukkit.getWorld(server);
                if (world != null) {
                    // It's actually a world name - teleport instead
                    teleportToWorld(player, server);
                } else {
                    player.sendMessage(MessageUtils.colorize("&cProxy not enabled! Use [world] for same-server teleportation."));
                }
            }
        }

        // [world] - Teleport to a world on this server
        // Format: [world] worldName or [world] worldName,x,y,z or [world] worldName,x,y,z,yaw,pitch
        else if (action.startsWith("[world]")) {
            String worldData = action.substring(7).trim();
            teleportToWorld(player, worldData);
        }

        // [command] or [player] - Run command as player
        else if (action.startsWith("[command]") || action.startsWith("[player]")) {
            // "[command]" is 9 characters and "[player]" is 8. Both run the command as the player,
            // with the player's own permissions.
            String command = action.startsWith("[command]") ? action.substring(9).trim() : action.substring(8).trim();
            player.performCommand(command);
        }

        // [console] - Run command as console
        else if (action.startsWith("[console]")) {
            String command = action.substring(9).trim();
            // %player% is replaced only in this branch. The command then runs with console
            // permissions, whatever permissions the player has.
            command = command.replace("%player%", player.getName());
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
        }

        // [message] - Send message to player
        else if (action.startsWith("[message]")) {
            String message = action.substring(9).trim();
            player.sendMessage(MessageUtils.colorize(message));
        }

        // [sound] - Play a sound
        else if (action.startsWith("[sound]")) {
            String soundInfo = action.substring(7).trim();
            playSound(player, soundInfo);
        }

        // [url] - Send clickable link
        else if (action.startsWith("[url]")) {
            String url = action.substring(5).trim();
            sendClickableLink(player, url);
        }

        // [spawn] or [lobby] or [hub] - Teleport to spawn
        else if (action.equals("[spawn]") || action.equals("[lobby]") || action.equals("[hub]")) {
            teleportToSpawn(player);
        }

        // [teleport] - Teleport to coordinates
        else if (action.startsWith("[teleport]")) {
            String coords = action.substring(10).trim();
            teleportToCoords(player, coords);
        }

        // [fly] - Toggle fly mode
        else if (action.equals("[fly]")) {
            toggleFly(player);
        }

        // [gadget] - Execute gadget action
        else if (action.startsWith("[gadget]")) {
            // MenuManager receives the full action string, with the [gadget] tag still included.
            // Delegate to MenuManager's gadget executor
            plugin.getMenuManager().executeAction(player, action);
        }

        // [title] - Show title
        // Format: Title|Subtitle
        else if (action.startsWith("[title]")) {
            String titleData = action.substring(7).trim();
            sendTitle(player, titleData);
        }

        // [actionbar] - Show action bar message
        else if (action.startsWith("[actionbar]")) {
            String message = action.substring(11).trim();
            player.sendActionBar(MessageUtils.colorize(message));
        }

        // [close] - Close inventory
        else if (action.equals("[close]")) {
            player.closeInventory();
        }

        // [broadcast] - Broadcast message to all players
        else if (action.startsWith("[broadcast]")) {
            String message = action.substring(11).trim();
            Bukkit.broadcast(MessageUtils.colorize(message));
        }

        // [permission] - Execute if player has permission
        // Format: [permission] permission.node [action]
        else if (action.startsWith("[permission]")) {
            // "[permission]" is 12 characters. Example: "[permission] vip.use [menu] vip" checks
            // "vip.use" and then runs "[menu] vip" recursively, so actions can nest. With no space
            // after the node, nothing happens and no message is sent.
            String rest = action.substring(12).trim();
            int spaceIndex = rest.indexOf(' ');
            if (spaceIndex > 0) {
                String permission = rest.substring(0, spaceIndex);
                String subAction = rest.substring(spaceIndex + 1);

                if (player.hasPermission(permission)) {
                    executeAction(player, subAction);
                } else {
                    player.sendMessage(MessageUtils.colorize(plugin.getConfigManager().getMessage("no-permission")));
                }
            }
        }

        // [delay] - Execute action after delay (in ticks)
        // Format: [delay] 20 [action]
        else if (action.startsWith("[delay]")) {
            // Example: "[delay] 20 [message] hi" runs "[message] hi" after 20 ticks. A non-numeric
            // delay, or no space after the delay, is ignored silently. The sub-action gets
            // placeholder parsing again when it runs.
            String rest = action.substring(7).trim();
            int spaceIndex = rest.indexOf(' ');
            if (spaceIndex > 0) {
                try {
                    int delay = Integer.parseInt(rest.substring(0, spaceIndex));
                    String subAction = rest.substring(spaceIndex + 1);

                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        executeAction(player, subAction);
                    }, delay);
                } catch (NumberFormatException e) {
                    // Invalid delay
                }
            }
        }

        // [effect] - Apply potion effect
        // Format: [effect] effect_name,duration,amplifier
        else if (action.startsWith("[effect]")) {
            String effectData = action.substring(8).trim();
            applyEffect(player, effectData);
        }

        // [gamemode] - Change gamemode
        // Format: [gamemode] creative or [gamemode] 1
        else if (action.startsWith("[gamemode]") || action.startsWith("[gm]")) {
            // "[gamemode]" is 10 characters and "[gm]" is 4.
            String gmData = action.startsWith("[gamemode]") ? action.substring(10).trim() : action.substring(4).trim();
            setGamemode(player, gmData);
        }

        // [heal] - Heal player
        else if (action.equals("[heal]")) {
            player.setHealth(player.getMaxHealth());
            // 20 is a full food bar; saturation is also set to 20.
            player.setFoodLevel(20);
            player.setSaturation(20f);
            player.sendMessage(MessageUtils.colorize("&aYou have been healed!"));
        }

        // [feed] - Feed player
        else if (action.equals("[feed]")) {
            player.setFoodLevel(20);
            player.setSaturation(20f);
            player.sendMessage(MessageUtils.colorize("&aYou have been fed!"));
        }

        // [clear] - Clear inventory
        else if (action.equals("[clear]")) {
            player.getInventory().clear();
            player.sendMessage(MessageUtils.colorize("&aInventory cleared!"));
        }

        // Default - treat as player command
        else {
            // Any text that matches no branch, including an unrecognised bracket tag, is run as a
            // command by the player.
            player.performCommand(action);
        }
    }

    /**
     * Play a sound to the player
     */
    private void playSound(Player player, String soundInfo) {
        // Format: SOUND VOLUME PITCH (volume and pitch are optional)
        String[] parts = soundInfo.split(" ");
        String soundName = parts[0];

        try {
            float volume = parts.length > 1 ? Float.parseFloat(parts[1]) : 1.0f;
            float pitch = parts.length > 2 ? Float.parseFloat(parts[2]) : 1.0f;
            // The name is uppercased for the enum lookup. An unknown sound or unreadable volume or
            // pitch is only logged at debug level, and the player sees nothing.
            org.bukkit.Sound sound = org.bukkit.Sound.valueOf(soundName.toUpperCase());
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException e) {
            plugin.debug("Invalid sound: " + soundName);
        }
    }

    /**
     * Send a clickable link to the player
     */
    private void sendClickableLink(Player player, String url) {
        Component message = Component.text()
                .append(MessageUtils.colorize("&7Click here: "))
                .append(Component.text(url)
                        .color(net.kyori.adventure.text.format.NamedTextColor.AQUA)
                        .decorate(net.kyori.adventure.text.format.TextDecoration.UNDERLINED)
                        .clickEvent(ClickEvent.openUrl(url))
                        .hoverEvent(HoverEvent.showText(MessageUtils.colorize("&eClick to open link"))))
                .build();

        player.sendMessage(message);
    }

    /**
     * Teleport player to spawn
     */
    public void teleportToSpawn(Player player) {
        // Reads the "spawn" path of the main config; null means no spawn has been stored.
        Location spawn = plugin.getConfigManager().deserializeLocation(
                plugin.getConfigManager().getConfig(), "spawn"
        );

        if (spawn != null) {
            // The first sound plays at the old location at pitch 1.0. The second plays after the
            // teleport, at the new location, at pitch 1.2.
            player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
            player.teleport(spawn);
            player.sendMessage(MessageUtils.colorize(
                    plugin.getConfigManager().getMessage("teleport.spawn")));
            player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.2f);
        } else {
            player.sendMessage(MessageUtils.colorize("&cSpawn not set! Use /setlobby"));
        }
    }

    /**
     * Parse and teleport player to coordinates
     * Format: x,y,z or world,x,y,z
     */
    private void teleportToCoords(Player player, String coords) {
        // Exactly 3 or 4 comma parts are accepted. In the 4-part form an unknown world name falls
        // back to the player's current world instead of failing. Yaw and pitch are not set, so
        // they are 0.
        String[] parts = coords.split(",");

        try {
            Location loc;

            if (parts.length == 4) {
                // world,x,y,z
                World world = Bukkit.getWorld(parts[0].trim());
                if (world == null) {
                    world = player.getWorld();
                }
                loc = new Location(
                        world,
                        Double.parseDouble(parts[1].trim()),
                        Double.parseDouble(parts[2].trim()),
                        Double.parseDouble(parts[3].trim())
                );
            } else if (parts.length == 3) {
                // x,y,z in current world
                loc = new Location(
                        player.getWorld(),
                        Double.parseDouble(parts[0].trim()),
                        Double.parseDouble(parts[1].trim()),
                        Double.parseDouble(parts[2].trim())
                );
            } else {
                player.sendMessage(MessageUtils.colorize("&cInvalid format! Use: x,y,z or world,x,y,z"));
                return;
            }

            player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
            player.teleport(loc);
            player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.2f);

        } catch (NumberFormatException e) {
            plugin.debug("Invalid teleport coordinates: " + coords);
            player.sendMessage(MessageUtils.colorize("&cInvalid coordinates!"));
        }
    }

    /**
     * Teleport player to a world on this server
     * Format: worldName or worldName,x,y,z or worldName,x,y,z,yaw,pitch
     */
    private void teleportToWorld(Player player, String data) {
        // The world name comes first. Fewer than 4 parts, such as "arena,10", sends the player to
        // the world spawn and ignores the rest. Example: "arena,10,65,-3" keeps the player's
        // current facing, while "arena,10,65,-3,90,0" faces yaw 90.
        String[] parts = data.split(",");
        String worldName = parts[0].trim();

        // Try to get the world
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            player.sendMessage(MessageUtils.colorize("&cWorld not found: &f" + worldName));
            player.sendMessage(MessageUtils.colorize("&7Available worlds:"));
            for (World w : Bukkit.getWorlds()) {
                player.sendMessage(MessageUtils.colorize("&7  - &f" + w.getName()));
            }
            return;
        }

        Location destination;

        // Parse coordinates if provided
        if (parts.length >= 4) {
            try {
                double x = Double.parseDouble(parts[1].trim());
                double y = Double.parseDouble(parts[2].trim());
                double z = Double.parseDouble(parts[3].trim());

                float yaw = parts.length >= 5 ? Float.parseFloat(parts[4].trim()) : player.getLocation().getYaw();
                float pitch = parts.length >= 6 ? Float.parseFloat(parts[5].trim()) : player.getLocation().getPitch();

                destination = new Location(world, x, y, z, yaw, pitch);

            } catch (NumberFormatException e) {
                player.sendMessage(MessageUtils.colorize("&cInvalid coordinates! Format: worldName,x,y,z[,yaw,pitch]"));
                return;
            }
        } else {
            // No coordinates provided, use world spawn
            destination = world.getSpawnLocation();
        }

        // Play effects
        player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
        // Player#spawnParticle shows the particles only to this player, at the departure point
        // here and at the destination after the teleport.
        player.spawnParticle(org.bukkit.Particle.PORTAL, player.getLocation().add(0, 1, 0), 50, 0.5, 1, 0.5, 0.1);

        // Teleport
        player.teleport(destination);

        // Send success message
        player.sendMessage(MessageUtils.colorize("&aTeleported to &f" + worldName + "&a!"));
        player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.2f);

        // Effects at destination
        player.spawnParticle(org.bukkit.Particle.PORTAL, player.getLocation().add(0, 1, 0), 50, 0.5, 1, 0.5, 0.1);
    }

    /**
     * Toggle flight
     */
    public void toggleFly(Player player) {
        if (!player.hasPermission("zennetix.fly")) {
            player.sendMessage(MessageUtils.colorize(
                    plugin.getConfigManager().getMessage("no-permission")));
            return;
        }

        // The new state is derived from allowFlight, not isFlying, and both are set to it.
        // Enabling therefore starts flight immediately, and disabling stops it.
        boolean flying = !player.getAllowFlight();
        player.setAllowFlight(flying);
        player.setFlying(flying);

        String message = flying ?
                plugin.getConfigManager().getMessage("fly.enabled") :
                plugin.getConfigManager().getMessage("fly.disabled");

        player.sendMessage(MessageUtils.colorize(message));

        // Audio feedback
        if (flying) {
            player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_BAT_TAKEOFF, 1.0f, 1.0f);
        } else {
            player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_BAT_DEATH, 1.0f, 1.0f);
        }
    }

    /**
     * Send title to player
     */
    private void sendTitle(Player player, String titleData) {
        // The pipe is escaped because split takes a regex. Example: "Welcome|to the lobby".
        // Without a pipe the subtitle is empty.
        String[] parts = titleData.split("\\|");
        String title = parts[0].trim();
        String subtitle = parts.length > 1 ? parts[1].trim() : "";

        player.showTitle(net.kyori.adventure.title.Title.title(
                MessageUtils.colorize(title),
                MessageUtils.colorize(subtitle)
        ));
    }

    /**
     * Apply potion effect
     */
    private void applyEffect(Player player, String effectData) {
        String[] parts = effectData.split(",");
        String effectName = parts[0].trim().toUpperCase();
        // Example: "SPEED,10,1" gives 10 × 20 = 200 ticks at amplifier 1, which is level II.
        // Without a duration the effect lasts 200 ticks. Without an amplifier it is level I.
        try {
            int duration = parts.length > 1 ? Integer.parseInt(parts[1].trim()) * 20 : 200; // Convert seconds to ticks
            int amplifier = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0;
            org.bukkit.potion.PotionEffectType effectType = org.bukkit.potion.PotionEffectType.getByName(effectName);
            if (effectType != null) {
                // The two flags are ambient and particles, both true.
                player.addPotionEffect(new org.bukkit.potion.PotionEffect(effectType, duration, amplifier, true, true));
                player.sendMessage(MessageUtils.colorize("&aEffect applied!"));
            } else {
                player.sendMessage(MessageUtils.colorize("&cUnknown effect: " + effectName));
            }
        } catch (Exception e) {
            plugin.debug("Invalid effect: " + effectName);
        }
    }

    /**
     * Set gamemode
     */
    private void setGamemode(Player player, String gmData) {
        if (!player.hasPermission("zennetix.gamemode")) {
            player.sendMessage(MessageUtils.colorize(
                    plugin.getConfigManager().getMessage("no-permission")));
            return;
        }

        try {
            org.bukkit.GameMode gm;

            // Matching is case-insensitive and accepts numeric aliases 0–3 and short names.
            // Anything else is reported to the player and changes nothing.
            switch (gmData.toLowerCase()) {
                case "0", "survival", "s" -> gm = org.bukkit.GameMode.SURVIVAL;
                case "1", "creative", "c" -> gm = org.bukkit.GameMode.CREATIVE;
                case "2", "adventure", "a" -> gm = org.bukkit.GameMode.ADVENTURE;
                case "3", "spectator", "sp" -> gm = org.bukkit.GameMode.SPECTATOR;
                default -> {
                    player.sendMessage(MessageUtils.colorize("&cInvalid gamemode: " + gmData));
                    return;
                }
            }

            player.setGameMode(gm);
            player.sendMessage(MessageUtils.colorize("&aGamemode set to &f" + gm.name().toLowerCase() + "&a!"));
            player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);

        } catch (Exception e) {
            plugin.debug("Invalid gamemode: " + gmData);
        }
    }

    // Cooldown system
    private final Map<String, Long> cooldowns = new ConcurrentHashMap<>();

    private boolean isOnCooldown(Player player, int slot) {
        // Keys take the form "uuid:slot", so each hotbar slot has its own cooldown per player.
        // Entries are never removed on expiry; only clearCooldowns drops them.
        String key = player.getUniqueId() + ":" + slot;
        Long lastUse = cooldowns.get(key);

        if (lastUse == null) {
            return false;
        }

        // The cooldown is read from config on every check, defaulting to 500 ms. Example: last use
        // at t=1000 and a click at t=1400 gives 400 < 500, so the click is blocked.
        long cooldownMs = plugin.getConfigManager().getInt("items.cooldown", 500);
        return (System.currentTimeMillis() - lastUse) < cooldownMs;
    }

    private void setCooldown(Player player, int slot) {
        String key = player.getUniqueId() + ":" + slot;
        cooldowns.put(key, System.currentTimeMillis());
    }

    /**
     * Clear cooldowns for a player
     */
    public void clearCooldowns(Player player) {
        // The trailing colon limits the match to keys built for this player's UUID.
        String prefix = player.getUniqueId() + ":";
        cooldowns.keySet().removeIf(key -> key.startsWith(prefix));
    }
}
