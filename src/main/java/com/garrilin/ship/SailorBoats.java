package com.garrilin.ship;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Launching, steering and sinking the boats that sailors and pirates row
 * ({@link SailorBoatEntity}).
 * <p>
 * Steering turns the hull towards the target a few degrees per tick and
 * pushes it along its own heading.
 */
public final class SailorBoats {

    private SailorBoats() {}

    /** Base push per steering tick. */
    private static final float THRUST = 0.04f;         // Blocks per tick²

    /** Thrust grows up to this factor the farther the target is. */
    private static final float CHASE_GAIN = 2.0f;
    /**
     * The push reaches its full CHASE_GAIN multiple at this distance and stays there beyond it.
     */
    private static final double CHASE_HARD = 12.0;     // Blocks

    /** Degrees per tick. */
    private static final float TURN = 5.0f;

    /** Closer than this, no steering is done. */
    private static final double ALONGSIDE = 3.0;

    /**
     * Launch a boat where the sailor stands on the water, and board it.
     * @param sailor the hand putting to sea.
     * @return the boat, or {@code null} if it could not be spawned or boarded.
     */
    public static @Nullable SailorBoatEntity launch(Mob sailor) {
        // The boat is placed at the water surface so it floats instead of spawning inside the
        // water column.
        double deck = surfaceOver(sailor);
        SailorBoatEntity boat = new SailorBoatEntity(sailor.level(), sailor.getX(), deck, sailor.getZ());
        boat.setYRot(sailor.getYRot());
        // If the level refuses the entity, nothing has been boarded yet, so there is nothing to
        // undo.
        if (!sailor.level().addFreshEntity(boat)) return null;

        // Forced riding.
        if (!sailor.startRiding(boat, true, true)) {
            // A boat that could not be boarded is removed at once rather than left empty for its
            // tick-based removal.
            boat.discard();
            return null;
        }
        return boat;
    }

    /**
     * Height of the fluid surface at the mob's block or up to three blocks
     * above it; one block above the mob if none is found.
     */
    private static double surfaceOver(Mob hand) {
        BlockPos at = hand.blockPosition();
        for (int up = 0; up < 4; up++) {
            BlockPos here = at.above(up);
            FluidState fluid = hand.level().getFluidState(here);
            // Dry at the mob's own block means it is not in water, so its own height is used; dry
            // higher up means the block below was the top.
            if (fluid.isEmpty()) return up == 0 ? hand.getY() : here.getY();
            // Fluid height is added so the deck sits on a partial top water block rather than at
            // its base.
            if (hand.level().getFluidState(here.above()).isEmpty()) return here.getY() + fluid.getHeight(hand.level(), here);
        }
        return hand.getY() + 1.0;
    }

    /**
     * One tick of steering towards {@code toward}: turn at most
     * {@link #TURN} degrees and push forward, harder the farther away.
     */
    public static void steer(Boat boat, Vec3 toward) {
        if (boat.level().isClientSide()) return;

        double dx = toward.x - boat.getX(), dz = toward.z - boat.getZ();
        double far = Math.sqrt(dx * dx + dz * dz);
        // Within ALONGSIDE the boat is neither turned nor pushed, so it drifts on its remaining
        // momentum.
        if (far < ALONGSIDE) return;

        // Yaw zero faces +z, hence the 90 degree shift from atan2.
        float want = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        boat.setYRot(SailorBoats.approach(boat.getYRot(), want));

        // The farther the target, the harder the push, up to CHASE_GAIN times THRUST.
        double behind = Math.min(1.0, (far - ALONGSIDE) / (CHASE_HARD - ALONGSIDE));
        float thrust = (float) (THRUST * (1.0 + (CHASE_GAIN - 1.0f) * behind));

        // Push along the hull's heading.
        float heading = boat.getYRot() * Mth.DEG_TO_RAD;
        // The push uses the heading after this tick's turn, so a boat facing away first pushes
        // partly off-target while it swings round.
        boat.setDeltaMovement(boat.getDeltaMovement().add(
                Mth.sin(-heading) * thrust, 0.0, Mth.cos(heading) * thrust));
    }

    /** {@code from} turned towards {@code to} by at most {@link #TURN} degrees. */
    private static float approach(float from, float to) {
        float delta = Mth.wrapDegrees(to - from);
        // Clamping the wrapped difference turns the short way round, at most TURN degrees per
        // tick.
        return from + Mth.clamp(delta, -TURN, TURN);
    }

    /**
     * Dismount the rider, eject everyone and remove the boat.
     */
    public static void sink(Boat boat, Entity sailor) {
        // The named rider is dismounted first; ejectPassengers then clears anyone else before the
        // boat goes.
        if (sailor.getVehicle() == boat) sailor.stopRiding();
        boat.ejectPassengers();
        boat.discard();
    }
}
