package com.garrilin.ship;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The captain's chair in the cabin: an unsaved seat that follows the chair as the hull moves. A
 * right-click sits the player down; the muster book stays open only while he sits here.
 */
public class CabinChairEntity extends ShipFitting {
    /** Height of the seat above the cabin floor. */
    private static final double SEAT = 0.5;

    public CabinChairEntity(EntityType<? extends CabinChairEntity> type, Level level) {
        super(type, level, new AABB(0, 0, 0, 1, 1, 1));
    }

    /** The ship this chair stands in, or {@code null} before it is known. */
    @Nullable
    public PirateShipEntity shipOf() {
        return ship;
    }

    @Override
    protected void tickWith(PirateShipEntity here) {
        fitBox(ShipGeometry.CABIN_CHAIR_BOX, here);
    }

    /** The server stands the sitter up before it discards the chair. */
    @Override
    protected void shipLost() {
        // The rider is stood up first, so nobody is left riding a discarded chair.
        ejectPassengers();
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 vec) {
        // Sneak-clicks and clicks on an occupied chair pass on.
        if (clickPasses(player, hand) || player.isSecondaryUseActive() || isVehicle()) return InteractionResult.PASS;
        // Sitting down happens on the server; the client only swings the hand.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        // If startRiding refuses, for example because the seat is taken, the click passes on.
        return player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    /** One sitter at a time. */
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // This matches the isVehicle check in interact.
        return getPassengers().isEmpty();
    }

    /** The sitter's seat point goes on the seat. */
    @Override
    public void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (!hasPassenger(passenger)) return;
        Vec3 grip = passenger.getVehicleAttachmentPoint(this);
        // The passenger's attachment offset is subtracted, so his attachment point lands SEAT
        // above the chair. For example, a grip y of 0.6 puts his y at the chair's y minus 0.1.
        moveFunction.accept(passenger, getX() - grip.x, getY() + SEAT - grip.y, getZ() - grip.z);
    }

    /** He stands up where the chair is. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return position();
    }
}
