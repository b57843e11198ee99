package com.zennetix.hooks;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.PlayerInfoData;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.comphenix.protocol.wrappers.WrappedGameProfile;
import com.comphenix.protocol.wrappers.WrappedParticle;
import com.zennetix.ZenneTix;
import com.zennetix.managers.ConfigManager;
import com.zennetix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

/**
 * Hook for ProtocolLib integration
 * Provides tab-complete blocking, anti-WDL protection and packet-based messaging
 */
public class ProtocolLibHook {

    /**
     * If getting the ProtocolManager fails, protocolManager stays null. isAvailable() then reports
     * false, and each packet method fails inside its own try and only logs at debug level.
     */
    private final ZenneTix plugin;
    private final ConfigManager configManager;
    private ProtocolManager protocolManager;

    public ProtocolLibHook(ZenneTix plugin) {
        this.plugin = plugin;
        // This must be set before initialize(), because registering the listeners reads the config
        // through it.
        this.configManager = plugin.getConfigManager();
        
        initialize();
    }

    /**
     * Initialize the ProtocolLib hook
     */
    private void initialize() {
        try {
            protocolManager = ProtocolLibrary.getProtocolManager();
            registerListeners();
            plugin.getLogger().info("ProtocolLib integration initialized");
        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Failed to initialize ProtocolLib: " + e.getMessage());
        }
    }

    /**
     * Register packet listeners
     */
    private void registerListeners() {
        // Tab-complete blocker
        if (configManager.getBoolean("chat.command-blocker.block-tab-complete", true)) {
            registerTabCompleteBlocker();
        }

        // Anti-WDL (World Downloader) - Block custom payload packets that could be WDL related
        if (configManager.getBoolean("protection.anti-wdl.enabled", true)) {
            registerAntiWDL();
        }
    }

