package com.garrilin;

import com.garrilin.ship.SailorEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Spawn egg that signs every freshly spawned, untamed sailor near the
 * spot on with the player who used it.
 */
public class SailorSpawnEggItem extends SpawnEggItem {
    public SailorSpawnEggItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The egg cannot be put into a spawner.
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof SpawnerBlockEntity) {
            return InteractionResult.FAIL;
        }
        InteractionResult result = super.useOn(context);
        // Runs after super so the sailor just spawned already exists to be found.
        signOn(context.getLevel(), context.getPlayer(), context.getClickedPos());
        return result;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        InteractionResult result = super.use(level, player, hand);
        // Used in the air: sign on hands around the player.
        signOn(level, player, player.blockPosition());
        return result;
    }

    private static void signOn(Level level, @Nullable Player player, BlockPos near) {
        // Spawning and ownership happen on the server; a dispenser-style use without a player
        // signs nobody.
        if (level.isClientSide() || player == null) {
            return;
        }
        for (SailorEntity fresh : level.getEntitiesOfClass(SailorEntity.class,
            new AABB(near).inflate(8.0),
            hand -> !hand.isTame() && hand.tickCount == 0)) {
            fresh.signOnWith(player);
        }
    }
}
