/*
 * Sends each online player a tab header and footer built from configured lines, rebuilt on a
 * repeating main-thread task whose run counter also drives the %animation% token. Every fifth run,
 * and five ticks after setupPlayer, each player is put in a team named from an inverted rank
 * weight and the lower-cased group. Config is read at construction and on reload, which restarts
 * the task. shutdown cancels the task and unregisters rank teams from the main board.
 */
package com.zennetix.managers;

import com.zennetix.ZenneTix;
import com.zennetix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Sends tab header and footer to every online player and, when enabled, groups players into
 * teams named by rank weight, on every board a player views, so the list orders by rank.
 */
public class TablistManager {
    
    private final ZenneTix plugin;
    /**
     * Entries are removed in cleanupPlayer and cleared in shutdown.
     */
    private final Map<UUID, Long> lastUpdate = new ConcurrentHashMap<>();
    private BukkitTask updateTask;
    
    private List<String> headerLines;
    private List<String> footerLines;
    private int updateInterval;
    private boolean sortByRank;
    /**
     * Counts task runs; it picks the animation frame and decides which runs also sort by rank.
     */
    private int animationFrame = 0;
    /**
     * Keys are stored in lower case and lookups lower-case the group, so config keys match groups
     * in any case.
     */
    private final Map<String, Integer> rankWeights = new HashMap<>();
    
    public TablistManager(ZenneTix plugin) {
        this.plugin = plugin;
        loadConfig();
        startUpdateTask();
    }
    
    private void loadConfig() {
        this.headerLines = plugin.getConfigManager().getStringList("tablist.header");
        this.footerLines = plugin.getConfigManager().getStringList("tablist.footer");
        this.updateInterval = plugin.getConfigManager().getInt("tablist.update-interval", 40);
        this.sortByRank = plugin.getConfigManager().getBoolean("tablist.sort-by-rank", true);
        
        // An empty header or footer list falls back to the default lines here.
        if (headerLines.isEmpty()) {
            headerLines = Arrays.asList(
                "&6&lULTIMATE LOBBY",
                "&7%server_online% players online"
            );
        }
        
        if (footerLines.isEmpty()) {
            footerLines = Arrays.asList(
                "&7",
                "&ewww.yourserver.com"
            );
        }
        
        // Load rank weights for sorting
        ConfigurationSection rankSection = plugin.getConfigManager().getSection("tablist.rank-weights");
        // A rank-weights section replaces the defaults; without one, eight built-in groups are
        // used, with mod and moderator both at 80.
        if (rankSection != null) {
            for (String rank : rankSection.getKeys(false)) {
                rankWeights.put(rank.toLowerCase(), rankSection.getInt(rank));
            }
        } else {
            // Default rank weights
            rankWeights.put("owner", 100);
            rankWeights.put("admin", 90);
            rankWeights.put("moderator", 80);
            rankWeights.put("mod", 80);
            rankWeights.put("helper", 70);
            rankWeights.put("vip+", 60);
            rankWeights.put("vip", 50);
            rankWeights.put("default", 0);
        }
    }
    
