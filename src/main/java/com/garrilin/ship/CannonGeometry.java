/*
 * Places a cannon crewman and his hands relative to a gun's origin, horizontal aim vector and
 * sideways vector, and turns those places into world points and arm angles. A barrel radius
 * profile feeds flankGrip, which solves an arm-plus-radius reach from the shoulder to find how far
 * out the crewman stands and where each fist lands. servingStation reads the load stage, its kind
 * and its progress from a GunHandle. It then either walks the crewman between the flank post and
 * the loading spot or eases a forward offset through feed or ram keyframes. crewSide picks a side
 * by testing fixed spots against a Footing, and blockFooting supplies one backed by world blocks.
 */
package com.garrilin.ship;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * Shared rig layout: bore axis, trunnions, easing, crew stations, and arm grips.
 */
public final class CannonGeometry {
    /**
     * Arm length and shoulder offsets of the crewman; SHOULDER_LEAN is added to flankGrip's
     * standing distance and subtracted from a grip's forward distance in aimArm.
     */
    public static final double ARM = 0.625;
    public static final double SHOULDER_UP = 1.375;
    public static final double SHOULDER_SIDE = 0.3125;
    public static final double SHOULDER_LEAN = 0.09375;

    // Vertical drop applied to the crew's standing position at the flank post.
    public static final double DECK_SINK = 0.12;
    // Tiny fudge so the fixed grip poses "bite" the barrel and read as held.
    public static final double GRIP_BITE = 0.04;

    /**
     * The barrel pivots about a trunnion TRUNNION_BACK behind and TRUNNION_UP above the origin,
     * and the bore runs BARREL_RISE off that pivot, perpendicular to the barrel, so it tilts with
     * pitch.
     */
    public static final double TRUNNION_UP = 0.6;
    public static final double TRUNNION_BACK = 0.04375;
    public static final double BORE_UP = 0.6625;

    public static final double BARREL_RISE = 0.0625;
    public static final double MUZZLE_AHEAD = 0.9375;

    /**
     * Positions along the barrel, ascending and paired index for index with RADIUS; radius()
     * depends on both the order and the equal lengths.
     */
    private static final double[] RADIUS_AT = {
            -0.8125, -0.7687, -0.7281, -0.7031, -0.5000,
            -0.3312, -0.3094, -0.2656, -0.2406, -0.0938,
             0.0376,  0.0718,  0.1125,  0.1501,  0.2812,
             0.4062,  0.5312,  0.6376,  0.7251,  0.7563,
             0.7843,  0.8251,  0.8657,  0.8938,  0.9375};

    /**
     * Smoothed once at class load, so radius() only ever interpolates the averaged values.
     */
    private static final double[] RADIUS = smooth(new double[] {
            0.2063, 0.2219, 0.2088, 0.2000, 0.1913,
            0.1844, 0.1988, 0.1988, 0.1800, 0.1750,
            0.1700, 0.1825, 0.1825, 0.1575, 0.1488,
            0.1413, 0.1331, 0.1250, 0.1175, 0.1263,
            0.1163, 0.1313, 0.1488, 0.1438, 0.1525});

    /**
     * A 1-2-1 weighted average whose ends reuse their own value as the missing neighbour; the
     * first entry becomes (3 × 0.2063 + 0.2219) / 4 ≈ 0.2102.
     */
    private static double[] smooth(double[] raw) {
        double[] out = new double[raw.length];

        for (int i = 0; i < raw.length; i++) {
            double prev = raw[Math.max(0, i - 1)];
            double cur = raw[i];
            double next = raw[Math.min(raw.length - 1, i + 1)];
            out[i] = (prev + 2.0 * cur + next) / 4.0;
        }

        return out;
    }

    /**
     * Linear interpolation between the bracketing table entries, held flat beyond either end;
     * along 0 lies between -0.0938 and 0.0376, giving t ≈ 0.714.
     */
    public static double radius(double along) {
        if (along <= RADIUS_AT[0]) {
            return RADIUS[0];
        }

        for (int i = 1; i < RADIUS_AT.length; i++) {
            if (along <= RADIUS_AT[i]) {
                double t = (along - RADIUS_AT[i - 1]) / (RADIUS_AT[i] - RADIUS_AT[i - 1]);
                return RADIUS[i - 1] + (RADIUS[i] - RADIUS[i - 1]) * t;
            }
        }

        return RADIUS[RADIUS.length - 1];
    }


