package com.garrilin.ship;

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
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The click target at a ship's capstan: an unsaved entity that stands at the capstan and hands a
 * right-click to her anchor work. A stowed anchor is let go; a deployed one is raised by taking
 * the bars.
 */
public class CapstanEntity extends Entity {
    /** Ship link by entity id, synced so the client can re-link; 0 means no ship. */
    private static final EntityDataAccessor<Integer> SHIP_ID = SynchedEntityData.defineId(CapstanEntity.class, EntityDataSerializers.INT);

    /** The ship this capstan belongs to; re-linked from {@link #SHIP_ID} on the client. */
    @Nullable
    private PirateShipEntity ship;

    public CapstanEntity(EntityType<? extends CapstanEntity> type, Level level) {
        super(type, level);
        // It follows the hull by position alone.
        this.noPhysics = true;
    }

    void attachTo(PirateShipEntity ship) {
        this.ship = ship;
        entityData.set(SHIP_ID, ship.getId());
    }

    @Override
    public void tick() {
        super.tick();
        if (ship == null && entityData.get(SHIP_ID) != 0
                && level().getEntity(entityData.get(SHIP_ID)) instanceof PirateShipEntity s) {
            ship = s;
        }
        PirateShipEntity here = ship;
        if (here == null || here.isRemoved()) {
            // Only the server discards it, so both sides agree.
            if (!level().isClientSide()) discard();
            return;
        }
        // The server's ship places it too; the client follows her here between updates.
        Vec3 spot = here.position().add(ShipGeometry.toWorldOffset(ShipGeometry.CAPSTAN_CENTRE, here.getYRot()));
        setPos(spot.x, spot.y, spot.z);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 vec) {
        if (ship == null) return InteractionResult.PASS;
        // Dyes are left to the ship's own painting.
        if (player.getItemInHand(hand).getItem() instanceof DyeItem) return InteractionResult.PASS;
        PirateShipEntity h = ship;
        // The client only swings the hand; the anchor is worked on the server.
        if (level().isClientSide()) return h.isRaider() ? InteractionResult.PASS : InteractionResult.SUCCESS;
        if (h.isAnchored()) return h.startRaisingAnchor(player);
        if (h.refuse(player)) return InteractionResult.CONSUME;
        h.dropAnchor();
        return InteractionResult.SUCCESS;
    }

    /** Blows at the capstan do nothing; the bars are part of her hull. */
    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        return false;
    }

    /** Re-created by the ship through {@link #attachTo}, never saved. */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return !PirateShipEntity.hiddenBehindHer(ship, this, getBoundingBox());
    }

    /** Shot passes through to the hull behind it. */
    @Override
    public boolean canBeHitByProjectile() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith(@Nullable Entity other) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SHIP_ID, 0);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
    }
}
