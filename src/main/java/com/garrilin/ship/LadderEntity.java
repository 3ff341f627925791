package com.garrilin.ship;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A boarding ladder hanging down one side of a pirate ship, from the water to her rail. It is the
 * click target for the climb: the climber rides it, goes up or down the rungs as he wishes (a
 * player with forward and back, a crewman through {@link LadderHand#ladderWish()}), steps onto her
 * deck at the top or lets go into the water at the foot. Sneaking lets go where he hangs.
 */
public class LadderEntity extends ShipFitting {
    /** -1 port, +1 starboard. */
    private static final EntityDataAccessor<Byte> SIDE = SynchedEntityData.defineId(LadderEntity.class, EntityDataSerializers.BYTE);
    /** How far up the rungs the climber's feet are, in blocks above the foot; synced so his client puts him there too. */
    private static final EntityDataAccessor<Float> CLIMB = SynchedEntityData.defineId(LadderEntity.class, EntityDataSerializers.FLOAT);

    /** Where a climber steps onto her deck at the top, in model space, for side +1; mirrored for -1. */
    private static final Vec3 HEAD = new Vec3(3.1, 4.5, 0.6);
    /** Blocks climbed per tick. */
    private static final double CLIMB_RATE = 0.05;
    /** How far the climber may look away from her side, in degrees. */
    private static final float NECK = 90.0F;

    /** Who was on the rungs last tick (server), so one who let go by himself is noticed. */
    @Nullable
    private LivingEntity climber;

    public LadderEntity(EntityType<? extends LadderEntity> type, Level level) {
        super(type, level);
    }

    void attachTo(PirateShipEntity ship, int side) {
        attachTo(ship);
        // Any side below zero is port; zero and above is starboard.
        entityData.set(SIDE, (byte) (side < 0 ? -1 : 1));
    }

    public int side() {
        return entityData.get(SIDE);
    }

    /** Hangs the ladder at her ladder foot on its side. */
    void hangOff(PirateShipEntity ship) {
        Vec3 foot = ShipGeometry.ladderFoot(ship, side());
        setPos(foot.x, foot.y, foot.z);
    }

    /** Where the climber steps onto her deck, in world space. */
    private Vec3 head(PirateShipEntity her) {
        // Mirrored across the keel: port steps on at (-3.1, 4.5, 0.6).
        Vec3 local = new Vec3(HEAD.x * side(), HEAD.y, HEAD.z);
        return her.position().add(ShipGeometry.toWorldOffset(local, her.getYRot()));
    }

    /** The climber's feet on the rungs. */
    private Vec3 rungs() {
        // CLIMB is measured from the ladder's own position, which hangs at her ladder foot.
        return position().add(0, entityData.get(CLIMB), 0);
    }

    /**
     * Puts a climber on the rungs at the height he stands at, so one who grabs it from the deck
     * starts at the top and one from the water at the foot.
     * @return whether he is on the ladder now
     */
    public boolean take(LivingEntity newcomer) {
        PirateShipEntity her = ship;
        // Only the server, only a free ladder, and only a newcomer riding nothing.
        if (her == null || level().isClientSide() || isVehicle() || newcomer.isPassenger()) return false;
        double top = head(her).y - getY();
        // With the foot at y 60 and the head at 64.5, top is 4.5. A player at 66 starts at 4.5,
        // one at 58 at 0.
        entityData.set(CLIMB, (float) Mth.clamp(newcomer.getY() - getY(), 0, top));
        // Forced, so a climber who just stepped off may take the rungs again at once.
        if (!newcomer.startRiding(this, true, true)) return false;
        // Remembered so a later release of his own is noticed.
        climber = newcomer;
        return true;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 vec) {
        // Sneaking, already riding, or the rungs taken: the click passes.
        if (ship == null || player.isSecondaryUseActive() || player.isPassenger() || isVehicle()) return InteractionResult.PASS;
        // The climb starts on the server; the client only swings the hand.
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        // Consumed once he is on, so the click goes no further.
        return take(player) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    /** The server lets the climber go before it discards the ladder. */
    @Override
    protected void shipLost() {
        if (getFirstPassenger() instanceof LivingEntity rider) letGo(rider, rungs(), true);
    }

    @Override
    protected void tickWith(PirateShipEntity her) {
        // The server's ship hangs it too; the client follows her here between updates.
        hangOff(her);

        // Only a living rider climbs; anything else is treated as no rider.
        LivingEntity rider = getFirstPassenger() instanceof LivingEntity on ? on : null;
        if (level().isClientSide()) {
            // The client keeps the ladder enlisted with ShipCarry while he is on it.
            if (rider != null) ShipCarry.enlistLadder(this);
            return;
        }
        // He let go by himself (a player's sneak): he falls from where he hung.
        if (climber != null && climber != rider) {
            // Counted as lost, as if shaken off.
            offTheLadder(climber, true);
            climber = null;
        }
        if (rider == null) return;
        // Kept each tick, so that next tick's check sees him.
        climber = rider;
        // A sneaking player falls from where he hangs.
        if (rider instanceof Player man && man.isShiftKeyDown()) {
            letGo(rider, rungs(), true);
            return;
        }
        int wish = wishOf(rider);
        double top = head(her).y - getY();
        // At 0.05 a tick, a 4.5 block climb takes 90 ticks.
        double climb = entityData.get(CLIMB) + wish * CLIMB_RATE;
        // Tested before clamping, so reaching the top steps him off.
        if (wish > 0 && climb >= top) {
            // Over the rail and onto her deck.
            letGo(rider, head(her), false);
            return;
        }
        if (wish < 0 && climb <= 0) {
            // Down into the water at the foot.
            letGo(rider, position(), false);
            return;
        }
        // Top is measured anew each tick, so the height is kept within it even while he holds
        // still.
        entityData.set(CLIMB, (float) Mth.clamp(climb, 0, top));
        ShipCarry.enlistLadder(this);
    }

    /** Which way the climber wants to go: up 1, down -1, still 0. */
    private static int wishOf(LivingEntity rider) {
        if (rider instanceof ServerPlayer man) {
            // Forward wins when both keys are held.
            if (man.getLastClientInput().forward()) return 1;
            return man.getLastClientInput().backward() ? -1 : 0;
        }
        // Only the sign counts, so every mob climbs at CLIMB_RATE.
        return rider instanceof LadderHand hand ? Integer.signum(hand.ladderWish()) : 0;
    }

    /** Takes him off the rungs and sets him down at {@code at}. */
    private void letGo(LivingEntity rider, Vec3 at, boolean lost) {
        // Cleared first, so next tick does not report him off the ladder a second time.
        climber = null;
        // Dismounted before the move, so positionRider does not set him back on the rungs.
        rider.stopRiding();
        if (rider instanceof ServerPlayer man) {
            // A player is moved through his connection, so his own client takes the new position.
            man.connection.teleport(at.x, at.y, at.z, man.getYRot(), man.getXRot());
        } else {
            rider.snapTo(at.x, at.y, at.z, rider.getYRot(), rider.getXRot());
        }
        // The climb and the drop off count as no fall.
        rider.resetFallDistance();
        offTheLadder(rider, lost);
        // Reset for the next climber.
        entityData.set(CLIMB, 0.0F);
    }

    private void offTheLadder(LivingEntity rider, boolean lost) {
        if (rider instanceof LadderHand hand && ship != null) hand.offTheLadder(ship, lost);
    }

    /**
     * Runs after every entity has ticked, once the ship has moved: hangs the ladder where she now
     * is and holds the climber on the rungs, still, facing her side. It acts where his movement is
     * decided, so a player's own client holds him.
     */
    void steadyRider() {
        PirateShipEntity her = ship;
        if (her == null || !(getFirstPassenger() instanceof LivingEntity rider)) return;
        hangOff(her);
        // Only the side that decides his movement holds him; for a player that is his own client.
        if (!PirateShipEntity.localAuthority(rider)) return;
        Vec3 at = rungs();
        rider.setPos(at.x, at.y, at.z);
        rider.setDeltaMovement(Vec3.ZERO);
        rider.resetFallDistance();
        faceHerSide(rider);
    }

    @Override
    public void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (!hasPassenger(passenger)) return;
        Vec3 at = rungs();
        moveFunction.accept(passenger, at.x, at.y, at.z);
    }

    @Override
    public void onPassengerTurned(Entity passenger) {
        faceHerSide(passenger);
    }

    /** Keeps the climber's body and look within {@link #NECK} of facing her hull. */
    private void faceHerSide(Entity passenger) {
        PirateShipEntity her = ship;
        if (her == null) return;
        // Inboard, toward her keel, from this side.
        Vec3 inboard = ShipGeometry.toWorldOffset(new Vec3(-side(), 0, 0), her.getYRot());
        // This is Minecraft yaw: inboard +z gives 0 and inboard -x gives 90.
        float facing = (float) Math.toDegrees(Math.atan2(-inboard.x, inboard.z));
        float offset = Mth.wrapDegrees(passenger.getYRot() - facing);
        float allowed = Mth.clamp(offset, -NECK, NECK);
        // Yaw 200 against a facing of 0 wraps to -160, clamps to -90 and turns him 70 degrees, to
        // 270.
        if (allowed != offset) {
            // The previous yaw moves by the same amount, so the correction does not show as a spin.
            passenger.yRotO += allowed - offset;
            passenger.setYRot(passenger.getYRot() + allowed - offset);
        }
        // His body always faces her hull square; only his head turns within the neck.
        passenger.setYBodyRot(facing);
        passenger.setYHeadRot(passenger.getYRot());
    }

    /** Lets go where he hangs, if he lets go some other way. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return rungs();
    }

    /** One climber at a time. */
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Together with the checks in take and interact, this allows one climber at a time.
        return getPassengers().isEmpty();
    }

    @Override
    public boolean shouldRiderSit() {
        // He stands on the rungs rather than sitting.
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starboard until attachTo sets the side.
        builder.define(SIDE, (byte) 1);
        builder.define(CLIMB, 0.0F);
    }
}
