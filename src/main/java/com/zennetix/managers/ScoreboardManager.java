/*
 * Builds a sidebar board for each player in a lobby world and refreshes its title and lines on a
 * repeating main-thread task. Each line is a team whose prefix holds the text, tied to a distinct
 * color-code entry whose score sets its place, so a refresh only rewrites prefixes instead of
 * rebuilding the board. The two UUID maps hold each player's board and its line teams and are
 * filled and emptied together. updateScoreboard schedules createScoreboard for a player with no
 * stored board, and shutdown sets a flag that halts the task, creation and updates and makes
 * removal switch players back at once.
 */
package com.zennetix.managers;

import com.zennetix.ZenneTix;
import com.zennetix.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class ScoreboardManager {
    
    private final ZenneTix plugin;
    /**
     * Board per player UUID; whether a key is present is what hasScoreboard, toggleScoreboard and
     * updateScoreboard treat as the board being shown.
     */
    private final Map<UUID, Scoreboard> playerScoreboards = new ConcurrentHashMap<>();
    /**
     * Line index to its team for each player, so updates reach a line's team directly instead of
     * looking it up by name on the board.
     */
    private final Map<UUID, Map<Integer, Team>> playerTeams = new ConcurrentHashMap<>();
    private BukkitTask updateTask;
    
    private String title;
    private List<String> lines;
    private int updateInterval;
    /**
     * Index into animatedTitles, advanced once per task run and wrapped by the frame count; it is
     * shared, so every player sees the same frame.
     */
    private int animationFrame = 0;
    private List<String> animatedTitles = new ArrayList<>();
    
    // Для предотвращения ошибок при выключении
    private volatile boolean shuttingDown = false;
    
    public ScoreboardManager(ZenneTix plugin) {
        this.plugin = plugin;
        loadConfig();
        startUpdateTask();
    }
    
    /**
     * Called at construction and from reload; the values set here are read by board creation,
     * updates and the update task's interval.
     */
    private void loadConfig() {
        this.title = plugin.getConfigManager().getString("scoreboard.title", "&6&lULTIMATE LOBBY");
        this.lines = plugin.getConfigManager().getStringList("scoreboard.lines");
        this.updateInterval = plugin.getConfigManager().getInt("scoreboard.update-interval", 20);
        
        // Load animation frames
        List<String> titleAnimation = plugin.getConfigManager().getStringList("scoreboard.title-animation");
        // An empty title-animation list falls back to one frame holding the static title, so
        // getAnimatedTitleString always has a frame to pick.
        if (!titleAnimation.isEmpty()) {
            this.animatedTitles = titleAnimation;
        } else {
            this.animatedTitles = Collections.singletonList(title);
        }
        
        // Defaults apply only when the config gives no lines; their placeholders are filled per
        // player by processLine.
        if (lines.isEmpty()) {
            lines = Arrays.asList(
                "&7",
                "&fPlayer: &e%player_name%",
                "&fRank: &e%vault_prefix%",
                "&7",
                "&fOnline: &a%server_online%",
                "&7",
                "&ewww.yourserver.com"
            );
        }
    }
    
    private void startUpdateTask() {
        // Runs on the main thread every updateInterval ticks after a 20-tick delay, since boards
        // are built and changed there too.
        updateTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Проверяем, не выключается ли сервер
            if (shuttingDown) return;
            
            // The frame advances before boards are updated, so with three frames the titles go 0,
            // 1, 2, 0; Math.max keeps the modulo from dividing by zero on an empty list.
            animationFrame = (animationFrame + 1) % Math.max(1, animatedTitles.size());
            
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Players outside lobby worlds are skipped, so they get no refresh and no board is
                // created for them.
                if (!shuttingDown && plugin.isLobbyWorld(player.getWorld().getName())) {
                    updateScoreboard(player);
                }
            }
        }, 20L, updateInterval);
        
        // Registering the task lets the plugin cancel it centrally, which reload relies on before
        // it starts a new one.
        plugin.registerTask(updateTask);
    }
    
    /**
     * Checks shutdown, the enabled setting, the lobby world and the player's preference in that
     * order; a failed check stores nothing, so updateScoreboard will ask for a board again on the
     * task's next run.
     */
    public void createScoreboard(Player player) {
        // Проверяем, не выключается ли сервер
        if (shuttingDown) return;
        
        if (!plugin.getConfigManager().getBoolean("scoreboard.enabled")) {
            return;
        }
        
        if (!plugin.isLobbyWorld(player.getWorld().getName())) {
            return;
        }
        
        // A player who switched the board off in the settings keeps it off, whoever asks for one.
        if (!PlayerPreferences.get(plugin, player.getUniqueId()).isScoreboardEnabled()) {
            return;
        }
        
        // A fresh board per player lets each sidebar show that player's own placeholder values.
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective objective = scoreboard.registerNewObjective(
            "lobby",
            Criteria.DUMMY,
            getAnimatedTitleComponent(player)
        );
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        
        Map<Integer, Team> teams = new HashMap<>();
        
        // Create lines using teams
        for (int i = 0; i < lines.size(); i++) {
            int score = lines.size() - i;
            String teamName = "line_" + i;
            Team team = scoreboard.registerNewTeam(teamName);
            
            // Each line needs a distinct entry because a board keeps one score per entry; the team
            // prefix then shows the text on that entry's row.
            String entry = getColorEntry(i);
            team.addEntry(entry);
            
            String line = processLine(lines.get(i), player);
            setTeamLine(team, line);
            
            objective.getScore(entry).setScore(score);
            teams.put(i, team);
        }
        
        // The maps are filled before the board is shown, so an update that runs before the
        // scheduled setScoreboard already finds the teams.
        playerScoreboards.put(player.getUniqueId(), scoreboard);
        playerTeams.put(player.getUniqueId(), teams);
        
        // Устанавливаем scoreboard синхронно, но безопасно
        if (!shuttingDown && plugin.isEnabled()) {
            // Showing waits for the next tick, so the lambda checks again that the player is
            // online and no shutdown has begun.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (player.isOnline() && !shuttingDown) {
                    player.setScoreboard(scoreboard);
                }
            });
        }
    }
    
    /**
     * Rewrites the title and each line's team prefix in place; with no stored board it schedules
     * createScoreboard for the next tick and returns, which is how a board appears for a player
     * who enters the lobby.
     */
    public void updateScoreboard(Player player) {
        // Проверяем, не выключается ли сервер
        if (shuttingDown) return;
        
        if (!playerScoreboards.containsKey(player.getUniqueId())) {
            if (!shuttingDown && plugin.isEnabled()) {
                Bukkit.getScheduler().runTask(plugin, () -> createScoreboard(player));
            }
            return;
        }
        
        Scoreboard scoreboard = playerScoreboards.get(player.getUniqueId());
        Map<Integer, Team> teams = playerTeams.get(player.getUniqueId());
        
        // Both maps are checked, since a board and its teams are stored and removed together.
        if (scoreboard == null || teams == null) {
            return;
        }
        
        // The name must match the objective registered in createScoreboard; a null result skips
        // only the title.
        Objective objective = scoreboard.getObjective("lobby");
        if (objective != null) {
            Component titleComponent = getAnimatedTitleComponent(player);
            objective.displayName(titleComponent);
        }
        
        for (int i = 0; i < lines.size(); i++) {
            // A line index with no stored team is skipped, so the lines list and the team map need
            // not be the same length.
            Team team = teams.get(i);
            if (team != null) {
                String line = processLine(lines.get(i), player);
                setTeamLine(team, line);
            }
        }
    }
    
    /**
     * The whole text goes into the prefix and the suffix is cleared, so nothing is left trailing
     * after the text.
     */
    private void setTeamLine(Team team, String line) {
        Component lineComponent = MessageUtils.colorize(line);
        team.prefix(lineComponent);
        team.suffix(Component.empty());
    }
    
    private String getAnimatedTitleString() {
        if (animatedTitles.isEmpty()) {
            return title;
        }
        
        // The modulo keeps the index in range even if animatedTitles was replaced by a shorter
        // list since animationFrame last wrapped.
        return animatedTitles.get(animationFrame % animatedTitles.size());
    }
    
    /**
     * PlaceholderAPI runs first, then the built-in tokens, then legacy color codes become a
     * Component; a null player skips the player tokens but still fills the server counts.
     */
    private Component getAnimatedTitleComponent(Player player) {
        String titleStr = getAnimatedTitleString();
        
        if (plugin.hasPlaceholderAPI() && player != null) {
            titleStr = plugin.getPlaceholderAPIHook().setPlaceholders(player, titleStr);
        }
        
        if (player != null) {
            titleStr = titleStr.replace("%player_name%", player.getName());
        }
        
        titleStr = titleStr.replace("%server_online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        titleStr = titleStr.replace("%server_max%", String.valueOf(Bukkit.getMaxPlayers()));
        
        return MessageUtils.colorize(titleStr);
    }
    
    /**
     * Same order as the title: PlaceholderAPI, then built-in tokens, then Vault tokens only when
     * Vault is present, so without it the vault tokens stay as written. Health is cast down, so
     * 19.5 shows as 19, and a balance of 1234.5 shows as 1234.50.
     */
    private String processLine(String line, Player player) {
        if (plugin.hasPlaceholderAPI()) {
            line = plugin.getPlaceholderAPIHook().setPlaceholders(player, line);
        }
        
        line = line.replace("%player_name%", player.getName());
        line = line.replace("%player_health%", String.valueOf((int) player.getHealth()));
        line = line.replace("%player_food%", String.valueOf(player.getFoodLevel()));
        line = line.replace("%player_ping%", String.valueOf(player.getPing()));
        line = line.replace("%server_online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        line = line.replace("%server_max%", String.valueOf(Bukkit.getMaxPlayers()));
        
        if (plugin.hasVault()) {
            String prefix = plugin.getVaultHook().getPrefix(player);
            String suffix = plugin.getVaultHook().getSuffix(player);
            String group = plugin.getVaultHook().getPrimaryGroup(player);
            
            line = line.replace("%vault_prefix%", prefix != null ? prefix : "");
            line = line.replace("%vault_suffix%", suffix != null ? suffix : "");
            line = line.replace("%vault_group%", group != null ? group : "");
            line = line.replace("%vault_balance%", String.format("%.2f", plugin.getVaultHook().getBalance(player)));
        }
        
        return line;
    }
    
    /**
     * Indexes 0 to 14 take entries from the table; from 15 up the entry is built from the number,
     * so index 15 gives "§15§r".
     */
    private String getColorEntry(int index) {
        String[] colors = {"§0§r", "§1§r", "§2§r", "§3§r", "§4§r", "§5§r", "§6§r", 
                          "§7§r", "§8§r", "§9§r", "§a§r", "§b§r", "§c§r", "§d§r", "§e§r"};
        if (index < colors.length) {
            return colors[index];
        }
        return "§" + index + "§r";
    }
    
    public void removeScoreboard(Player player) {
        // The default path defers the switch back to the main board to the next tick.
        removeScoreboard(player, false);
    }
    
    // Метод с параметром immediate для выключения сервера
    public void removeScoreboard(Player player, boolean immediate) {
        // The map entries are removed even when the player is offline, so a player who left keeps
        // no stored board.
        playerScoreboards.remove(player.getUniqueId());
        playerTeams.remove(player.getUniqueId());
        
        if (!player.isOnline()) {
            return;
        }
        
        // A disabled plugin cannot schedule tasks, so during shutdown the main board is set
        // directly and any error is dropped.
        if (immediate || shuttingDown || !plugin.isEnabled()) {
            // При выключении сервера вызываем напрямую
            try {
                player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
            } catch (Exception ignored) {
                // Игнорируем ошибки при выключении
            }
        } else {
            // Обычное поведение - через расписание
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (player.isOnline()) {
                    player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
                }
            });
        }
    }
    
    /**
     * The new preference is the opposite of whether a board is stored now; it is saved before
     * createScoreboard runs, so that method's preference check sees the new value.
     */
    public void toggleScoreboard(Player player) {
        // The preference keeps the update task from bringing a hidden board back
        PlayerPreferences prefs = PlayerPreferences.get(plugin, player.getUniqueId());
        prefs.setScoreboardEnabled(!playerScoreboards.containsKey(player.getUniqueId()));
        if (playerScoreboards.containsKey(player.getUniqueId())) {
            removeScoreboard(player);
            player.sendMessage(MessageUtils.colorize("&cScoreboard hidden."));
        } else {
            createScoreboard(player);
            player.sendMessage(MessageUtils.colorize("&aScoreboard shown."));
        }
    }
    
    /**
     * Only players who had a board get it rebuilt with the new title and lines; immediate removal
     * puts them on the main board before the new board is scheduled.
     */
    public void reload() {
        loadConfig();
        // ZenneTix.reload cancelled the tracked update task.
        startUpdateTask();
        // Rebuild the boards shown; players without one get it from the update task if they want it.
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (hasScoreboard(player)) {
                removeScoreboard(player, true); // true = immediate
                createScoreboard(player);
            }
        }
    }
    
    public void shutdown() {
        // The flag is set before the task is cancelled so any run still queued returns at once;
        // each online player is then put back on the main board directly.
        shuttingDown = true;
        
        if (updateTask != null) {
            updateTask.cancel();
            updateTask = null;
        }
        
        for (Player player : Bukkit.getOnlinePlayers()) {
            removeScoreboard(player, true); // true = immediate
        }
        
        playerScoreboards.clear();
        playerTeams.clear();
    }
    
    public boolean hasScoreboard(Player player) {
        // True from the moment createScoreboard stores the board, including the tick before the
        // player is actually switched to it.
        return playerScoreboards.containsKey(player.getUniqueId());
    }
}
