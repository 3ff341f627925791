package com.garrilin;

import com.mojang.serialization.MapCodec;
import com.garrilin.ship.ShipFrameEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * The build site of a ship: the block marks the spot, and placing it sets up the
 * {@link ShipFrameEntity} that takes the materials. The entity goes when this block goes.
 * Also used, never placed, as the ghost shown while a frame is held.
 */
public class ShipFrameBlock extends HorizontalDirectionalBlock {

    /**
     * The codec rebuilds the block from its properties alone; the facing lives in the block state.
     */
    public static final MapCodec<ShipFrameBlock> CODEC = simpleCodec(ShipFrameBlock::new);

    public ShipFrameBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every state carries FACING; north holds until placement turns it.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<ShipFrameBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Without FACING here, the setValue calls in the constructor and at placement would throw.
        builder.add(FACING);
    }

    /** The frame faces the player who places it, as the ghost shows it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Turned back toward the placer: a player looking north gets a frame facing south.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** Lays the keel: the frame entity stands on the block's bottom centre, turned to its facing. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Only the server spawns it; clients get the entity through tracking.
        if (level.isClientSide()) return;
        ShipFrameEntity frame = GarriLinMod.SHIP_FRAME_ENTITY.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        // If create gives nothing, the block stands with no frame entity.
        if (frame == null) return;
        // Centred on the block in X and Z, on its bottom face in Y: block (10, 64, -3) gives
        // (10.5, 64, -2.5).
        frame.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        frame.setFacing(state.getValue(FACING));
        level.addFreshEntity(frame);
    }
}
