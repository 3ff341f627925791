package com.garrilin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Positions of the blade and the hand while a sword is drawn from or put into its scabbard,
 * per sword (cutlass, sabre, rapier) and animation arc.
 */
public final class SheathGeometry {
    public static final int CUTLASS = 0;
    public static final int SABRE = 1;
    public static final int RAPIER = 2;
    public static final int COUNT = 3;

    /**
     * Every per-sword table is indexed by CUTLASS, SABRE and RAPIER, and holds COUNT entries.
     */
    private static final Quaternionf[] SEAT_ROT = {
            new Quaternionf(-0.16419949f, -0.66951749f, 0.09304845f, 0.71841970f),   // cutlass
            new Quaternionf(-0.16496415f, -0.66991021f, 0.10421128f, 0.71634290f),   // sabre
            new Quaternionf(-0.14160214f, -0.67633742f, 0.07943903f, 0.71847475f)    // rapier
    };
    private static final Vector3f[] SEAT_POS = {
            new Vector3f(0.7572749f, 0.24574540f, -0.32073966f),
            new Vector3f(0.7622994f, 0.21467780f, -0.30145726f),
            new Vector3f(0.7692268f, 0.24405120f, -0.38768160f)
    };
    private static final Vector3f[] HAND_SEAT = {
            new Vector3f(0.30958205f, 0.69789183f, -0.21371229f),
            new Vector3f(0.31233606f, 0.69799250f, -0.17810683f),
            new Vector3f(0.31913870f, 0.71903540f, -0.23573995f)
    };
    private static final Vector3f[] DRAW_DIR = {
            new Vector3f(-0.12123443f, -0.86076030f, -0.49436220f),
            new Vector3f(-0.12107067f, -0.86289340f, -0.49066982f),
            new Vector3f(-0.10459966f, -0.88611555f, -0.45150647f)
    };
    private static final Vector3f[] MOUTH = {
            new Vector3f(0.3138125f, 0.724375f, -0.1884375f),   // cutlass
            new Vector3f(0.3138125f, 0.699750f, -0.1814375f),   // sabre
            new Vector3f(0.317625f, 0.672375f, -0.176750f)      // rapier
    };
    /** Travel at which each blade is clear of its scabbard. */
    private static final float[] CLEAR = {0.88414544f, 0.85918736f, 1.1859987f};

    private static final float PULL_TRAVEL = 0.7f;
    /** Arc at which the pull starts. */
    public static final float GRIP = 0.3f;
    /** Arc at which the pull reaches {@code PULL_TRAVEL}. */
    public static final float CLEAR_AT = 0.7f;
    /** Most extra travel added after {@code CLEAR_AT}. */
    private static final float FLOURISH_TRAVEL = 0.12f;
    /** Shift of the scabbard while it moves, and its tilt around the mouth. */
    private static final float SHIFT_X = -0.05f, SHIFT_Y = 0.01f, SHIFT_Z = -0.04f;
    private static final float TIP_BACK = 0.145f;

    /** How far the blade has travelled along the draw direction at the given arc. */
    public static float travel(int sword, float arc) {
        // Before GRIP the blade stays seated.
        if (arc <= GRIP) return 0f;
        if (arc < CLEAR_AT) {
            float u = (arc - GRIP) / (CLEAR_AT - GRIP);
            // The cubic 1.6u² − 0.6u³ runs from 0 at u = 0 to 1 at u = 1, so the pull ends exactly
            // at PULL_TRAVEL; at u = 0.5 it gives 0.7 × 0.325 = 0.2275.
            return PULL_TRAVEL * (1.6f * u * u - 0.6f * u * u * u);
        }
        float u = Mth.clamp((arc - CLEAR_AT) / (1f - CLEAR_AT), 0f, 1f);
        // The extra travel is capped at FLOURISH_TRAVEL; for the cutlass 0.884 − 0.7 = 0.184 is
        // capped to 0.12, so the end travel is 0.82.
        float deep = Mth.clamp(CLEAR[sword] - CLEAR_AT, 0f, FLOURISH_TRAVEL);
        // Smoothstep, so the extra travel starts and ends with zero speed.
        float s = u * u * (3f - 2f * u);
        return PULL_TRAVEL + deep * s;
    }

    /** Zero up to {@code CLEAR_AT}, then eases up to one at the end of the arc. */
    public static float handover(float arc) {
        if (arc <= CLEAR_AT) return 0f;
        float u = Mth.clamp((arc - CLEAR_AT) / (1f - CLEAR_AT), 0f, 1f);
        return u * u * (3f - 2f * u);
    }

