package com.garrilin.ship;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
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
 * One fitting of a pirate ship: a small, unsaved entity that the ship re-creates, linked to her by
 * a synced id, that follows its spot as the hull moves and is discarded once she is gone. It cannot
 * be broken, pushed or collided with, and shot passes through it, unless a fitting says otherwise.
 */
abstract class ShipFitting extends Entity {
    /** Ship link by entity id, synced so the client can re-link; 0 means no ship. */
    private static final EntityDataAccessor<Integer> SHIP_ID = SynchedEntityData.defineId(ShipFitting.class, EntityDataSerializers.INT);

    /** The ship this fitting belongs to; re-linked from {@link #SHIP_ID} on the client. */
    @Nullable
    protected PirateShipEntity ship;

    /** The box in world space of a fitting placed by {@link #fitBox}; null keeps its type's box. */
    @Nullable
    private AABB worldBox;

    protected ShipFitting(EntityType<? extends ShipFitting> type, Level level) {
        super(type, level);
        // It follows the hull by position alone.
        this.noPhysics = true;
    }

    /** For a fitting placed by {@link #fitBox}: it keeps {@code box} until then. */
    protected ShipFitting(EntityType<? extends ShipFitting> type, Level level, AABB box) {
        // Any box made while the super constructor ran came from the type's size, because worldBox
        // was still null then, so the box is set again here.
        this(type, level);
        worldBox = box;
        setBoundingBox(worldBox);
    }

    void attachTo(PirateShipEntity ship) {
        this.ship = ship;
        entityData.set(SHIP_ID, ship.getId());
    }

    @Override
    protected AABB makeBoundingBox(Vec3 position) {
        // Once worldBox is set, moving the fitting no longer moves its box; only this constructor
        // or fitBox places it anew.
        return worldBox != null ? worldBox : super.makeBoundingBox(position);
    }

    @Override
    public void tick() {
        super.tick();
        // Where attachTo was never called, the link is found from the synced id once her entity is
        // known to this level; an id of 0 is never looked up.
        if (ship == null && entityData.get(SHIP_ID) != 0
                && level().getEntity(entityData.get(SHIP_ID)) instanceof PirateShipEntity s) {
            ship = s;
        }
        PirateShipEntity here = ship;
        // On the client a fitting without her does nothing and waits for the server's discard to
        // reach it.
        if (here == null || here.isRemoved()) {
            // Only the server discards it, so both sides agree.
            if (!level().isClientSide()) {
                shipLost();
                discard();
            }
            return;
        }
        tickWith(here);
    }

    /** Its tick while its ship is there: it follows its spot on her, and does its own work. */
    protected abstract void tickWith(PirateShipEntity here);

    /** On the server, just before a fitting that lost its ship is discarded. */
    protected void shipLost() {
    }

    /** Sets its box to {@code model} placed on her hull, its position at the box's bottom centre. */
    protected void fitBox(AABB model, PirateShipEntity here) {
        worldBox = ShipGeometry.toWorldBox(model, here.position(), here.getYRot());
        // setPosRaw leaves the box alone, and the new box is set right after. The position is the
        // box's bottom centre, so a box from x -1 to 1 puts the fitting at x 0.
        setPosRaw((worldBox.minX + worldBox.maxX) / 2, worldBox.minY, (worldBox.minZ + worldBox.maxZ) / 2);
        setBoundingBox(worldBox);
    }

    /** Whether a click passes it by: no ship yet, or a dye, which is left to her own painting. */
    protected boolean clickPasses(Player player, InteractionHand hand) {
        return ship == null || player.getItemInHand(hand).getItem() instanceof DyeItem;
    }

    @Override
    public boolean isPickable() {
        return !PirateShipEntity.hiddenBehindHer(ship, this, getBoundingBox());
    }

    /** The fitting is part of the ship and cannot be broken. */
    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        return false;
    }

    /** Re-created by the ship through {@link #attachTo}, never saved. */
    @Override
    public boolean shouldBeSaved() {
        return false;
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
        // It stays 0 until attachTo sets her id, and tick reads 0 as no ship.
        builder.define(SHIP_ID, 0);
    }

    /**
     * Nothing is read or written, since the fitting is never saved and her attachTo rebuilds it.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput in) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
    }
}
