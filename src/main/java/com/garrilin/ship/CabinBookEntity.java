package com.garrilin.ship;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The captain's book on the cabin desk: an unsaved entity that follows the desk as the hull
 * moves and opens the ship's muster book (the sailor ledger) for her skipper.
 */
public class CabinBookEntity extends ShipFitting {
    public CabinBookEntity(EntityType<? extends CabinBookEntity> type, Level level) {
        super(type, level, new AABB(0, 0, 0, 1, 1, 1));
    }

    @Override
    protected void tickWith(PirateShipEntity here) {
        // The box is refitted every tick so it stays on the desk as the hull moves.
        fitBox(ShipGeometry.CABIN_BOOK_BOX, here);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 vec) {
        // PASS hands the click on instead of consuming it here.
        if (clickPasses(player, hand)) return InteractionResult.PASS;
        // The menu opens on the server; the client only swings the hand.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        // Only the server reaches this line, and the ship's own result is returned.
        return ship.openMusterBook(player);
    }
}
