// Stand-in for Minecraft's net.minecraft.world.item.SpawnEggItem: spawns its entity type where it is used.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * The stack is ignored, so every egg of this item gives the same type, unlike vanilla, which
     * takes the type from the stack's entity data when set.
     */
    public EntityType<?> getType(ItemStack stack) {
        return spawnEggType;
    }

    /** On a block: spawns on top of it (or in it when it has no collision). */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        BlockPos pos = context.getClickedPos();
        Direction face = context.getClickedFace();
        // Spawners are not handled here; vanilla sets a clicked spawner's entity instead of
        // spawning one.
        BlockPos at = level.getBlockState(pos).getCollisionShape(level, pos).isEmpty() ? pos
                : pos.offset(face.getStepX(), face.getStepY(), face.getStepZ());
        spawn(server, at, context.getPlayer(), context.getItemInHand());
        return InteractionResult.SUCCESS;
    }

    /** In the air: spawns in the water source looked at, else nothing. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        BlockPos pos = hit.getBlockPos();
        if (!(level.getBlockState(pos).getBlock() instanceof LiquidBlock)) return InteractionResult.PASS;
        return spawn(server, pos, player, player.getItemInHand(hand)) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    private boolean spawn(ServerLevel level, BlockPos at, Player player, ItemStack stack) {
        EntityType<?> type = getType(stack);
        if (type == null || type.spawn(level, at, EntitySpawnReason.SPAWN_ITEM_USE) == null) return false;
        if (player == null || !player.getAbilities().instabuild) stack.shrink(1);
        return true;
    }
}
