package com.garrilin.ship;

import com.garrilin.GarriLinMod;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The boat a sailor or pirate rows.  It cannot be hurt or broken, drops
 * nothing, is never saved, and is discarded once nobody rows it.
 * <p>
 * Two ride it at most: the rower, and a player who does not own the sailor.
 *
 * @see SailorBoats
 */
public class SailorBoatEntity extends Boat {

    /** Seat offset of the rower when two ride. */
    private static final float SEAT_AHEAD = 0.2f;
    /** Seat offset of the other rider when two ride. */
    private static final float SEAT_ASTERN = -0.6f;

    public SailorBoatEntity(EntityType<? extends SailorBoatEntity> type, Level level) {
        // The item supplier yields air, so breaking the boat could never hand out a boat item;
        // invulnerability keeps ordinary attacks off it.
        super(type, level, () -> Items.AIR);
        this.setInvulnerable(true);
    }

    /**
     * A boat at a set of coordinates.  ({@link SailorBoats#launch})
     */
    public SailorBoatEntity(Level level, double x, double y, double z) {
        // Previous-tick coordinates are set to the spawn point so the first rendered frame does
        // not interpolate from the origin.
        this(GarriLinMod.SAILOR_BOAT.get(), level);
        this.setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    /** The sailor riding this boat, or {@code null} if there is none. */
    public @Nullable SailorEntity crew() {
        for (Entity rider : this.getPassengers()) {
            if (rider instanceof SailorEntity hand) return hand;
        }
        return null;
    }

    /** Whoever is at the oars - a sailor or a pirate - or {@code null}. */
    public @Nullable Mob rower() {
        // The first sailor or pirate in passenger order wins; a player is never returned, so a
        // player aboard never steers.
        for (Entity rider : this.getPassengers()) {
            if (rider instanceof SailorEntity hand) return hand;
            if (rider instanceof PirateEntity buccaneer) return buccaneer;
        }
        return null;
    }

    /**
     * The controlling passenger is the rower, never the player, so player input does not drive
     * this boat.
     */
    public @Nullable LivingEntity getControllingPassenger() {
        return this.rower();
    }

    @Override
    protected int getMaxPassengers() {
        return 2;
    }

    /**
     * One rower (sailor or pirate); besides that only a player who does not
     * own the sailor aboard.
     */
    @Override
    protected boolean canAddPassenger(Entity candidate) {
        // Checked first so a third candidate is refused even if it would otherwise qualify.
        if (this.getPassengers().size() >= this.getMaxPassengers()) {
            return false;
        } else if (candidate instanceof SailorEntity || candidate instanceof PirateEntity) {
            // The same rower asking again is accepted, so re-seating the current rower does not
            // fail.
            return this.rower() == null || this.rower() == candidate;
        } else if (candidate instanceof Player player) {
            // A player may board only while a sailor is aboard and that sailor is not the player's
            // own; a boat rowed by a pirate alone takes no player.
            return this.crew() != null && !this.crew().isOwnedBy(player);
        } else {
            return false;
        }
    }

    /** A player who does not own the sailor aboard may climb in. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 clickLocation) {

        // Sneak-clicks fall through to default handling instead of boarding.
        if (player.isSecondaryUseActive()) return InteractionResult.PASS;

        SailorEntity rower = this.crew();
        if (rower == null || rower.isOwnedBy(player)) return InteractionResult.PASS;

        // The client answers success without riding; the server decides the actual boarding.
        if (this.level().isClientSide()) return InteractionResult.SUCCESS;

        return player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    /** With two aboard, the rower sits ahead and the other rider astern. */
    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity rider, EntityDimensions dimensions, float scale) {
        // With one rider the vanilla single-seat offset applies; only with two are the fixed fore
        // and aft seats used.
        float along = this.getSinglePassengerXOffset();
        if (this.getPassengers().size() > 1) {
            along = (rider instanceof SailorEntity) || (rider instanceof PirateEntity)
                    ? SEAT_AHEAD : SEAT_ASTERN;
        }
        // The offset is rotated by the hull's yaw, so ahead and astern follow the boat's heading
        // rather than world axes.
        return new Vec3(0.0, this.rideHeight(dimensions), along).yRot(-this.getYRot() * Mth.DEG_TO_RAD);
    }

    @Override
    protected void positionRider(Entity rider, Entity.MoveFunction move) {
        Vec3 seat = this.getPassengerRidingPosition(rider);
        Vec3 grip = rider.getVehicleAttachmentPoint(this);
        // Subtracting the rider's own attachment point puts the rider's seat point, not its feet,
        // on the seat.
        move.accept(rider, seat.x - grip.x, seat.y - grip.y, seat.z - grip.z);
        // Riders that cannot turn in boats turn along with the hull.
        if (!rider.is(EntityTypeTags.CAN_TURN_IN_BOATS)) {
            // Wrapping keeps the per-tick turn in -180..180, so crossing the 180 degree seam does
            // not spin the rider a full circle.
            float turn = Mth.wrapDegrees(this.getYRot() - this.yRotO);
            rider.setYRot(rider.getYRot() + turn);
            rider.setYHeadRot(rider.getYHeadRot() + turn);
            this.clampRotation(rider);
        }
    }

    /** Steers towards the rower's destination each server tick. */
    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) return;

        Mob rower = this.rower();
        if (rower != null) {
            // A sailor heads for its boat destination, a pirate for where it flees to.
            Vec3 pulling = (rower instanceof SailorEntity hand)
                    ? hand.boatDestination()
                    : ((PirateEntity) rower).fleeDestination();
            // A null destination means no steering this tick, but paddling and the removal check
            // still run.
            if (pulling != null) SailorBoats.steer(this, pulling);
        }

        // Paddles move only while the boat is under way with a rower.
        boolean underWay = this.getDeltaMovement().horizontalDistanceSqr() > 1.0e-4 && rower != null;
        this.setPaddleState(underWay, underWay);

        // A boat nobody rows is removed after its first few ticks.
        if (rower == null && this.tickCount > 5) this.discard();
    }

    /** Takes no damage. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damage, float amount) {
        return false;
    }

    /** Drops nothing. */
    @Override
    protected void destroy(ServerLevel level, DamageSource source) {}

    /** Never written to disk. */
    @Override
    public boolean shouldBeSaved() {
        // Boats are not saved, so none survive a reload; rowers must launch a new one.
        return false;
    }
}