    /** Weight of the arm motion: eases in over the first 0.3 of the arc and out over the last 0.3. */
    public static float armEnvelope(float arc) {
        float in = Mth.clamp(arc / 0.3f, 0f, 1f);
        float out = Mth.clamp((1f - arc) / 0.3f, 0f, 1f);
        float ii = in * in * (3f - 2f * in), oo = out * out * (3f - 2f * out);
        // Taking the smaller weight makes the envelope zero at both ends and one in the middle; at
        // arc 0.15 it is 0.5.
        return Math.min(ii, oo);
    }

    /** Weight of the scabbard motion; zero for NaN. */
    public static float sheathEnvelope(float arc) {
        // NaN would pass through clamp, so it is caught here to keep the scabbard still.
        if (Float.isNaN(arc)) return 0f;
        float in = Mth.clamp(arc / 0.3f, 0f, 1f);
        // The fade out is 0.34 long, slightly longer than the 0.3 of the arm envelope.
        float out = Mth.clamp((1f - arc) / 0.34f, 0f, 1f);
        float ii = in * in * (3f - 2f * in), oo = out * out * (3f - 2f * out);
        return Math.min(ii, oo);
    }

    /** Shifts the scabbard and tilts it around its mouth, scaled by {@link #sheathEnvelope}. */
    public static void applySheathMotion(PoseStack poseStack, int sword, float arc) {
        float e = sheathEnvelope(arc);
        // At zero weight the pose is left untouched.
        if (e <= 0f) return;
        poseStack.translate(SHIFT_X * e, SHIFT_Y * e, SHIFT_Z * e);
        Vector3f m = MOUTH[sword];
        poseStack.rotateAround(new Quaternionf().rotationX(TIP_BACK * e), m.x, m.y, m.z);
    }

    /** Moves a point the same way {@link #applySheathMotion} moves the scabbard. */
    public static Vector3f moveWithSheath(Vector3f point, int sword, float arc) {
        // Must match applySheathMotion: rotate about the mouth, then add the shift, so hand and
        // blade targets stay on the moving scabbard.
        float e = sheathEnvelope(arc);
        // Always returns a new vector; the input is never changed.
        if (e <= 0f) return new Vector3f(point);
        Vector3f m = MOUTH[sword];
        Vector3f out = new Vector3f(point).sub(m);
        new Quaternionf().rotationX(TIP_BACK * e).transform(out);
        return out.add(m).add(SHIFT_X * e, SHIFT_Y * e, SHIFT_Z * e);
    }

    /** Poses the blade in the scabbard, moved along the draw direction by {@link #travel}. */
    public static void seatedPose(PoseStack poseStack, int sword, float arc) {
        // The blade gets the same scabbard motion first, so it stays inside the moving scabbard.
        applySheathMotion(poseStack, sword, arc);
        float d = travel(sword, arc);
        Vector3f dir = DRAW_DIR[sword];
        Vector3f p = SEAT_POS[sword];
        poseStack.translate(p.x + dir.x * d, p.y + dir.y * d, p.z + dir.z * d);
        poseStack.mulPose(SEAT_ROT[sword]);
        poseStack.translate(0.5f, 0.5f, 0.5f); // the model is offset from the block origin
    }

    /** A point just outside the scabbard mouth, against the draw direction. */
    public static Vector3f steadyTarget(int sword, float arc) {
        Vector3f dir = DRAW_DIR[sword];
        Vector3f p = new Vector3f(MOUTH[sword]);
        // 0.075 back along the draw direction puts the point just outside the mouth.
        p.add(-dir.x * 0.075f, -dir.y * 0.075f, -dir.z * 0.075f);
        return moveWithSheath(p, sword, arc);
    }

    /** Weight of {@link #steadyTarget}: eases in from the start and out before 0.76 of the arc. */
    public static float steadyEnvelope(float arc) {
        // 0.225 in and 0.22 out; the weight reaches zero at 0.76 of the arc.
        float in = Mth.clamp(arc / 0.22500001f, 0f, 1f);
        float out = Mth.clamp((0.76f - arc) / 0.22f, 0f, 1f);
        float ii = in * in * (3f - 2f * in), oo = out * out * (3f - 2f * out);
        return Math.min(ii, oo);
    }

    /**
     * The hand seat carried along the draw direction by the same travel as the blade, then moved
     * with the scabbard.
     */
    public static Vector3f handTarget(int sword, float arc) {
        float d = travel(sword, arc);
        Vector3f dir = DRAW_DIR[sword];
        Vector3f p = new Vector3f(HAND_SEAT[sword]);
        p.add(dir.x * d, dir.y * d, dir.z * d);
        return moveWithSheath(p, sword, arc);
    }

    private SheathGeometry() {}
}
