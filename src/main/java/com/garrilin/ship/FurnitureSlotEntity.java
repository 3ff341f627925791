package com.garrilin.ship;

import com.garrilin.client.GarriLinClient;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One furniture slot on a pirate ship: a small, unsaved entity that follows its spot as the hull
 * moves and hands clicks and blows to the ship's furniture in that slot.
 */
public class FurnitureSlotEntity extends ShipFitting {
    /**
     * Synced so the client reads the same slot. As a byte, slots above 127 would read back
     * negative.
     */
    private static final EntityDataAccessor<Byte> SLOT = SynchedEntityData.defineId(FurnitureSlotEntity.class, EntityDataSerializers.BYTE);

    public FurnitureSlotEntity(EntityType<? extends FurnitureSlotEntity> type, Level level) {
        // A unit box until the first fit.
        super(type, level, new AABB(0, 0, 0, 1, 1, 1));
    }

    void attachTo(PirateShipEntity ship, int slot) {
        attachTo(ship);
        // Attached to the ship first, then given its slot.
        entityData.set(SLOT, (byte) slot);
    }

    public int slot() {
        return entityData.get(SLOT);
    }

    @Override
    protected void tickWith(PirateShipEntity here) {
        // The slot indexes FURNITURE_SLOTS directly, so it must lie within that array.
        AABB model = ShipGeometry.FURNITURE_SLOTS[slot()];
        // On the client an empty slot only takes clicks when the held item would fit it; otherwise
        // its box goes out of reach so clicks pass to whatever lies behind.
        if (level().isClientSide()
                && here.furniture(slot()).isEmpty()
                && !here.furnitureFits(slot(), GarriLinClient.heldItem())) {
            // A point box far below her hull, which no click can reach.
            model = new AABB(0, -64, 0, 0, -64, 0);
        }
        fitBox(model, here);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 vec) {
        if (clickPasses(player, hand)) return InteractionResult.PASS;
        // The client predicts: the hand swings only where the ship would act.
        if (level().isClientSide()) {
            // The client answers from the same test the ship makes, so the swing matches what the
            // server does.
            return ship.furnitureWouldRespond(slot(), player, hand) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        return ship.furnitureInteract(slot(), player, hand);
    }

    /** A player's blow counts toward breaking the piece in this slot. */
    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // Before it is attached to a ship, no blow counts.
        if (ship == null) return false;

        // Only a blow traced to a player's hand counts; any other returns false.
        Player attacker = PirateShipEntity.handBehind(source);
        return attacker != null && ship.furnitureHit(slot(), attacker);
    }

    /** Placed furniture stands in the way; open doors and empty slots do not. */
    @Override
    public boolean canBeCollidedWith(@Nullable Entity other) {
        // Without a ship it never blocks.
        return ship != null && ship.furnitureBlocksMotion(slot());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Slot 0 until attachTo sets it.
        builder.define(SLOT, (byte) 0);
    }
}
