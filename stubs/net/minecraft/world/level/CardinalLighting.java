// Stand-in for Minecraft's net.minecraft.world.level.CardinalLighting: how bright each face of a block is shaded.
package net.minecraft.world.level;

import net.minecraft.core.Direction;

public record CardinalLighting(float down, float up, float north, float south, float west, float east) {
    public static final CardinalLighting DEFAULT = new CardinalLighting(0.5F, 1.0F, 0.8F, 0.8F, 0.6F, 0.6F);

    public float byFace(Direction face) {
        switch (face) {
            case DOWN: return down;
            case UP: return up;
            case NORTH: return north;
            case SOUTH: return south;
            case WEST: return west;
            default: return east;
        }
    }
}
