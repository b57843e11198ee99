/*
 * Adds three lobby-only movement effects driven by Bukkit events: a double jump, launchpads and
 * speed-boost blocks, all tuned from the "movement" config section read by loadConfig. The double
 * jump works by letting eligible players fly, cancelling the flight toggle they trigger by
 * double-tapping jump, and turning it into a velocity push. Flight is then taken away and a player
 * is held in playersInAir until onPlayerMove sees them on the ground and grants it again.
 * Launchpads fire from onPressurePlate or onPlayerInteract into launchPlayer, which prefers a
 * custom pad stored in customLaunchpads over the global defaults. Custom pads are kept in that map
 * and mirrored in the config, so add and remove write and save both.
 */
package com.zennetix.managers;

import com.zennetix.ZenneTix;
import com.zennetix.utils.MessageUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Manages player movement enhancements like double jumps and launchpads
 */
public class MovementManager implements Listener {
    
    private final ZenneTix plugin;
    
    // Double Jump
    private boolean doubleJumpEnabled;
    /**
     * Multiplier applied to the player's look vector; horizontal reach of a double jump.
     */
    private double doubleJumpPower;
    /**
     * Added to 0.5 to form the upward velocity, so the default 0.5 gives a Y speed of 1.0.
     */
    private double doubleJumpHeight;
    /**
     * Whole seconds, compared against the floored seconds since the last jump.
     */
    private int doubleJumpCooldown;
    private String doubleJumpSound;
    private boolean doubleJumpParticles;
    
    /**
     * Epoch milliseconds of each player's last successful double jump; an absent entry reads as 0,
     * so a first jump always passes the cooldown.
     */
    private final Map<UUID, Long> doubleJumpCooldowns = new ConcurrentHashMap<>();
    /**
     * Players who double jumped and have not landed yet; onPlayerMove uses it to know whose flight
     * to restore.
     */
    private final Set<UUID> playersInAir = ConcurrentHashMap.newKeySet();
    
    // Launchpads
    private boolean launchpadsEnabled;
    private double launchpadPower;
    /**
     * Used directly as the Y velocity of a launch, unlike the double jump height.
     */
    private double launchpadHeight;
    private String launchpadSound;
    private boolean launchpadParticles;
    /**
     * Block a player must press to launch; it only counts with launchpadBaseMaterial directly
     * below it.
     */
    private Material launchpadMaterial;
    private Material launchpadBaseMaterial;
    
    // Custom launchpad locations
    private final Map<Location, LaunchpadData> customLaunchpads = new HashMap<>();
    
    // Speed boosts
    private boolean speedBoostsEnabled;
    private Material speedBoostMaterial;
    /**
     * Potion duration in ticks, so the default 60 is three seconds.
     */
    private int speedBoostDuration;
    /**
     * One-based level; it is lowered by one when passed to PotionEffect as the amplifier.
     */
    private int speedBoostLevel;
    
    public MovementManager(ZenneTix plugin) {
        this.plugin = plugin;
        loadConfig();
    }
    
