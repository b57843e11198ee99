/*
 * Turns each console line into player actions: most verbs build the matching event, call it
 * through the plugin manager, and apply the action only if no listener cancelled it. handle
 * catches each RuntimeException so a bad line never ends the loop, and only stop makes it return
 * false. Unknown verbs go to Builtins first, then to the console sender as a command.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Team;

import standin.plugins.Builtins;

/**
 * Stand-in Paper server: the console's verbs (README lists them). A line that is no verb is a
 * console command, as on a real server.
 */
public final class Console {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    /**
     * Runs one console line.
     *
     * @param line the line
     * @return false once the server has stopped
     */
    public boolean handle(String line) {
        String trimmed = line.trim();
        // Blank lines and lines starting with # do nothing, so scripts can hold comments.
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return true;
        }
        String[] words = trimmed.split(" +");
        String verb = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            return run(verb, args, trimmed);
        } catch (ConsoleError e) {
            Out.println("[console] " + e.getMessage());
        } catch (RuntimeException e) {
            Out.println("[console] error: " + e);
            e.printStackTrace(System.out);
        }
        return true;
    }

    private static final class ConsoleError extends RuntimeException {
        ConsoleError(String message) {
            super(message);
        }
    }

    private boolean run(String verb, String[] args, String line) {
        switch (verb) {
            case "join" -> {
                need(args, 1, "join <name> [bedrock]");
                // The Bedrock flag is set under the offline UUID before join, so it is already in
                // place while the join runs.
                Builtins.setBedrock(Player.offlineUuid(args[0]), args.length > 1 && args[1].equalsIgnoreCase("bedrock"));
                server.join(args[0]);
            }
            case "quit" -> {
                Player player = player(args, "quit <name>");
                Builtins.dropForm(player.getUniqueId());
                server.quit(player);
            }
            case "chat" -> chat(player(args, "chat <name> <text>"), rest(line, 2));
            case "cmd" -> {
                Player player = player(args, "cmd <name> <command line>");
                String commandLine = rest(line, 2);
                // The command gets a leading slash for the event and loses it again for dispatch,
                // and a message changed by a listener is what runs: cmd Steve spawn sends /spawn
                // to the event, then dispatches spawn.
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player,
                        commandLine.startsWith("/") ? commandLine : "/" + commandLine);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    server.dispatchCommand(player, event.getMessage().substring(1));
                }
            }
            case "hold" -> {
                Player player = player(args, "hold <name> <slot>");
                need(args, 2, "hold <name> <slot>");
                player.getInventory().setHeldItemSlot(Integer.parseInt(args[1]));
            }
            case "use" -> {
                Player player = player(args, "use <name> [left]");
                boolean left = args.length > 1 && args[1].equalsIgnoreCase("left");
                ItemStack item = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
                call(new PlayerInteractEvent(player, left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR, item, null,
                        EquipmentSlot.HAND));
            }
            case "swap" -> {
                Player player = player(args, "swap <name>");
                PlayerInventory inventory = player.getInventory();
                ItemStack main = inventory.getItem(inventory.getHeldItemSlot());
                // Slot 40 is the off hand in a player inventory. The event here is built with the
                // player alone, so when not cancelled, the two slots swap as they were read.
                ItemStack off = inventory.getItem(40);
                PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player);
                if (!call(event).isCancelled()) {
                    inventory.setItem(inventory.getHeldItemSlot(), off);
                    inventory.setItem(40, main);
                }
            }
            case "click" -> {
                Player player = player(args, "click <name> <slot>");
                need(args, 2, "click <name> <slot>");
                InventoryView view = player.getOpenInventory();
                InventoryClickEvent event = new InventoryClickEvent(view, Integer.parseInt(args[1]));
                if (!call(event).isCancelled() && event.getClickedInventory() != null) {
                    // Not cancelled: the clicked item and the cursor change places, as a plain click does.
                    ItemStack current = event.getCurrentItem();
                    event.setCurrentItem(view.getCursor());
                    view.setCursor(current);
                }
            }
            case "close" -> player(args, "close <name>").closeInventory();
            case "tp" -> {
                Player player = player(args, "tp <name> <world> [x y z]");
                need(args, 2, "tp <name> <world> [x y z]");
                World world = server.getOrCreateWorld(args[1]);
                player.teleport(args.length >= 5 ? new Location(world, num(args[2]), num(args[3]), num(args[4]))
                        : world.getSpawnLocation());
            }
            case "move" -> {
                Player player = player(args, "move <name> <x y z>");
                need(args, 4, "move <name> <x y z>");
                Location from = player.getLocation();
                Location to = new Location(from.getWorld(), num(args[1]), num(args[2]), num(args[3]), from.getYaw(),
                        from.getPitch());
                PlayerMoveEvent event = new PlayerMoveEvent(player, to);
                if (!call(event).isCancelled()) {
                    player.setLocation(event.getTo());
                    Block block = event.getTo().getBlock();
                    if (block.getType().name().endsWith("PRESSURE_PLATE")) {
                        // Stepping onto any pressure plate fires a PHYSICAL interact after the
                        // move is applied, as walking onto one does on a server.
                        call(new PlayerInteractEvent(player, Action.PHYSICAL, null, block, null));
                    }
                }
            }
            case "look" -> look(player(args, "look <name>"));
            case "setblock" -> {
                need(args, 5, "setblock <world> <x y z> <material>");
                server.getOrCreateWorld(args[0]).setTypeAt((int) Math.floor(num(args[1])), (int) Math.floor(num(args[2])),
                        (int) Math.floor(num(args[3])), Material.valueOf(args[4].toUpperCase()));
                Out.println("[console] set " + args[4].toUpperCase() + " at " + args[0] + " " + args[1] + " " + args[2] + " " + args[3]);
            }
            case "jump" -> {
                Player player = player(args, "jump <name>");
                if (!player.getAllowFlight()) {
                    Out.println("[console] " + player.getName() + " cannot fly");
                } else if (!call(new PlayerToggleFlightEvent(player)).isCancelled()) {
                    player.setFlying(!player.isFlying());
                }
            }
            case "respawn" -> {
                Player player = player(args, "respawn <name>");
                player.setHealth(player.getMaxHealth());
                player.setFoodLevel(20);
                PlayerRespawnEvent event = call(new PlayerRespawnEvent(player, server.getWorld("world").getSpawnLocation()));
                player.teleport(event.getRespawnLocation());
            }
            case "die" -> {
                // Only health and the DEATHS statistic change; no death event is called, unlike a
                // real death.
                Player player = player(args, "die <name>");
                player.setHealth(0);
                player.incrementStatistic(Statistic.DEATHS, null, 1);
                Out.toPlayer(player.getName(), "died", "health 0");
            }
            case "break", "place" -> {
                Player player = player(args, verb + " <name> <x y z>" + (verb.equals("place") ? " <material>" : ""));
                need(args, verb.equals("place") ? 5 : 4, verb + " <name> <x y z>");
                Block block = player.getWorld().getBlockAt((int) Math.floor(num(args[1])), (int) Math.floor(num(args[2])),
                        (int) Math.floor(num(args[3])));
                boolean cancelled = verb.equals("break") ? call(new BlockBreakEvent(player)).isCancelled()
                        : call(new BlockPlaceEvent(player)).isCancelled();
                if (!cancelled) {
                    if (verb.equals("break")) {
                        // The statistic is counted with the block's type before it turns to air.
                        player.incrementStatistic(Statistic.MINE_BLOCK, block.getType(), 1);
                    }
                    block.setType(verb.equals("break") ? Material.AIR : Material.valueOf(args[4].toUpperCase()));
                }
                Out.println("[console] " + verb + (cancelled ? " cancelled" : " done") + "; block is " + block.getType());
            }
            case "damage" -> {
                Player player = player(args, "damage <name> [amount]");
                double amount = args.length > 1 ? num(args[1]) : 1;
                EntityDamageEvent event = call(new EntityDamageEvent(player, amount));
                if (!event.isCancelled()) {
                    player.setHealth(Math.max(0, player.getHealth() - event.getDamage()));
                }
                Out.println("[console] damage" + (event.isCancelled() ? " cancelled" : " done") + "; health " + player.getHealth());
            }
            case "hunger" -> {
                Player player = player(args, "hunger <name>");
                FoodLevelChangeEvent event = call(new FoodLevelChangeEvent(player, player.getFoodLevel() - 1));
                if (!event.isCancelled()) {
                    player.setFoodLevel(event.getFoodLevel());
                }
                Out.println("[console] hunger" + (event.isCancelled() ? " cancelled" : " done") + "; food " + player.getFoodLevel());
            }
            case "drop" -> {
                Player player = player(args, "drop <name>");
                PlayerInventory inventory = player.getInventory();
                ItemStack held = inventory.getItem(inventory.getHeldItemSlot());
                if (held == null) {
                    throw new ConsoleError(player.getName() + " holds nothing");
                }
                boolean cancelled = call(new PlayerDropItemEvent(player)).isCancelled();
                if (!cancelled) {
                    inventory.setItem(inventory.getHeldItemSlot(), null);
                }
                Out.println("[console] drop" + (cancelled ? " cancelled" : " done"));
            }
            case "op" -> {
                Player player = player(args, "op <name>");
                player.setOp(true);
                Out.println("[console] Made " + player.getName() + " a server operator");
            }
            case "perm" -> {
                Player player = player(args, "perm <name> <permission> [true|false]");
                need(args, 2, "perm <name> <permission> [true|false]");
                boolean value = args.length < 3 || Boolean.parseBoolean(args[2]);
                player.setPermission(args[1], value);
                Out.println("[console] " + player.getName() + " " + args[1] + " = " + value);
            }
            case "gamemode" -> {
                Player player = player(args, "gamemode <name> <mode>");
                need(args, 2, "gamemode <name> <mode>");
                player.setGameMode(GameMode.valueOf(args[1].toUpperCase()));
            }
            case "tick" -> {
                int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 1;
                for (Player player : server.getOnlinePlayers()) {
                    // PLAY_ONE_MINUTE counts ticks, so it grows by the tick count before the
                    // scheduler runs.
                    player.incrementStatistic(Statistic.PLAY_ONE_MINUTE, null, ticks);
                }
                server.getScheduler().tick(ticks);
            }
            case "stop" -> {
                Out.println("[console] Stopping the server");
                // Players quit first, iterating over a copy because quit changes the online list,
                // and only then are plugins disabled.
                for (Player player : new ArrayList<>(server.getOnlinePlayers())) {
                    server.quit(player);
                }
                server.disablePlugins();
                return false;
            }
            default -> {
                if (!Builtins.console(verb, args)) {
                    server.dispatchCommand(server.getConsoleSender(), line);
                }
            }
        }
        return true;
    }

    private <T extends org.bukkit.event.Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private void chat(Player player, String text) {
        Set<Audience> viewers = new LinkedHashSet<>(server.getOnlinePlayers());
        viewers.add(server.getConsoleSender());
        AsyncChatEvent event = call(new AsyncChatEvent(player, viewers, Component.text(text)));
        if (event.isCancelled()) {
            return;
        }
        for (Audience viewer : event.viewers()) {
            Component rendered = event.renderer().render(player, player.displayName(), event.message(), viewer);
            String who = viewer instanceof Player p ? p.getName() : "console";
            Out.toPlayer(who, "chat", LEGACY.serialize(rendered));
        }
    }

    private void look(Player player) {
        String tag = "[look " + player.getName() + "] ";
        Out.println(tag + player.getLocation() + ", " + player.getGameMode() + ", flight "
                + (player.getAllowFlight() ? "allowed" : "off") + (player.isFlying() ? " (flying)" : "")
                + ", health " + player.getHealth() + ", food " + player.getFoodLevel() + ", op " + player.isOp());
        PlayerInventory inventory = player.getInventory();
        List<String> items = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                items.add(slot + "=" + item.describe());
            }
        }
        Out.println(tag + "held slot " + inventory.getHeldItemSlot() + "; inventory: " + String.join(", ", items));
        if (player.hasOpenView()) {
            Out.println(tag + "open: " + LEGACY.serialize(player.getOpenInventory().title()));
        }
        Scoreboard board = player.getScoreboard();
        Objective sidebar = board.getObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) {
            List<String> lines = new ArrayList<>();
            board.sidebarLines().forEach(l -> lines.add(LEGACY.serialize(l).replace('\u00a7', '&')));
            Out.println(tag + "sidebar: " + LEGACY.serialize(sidebar.displayName()) + " | " + String.join(" | ", lines));
        } else {
            Out.println(tag + "sidebar: none");
        }
        Out.println(tag + "tab: " + LEGACY.serialize(player.getPlayerListHeader()).replace("\n", "\\n") + " || "
                + LEGACY.serialize(player.getPlayerListFooter()).replace("\n", "\\n")
                + "; list name " + LEGACY.serialize(player.playerListName()));
        // A client lists players by the name of their team on the board it views, then by name.
        List<Player> listed = new ArrayList<>(server.getOnlinePlayers());
        Function<Player, String> teamName = p -> board.getEntryTeam(p.getName()) == null ? ""
                : board.getEntryTeam(p.getName()).getName();
        listed.sort(Comparator.comparing(teamName).thenComparing(Player::getName));
        List<String> tabList = new ArrayList<>();
        for (Player other : listed) {
            Team team = board.getEntryTeam(other.getName());
            tabList.add((team == null ? "" : LEGACY.serialize(team.prefix()).replace('\u00a7', '&')) + other.getName());
        }
        Out.println(tag + "tab list: " + String.join(", ", tabList));
        List<String> hidden = new ArrayList<>();
        for (UUID id : player.getHiddenPlayers()) {
            Player other = server.getPlayer(id);
            hidden.add(other == null ? id.toString() : other.getName());
        }
        Out.println(tag + "hidden: " + String.join(", ", hidden));
        List<String> effects = new ArrayList<>();
        for (PotionEffect effect : player.getActivePotionEffects()) {
            effects.add(effect.toString());
        }
        Out.println(tag + "effects: " + String.join(", ", effects));
    }

    private Player player(String[] args, String usage) {
        need(args, 1, usage);
        Player player = server.getPlayerExact(args[0]);
        if (player == null) {
            throw new ConsoleError("No player " + args[0] + " online");
        }
        return player;
    }

    private static void need(String[] args, int count, String usage) {
        if (args.length < count) {
            throw new ConsoleError("Usage: " + usage);
        }
    }

    private static double num(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new ConsoleError("Not a number: " + text);
        }
    }

    private static String rest(String line, int skip) {
        // Splitting into skip+1 parts keeps the inner spacing of the rest: chat Steve hi  there
        // with skip 2 gives hi  there.
        String[] parts = line.split(" +", skip + 1);
        if (parts.length <= skip) {
            throw new ConsoleError("Nothing to send");
        }
        return parts[skip];
    }
}