    /**
     * With HEAVE_STEP at zero, the heave passed to flankGrip leaves the standing distance
     * unchanged.
     */
    public static final double FLANK_AFT = -0.46;
    public static final double FLANK_FWD = 0.02;
    public static final double HEAVE_STEP = 0.0;

    /**
     * Maps pitch linearly from -2 to 7 degrees onto FLANK_AFT to FLANK_FWD, clamped; a pitch of
     * 2.5 gives t 0.5 and -0.22.
     */
    public static double flankAlong(float pitchDegrees) {
        double t = Math.max(0, Math.min(1, (pitchDegrees + 2.0) / 9.0));
        return FLANK_AFT + ((FLANK_FWD - FLANK_AFT) * t);
    }

    /**
     * along is the horizontal position along the gun, lateral the sideways offset from the bore
     * axis, height the height above the origin, and xRot an arm angle in radians.
     */
    public record Fist(double along, double lateral, double height, float xRot) {}

    public record FlankGrip(double stand, Fist forward, Fist aft) {}

    /**
     * Lets side selection test standing points without a world, as blockFooting supplies one over
     * real blocks.
     */
    @FunctionalInterface
    public interface Footing {
        boolean canStand(Vec3 point);
    }

    /**
     * The first loop finds, for each fist, the widest standing distance at which arm plus barrel
     * radius still spans the vertical drop from shoulder to bore axis, and keeps the smaller of
     * the two so both hands reach. The second loop places each grip on the barrel circle for that
     * distance.
     */
    public static FlankGrip flankGrip(float pitchDegrees, int side, double heave) {
        double p = Math.toRadians(pitchDegrees);
        double cos = Math.cos(p);
        double sin = Math.sin(p);
        double shoulder = SHOULDER_UP - DECK_SINK;
        double mid = flankAlong(pitchDegrees);

        double[] fistAlong = {
                mid + SHOULDER_SIDE,
                mid - SHOULDER_SIDE};
        double[] radii = new double[2];
        double[] axisUp = new double[2];
        double[] drop = new double[2];
        double stand = Double.MAX_VALUE;

        for (int i = 0; i < 2; i++) {
            // Inverts bore()'s horizontal projection so a horizontal fist position becomes a
            // distance along the pitched barrel; at pitch 0 it equals fistAlong.
            double along = ((fistAlong[i] + TRUNNION_BACK + BARREL_RISE * sin) / cos) - TRUNNION_BACK;
            radii[i] = radius(along);
            axisUp[i] = TRUNNION_UP + (along + TRUNNION_BACK) * sin + BARREL_RISE * cos;
            drop[i] = shoulder - axisUp[i];

            // When the drop exceeds the full reach, room is not positive and that fist forces the
            // stand to 0.
            double reach = ARM - GRIP_BITE + radii[i];
            double room = (reach * reach) - (drop[i] * drop[i]);
            stand = Math.min(stand, room <= 0 ? 0 : Math.sqrt(room));
        }

        stand += heave * HEAVE_STEP;
        Fist[] fists = new Fist[2];

        for (int i = 0; i < 2; i++) {
            // Law of cosines on the triangle of shoulder, bore axis and grip gives the grip angle
            // phi from vertical; cosT is clamped so acos never yields NaN when the triangle cannot
            // close, and phi is floored at -30 degrees.
            double dp = Math.sqrt((stand * stand) + (drop[i] * drop[i]));
            double phiNear = Math.atan2(stand, drop[i]);
            double reach = ARM - GRIP_BITE;
            double cosT = ((dp * dp) + (radii[i] * radii[i]) - (reach * reach)) / (2.0 * radii[i] * dp);
            double phi = phiNear - Math.acos(Math.max(-1.0, Math.min(1.0, cosT)));
            phi = Math.max(phi, Math.toRadians(-30.0));

            double lateral = radii[i] * Math.sin(phi);
            double height = axisUp[i] + radii[i] * Math.cos(phi);
            // xRot points the arm from the shoulder toward the grip just found.
            double dForward = stand - lateral;
            double dUp = height - shoulder;
            float xRot = (float) (-Math.atan2(dForward, -dUp));
            fists[i] = new Fist(fistAlong[i], lateral, height, xRot);
        }

        return new FlankGrip(stand + SHOULDER_LEAN, fists[0], fists[1]);
    }

