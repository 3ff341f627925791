package com.garrilin;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The pirate ship's model as a block. It is never placed and has no item: the ship renderer
 * draws its default state as the hull.
 */
public class PirateShipBlock extends Block {
    /**
     * Properties pass straight through; the block adds no state or behaviour of its own.
     */
    public PirateShipBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
