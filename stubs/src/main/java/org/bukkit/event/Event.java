package org.bukkit.event;

/**
 * Stand-in Paper server: an event that listeners receive through callEvent.
 */
public abstract class Event {

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