    /**
     * crew is a side sign: +1 or -1 mirrors the sideways offset. recoil pulls the station back
     * along aim.
     */
    public static Vec3 flankStation(Vec3 origin, Vec3 aim, Vec3 side, float pitchDegrees, int crew, double heave, float recoil, double sink) {
        FlankGrip grip = flankGrip(pitchDegrees, crew, heave);

        return origin
                .add(aim.scale(flankAlong(pitchDegrees) - recoil))
                .add(side.scale(grip.stand() * crew))
                .add(0.0, -sink, 0.0);
    }

    /**
     * Loading keyframes: LOAD_REST, LOAD_CARRY and LOAD_MOUTH are forward offsets for feeding, and
     * RAM_OUT and RAM_HOME for ramming.
     */
    public static final double LOAD_SWEEP = Math.sqrt(0.21796874999999993);
    public static final double LOAD_REST = 0.16;
    public static final double LOAD_CARRY = 0.34;
    public static final double LOAD_MOUTH = 0.16;
    public static final double RAM_OUT = 0.34;
    public static final double RAM_HOME = 0.16;
    public static final float LOAD_RELEASE = 0.72f;
    public static final float LOAD_PITCH = 0.0f;

    public static final double LOAD_ALONG = 0.625;
    public static final double RAM_HANDS = 0.8500;
    public static final double GRIP_ABOVE = 0.06;
    public static final double LOAD_SINK = 0.3;
    public static final double LOAD_GRIP_H = 0.7224999999999999;
    public static final double LOAD_DROP = 0.35250000000000004;

    /**
     * Sideways distance on a circle of radius LOAD_SWEEP, so the crewman closes in as the forward
     * offset grows; at or beyond LOAD_SWEEP only SHOULDER_LEAN remains.
     */
    public static double loadStand(double dF) {
        double room = (LOAD_SWEEP * LOAD_SWEEP) - (dF * dF);
        return SHOULDER_LEAN + (room <= 0 ? 0 : Math.sqrt(room));
    }

    /**
     * Clamped smoothstep: t 0.25 moves 0.15625 of the way, and t 0.5 moves halfway.
     */
    private static double ease(double start, double end, double t) {
        double u = Math.max(0, Math.min(1, t));
        return start + ((end - start) * u * u * (3.0 - (2.0 * u)));
    }

    /**
     * cuts must ascend and match stops in length; t past the last cut returns the last stop, and t
     * below 0 clamps to the first stop through ease.
     */
    private static double leg(float t, double[] cuts, double[] stops) {
        for (int i = 1; i < cuts.length; i++) {
            if (t <= cuts[i]) {
                return ease(stops[i - 1], stops[i], (t - cuts[i - 1]) / (cuts[i] - cuts[i - 1]));
            }
        }

        return stops[stops.length - 1];
    }

    /**
     * feedAt(0.15) is halfway through the first leg and eases from 0.16 to 0.25.
     */
    private static final double[] FEED_CUTS = {0.0, 0.3, LOAD_RELEASE, 1.0};
    private static final double[] RAM_CUTS = {0.0, 0.16, 0.46, 0.62, 0.92, 1.0};

    public static double feedAt(float t) {
        return leg(t, FEED_CUTS, new double[] {LOAD_REST, LOAD_CARRY, LOAD_MOUTH, LOAD_MOUTH});
    }

    /**
     * Carries forward to the mouth, pulls back out, pushes home, then holds home from 0.92 to 1.
     */
    public static double ramAt(float t) {
        return leg(t, RAM_CUTS, new double[] {LOAD_MOUTH, LOAD_CARRY, LOAD_MOUTH, RAM_OUT, RAM_HOME, RAM_HOME});
    }

    /**
     * Returns forward, lateral and height in the gun's frame.
     */
    public static double[] loadFist(double dF) {
        return new double[] {MUZZLE_AHEAD + dF, 0.0, LOAD_GRIP_H};
    }

