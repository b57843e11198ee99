/*
 * Keeps the message, viewer set and renderer, with the renderer starting as defaultRenderer;
 * unlike Paper's event, it holds no original or signed message.
 */
package io.papermc.paper.event.player;

import java.util.Set;

import io.papermc.paper.chat.ChatRenderer;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.player.CancellablePlayerEvent;

/**
 * Stand-in Paper server: a chat message ('chat' on the console), rendered per viewer afterwards.
 */
public class AsyncChatEvent extends CancellablePlayerEvent {
    private final Set<Audience> viewers;
    private Component message;
    private ChatRenderer renderer = ChatRenderer.defaultRenderer();

    public AsyncChatEvent(Player player, Set<Audience> viewers, Component message) {
        super(player);
        this.viewers = viewers;
        this.message = message;
    }

    public Set<Audience> viewers() {
        return viewers;
    }

    public Component message() {
        return message;
    }

    public void message(Component message) {
        this.message = message;
    }

    public ChatRenderer renderer() {
        return renderer;
    }

    public void renderer(ChatRenderer renderer) {
        this.renderer = renderer;
    }
}
