/*
 * Simulates the skirt panels of a worn outfit for each entity, using the wearer's leg angles and
 * whether it is airborne, for use at render time. Each call to of looks up the entity's State in a
 * weak map and advances it with step only when the entity's tick count has changed, running up to
 * four catch-up steps after a gap. It then blends the previous and current tick's channel values
 * by the partial tick. The air and flare channels are damped springs with their own velocities,
 * the flap and back channels snap up and relax down, and the side channels ease toward a fraction
 * of the leg angle. The returned Skirt also carries how far each panel must lift to clear the leg,
 * computed by riseFor.
 */
package com.garrilin.client;

import com.garrilin.ship.PirateShipEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;

public final class OutfitAnimation {

    /**
     * Spring constants for the air channel: STIFFNESS scales the pull toward the target and is
     * multiplied by FALL_STIFFNESS when the value has to come down, DAMPING removes that fraction
     * of velocity each step, GRAVITY is a constant downward bias, and SLACK lets the value
     * overshoot 1 by up to 0.1.
     */
    private static final float STIFFNESS = 0.32F;
    private static final float FALL_STIFFNESS = 1.75F;
    private static final float DAMPING = 0.62F;
    private static final float GRAVITY = 0.045F;
    private static final float SLACK = 0.1F;

    /**
     * FOLLOW is the 1:1 factor applied to leg angles and to rising springs. The bias terms add a
     * minimum swing to forward flaps and to back panels while walking, and SIDE_FOLLOW is the
     * fraction of the signed leg angle that the side panels follow.
     */
    private static final float FOLLOW = 1.0F;
    private static final float FLAP_BIAS = 0.14F;
    private static final float BACK_BIAS = 0.16F;
    private static final float SIDE_FOLLOW = 0.22F;

    /**
     * Flare spring constants; FULL_STRIDE is the leg angle at which stride reaches 1, so legs at
     * ±0.7 give a stride target of 0.5.
     */
    private static final float FULL_STRIDE = 1.4F;
    private static final float FLARE_STIFFNESS = 0.45F;
    private static final float FLARE_FALL = 1.6F;
    private static final float FLARE_GRAVITY = 0.015F;
    private static final float FLARE_DAMPING = 0.45F;
    private static final float FLARE_SLACK = 0.14F;

    /**
     * Rates used by chase: a channel rising toward a larger target covers the whole gap in one
     * step, while one falling back covers 30% of it.
     */
    private static final float PUSH = 1.0F;
    private static final float RELEASE = 0.3F;

    /**
     * Indices into State.value and State.previous; CHANNELS is the array length and must stay one
     * past the highest index.
     */
    private static final int AIR = 0;
    private static final int FLAP_R = 1;
    private static final int FLAP_L = 2;
    private static final int BACK_R = 3;
    private static final int BACK_L = 4;
    private static final int SIDE_R = 5;
    private static final int SIDE_L = 6;
    private static final int FLARE = 7;
    private static final int CHANNELS = 8;

    private OutfitAnimation() {
    }

    /**
     * Per-entity simulation state; the weak keys let an entry be collected once the entity itself
     * is no longer referenced elsewhere.
     */
    private static final Map<LivingEntity, State> STATES = new WeakHashMap<>();

    /**
     * Geometry for riseFor: MARGIN, LEG_DEPTH and PANEL_BACK sum to the 2.5 the lifted panel must
     * reach, HINGE_Z is scaled by the cosine of the angle, HINGE_RISE is subtracted from the
     * quotient, and MAX_RISE caps the result.
     */
    private static final float LEG_DEPTH = 2.35F;

    private static final float PANEL_BACK = 0.07F;

    private static final float HINGE_RISE = 0.6F;

    private static final float HINGE_Z = 2.53F;

    private static final float MARGIN = 0.08F;

    private static final float MAX_RISE = 2.2F;

