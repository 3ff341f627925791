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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The captain's chair in the cabin: an unsaved seat that follows the chair as the hull moves. A
 * right-click sits the player down; the muster book stays open only while he sits here.
 */
public class CabinChairEntity extends Entity {
    /** Ship link by entity id, synced so the client can re-link; 0 means no ship. */
    private static final EntityDataAccessor<Integer> SHIP_ID = SynchedEntityData.defineId(CabinChairEntity.class, EntityDataSerializers.INT);

    /** Height of the seat above the cabin floor. */
    private static final double SEAT = 0.5;

    @Nullable
    private PirateShipEntity ship;

    /** The chair's box in world space, recomputed every tick. */
    private AABB worldBox = new AABB(0, 0, 0, 1, 1, 1);

    public CabinChairEntity(EntityType<? extends CabinChairEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        setBoundingBox(worldBox);
    }

    void attachTo(PirateShipEntity ship) {
        this.ship = ship;
        entityData.set(SHIP_ID, ship.getId());
    }

    /** The ship this chair stands in, or {@code null} before it is known. */
    @Nullable
    public PirateShipEntity shipOf() {
        return ship;
    }

    @Override
    protected AABB makeBoundingBox(Vec3 position) {
        return worldBox;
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
            // The server stands the sitter up and discards the chair.
            if (!level().isClientSide()) {
                ejectPassengers();
                discard();
            }
            return;
        }
        worldBox = ShipGeometry.toWorldBox(ShipGeometry.CABIN_CHAIR_BOX, here.position(), here.getYRot());
        setPosRaw((worldBox.minX + worldBox.maxX) / 2, worldBox.minY, (worldBox.minZ + worldBox.maxZ) / 2);
        setBoundingBox(worldBox);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 vec) {
        if (ship == null || player.isSecondaryUseActive() || isVehicle()) return InteractionResult.PASS;
        // Dyes are left to the ship's own painting.
        if (player.getItemInHand(hand).getItem() instanceof DyeItem) return InteractionResult.PASS;
        // Sitting down happens on the server; the client only swings the hand.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        return player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    /** One sitter at a time. */
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return getPassengers().isEmpty();
    }

    /** The sitter's seat point goes on the seat. */
    @Override
    public void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (!hasPassenger(passenger)) return;
        Vec3 grip = passenger.getVehicleAttachmentPoint(this);
        moveFunction.accept(passenger, getX() - grip.x, getY() + SEAT - grip.y, getZ() - grip.z);
    }

    /** He stands up where the chair is. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return position();
    }

    /** The chair is part of the ship and cannot be broken. */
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
        return !PirateShipEntity.hiddenBehindHer(ship, this, worldBox);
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