    /**
     * Returns forward, right and up from the crewman's standing point, the layout aimArm reads.
     */
    public static double[] loadGrip(double dF, int crew) {
        return new double[] {loadStand(dF), crew * (dF + SHOULDER_SIDE), 1.0225};
    }

    // Stage kinds 0 and 5 walk between the flank post and the loading spot; the others stand at the loading spot.
    public static Vec3 servingStation(GunHandle gun, Vec3 origin, Vec3 aim, Vec3 side, int crew, float partial) {
        int stage = gun.loadStage();
        int kind = gun.stageKind(stage);
        float t = gun.stageProgress(partial);

        // Walk stages move along a two-point path with the same smoothstep easing the sink between
        // DECK_SINK and LOAD_SINK, so height and position change together.
        if (kind == CannonBlockEntity.KIND_WALK_UP || kind == CannonBlockEntity.KIND_WALK_BACK) {
            float laid = gun.laidPitch();
            double postAhead = flankAlong(laid);
            double postOut = flankGrip(laid, crew, 0.0).stand();
            double serveAhead = LOAD_ALONG;
            double serveOut = loadStand(LOAD_REST);
            boolean up = kind == CannonBlockEntity.KIND_WALK_UP;
            double[][] way = up
                    ? new double[][] {{postAhead, postOut * crew}, {serveAhead, serveOut * crew}}
                    : new double[][] {{serveAhead, serveOut * crew}, {postAhead, postOut * crew}};
            double from = up ? DECK_SINK : LOAD_SINK;
            double to = up ? LOAD_SINK : DECK_SINK;
            double ease = t * t * (3.0 - (2.0 * t));
            return alongPath(origin, aim, side, way, t, from + ((to - from) * ease));
        }

        // Every other kind stands at the loading spot, shifted by a ram or feed offset.
        double dF = kind == CannonBlockEntity.KIND_RAM ? ramAt(t) : feedAt(t);
        return loadStation(origin, aim, side, crew, dF);
    }

    /**
     * Moves a fraction t of the path's total length through the waypoints. Past the end it stays
     * on the last point. A leg shorter than 1e-6 stops at its start. A null sink falls back to
     * DECK_SINK. With legs 0.3 and 0.5 and t 0.5, travel 0.4 lands 0.2 of the way along the second
     * leg.
     */
    public static Vec3 alongPath(Vec3 origin, Vec3 aim, Vec3 side, double[][] way, double t, Double sink) {
        double total = 0.0;
        double[] legs = new double[way.length - 1];

        for (int i = 0; i < legs.length; i++) {
            double dx = way[i + 1][0] - way[i][0];
            double dy = way[i + 1][1] - way[i][1];
            legs[i] = Math.sqrt((dx * dx) + (dy * dy));
            total += legs[i];
        }

        double travel = t * total;
        double ahead = way[way.length - 1][0];
        double out = way[way.length - 1][1];

        for (int i = 0; i < legs.length; i++) {
            if (travel <= legs[i] || legs[i] <= 1.0e-6) {
                double f = legs[i] <= 1.0e-6 ? 0.0 : travel / legs[i];
                ahead = way[i][0] + ((way[i + 1][0] - way[i][0]) * f);
                out = way[i][1] + ((way[i + 1][1] - way[i][1]) * f);
                break;
            }

            travel -= legs[i];
        }

        Vec3 spot = origin.add(aim.scale(ahead)).add(side.scale(out));
        return sink == null ? spot.add(0.0, -DECK_SINK, 0.0) : spot.add(0.0, -sink, 0.0);
    }

    public static Vec3 loadStation(Vec3 origin, Vec3 aim, Vec3 side, int crew, double dF) {
        return origin.add(aim.scale(LOAD_ALONG)).add(side.scale(loadStand(dF) * crew)).add(0.0, -LOAD_SINK, 0.0);
    }

    /**
     * Ahead and out pairs a side must offer; out is mirrored by the side sign.
     */
    private static final double[][] CREW_SPOTS = {
            {FLANK_AFT, 0.6},
            {0.1, 0.6},
            {LOAD_ALONG, 0.6},
            {LOAD_ALONG, loadStand(LOAD_CARRY)}};