    /**
     * value holds each channel at the latest tick and previous holds it at the tick before, so
     * render frames can interpolate between them. Only AIR and FLARE use a velocity, and a
     * lastTick of Integer.MIN_VALUE marks a state that has never stepped.
     */
    private static final class State {
        final float[] value = new float[CHANNELS];
        final float[] previous = new float[CHANNELS];
        float airVelocity;
        float flareVelocity;
        int lastTick = Integer.MIN_VALUE;
    }

    /**
     * Interpolated channel values for one frame in channel order, followed by the lift for the
     * right flap, left flap and back panels; of must pass the arguments in exactly this order,
     * since they are all floats.
     */
    public record Skirt(
            float air,
            float flapR, float flapL,
            float backR, float backL,
            float sideR, float sideL,
            float flare,
            float riseFlapR, float riseFlapL, float riseBack
    ) {
    }

    // How far a panel swung out by the given leg angle must lift to clear the leg.
    private static float riseFor(float angle) {
        float a = Math.abs(angle);
        float sin = (float) Math.sin(a);
        // At a zero angle the division below would blow up, and no lift is needed there.
        if (sin < 1.0E-4F) {
            return 0.0F;
        }
        // Worked values: at 1.0 rad the result is (2.5 − 2.53 × 0.540) / 0.841 − 0.6 ≈ 0.75. At
        // 0.5 rad it comes out slightly negative and clamps to 0, and large angles are held at
        // 2.2.
        float need = (MARGIN + LEG_DEPTH + PANEL_BACK - HINGE_Z * (float) Math.cos(a)) / sin - HINGE_RISE;
        return Math.max(0.0F, Math.min(MAX_RISE, need));
    }

    public static Skirt of(LivingEntity entity, float partialTick, float rightLeg, float leftLeg) {
        // On the first sight of an entity this creates a state whose channels are all 0, so its
        // first frame runs a single step from rest.
        var state = STATES.computeIfAbsent(entity, e -> new State());

        // Stepping is keyed to tickCount so that several render frames within one tick share one
        // simulation step. previous is snapshotted before stepping, so read interpolates from last
        // tick's values.
        if (state.lastTick != entity.tickCount) {
            // After a gap, up to four steps run with the same leg angles; for example, a jump from
            // tick 100 to tick 110 runs 4. A count that went backwards still runs 1.
            int steps = state.lastTick == Integer.MIN_VALUE
                    ? 1
                    : Math.min(4, Math.max(1, entity.tickCount - state.lastTick));
            state.lastTick = entity.tickCount;
            System.arraycopy(state.value, 0, state.previous, 0, CHANNELS);
            for (int i = 0; i < steps; i++) {
                step(state, entity, rightLeg, leftLeg);
            }
        }

        // These per-frame targets repeat those in step but use the partial-tick walk speed. Taking
        // the max with the smoothed flap and back values keeps those panels from trailing behind a
        // leg that is swinging out.
        float walk = Math.min(1.0F, entity.walkAnimation.speed(partialTick));
        float forwardR = Math.max(0.0F, -rightLeg);
        float forwardL = Math.max(0.0F, -leftLeg);
        float back = Math.max(Math.max(0.0F, rightLeg), Math.max(0.0F, leftLeg)) * FOLLOW
                + BACK_BIAS * walk;
        // The largest backward leg angle without the walk bias, used only for the back panels'
        // lift.
        float backward = Math.max(Math.max(0.0F, rightLeg), Math.max(0.0F, leftLeg));
        return new Skirt(
                read(state, AIR, partialTick),
                Math.max(read(state, FLAP_R, partialTick), forwardR * FOLLOW + FLAP_BIAS * bite(forwardR)),
                Math.max(read(state, FLAP_L, partialTick), forwardL * FOLLOW + FLAP_BIAS * bite(forwardL)),
                Math.max(read(state, BACK_R, partialTick), back),
                Math.max(read(state, BACK_L, partialTick), back),
                read(state, SIDE_R, partialTick),
                read(state, SIDE_L, partialTick),
                read(state, FLARE, partialTick),
                riseFor(forwardR), riseFor(forwardL), riseFor(backward)
        );
    }

