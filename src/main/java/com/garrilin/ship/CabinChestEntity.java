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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The click target over the cabin chest: an unsaved entity that follows the chest as the hull
 * moves and opens the ship's cabin chest. The chest's contents live on the ship.
 */
public class CabinChestEntity extends Entity {
    /** Ship link by entity id, synced so the client can re-link; 0 means no ship. */
    private static final EntityDataAccessor<Integer> SHIP_ID = SynchedEntityData.defineId(CabinChestEntity.class, EntityDataSerializers.INT);

    @Nullable
    private PirateShipEntity ship;

    /** The chest's box in world space, recomputed every tick. */
    private AABB worldBox = new AABB(0, 0, 0, 1, 1, 1);

    public CabinChestEntity(EntityType<? extends CabinChestEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        setBoundingBox(worldBox);
    }

    void attachTo(PirateShipEntity ship) {
        this.ship = ship;
        entityData.set(SHIP_ID, ship.getId());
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
            if (!level().isClientSide()) discard();
            return;
        }
        worldBox = ShipGeometry.toWorldBox(ShipGeometry.CABIN_CHEST_BOX, here.position(), here.getYRot());
        setPosRaw((worldBox.minX + worldBox.maxX) / 2, worldBox.minY, (worldBox.minZ + worldBox.maxZ) / 2);
        setBoundingBox(worldBox);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 vec) {
        if (ship == null) return InteractionResult.PASS;
        // Dyes are left to the ship's own painting.
        if (player.getItemInHand(hand).getItem() instanceof DyeItem) return InteractionResult.PASS;
        // The menu opens on the server; the client only swings the hand.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        return ship.openCabinChest(player);
    }

    /** The cabin chest is part of the ship and cannot be broken. */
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