    /**
     * Register tab-complete packet blocker
     */
    private void registerTabCompleteBlocker() {
        protocolManager.addPacketListener(new PacketAdapter(plugin, ListenerPriority.NORMAL, 
                PacketType.Play.Client.TAB_COMPLETE) {
            @Override
            public void onPacketReceiving(PacketEvent event) {
                // Without a player there is nothing to check permissions on, so the packet passes
                // through.
                Player player = event.getPlayer();
                if (player == null) return;
                
                // Bypass check
                if (player.hasPermission("zennetix.command-blocker.bypass")) return;
                
                // String 0 is the text being completed. Only text starting with "/" can match, so
                // completions for plain chat are never blocked.
                String text = event.getPacket().getStrings().read(0);
                if (text == null) return;
                
                // Check if command should be blocked
                List<String> blockedCommands = configManager.getStringList("chat.command-blocker.blocked-commands");
                for (String blocked : blockedCommands) {
                    String blockedLower = blocked.toLowerCase();
                    // A leading "/" on the config entry is stripped, so "plugins" and "/plugins"
                    // behave the same.
                    if (blockedLower.startsWith("/")) {
                        blockedLower = blockedLower.substring(1);
                    }
                    
                    // This is a prefix match, ignoring case. An entry "pl" also blocks "/plugins"
                    // and "/playtime".
                    if (text.toLowerCase().startsWith("/" + blockedLower)) {
                        event.setCancelled(true);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Register Anti-WDL (World Downloader) protection
     * Blocks custom payload packets that are used by WDL mods
     */
    private void registerAntiWDL() {
        protocolManager.addPacketListener(new PacketAdapter(plugin, ListenerPriority.NORMAL,
                PacketType.Play.Client.CUSTOM_PAYLOAD) {
            @Override
            public void onPacketReceiving(PacketEvent event) {
                try {
                    // On 1.21 the channel is the id of the packet's custom payload.
                    String channel = event.getPacket().getCustomPacketPayloads().read(0).getId().getFullKey();
                    if (channel == null) return;
                    
                    // Known WDL channels to block
                    if (channel.contains("wdl") || channel.contains("worlddownloader")) {
                        Player player = event.getPlayer();
                        // Matching packets with no player are not cancelled, logged or reported.
                        if (player != null) {
                            plugin.getLogger().warning("[AntiWDL] Detected WDL packet from " + player.getName() + 
                                    " on channel: " + channel);
                            
                            // Notify admins if enabled
                            boolean notifyAdmins = configManager.getBoolean("protection.anti-wdl.notify-admins", true);
                            if (notifyAdmins) {
                                notifyStaffOfWDL(player, channel);
                            }
                            
                            event.setCancelled(true);
                        }
                    }
                } catch (Exception e) {
                    ProtocolLibHook.this.plugin.debug("Anti-WDL could not read a payload channel: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Notify staff about WDL detection
     */
    private void notifyStaffOfWDL(Player player, String channel) {
        // The message is built once and colour-translated for each staff member who receives it.
        String message = "&c[AntiWDL] &f" + player.getName() + " &7sent WDL packet: &f" + channel;
        
        for (Player staff : plugin.getServer().getOnlinePlayers()) {
            if (staff.hasPermission("zennetix.staff.notify")) {
                staff.sendMessage(MessageUtils.colorize(message));
            }
        }
    }

    /**
     * Send an action bar message using packets
     * 
     * @param player The player to send to
     * @param message The message
     */
    public void sendActionBar(Player player, Component message) {
        try {
            PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.SET_ACTION_BAR_TEXT);
            
            String json = GsonComponentSerializer.gson().serialize(message);
            packet.getChatComponents().write(0, WrappedChatComponent.fromJson(json));
            
            protocolManager.sendServerPacket(player, packet);
        } catch (Exception e) {
            plugin.debug("Failed to send action bar packet: " + e.getMessage());
        }
    }

    /**
     * Send a title using packets
     * 
     * @param player The player to send to
     * @param title Title text
     * @param subtitle Subtitle text
     * @param fadeIn Fade in ticks
     * @param stay Stay ticks
     * @param fadeOut Fade out ticks
     */
    public void sendTitle(Player player, Component title, Component subtitle, int fadeIn, int stay, int fadeOut) {
        // The timing packet always goes first and is sent even when both title and subtitle are
        // null. Values are in ticks, 20 per second. For example 10, 70, 20 gives 0.5 s fade in,
        // 3.5 s on screen and 1 s fade out.
        try {
            // Times packet
            PacketContainer timesPacket = protocolManager.createPacket(PacketType.Play.Server.SET_TITLES_ANIMATION);
            // Integer fields 0, 1 and 2 take fade-in, stay and fade-out in that order.
            timesPacket.getIntegers().write(0, fadeIn);
            timesPacket.getIntegers().write(1, stay);
            timesPacket.getIntegers().write(2, fadeOut);
            protocolManager.sendServerPacket(player, timesPacket);

            // Title packet
            if (title != null) {
                PacketContainer titlePacket = protocolManager.createPacket(PacketType.Play.Server.SET_TITLE_TEXT);
                String json = GsonComponentSerializer.gson().serialize(title);
                titlePacket.getChatComponents().write(0, WrappedChatComponent.fromJson(json));
                protocolManager.sendServerPacket(player, titlePacket);
            }

            // Subtitle packet
            if (subtitle != null) {
                PacketContainer subtitlePacket = protocolManager.createPacket(PacketType.Play.Server.SET_SUBTITLE_TEXT);
                String json = GsonComponentSerializer.gson().serialize(subtitle);
                subtitlePacket.getChatComponents().write(0, WrappedChatComponent.fromJson(json));
                protocolManager.sendServerPacket(player, subtitlePacket);
            }
        } catch (Exception e) {
            plugin.debug("Failed to send title packet: " + e.getMessage());
        }
    }

    /**
     * Clear title using packets
     * 
     * @param player The player
     */
    public void clearTitle(Player player) {
        try {
            PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.CLEAR_TITLES);
            packet.getBooleans().write(0, false); // reset = false
            protocolManager.sendServerPacket(player, packet);
        } catch (Exception e) {
            plugin.debug("Failed to clear title: " + e.getMessage());
        }
    }

    /**
     * Hide a player from tablist using packets
     * 
     * @param toHide Player to hide
     * @param viewer Player who shouldn't see them
     */
    public void hideFromTablist(Player toHide, Player viewer) {
        // Only the viewer gets this packet, so other players still see toHide in their tab list.
        try {
            PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.PLAYER_INFO_REMOVE);
            List<UUID> uuids = new ArrayList<>();
            // PLAYER_INFO_REMOVE takes a list of UUIDs. Here it holds exactly one.
            uuids.add(toHide.getUniqueId());
            packet.getUUIDLists().write(0, uuids);
            protocolManager.sendServerPacket(viewer, packet);
        } catch (Exception e) {
            plugin.debug("Failed to hide from tablist: " + e.getMessage());
        }
    }

    /**
     * Show a player in tablist using packets
     * 
     * @param toShow Player to show
     * @param viewer Player who should see them
     */
    public void showInTablist(Player toShow, Player viewer) {
        try {
            PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.PLAYER_INFO);
            
            WrappedGameProfile profile = WrappedGameProfile.fromPlayer(toShow);
            // The entry takes the player's current ping and game mode, and is listed. Its display
            // name is the bare player name with no formatting.
            PlayerInfoData data = new PlayerInfoData(
                    profile.getUUID(),
                    toShow.getPing(),
                    true,
                    EnumWrappers.NativeGameMode.fromBukkit(toShow.getGameMode()),
                    profile,
                    WrappedChatComponent.fromText(toShow.getName())
            );
            
            // The action set goes in slot 0 and the entry list in slot 1. An added entry shows in
            // the tab list only once UPDATE_LISTED marks it listed.
            packet.getPlayerInfoActions().write(0, EnumSet.of(EnumWrappers.PlayerInfoAction.ADD_PLAYER,
                    EnumWrappers.PlayerInfoAction.UPDATE_LISTED));
            packet.getPlayerInfoDataLists().write(1, Collections.singletonList(data));
            
            protocolManager.sendServerPacket(viewer, packet);
        } catch (Exception e) {
            plugin.debug("Failed to show in tablist: " + e.getMessage());
        }
    }

    /**
     * Set tablist header and footer
     * 
     * @param player The player
     * @param header Header component
     * @param footer Footer component
     */
    public void sendTabHeaderFooter(Player player, Component header, Component footer) {
        try {
            PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.PLAYER_LIST_HEADER_FOOTER);
            
            // Both header and footer are serialized here. A null either one lands in the catch,
            // and nothing is sent.
            String headerJson = GsonComponentSerializer.gson().serialize(header);
            String footerJson = GsonComponentSerializer.gson().serialize(footer);
            
            // Chat component slot 0 is the header and slot 1 is the footer.
            packet.getChatComponents().write(0, WrappedChatComponent.fromJson(headerJson));
            packet.getChatComponents().write(1, WrappedChatComponent.fromJson(footerJson));
            
            protocolManager.sendServerPacket(player, packet);
        } catch (Exception e) {
            plugin.debug("Failed to send tab header/footer: " + e.getMessage());
        }
    }

    /**
     * Send particle effect using native API
     * 
     * @param player The player to send to
     * @param particle Particle type
     * @param location Location
     * @param count Count
     * @param offsetX X offset
     * @param offsetY Y offset
     * @param offsetZ Z offset
     * @param speed Speed
     */
    public void sendParticle(Player player, Particle particle, Location location,
                             int count, double offsetX, double offsetY, double offsetZ, double speed) {
        // This goes through the server API only, so it works even when ProtocolLib failed to
        // initialize.
        player.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed);
    }

    /**
     * Send particle effect using packets
     * 
     * @param player The player to send to
     * @param particle Particle type
     * @param location Location
     * @param count Count
     * @param offsetX X offset
     * @param offsetY Y offset
     * @param offsetZ Z offset
     * @param speed Speed
     */
    public void sendParticlePacket(Player player, Particle particle, Location location,
                                   int count, double offsetX, double offsetY, double offsetZ, double speed) {
        try {
            // Particle data is passed as null.
            PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.WORLD_PARTICLES);
            
            // Set particle type
            packet.getNewParticles().write(0, WrappedParticle.create(particle, null));
            
            // Set position
            packet.getBooleans().write(0, true);
            // Coordinates are written as doubles in x, y, z order into slots 0 to 2.
            packet.getDoubles().write(0, location.getX());
            packet.getDoubles().write(1, location.getY());
            packet.getDoubles().write(2, location.getZ());
            
            // Set offsets, speed and particle count
            packet.getFloat().write(0, (float) offsetX);
            packet.getFloat().write(1, (float) offsetY);
            packet.getFloat().write(2, (float) offsetZ);
            packet.getFloat().write(3, (float) speed);
            packet.getIntegers().write(0, count);
            
            // Any failure while building or sending, including a null protocolManager, falls back
            // to the server API with the same arguments.
            protocolManager.sendServerPacket(player, packet);
        } catch (Exception e) {
            // Fallback to native particle
            player.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed);
        }
    }

    /**
     * Get the ProtocolManager instance
     * 
     * @return ProtocolManager
     */
    public ProtocolManager getProtocolManager() {
        return protocolManager;
    }

    /**
     * Check if ProtocolLib is available and initialized
     * 
     * @return true if available
     */
    public boolean isAvailable() {
        return protocolManager != null;
    }
}
