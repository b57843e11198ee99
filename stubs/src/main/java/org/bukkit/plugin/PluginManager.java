package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

import standin.Out;

/**
 * Stand-in Paper server: the loaded plugins, their declared permissions, and the event handlers,
 * which callEvent runs by priority, honouring ignoreCancelled.
 */
public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Listener listener, Plugin plugin, Method method, Class<?> type, EventPriority priority,
                           boolean ignoreCancelled) {
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /**
     * Stand-in: adds a plugin and its declared permissions.
     */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.getDescription().getPermissionMap().forEach((name, settings) ->
                permissionDefaults.put(name.toLowerCase(), String.valueOf(settings.getOrDefault("default", "op"))));
    }

    /**
     * Stand-in: the plugin.yml default of a permission for a player without it set; undeclared ones are op.
     */
    public boolean permissionDefault(String permission, boolean op) {
        String value = permissionDefaults.getOrDefault(permission.toLowerCase(), "op").toLowerCase();
        return switch (value) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    /**
     * Only public methods are scanned here, and a disabled plugin is accepted; Paper also takes a
     * listener's own non-public handlers and throws when the plugin is not enabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(listener, plugin, method, method.getParameterTypes()[0], annotation.priority(),
                    annotation.ignoreCancelled()));
        }
    }

    /**
     * Stand-in: drops one listener's handlers.
     */
    public void unregister(Listener listener) {
        handlers.removeIf(h -> h.listener == listener);
    }

    /**
     * Stand-in: drops all of a plugin's handlers.
     */
    public void unregister(Plugin plugin) {
        handlers.removeIf(h -> h.plugin == plugin);
    }

    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler handler : handlers) {
            // Matches any handler whose parameter type the event is an instance of, so a handler
            // for a parent class sees subclass events; Paper routes through each event class's
            // handler list instead.
            if (handler.type.isInstance(event)) {
                matching.add(handler);
            }
        }
        matching.sort(Comparator.comparing(Handler::priority));
        for (Handler handler : matching) {
            if (handler.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                Out.println("[SEVERE] Could not pass event " + event.getEventName() + " to "
                        + handler.plugin.getName() + ": " + e.getCause());
                e.getCause().printStackTrace(System.out);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
