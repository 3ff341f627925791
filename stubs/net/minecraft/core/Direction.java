// Stand-in for Minecraft's net.minecraft.core.Direction: the six faces with steps, data values and horizontal plane.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import org.joml.Vector3f;
import net.minecraft.util.StringRepresentable;
import org.joml.Vector3fc;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0, -1, 0), UP(1, -1, 0, 1, 0), NORTH(2, 2, 0, 0, -1), SOUTH(3, 0, 0, 0, 1), WEST(4, 1, -1, 0, 0), EAST(5, 3, 1, 0, 0);

    private final int data3d, data2d, sx, sy, sz;

    Direction(int data3d, int data2d, int sx, int sy, int sz) {
        this.data3d = data3d; this.data2d = data2d; this.sx = sx; this.sy = sy; this.sz = sz;
    }

    @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
    public int get3DDataValue() { return data3d; }
    public int getStepX() { return sx; }
    public int getStepY() { return sy; }
    public int getStepZ() { return sz; }
    public Vector3fc getUnitVec3f() { return new Vector3f(sx, sy, sz); }

    public static Direction from3DDataValue(int value) { return values()[Math.abs(value % 6)]; }

    /** Horizontal facings only: south 0, west 90, north 180, east 270. */
    public float toYRot() { return (data2d & 3) * 90; }

    public Direction getOpposite() {
        switch (this) {
            case DOWN: return UP;
            case UP: return DOWN;
            case NORTH: return SOUTH;
            case SOUTH: return NORTH;
            case WEST: return EAST;
            default: return WEST;
        }
    }

    public Direction getClockWise() {
        switch (this) {
            case NORTH: return EAST;
            case EAST: return SOUTH;
            case SOUTH: return WEST;
            case WEST: return NORTH;
            default: throw new IllegalStateException("No clockwise of " + this);
        }
    }

    public static Direction fromYRot(double yRot) {
        int i = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return i == 0 ? SOUTH : i == 1 ? WEST : i == 2 ? NORTH : EAST;
    }

    public static Direction getApproximateNearest(float x, float y, float z) {
        Direction best = NORTH;
        // For a zero vector this stub gives DOWN; Minecraft starts from Float.MIN_VALUE, so it
        // keeps NORTH.
        float bestDot = Float.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            float dot = x * d.sx + y * d.sy + z * d.sz;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL;

        @Override public Iterator<Direction> iterator() { return List.of(NORTH, EAST, SOUTH, WEST).iterator(); }
    }
}
