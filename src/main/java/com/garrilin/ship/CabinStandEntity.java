package com.garrilin.ship;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The armour stand in the cabin: a real armour stand, dressed and undressed by hand as any other,
 * that stands at its spot as the hull moves. Its gear is kept by the ship, which re-creates and
 * re-dresses it, so the stand itself is never saved and cannot be knocked down.
 */
public class CabinStandEntity extends ArmorStand {
    /** Ship link by entity id, synced so the client can re-link; 0 means no ship. */
    private static final EntityDataAccessor<Integer> SHIP_ID = SynchedEntityData.defineId(CabinStandEntity.class, EntityDataSerializers.INT);

    @Nullable
    private PirateShipEntity ship;

    public CabinStandEntity(EntityType<? extends CabinStandEntity> type, Level level) {
        super(type, level);
        // It stands on the spot the ship gives it, not on whatever is under it.
        this.noPhysics = true;
        setNoGravity(true);
    }

    void attachTo(PirateShipEntity ship) {
        this.ship = ship;
        // The id is synced because the client's copy is never handed the ship and must find her by
        // it.
        entityData.set(SHIP_ID, ship.getId());
    }

    @Override
    public void tick() {
        super.tick();
        // The link is looked up again only while no ship is held and the synced id is not 0.
        if (ship == null && entityData.get(SHIP_ID) != 0
                && level().getEntity(entityData.get(SHIP_ID)) instanceof PirateShipEntity s) {
            ship = s;
        }
        PirateShipEntity here = ship;
        if (here == null || here.isRemoved()) {
            // Without a ship, only the server discards the stand; the client just stops moving it
            // and waits.
            if (!level().isClientSide()) discard();
            return;
        }
        // The feet offset is turned by the hull's yaw every tick. The position is set outright,
        // not moved toward.
        Vec3 feet = here.position().add(ShipGeometry.toWorldOffset(ShipGeometry.CABIN_STAND_FEET, here.getYRot()));
        setPos(feet.x, feet.y, feet.z);
        // The stand has no motion of its own between these placements.
        setDeltaMovement(Vec3.ZERO);
        // It turns with the hull.
        setYRot(here.getYRot());
        // Both the yaw and the body yaw follow the hull.
        setYBodyRot(here.getYRot());
    }

    /** Dressing and undressing as any armour stand; the server then tells the ship what it wears. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        // A stand that does not know its ship yet takes no clicks.
        if (ship == null) return InteractionResult.PASS;
        // A player the ship refuses has his click swallowed without any change to the gear.
        if (!level().isClientSide() && ship.refuse(player)) return InteractionResult.CONSUME;
        InteractionResult result = super.interact(player, hand, location);
        // The gear is recorded after the swap, whatever the result, so the ship always holds what
        // the stand now wears.
        if (!level().isClientSide()) ship.rememberStandGear(this);
        return result;
    }

    /** Blows do not knock it down: its gear belongs to the ship. */
    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        // It is never damaged, so its gear never drops from it.
        return false;
    }

    /** Re-created and dressed by the ship, never saved. */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean isPickable() {
        // It cannot be picked while the hull hides it from the player.
        return super.isPickable() && !PirateShipEntity.hiddenBehindHer(ship, this, getBoundingBox());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // 0 is the "no ship" value that tick checks for.
        builder.define(SHIP_ID, 0);
    }
}
