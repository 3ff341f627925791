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
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One furniture slot on a pirate ship: a small, unsaved entity that follows its spot as the hull
 * moves and hands clicks and blows to the ship's furniture in that slot.
 */
public class FurnitureSlotEntity extends Entity {
    /** Ship link by entity id, synced so the client can re-link; 0 means no ship. */
    private static final EntityDataAccessor<Integer> SHIP_ID = SynchedEntityData.defineId(FurnitureSlotEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> SLOT = SynchedEntityData.defineId(FurnitureSlotEntity.class, EntityDataSerializers.BYTE);

    /** The ship this slot belongs to; re-linked from {@link #SHIP_ID} on the client. */
    @Nullable
    private PirateShipEntity ship;

    /** The slot's box in world space, recomputed every tick. */
    private AABB worldBox = new AABB(0, 0, 0, 1, 1, 1);

    public FurnitureSlotEntity(EntityType<? extends FurnitureSlotEntity> type, Level level) {
        super(type, level);
        // The slot follows the hull by position alone.
        this.noPhysics = true;
        setBoundingBox(worldBox);
    }

    void attachTo(PirateShipEntity ship, int slot) {
        this.ship = ship;
        entityData.set(SHIP_ID, ship.getId());
        entityData.set(SLOT, (byte) slot);
    }

    public int slot() {
        return entityData.get(SLOT);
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
            // Only the server discards a slot that lost its ship.
            if (!level().isClientSide()) discard();
            return;
        }

        AABB model = ShipGeometry.FURNITURE_SLOTS[slot()];
        // On the client an empty slot only takes clicks when the held item would fit it; otherwise
        // its box goes out of reach so clicks pass to whatever lies behind.
        if (level().isClientSide()
                && here.furniture(slot()).isEmpty()
                && !here.furnitureFits(slot(), GarriLinClient.heldItem())) {
            model = new AABB(0, -64, 0, 0, -64, 0);
        }
        worldBox = ShipGeometry.toWorldBox(model, here.position(), here.getYRot());
        setPosRaw((worldBox.minX + worldBox.maxX) / 2, worldBox.minY, (worldBox.minZ + worldBox.maxZ) / 2);
        setBoundingBox(worldBox);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 vec) {
        if (ship == null) return InteractionResult.PASS;
        // Dyes are left to the ship's own painting.
        if (player.getItemInHand(hand).getItem() instanceof DyeItem) return InteractionResult.PASS;
        PirateShipEntity h = ship;
        // The client predicts: the hand swings only where the ship would act.
        if (level().isClientSide()) {
            return h.furnitureWouldRespond(slot(), player, hand) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        return h.furnitureInteract(slot(), player, hand);
    }

    /** A player's blow counts toward breaking the piece in this slot. */
    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        if (ship == null) return false;

        Player attacker = PirateShipEntity.handBehind(source);
        return attacker != null && ship.furnitureHit(slot(), attacker);
    }

    /** Re-created by the ship through {@link #attachTo}, never saved. */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPickable() {
        // A slot hidden behind the ship's own hull cannot be targeted.
        return !PirateShipEntity.hiddenBehindHer(ship, this, worldBox);
    }

    /** Shot passes through to the hull behind it. */
    @Override
    public boolean canBeHitByProjectile() {
        return false;
    }

    /** Placed furniture stands in the way; open doors and empty slots do not. */
    @Override
    public boolean canBeCollidedWith(@Nullable Entity other) {
        return ship != null && ship.furnitureBlocksMotion(slot());
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SHIP_ID, 0);
        builder.define(SLOT, (byte) 0);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
    }
}
