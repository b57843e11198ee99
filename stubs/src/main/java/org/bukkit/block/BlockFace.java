/*
 * Only DOWN exists here, where Bukkit defines every face.
 */
package org.bukkit.block;

/**
 * Stand-in Paper server: the faces of a block.
 */
public enum BlockFace {
    DOWN(0, -1, 0);

    private final int modX;
    private final int modY;
    private final int modZ;

    BlockFace(int modX, int modY, int modZ) {
        this.modX = modX;
        this.modY = modY;
        this.modZ = modZ;
    }

    public int getModX() {
        return modX;
    }

    public int getModY() {
        return modY;
    }

    public int getModZ() {
        return modZ;
    }
}
