package com.garrilin;

import com.garrilin.ship.ShipFrameEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

/**
 * The ship frame in hand. It places the frame block like any block item, but only where a
 * build site may stand (see {@link #allowedAt}).
 */
public class ShipFrameItem extends BlockItem {

    public ShipFrameItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * Whether a frame may be laid at {@code pos}: on firm ground, out of any fluid, and clear of
     * every other frame. The facing is not known here, so the new frame is given its full length
     * in every direction; another frame whose box reaches into that square would share hull space
     * with it.
     */
    public static boolean allowedAt(Level level, BlockPos pos) {
        BlockPos below = pos.below();
        // The keel is laid on something solid, not on air or in the water.
        if (level.getBlockState(below).getCollisionShape(level, below).isEmpty()) return false;
        // Only the fluid in the site's own block is checked, not in its neighbours.
        if (!level.getFluidState(pos).isEmpty()) return false;
        double reach = ShipFrameEntity.HALF_LENGTH;
        // A square HALF_LENGTH out from the block's centre each way, BOX_HEIGHT tall from the
        // block's bottom.
        AABB site = new AABB(pos.getX() + 0.5 - reach, pos.getY(), pos.getZ() + 0.5 - reach,
                pos.getX() + 0.5 + reach, pos.getY() + ShipFrameEntity.BOX_HEIGHT, pos.getZ() + 0.5 + reach);
        // Any frame entity whose box touches the square refuses the site, whatever its facing.
        return level.getEntitiesOfClass(ShipFrameEntity.class, site).isEmpty();
    }

    /** The ghost's rule holds for the real placement too: refused where the ghost is not shown. */
    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // FAIL returns before super.place, so neither the block nor its frame entity appears.
        if (!allowedAt(context.getLevel(), context.getClickedPos())) return InteractionResult.FAIL;
        return super.place(context);
    }
}
