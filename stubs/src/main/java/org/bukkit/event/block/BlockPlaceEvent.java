package org.bukkit.event.block;

import org.bukkit.entity.Player;

/**
 * Stand-in Paper server: a player places a block ('break' or 'place' on the console).
 */
public class BlockPlaceEvent extends BlockEvent {

    public BlockPlaceEvent(Player player) {
        super(player);
    }
}
