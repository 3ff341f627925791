// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: a fluid kind and its amount (0..8) at a block.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public final class FluidState {
    private final Fluid type;
    private final int amount;

    FluidState(Fluid type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Fluid getType() { return type; }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean isSource() { return type == Fluids.WATER; }
    public boolean is(Fluid fluid) { return type == fluid; }

    /** Surface height within the block: full under the same fluid, else amount / 9. */
    public float getHeight(BlockGetter level, BlockPos pos) {
        return level.getFluidState(pos.above()).getType() == type && !isEmpty() ? 1.0F : amount / 9.0F;
    }

    @Override public String toString() { return type + "[" + amount + "]"; }
}
