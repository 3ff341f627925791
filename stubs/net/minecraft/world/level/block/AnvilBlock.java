// Stand-in for Minecraft's net.minecraft.world.level.block.AnvilBlock: an anvil with a horizontal facing.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Game anvils are falling blocks; this stub's anvil never falls.
 */
public class AnvilBlock extends HorizontalDirectionalBlock {
    public AnvilBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override protected MapCodec<AnvilBlock> codec() { return simpleCodec(AnvilBlock::new); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }
}