    private void startUpdateTask() {
        // Runs on the main thread every updateInterval ticks after a 20-tick delay, since
        // placeholders and permissions are read from server state.
        updateTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            animationFrame++;
            for (Player player : Bukkit.getOnlinePlayers()) {
                updateTablist(player);
            }
            
            // Sort players by rank periodically
            if (sortByRank && animationFrame % 5 == 0) {
                Bukkit.getScheduler().runTask(plugin, this::updateRankSorting);
            }
        }, 20L, updateInterval);
        
        plugin.registerTask(updateTask);
    }
    
    /**
     * Both components are rebuilt on each call so placeholders show current values.
     */
    public void updateTablist(Player player) {
        Component header = buildComponent(headerLines, player);
        Component footer = buildComponent(footerLines, player);
        
        player.sendPlayerListHeaderAndFooter(header, footer);
    }
    
    /**
     * Lines are joined with a newline between each pair and none after the last, then colorized
     * once, so a two-line header becomes one component with one line break.
     */
    private Component buildComponent(List<String> lines, Player player) {
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            line = processPlaceholders(line, player);
            
            sb.append(line);
            if (i < lines.size() - 1) {
                sb.append("\n");
            }
        }
        
        return MessageUtils.colorize(sb.toString());
    }
    
    /**
     * PlaceholderAPI first, then built-in tokens; TPS is the first value from getTPS with one
     * decimal, so 19.97 shows as 20.0. Vault tokens are replaced only when Vault is present.
     */
    private String processPlaceholders(String line, Player player) {
        if (plugin.hasPlaceholderAPI()) {
            line = plugin.getPlaceholderAPIHook().setPlaceholders(player, line);
        }
        
        line = line.replace("%player_name%", player.getName());
        line = line.replace("%player_displayname%", MessageUtils.toLegacy(player.displayName()));
        line = line.replace("%player_ping%", String.valueOf(player.getPing()));
        line = line.replace("%server_online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        line = line.replace("%server_max%", String.valueOf(Bukkit.getMaxPlayers()));
        line = line.replace("%server_tps%", String.format("%.1f", Bukkit.getTPS()[0]));
        
        if (plugin.hasVault()) {
            String prefix = plugin.getVaultHook().getPrefix(player);
            String suffix = plugin.getVaultHook().getSuffix(player);
            String group = plugin.getVaultHook().getPrimaryGroup(player);
            
            line = line.replace("%vault_prefix%", prefix != null ? prefix : "");
            line = line.replace("%vault_suffix%", suffix != null ? suffix : "");
            line = line.replace("%vault_group%", group != null ? group : "");
            line = line.replace("%vault_balance%", String.format("%.2f", plugin.getVaultHook().getBalance(player)));
        }
        
        // Animation support
        line = line.replace("%animation%", getAnimationChar());
        
        return line;
    }
    
    private String getAnimationChar() {
        String[] frames = {"⬛", "⬜", "⬛", "⬜"};
        // Four frames alternate two symbols; animationFrame 6 picks index 2.
        return frames[animationFrame % frames.length];
    }
    
    public void updateRankSorting() {
        // Vault is required because the player's primary group decides the team.
        if (!sortByRank || !plugin.hasVault()) return;
        
        // A client orders its tab list by the teams of the board it views, and lobby players
        // view sidebar boards of their own, so every viewed board gets the rank teams.
        Set<Scoreboard> boards = new LinkedHashSet<>();
        // The set keeps one copy of each board shared by several players, with the main board
        // first.
        boards.add(Bukkit.getScoreboardManager().getMainScoreboard());
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            boards.add(viewer.getScoreboard());
        }
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            String group = plugin.getVaultHook().getPrimaryGroup(player);
            if (group == null) group = "default";
            
            // Groups with no configured weight count as 0, the same as default.
            int weight = rankWeights.getOrDefault(group.toLowerCase(), 0);
            // Subtracting from 999 and padding to three digits makes higher ranks sort first by
            // name: owner at 100 becomes "899_owner", default at 0 becomes "999_default".
            String teamName = String.format("%03d_%s", 999 - weight, group.toLowerCase());
            
            // Truncate team name to 16 chars
            if (teamName.length() > 16) {
                teamName = teamName.substring(0, 16);
            }
            
            for (Scoreboard scoreboard : boards) {
                joinRankTeam(scoreboard, player, teamName);
            }
        }
    }
    
    /**
     * The prefix and suffix come from whichever player first creates the team on that board; later
     * members share them. Since an entry can sit in only one team, the player is removed from any
     * other team on that board first.
     */
    private void joinRankTeam(Scoreboard scoreboard, Player player, String teamName) {
        Team team = scoreboard.getTeam(teamName);
        if (team == null) {
            team = scoreboard.registerNewTeam(teamName);
            
            // Set team properties
            String prefix = plugin.getVaultHook().getPrefix(player);
            if (prefix != null && !prefix.isEmpty()) {
                team.prefix(MessageUtils.colorize(prefix));
            }
            
            String suffix = plugin.getVaultHook().getSuffix(player);
            if (suffix != null && !suffix.isEmpty()) {
                team.suffix(MessageUtils.colorize(suffix));
            }
        }
        
        // Remove from other teams and add to this team
        for (Team t : scoreboard.getTeams()) {
            if (t.hasEntry(player.getName()) && !t.getName().equals(teamName)) {
                t.removeEntry(player.getName());
            }
        }
        
        if (!team.hasEntry(player.getName())) {
            team.addEntry(player.getName());
        }
    }
    
    /**
     * The header and footer go out at once; rank sorting waits five ticks.
     */
    public void setupPlayer(Player player) {
        updateTablist(player);
        
        if (sortByRank) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> updateRankSorting(), 5L);
        }
    }
    
    /**
     * Only the main board is cleared of the player's name; teams on other boards keep it.
     */
    public void cleanupPlayer(Player player) {
        lastUpdate.remove(player.getUniqueId());
        
        // Remove from teams
        if (sortByRank) {
            Scoreboard mainScoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
            for (Team team : mainScoreboard.getTeams()) {
                if (team.hasEntry(player.getName())) {
                    team.removeEntry(player.getName());
                }
            }
        }
    }
    
    /**
     * With PlaceholderAPI the first result is replaced by one built from the placeholder-filled
     * text.
     */
    public void setPlayerListName(Player player, String name) {
        Component displayName = MessageUtils.colorize(name);
        
        if (plugin.hasPlaceholderAPI()) {
            String nameStr = plugin.getPlaceholderAPIHook().setPlaceholders(player, name);
            displayName = MessageUtils.colorize(nameStr);
        }
        
        player.playerListName(displayName);
    }
    
    /**
     * Returns prefix, name and suffix as a plain uncolorized string; a null prefix or suffix is
     * left out.
     */
    public String getFormattedName(Player player) {
        StringBuilder name = new StringBuilder();
        
        if (plugin.hasVault()) {
            String prefix = plugin.getVaultHook().getPrefix(player);
            if (prefix != null) {
                name.append(prefix);
            }
        }
        
        name.append(player.getName());
        
        if (plugin.hasVault()) {
            String suffix = plugin.getVaultHook().getSuffix(player);
            if (suffix != null) {
                name.append(suffix);
            }
        }
        
        return name.toString();
    }
    
    /**
     * The hide applies only to players online when this runs who lack the permission.
     */
    public void hideFromTablist(Player player) {
        // Hide from players without the vanish-see permission
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!online.hasPermission("zennetix.vanish.see")) {
                online.hidePlayer(plugin, player);
            }
        }
    }
    
    /**
     * Shows the player to every online player whatever their permissions, undoing hideFromTablist.
     */
    public void showInTablist(Player player) {
        for (Player online : Bukkit.getOnlinePlayers()) {
            online.showPlayer(plugin, player);
        }
    }
    
    /**
     * New header and footer lines are sent to every online player at once rather than waiting for
     * the next run.
     */
    public void reload() {
        loadConfig();
        // ZenneTix.reload cancelled the tracked update task.
        startUpdateTask();
        for (Player player : Bukkit.getOnlinePlayers()) {
            updateTablist(player);
        }
    }
    
    public void shutdown() {
        if (updateTask != null) {
            updateTask.cancel();
        }
        lastUpdate.clear();
        
        // Clean up teams
        if (sortByRank) {
            Scoreboard mainScoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
            for (Team team : new ArrayList<>(mainScoreboard.getTeams())) {
                // Names of three digits and an underscore are taken as rank teams; only the main
                // board is cleaned.
                if (team.getName().matches("\\d{3}_.*")) {
                    team.unregister();
                }
            }
        }
    }
    
    public List<String> getHeaderLines() {
        // A copy is returned so callers cannot change the lines in use.
        return new ArrayList<>(headerLines);
    }
    
    public List<String> getFooterLines() {
        return new ArrayList<>(footerLines);
    }
    
    public void setHeaderLines(List<String> lines) {
        // The list is copied, so later changes to the caller's list do not reach the tab; new
        // lines show on the next update.
        this.headerLines = new ArrayList<>(lines);
    }
    
    public void setFooterLines(List<String> lines) {
        this.footerLines = new ArrayList<>(lines);
    }
}
