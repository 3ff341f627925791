// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids: the vanilla fluids the mod tests for.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", 0);
    /** Still water: a full source (amount 8). */
    public static final Fluid WATER = new Fluid("water", 8);
    public static final Fluid FLOWING_WATER = new Fluid("flowing_water", 7);
}