    /**
     * Reads every setting, then rebuilds the custom launchpads last, because each custom pad falls
     * back to the global launchpad values loaded just above it.
     */
    private void loadConfig() {
        ConfigManager config = plugin.getConfigManager();
        
        // Double Jump Settings
        doubleJumpEnabled = config.getBoolean("movement.double-jump.enabled", true);
        doubleJumpPower = config.getDouble("movement.double-jump.power", 1.5);
        doubleJumpHeight = config.getDouble("movement.double-jump.height", 0.5);
        doubleJumpCooldown = config.getInt("movement.double-jump.cooldown", 2);
        doubleJumpSound = config.getString("movement.double-jump.sound", "ENTITY_BAT_TAKEOFF");
        doubleJumpParticles = config.getBoolean("movement.double-jump.particles", true);
        
        // Launchpad Settings
        launchpadsEnabled = config.getBoolean("movement.launchpads.enabled", true);
        launchpadPower = config.getDouble("movement.launchpads.power", 3.0);
        launchpadHeight = config.getDouble("movement.launchpads.height", 1.0);
        launchpadSound = config.getString("movement.launchpads.sound", "ENTITY_ENDER_DRAGON_FLAP");
        launchpadParticles = config.getBoolean("movement.launchpads.particles", true);
        
        // Names are upper-cased before lookup, and any name Material does not know falls back to
        // the built-in default instead of failing.
        String materialName = config.getString("movement.launchpads.material", "STONE_PRESSURE_PLATE");
        try {
            launchpadMaterial = Material.valueOf(materialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            launchpadMaterial = Material.STONE_PRESSURE_PLATE;
        }
        
        String baseMaterialName = config.getString("movement.launchpads.base-material", "REDSTONE_BLOCK");
        try {
            launchpadBaseMaterial = Material.valueOf(baseMaterialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            launchpadBaseMaterial = Material.REDSTONE_BLOCK;
        }
        
        // Speed Boost Settings
        speedBoostsEnabled = config.getBoolean("movement.speed-boosts.enabled", false);
        String speedMaterial = config.getString("movement.speed-boosts.material", "LIGHT_BLUE_STAINED_GLASS");
        try {
            speedBoostMaterial = Material.valueOf(speedMaterial.toUpperCase());
        } catch (IllegalArgumentException e) {
            speedBoostMaterial = Material.LIGHT_BLUE_STAINED_GLASS;
        }
        speedBoostDuration = config.getInt("movement.speed-boosts.duration", 60);
        speedBoostLevel = config.getInt("movement.speed-boosts.level", 2);
        
        // Load custom launchpads
        loadCustomLaunchpads();
    }
    
    private void loadCustomLaunchpads() {
        // Cleared first so a reload drops pads whose config entries were removed.
        customLaunchpads.clear();
        
        ConfigurationSection section = plugin.getConfigManager().getSection("movement.launchpads.custom");
        if (section == null) return;
        
        for (String key : section.getKeys(false)) {
            ConfigurationSection padSection = section.getConfigurationSection(key);
            // Keys that hold a plain value instead of a section are skipped, as are entries whose
            // location cannot be read.
            if (padSection == null) continue;
            
            Location location = plugin.getConfigManager().deserializeLocation(padSection, "location");
            if (location == null) continue;
            
            double power = padSection.getDouble("power", launchpadPower);
            double height = padSection.getDouble("height", launchpadHeight);
            String sound = padSection.getString("sound", launchpadSound);
            
            // A missing direction leaves a zero vector, which makes the pad launch along the
            // player's look direction.
            double dirX = padSection.getDouble("direction.x", 0);
            double dirY = padSection.getDouble("direction.y", 0);
            double dirZ = padSection.getDouble("direction.z", 0);
            Vector direction = new Vector(dirX, dirY, dirZ);
            
            LaunchpadData data = new LaunchpadData(power, height, sound, direction);
            customLaunchpads.put(location, data);
        }
        
        plugin.debug("Loaded " + customLaunchpads.size() + " custom launchpads");
    }
    
    /**
     * Data class for custom launchpads
     */
    public static class LaunchpadData {
        /**
         * Per-pad launch settings; a zero direction means no fixed direction.
         */
        private final double power;
        private final double height;
        private final String sound;
        private final Vector direction;
        
        public LaunchpadData(double power, double height, String sound, Vector direction) {
            this.power = power;
            this.height = height;
            this.sound = sound;
            this.direction = direction;
        }
        
        public double getPower() { return power; }
        public double getHeight() { return height; }
        public String getSound() { return sound; }
        public Vector getDirection() { return direction; }
        
        public boolean hasDirection() {
            // Zero length is the marker for "use look direction"; any non-zero component, even
            // only Y, counts as a direction.
            return direction.lengthSquared() > 0;
        }
    }
    
    // ========== Double Jump System ==========
    
    @EventHandler
    public void onGameModeChange(PlayerGameModeChangeEvent event) {
        // Grants flight again when a lobby player switches to Survival or Adventure and still
        // holds the double jump permission.
        if (!doubleJumpEnabled) return;
        
        Player player = event.getPlayer();
        
        // Only in lobby world
        if (!plugin.isLobbyWorld(player.getWorld().getName())) return;
        
        // Re-enable flight for double jump when switching to Survival/Adventure
        if (event.getNewGameMode() == GameMode.SURVIVAL || event.getNewGameMode() == GameMode.ADVENTURE) {
            // Deferred one tick so it runs after the game mode change has been applied; setting it
            // during the event would be overwritten by the switch.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (player.hasPermission("zennetix.doublejump")) {
                    player.setAllowFlight(true);
                }
            }, 1L);
        }
    }
    
    /**
     * Gives eligible lobby players flight after joining so their first double-tap of jump fires a
     * toggle event.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!doubleJumpEnabled) return;
        
        Player player = event.getPlayer();
        
        // Only in lobby world
        if (!plugin.isLobbyWorld(player.getWorld().getName())) return;
        
        if (player.hasPermission("zennetix.doublejump") && 
            player.getGameMode() != GameMode.CREATIVE && 
            player.getGameMode() != GameMode.SPECTATOR) {
            
            // Enable flight a few ticks after joining
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The five-tick delay lets the join settle first; permission and game mode are
                // checked at join time, not when the task runs.
                player.setAllowFlight(true);
            }, 5L);
        }
    }
    
    /**
     * Grants flight on entering a lobby world and takes it away on leaving one; a lobby arrival
     * with double jump turned off changes nothing.
     */
    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        
        if (doubleJumpEnabled && plugin.isLobbyWorld(player.getWorld().getName())) {
            if (player.hasPermission("zennetix.doublejump") && 
                player.getGameMode() != GameMode.CREATIVE && 
                player.getGameMode() != GameMode.SPECTATOR) {
                player.setAllowFlight(true);
            }
        } else if (!plugin.isLobbyWorld(player.getWorld().getName())) {
            // Disable flight when leaving lobby (unless they have fly permission)
            if (player.getGameMode() != GameMode.CREATIVE && 
                player.getGameMode() != GameMode.SPECTATOR &&
                !player.hasPermission("zennetix.fly")) {
                // Both calls are needed: clearing only allowFlight would leave a player already
                // flying in the air.
                player.setAllowFlight(false);
                player.setFlying(false);
            }
        }
    }
    
    /**
     * Turns the double-tap of jump into a double jump; creative, spectator and fly-permission
     * players pass through untouched.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerToggleFlight(PlayerToggleFlightEvent event) {
        if (!doubleJumpEnabled) return;
        
        Player player = event.getPlayer();
        
        // Only in lobby world
        if (!plugin.isLobbyWorld(player.getWorld().getName())) return;
        
        // Don't interfere with creative/spectator fly mode
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) return;
        
        // Players with fly permission keep normal flight
        if (player.hasPermission("zennetix.fly")) return;
        
        // Only handle double jump for survival/adventure players with permission
        if (!player.hasPermission("zennetix.doublejump")) return;
        
        // Cancel the event to prevent actual flight
        event.setCancelled(true);
        
        // Check cooldown
        long lastJump = doubleJumpCooldowns.getOrDefault(player.getUniqueId(), 0L);
        // Integer division floors the seconds: with a 2 second cooldown and 1500 ms passed,
        // timePassed is 1, the jump is refused and the message shows 1s; at 2000 ms it is allowed.
        long timePassed = (System.currentTimeMillis() - lastJump) / 1000;
        
        if (timePassed < doubleJumpCooldown) {
            player.sendMessage(MessageUtils.colorize("&cDouble jump on cooldown! &7(" + 
                (doubleJumpCooldown - timePassed) + "s)"));
            // The toggle stays cancelled and allowFlight stays on, so the player can try again
            // once the cooldown ends.
            return;
        }
        
        // Perform double jump
        performDoubleJump(player);
        
        // Update cooldown
        doubleJumpCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
        
        // Disable flight until the player lands
        player.setFlying(false);
        // Removing flight stops further toggles in mid-air, so only one extra jump is possible
        // before landing.
        player.setAllowFlight(false);
        
        // Mark player as in air
        playersInAir.add(player.getUniqueId());
    }
    
    /**
     * Scales the unit look vector by the power and replaces its Y, so looking straight down still
     * lifts the player; with defaults power 1.5 and height 0.5, looking level gives 1.5 forward
     * and 1.0 up.
     */
    private void performDoubleJump(Player player) {
        // Get direction player is looking
        Vector direction = player.getLocation().getDirection();
        
        // Calculate velocity based on where they look
        Vector velocity = direction.multiply(doubleJumpPower).setY(doubleJumpHeight + 0.5);
        
        // Apply velocity
        player.setVelocity(velocity);
        
        // Play sound
        try {
            // An unknown sound name only skips the sound; the jump has already been applied.
            Sound sound = Sound.valueOf(doubleJumpSound.toUpperCase());
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        } catch (IllegalArgumentException e) {
            // Invalid sound, skip
        }
        
        // Spawn particles
        if (doubleJumpParticles) {
            Location loc = player.getLocation();
            // Twenty cloud particles spread 0.5 blocks sideways and 0.1 vertically around the
            // player's feet.
            player.getWorld().spawnParticle(
                Particle.CLOUD,
                loc,
                20,
                0.5, 0.1, 0.5,
                0.05
            );
        }
    }
    
    /**
     * Runs on every movement, so both checks below are kept cheap: a set lookup and one block
     * read.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        
        // Re-enable flight when player lands (double jump)
        if (doubleJumpEnabled && playersInAir.contains(player.getUniqueId()) && player.isOnGround()) {
            // Removed from the set only on landing, so flight is not re-granted while the player
            // is still airborne.
            playersInAir.remove(player.getUniqueId());
            
            // Re-enable flight if in lobby and has permission
            if (plugin.isLobbyWorld(player.getWorld().getName()) && 
                player.hasPermission("zennetix.doublejump")) {
                // Landing outside a lobby world clears the air mark without giving flight back.
                player.setAllowFlight(true);
            }
        }
        
        // Check for speed boost blocks
        if (speedBoostsEnabled && plugin.isLobbyWorld(player.getWorld().getName())) {
            // The block under the one the player stands in, which is the ground block when
            // standing on a full block.
            Block below = player.getLocation().getBlock().getRelative(BlockFace.DOWN);
            
            if (below.getType() == speedBoostMaterial) {
                // Reapplied on every move while over the block, so the effect keeps refreshing and
                // runs out its duration after the player steps off; ambient and particles are both
                // false.
                player.addPotionEffect(new PotionEffect(
                    PotionEffectType.SPEED,
                    speedBoostDuration,
                    speedBoostLevel - 1,
                    false,
                    false
                ));
            }
        }
    }
    
    // ========== Launchpad System ==========
    
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // This handler reacts to clicks on a launchpad on its base material; stepping on one
        // (PHYSICAL) is onPressurePlate's.
        if (!launchpadsEnabled) return;
        if (event.getClickedBlock() == null) return;
        // Physical triggers are left to onPressurePlate so a single step cannot launch twice.
        if (event.getAction() == Action.PHYSICAL) return;
        
        Player player = event.getPlayer();
        
        // Only in lobby world
        if (!plugin.isLobbyWorld(player.getWorld().getName())) return;
        
        Block block = event.getClickedBlock();
        
        // Check if it's a launchpad
        if (block.getType() == launchpadMaterial) {
            Block below = block.getRelative(BlockFace.DOWN);
            
            // Check for base material under the pressure plate
            if (below.getType() == launchpadBaseMaterial) {
                // Passing the block location lets launchPlayer apply a custom pad's settings if
                // one is stored at exactly that Location.
                launchPlayer(player, block.getLocation());
            }
        }
    }
    
    /**
     * Handles stepping on blocks; a launchpad over its base material wins, and otherwise any
     * stepped-on block sharing a world and block coordinates with a custom pad launches with that
     * pad's data.
     */
    @EventHandler
    public void onPressurePlate(PlayerInteractEvent event) {
        if (!launchpadsEnabled) return;
        
        Player player = event.getPlayer();
        
        // Only in lobby world
        if (!plugin.isLobbyWorld(player.getWorld().getName())) return;
        
        // Checked after the world test, so non-physical clicks are dropped here.
        if (event.getAction() != Action.PHYSICAL) return;
        
        Block block = event.getClickedBlock();
        if (block == null) return;
        
        // Check if it's a launchpad
        if (block.getType() == launchpadMaterial) {
            Block below = block.getRelative(BlockFace.DOWN);
            
            // Check for base material under the pressure plate. launchPlayer uses a custom pad's
            // own data when one is stored at this block, so the player is launched once.
            if (below.getType() == launchpadBaseMaterial) {
                launchPlayer(player, block.getLocation());
                return;
            }
        }
        
        // Check for custom launchpads
        Location blockLoc = block.getLocation();
        // Compares block coordinates instead of using the map key, so a pad stored with fractional
        // or rotated coordinates still matches the block it sits in; the scan is linear in the
        // number of pads.
        for (Map.Entry<Location, LaunchpadData> entry : customLaunchpads.entrySet()) {
            Location padLoc = entry.getKey();
            if (padLoc.getWorld() == null) continue;
            if (padLoc.getWorld().equals(blockLoc.getWorld()) &&
                padLoc.getBlockX() == blockLoc.getBlockX() &&
                padLoc.getBlockY() == blockLoc.getBlockY() &&
                padLoc.getBlockZ() == blockLoc.getBlockZ()) {
                
                launchPlayer(player, entry.getValue());
                // Stops after the first matching pad so the player is launched at most once per
                // step.
                return;
            }
        }
    }
    
    private void launchPlayer(Player player, Location location) {
        // Check for custom launchpad
        LaunchpadData data = customLaunchpads.get(location);
        // Matches only when the stored Location equals the block location; otherwise the global
        // defaults apply with a zero direction, meaning look direction.
        if (data != null) {
            launchPlayer(player, data);
            return;
        }
        
        // Use default launchpad settings
        launchPlayer(player, new LaunchpadData(launchpadPower, launchpadHeight, launchpadSound, new Vector()));
    }
    
    private void launchPlayer(Player player, LaunchpadData data) {
        Vector velocity;
        
        // clone is needed because normalize and multiply change the vector in place, and the
        // stored pad direction would otherwise drift with each launch.
        if (data.hasDirection()) {
            // Use configured direction
            velocity = data.getDirection().clone().normalize().multiply(data.getPower());
            // Y is overwritten after scaling: a direction of (1, 0, 1) with power 3 becomes about
            // (2.12, 0, 2.12), then Y is set to the height, so a purely vertical direction yields
            // straight up at the height value.
            velocity.setY(data.getHeight());
        } else {
            // Use player's look direction
            velocity = player.getLocation().getDirection().multiply(data.getPower());
            velocity.setY(data.getHeight());
        }
        
        // Apply velocity
        player.setVelocity(velocity);
        
        // Play sound
        try {
            // The pad's sound name is looked up on every launch; an unknown name only skips the
            // sound.
            Sound sound = Sound.valueOf(data.getSound().toUpperCase());
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        } catch (IllegalArgumentException e) {
            // Invalid sound, skip
        }
        
        // Spawn particles
        if (launchpadParticles) {
            Location loc = player.getLocation();
            // Thirty firework particles spread 0.3 blocks sideways around the player.
            player.getWorld().spawnParticle(
                Particle.FIREWORK,
                loc,
                30,
                0.3, 0.1, 0.3,
                0.1
            );
        }
    }
    
    /**
     * Adds a custom launchpad at the given location
     */
    public void addCustomLaunchpad(Location location, double power, double height, String sound, Vector direction) {
        LaunchpadData data = new LaunchpadData(power, height, sound, direction);
        // Active at once through the map, and also written to config so loadCustomLaunchpads
        // restores it on the next load.
        customLaunchpads.put(location, data);
        
        // Save to config
        String key = "custom-" + System.currentTimeMillis();
        // Each pad gets its own child section under a key built from the current time in
        // milliseconds.
        ConfigurationSection section = plugin.getConfigManager().getConfig().createSection(
            "movement.launchpads.custom." + key
        );
        
        plugin.getConfigManager().serializeLocation(section, "location", location);
        section.set("power", power);
        section.set("height", height);
        section.set("sound", sound);
        
        // A zero direction is not written, which reads back as zero on load and keeps the
        // look-direction behaviour.
        if (direction.lengthSquared() > 0) {
            section.set("direction.x", direction.getX());
            section.set("direction.y", direction.getY());
            section.set("direction.z", direction.getZ());
        }
        
        // Saved immediately so the pad survives a restart.
        plugin.getConfigManager().saveConfig();
    }
    
    /**
     * Removes a custom launchpad at the given location
     *
     * @return whether there was one
     */
    public boolean removeCustomLaunchpad(Location location) {
        // The return value reflects only the map, not whether a config entry was found.
        boolean removed = customLaunchpads.remove(location) != null;
        
        // The config entry goes too, or the pad comes back on the next reload or start
        ConfigurationSection section = plugin.getConfigManager().getSection("movement.launchpads.custom");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                ConfigurationSection padSection = section.getConfigurationSection(key);
                // Every config entry whose deserialized location equals the given one is cleared,
                // so duplicates at the same spot all go.
                if (padSection != null && location.equals(
                        plugin.getConfigManager().deserializeLocation(padSection, "location"))) {
                    section.set(key, null);
                }
            }
        }
        // Saved even when nothing matched.
        plugin.getConfigManager().saveConfig();
        return removed;
    }
    
    /**
     * Reloads the movement manager configuration
     */
    public void reload() {
        // Re-reads all settings and rebuilds the custom pads; cooldowns and air state stay as they
        // were.
        loadConfig();
    }
    
    /**
     * Cleanup when player leaves
     */
    public void cleanup(Player player) {
        // Drops both pieces of per-player state so neither collection keeps entries for absent
        // players.
        doubleJumpCooldowns.remove(player.getUniqueId());
        playersInAir.remove(player.getUniqueId());
    }
}