    /**
     * A prefer of zero or more tries side 1 first; returns 0 when neither side clears.
     */
    public static int crewSide(Footing footing, Vec3 origin, Vec3 aim, Vec3 side, int prefer) {
        int first = prefer < 0 ? -1 : 1;
        if (sideIsClear(footing, origin, aim, side, first)) return first;
        return sideIsClear(footing, origin, aim, side, -first) ? -first : 0;
    }

    /**
     * Sign of the horizontal offset projected on side; a point exactly on the axis counts as side
     * 1.
     */
    public static int flankOf(Vec3 at, Vec3 origin, Vec3 aim, Vec3 side) {
        Vec3 off = at.subtract(origin);
        return (off.x * side.x) + (off.z * side.z) < 0 ? -1 : 1;
    }

    private static boolean sideIsClear(Footing footing, Vec3 origin, Vec3 aim, Vec3 side, int crew) {
        for (double[] spot : CREW_SPOTS) {
            if (!standable(footing, origin, aim, side, spot[0], spot[1] * crew)) {
                return false;
            }
        }

        return true;
    }

    public static boolean standable(Footing footing, Vec3 origin, Vec3 aim, Vec3 side, double ahead, double out) {
        return footing.canStand(origin.add(aim.scale(ahead)).add(side.scale(out)));
    }

    /**
     * The block 0.1 below the point must have a sturdy top face, and the two blocks above it must
     * have no collision shape, giving standing room.
     */
    public static Footing blockFooting(BlockGetter level) {
        return spot -> {
            BlockPos foot = BlockPos.containing(spot.x, spot.y - 0.1, spot.z);
            if (!level.getBlockState(foot).isFaceSturdy(level, foot, Direction.UP)) return false;
            BlockPos body = foot.above();

            return level.getBlockState(body).getCollisionShape(level, body).isEmpty()
                    && level.getBlockState(body.above()).getCollisionShape(level, body.above()).isEmpty();
        };
    }

    // Point on the bore axis, measured along the barrel from the origin and pitched about the trunnion.
    public static Vec3 bore(Vec3 origin, Vec3 aim, float pitchDegrees, double ahead) {
        // At pitch 0 the point sits directly ahead by ahead and 0.6625 above the origin, the
        // BORE_UP height.
        double p = Math.toRadians(pitchDegrees);
        double cos = Math.cos(p);
        double sin = Math.sin(p);
        double run = ahead + TRUNNION_BACK;
        Vec3 pivot = origin.subtract(aim.scale(TRUNNION_BACK)).add(0.0, TRUNNION_UP, 0.0);

        return pivot
                .add(aim.scale((run * cos) - (BARREL_RISE * sin)))
                .add(0.0, (run * sin) + (BARREL_RISE * cos), 0.0);
    }

    /**
     * Unit length when aim is a horizontal unit vector.
     */
    public static Vec3 boreAxis(Vec3 aim, float pitchDegrees) {
        double p = Math.toRadians(pitchDegrees);
        return new Vec3(aim.x * Math.cos(p), Math.sin(p), aim.z * Math.cos(p));
    }

    // Arm rotations that point from the shoulder toward the grip.
    public static float[] aimArm(double[] grip, int arm) {
        // grip is forward, right and up from the standing point, and arm (±1) picks the shoulder;
        // the direction is negated before taking the two angles, and a zero-length offset returns
        // zeros.
        double dForward = grip[0] - SHOULDER_LEAN;
        double dRight = grip[1] - (arm * SHOULDER_SIDE);
        double dUp = grip[2] - SHOULDER_UP;
        double x = -dRight;
        double y = -dUp;
        double z = -dForward;
        double len = Math.sqrt((x * x) + (y * y) + (z * z));

        if (len < 1.0e-6) {
            return new float[] {0.0f, 0.0f};
        }

        return new float[] {(float) Math.asin(Math.max(-1.0, Math.min(1.0, z / len))), (float) Math.atan2(-x / len, y / len)};
    }

    /**
     * Turns aim a quarter turn about the vertical: aim (1, 0, 0) gives (0, 0, 1).
     */
    public static Vec3 sideOf(Vec3 aim) {
        return new Vec3(-aim.z, 0.0, aim.x);
    }

    private CannonGeometry() {}
}
