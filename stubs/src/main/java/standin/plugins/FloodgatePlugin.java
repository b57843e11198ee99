package standin.plugins;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.Out;

/**
 * Stand-in for the floodgate plugin, not the real one: knows which players joined as Bedrock players,
 * prints the forms sent to them and keeps each one's pending form until the console answers it
 * (console verb form), the way a Bedrock client answers.
 * The form is the plugin's own SimpleForm, reached by reflection: title(), content(), buttons() and
 * handleResponse(String) with the button index as text, or "null" when closed.
 */
public final class FloodgatePlugin extends JavaPlugin {

    private static final Set<UUID> BEDROCK = new HashSet<>();
    private static final Map<UUID, Object> PENDING = new HashMap<>();

    static void reset() {
        BEDROCK.clear();
        PENDING.clear();
    }

    static void setBedrock(UUID uuid, boolean bedrock) {
        if (bedrock) {
            BEDROCK.add(uuid);
        } else {
            BEDROCK.remove(uuid);
        }
    }

    static void dropForm(UUID uuid) {
        PENDING.remove(uuid);
    }

    /**
     * Tells whether a player joined as a Bedrock player.
     *
     * @param uuid the player's id
     * @return true for a Bedrock player
     */
    public static boolean isBedrock(UUID uuid) {
        return BEDROCK.contains(uuid);
    }

    /**
     * Prints a form to a Bedrock player and keeps it as their pending form, replacing an older one.
     *
     * @param uuid the player's id
     * @param form the form
     * @return false if the player is not an online Bedrock player
     */
    public static boolean sendForm(UUID uuid, Object form) {
        Player player = Bukkit.getPlayer(uuid);
        if (player == null || !isBedrock(uuid)) {
            return false;
        }
        String name = player.getName();
        Out.toPlayer(name, "form", (String) call(form, "title"));
        String content = (String) call(form, "content");
        if (content != null && !content.isEmpty()) {
            Out.toPlayer(name, "form content", content);
        }
        List<?> buttons = (List<?>) call(form, "buttons");
        for (int i = 0; i < buttons.size(); i++) {
            Out.toPlayer(name, "form button " + i, String.valueOf(buttons.get(i)));
        }
        PENDING.put(uuid, form);
        return true;
    }

    /**
     * Answers a player's pending form with a button index, or "close"; prints when there is none.
     */
    static void answer(String playerName, String button) {
        Player player = Bukkit.getPlayerExact(playerName);
        // Taken off before the handler runs, since the handler may send the next form.
        Object form = player == null ? null : PENDING.remove(player.getUniqueId());
        if (form == null) {
            Out.println("No pending form for " + playerName);
            return;
        }
        call(form, "handleResponse", "close".equalsIgnoreCase(button) ? "null" : button);
    }

    private static Object call(Object form, String method, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            return form.getClass().getMethod(method, types).invoke(form, (Object[]) args);
        } catch (InvocationTargetException e) {
            // The form's own failure is passed on as it is, not as a reflection error.
            throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not a form: " + form.getClass().getName(), e);
        }
    }
}
