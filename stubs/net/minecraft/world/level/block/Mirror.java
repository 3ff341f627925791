// Stand-in for Minecraft's net.minecraft.world.level.block.Mirror: flips, and the turn each flip gives a facing.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** LEFT_RIGHT flips north/south facings, FRONT_BACK flips east/west ones. */
    public Rotation getRotation(Direction d) {
        boolean alongZ = d.getStepZ() != 0, alongX = d.getStepX() != 0;
        if (this == LEFT_RIGHT && alongZ || this == FRONT_BACK && alongX) return Rotation.CLOCKWISE_180;
        return Rotation.NONE;
    }
}
