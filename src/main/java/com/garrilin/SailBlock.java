/*
 * Defines a block with one dye-colour state property: the property is added to the state
 * definition and the default state is set to white.
 */
package com.garrilin;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A sail: a plain block that carries a dye colour, white by default.
 */
public class SailBlock extends Block {
    public static final EnumProperty<DyeColor> COLOR = EnumProperty.create("color", DyeColor.class);

    public SailBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // COLOR is already in the state definition when this runs, so any() can take it; white is
        // the colour of any sail placed without another state chosen.
        registerDefaultState(stateDefinition.any().setValue(COLOR, DyeColor.WHITE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(COLOR);
    }
}
