package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;

/**
 * Stand-in Paper server: a player's food level changes ('hunger' on the console).
 */
public class FoodLevelChangeEvent extends EntityEvent {
    private final int level;

    public FoodLevelChangeEvent(HumanEntity what, int level) {
        super(what);
        this.level = level;
    }

    @Override
    public HumanEntity getEntity() {
        return (HumanEntity) entity;
    }

    public int getFoodLevel() {
        return level;
    }
}
