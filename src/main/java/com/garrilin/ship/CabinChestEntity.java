package com.garrilin.ship;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The click target over the cabin chest: an unsaved entity that follows the chest as the hull
 * moves and opens the ship's cabin chest. The chest's contents live on the ship.
 */
public class CabinChestEntity extends ShipFitting {
    public CabinChestEntity(EntityType<? extends CabinChestEntity> type, Level level) {
        super(type, level, new AABB(0, 0, 0, 1, 1, 1));
    }

    @Override
    protected void tickWith(PirateShipEntity here) {
        // The box is refitted every tick so it stays over the chest as the hull moves.
        fitBox(ShipGeometry.CABIN_CHEST_BOX, here);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 vec) {
        // PASS hands the click on instead of consuming it here.
        if (clickPasses(player, hand)) return InteractionResult.PASS;
        // The menu opens on the server; the client only swings the hand.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        // Only the server reaches this line; the ship keeps and opens the contents.
        return ship.openCabinChest(player);
    }
}
