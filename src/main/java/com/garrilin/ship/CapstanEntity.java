package com.garrilin.ship;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The click target at a ship's capstan: an unsaved entity that stands at the capstan and hands a
 * right-click to her anchor work. A stowed anchor is let go; a deployed one is raised by taking
 * the bars.
 */
public class CapstanEntity extends ShipFitting {
    public CapstanEntity(EntityType<? extends CapstanEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void tickWith(PirateShipEntity here) {
        // The server's ship places it too; the client follows her here between updates.
        Vec3 spot = here.position().add(ShipGeometry.toWorldOffset(ShipGeometry.CAPSTAN_CENTRE, here.getYRot()));
        setPos(spot.x, spot.y, spot.z);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 vec) {
        // A click the fitting lets pass never reaches the anchor work.
        if (clickPasses(player, hand)) return InteractionResult.PASS;
        // The client only swings the hand; the anchor is worked on the server.
        if (level().isClientSide()) return ship.isRaider() ? InteractionResult.PASS : InteractionResult.SUCCESS;
        // A deployed anchor is raised by the player taking the bars; that call gives the click's
        // result.
        if (ship.isAnchored()) return ship.startRaisingAnchor(player);
        // A refused player's click is used up and the anchor stays stowed.
        if (ship.refuse(player)) return InteractionResult.CONSUME;
        ship.dropAnchor();
        return InteractionResult.SUCCESS;
    }
}