    /**
     * Linear blend: a partialTick of 0 gives last tick's value and 1 gives the current one.
     */
    private static float read(State state, int channel, float partialTick) {
        return state.previous[channel] + (state.value[channel] - state.previous[channel]) * partialTick;
    }

    private static void step(State state, LivingEntity entity, float rightLeg, float leftLeg) {
        // Armor stands and riders of a PirateShipEntity count as footed, so their air channel is
        // pulled toward 0 like a grounded wearer's.
        boolean footed = entity.onGround()
                || entity instanceof ArmorStand
                || entity.getVehicle() instanceof PirateShipEntity;
        float target = footed ? 0.0F : 1.0F;
        // Pulling down uses 0.32 × 1.75 = 0.56 per step against 0.32 going up. From rest at 0, the
        // first airborne step gives a velocity of (1 × 0.32 − 0.045) × 0.38 ≈ 0.105.
        float pull = STIFFNESS * (target < state.value[AIR] ? FALL_STIFFNESS : FOLLOW);
        state.airVelocity += (target - state.value[AIR]) * pull;
        state.airVelocity -= GRAVITY;
        state.airVelocity *= 1.0F - DAMPING;
        // The clamp to 0..1.1 lets the spring overshoot while airborne by at most SLACK.
        state.value[AIR] = Math.max(0.0F, Math.min(1.0F + SLACK, state.value[AIR] + state.airVelocity));

        float walk = Math.min(1.0F, entity.walkAnimation.speed());
        // A negative leg angle counts as a forward swing and a positive one as a backward swing.
        float forwardR = Math.max(0.0F, -rightLeg);
        float forwardL = Math.max(0.0F, -leftLeg);
        float backward = Math.max(Math.max(0.0F, rightLeg), Math.max(0.0F, leftLeg));
        float back = backward * FOLLOW + BACK_BIAS * walk;

        // The flap target adds up to FLAP_BIAS through bite; a 0.1 rad forward swing targets 0.1 +
        // 0.14 × 0.4 = 0.156.
        chase(state, FLAP_R, forwardR * FOLLOW + FLAP_BIAS * bite(forwardR));
        chase(state, FLAP_L, forwardL * FOLLOW + FLAP_BIAS * bite(forwardL));
        chase(state, BACK_R, back);
        chase(state, BACK_L, back);
        // Side panels follow the signed leg angle, so they swing both ways.
        ease(state, SIDE_R, rightLeg * SIDE_FOLLOW);
        ease(state, SIDE_L, leftLeg * SIDE_FOLLOW);

        // Stride comes from the larger absolute leg angle, scaled so that 1.4 rad or more gives 1.
        float stride = Math.min(1.0F, Math.max(Math.abs(rightLeg), Math.abs(leftLeg)) / FULL_STRIDE);
        // Same spring scheme as the air channel but with the flare constants; the value is clamped
        // to 0..1.14.
        float flarePull = FLARE_STIFFNESS * (stride < state.value[FLARE] ? FLARE_FALL : FOLLOW);
        state.flareVelocity += (stride - state.value[FLARE]) * flarePull;
        state.flareVelocity -= FLARE_GRAVITY;
        state.flareVelocity *= 1.0F - FLARE_DAMPING;
        state.value[FLARE] = Math.max(0.0F, Math.min(1.0F + FLARE_SLACK, state.value[FLARE] + state.flareVelocity));
    }

    private static void ease(State state, int channel, float target) {
        // Moves 40% of the remaining gap each step, so a fixed target is approached without
        // overshoot.
        state.value[channel] += (target - state.value[channel]) * 0.4F;
    }

    private static void chase(State state, int channel, float target) {
        float rate = target > state.value[channel] ? PUSH : RELEASE;
        state.value[channel] += (target - state.value[channel]) * rate;
    }

    /**
     * Ramps from 0 to 1 over the first 0.25 rad; callers pass only non-negative angles.
     */
    private static float bite(float angle) {
        return Math.min(1.0F, angle * 4.0F);
    }
}
