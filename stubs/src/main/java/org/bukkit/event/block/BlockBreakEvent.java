package org.bukkit.event.block;

import org.bukkit.entity.Player;

/**
 * Stand-in Paper server: a player breaks a block ('break' or 'place' on the console).
 */
public class BlockBreakEvent extends BlockEvent {

    public BlockBreakEvent(Player player) {
        super(player);
    }
}
