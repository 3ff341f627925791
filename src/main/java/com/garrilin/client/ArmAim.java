package com.garrilin.client;

import net.minecraft.util.Mth;

/**
 * Rotation helpers for pointing an arm: the rotation order is X, then Y, then Z.
 */
public final class ArmAim {

    /**
     * For a hand vector {@code h} and a wanted direction {@code u}, with the y rotation fixed to
     * {@code roll}, finds the x and z rotations that turn {@code h} along {@code u}.
     *
     * @param out receives {xRot, roll, zRot}
     */
    public static void solve(
            final float hx, final float hy, final float hz,
            final float ux, final float uy, final float uz,
            final float roll,
            final float[] out
    ) {
        final float cosRoll = Mth.cos(roll);
        final float sinRoll = Mth.sin(roll);
        // The z the vector must have after the x rotation, so that the roll brings it to uz.
        final float wanted = Math.abs(cosRoll) < 1e-05f ? uz : (uz + hx * sinRoll) / cosRoll;
        final float amp = Mth.sqrt(hy * hy + hz * hz);
        final float phase = (float) Math.atan2(hz, hy);
        // hy·cos(x) − hz·sin(x)… the z after the x rotation is amp·sin(x + phase); asin gives x.
        // The value is clamped so a direction the hand cannot reach gives the nearest angle
        // instead of NaN.
        final float xRot = amp < 1e-06f ? 0f : (float) Math.asin(Mth.clamp(wanted / amp, -1f, 1f)) - phase;
        // What is left in the x-y plane is then turned onto u's heading by the z rotation.
        final float side = hy * Mth.cos(xRot) - hz * Mth.sin(xRot);
        // The z the x rotation really gives, which differs from wanted when the asin was clamped.
        final float flat = hx * cosRoll + (hy * Mth.sin(xRot) + hz * Mth.cos(xRot)) * sinRoll;
        // The z rotation is the difference between u's heading in the x-y plane and the rotated
        // hand's heading there.
        final float zRot = (float) (Math.atan2(uy, ux) - Math.atan2(side, flat));
        out[0] = xRot;
        out[1] = roll;
        // Only zRot is wrapped; xRot can leave [-PI, PI] by up to the phase.
        out[2] = wrap(zRot);
    }

    /** Rotates {@code v} in place by X(xRot), then Y(yRot), then Z(zRot). */
    public static void transform(final float xRot, final float yRot, final float zRot, final float[] v) {
        final float cx = Mth.cos(xRot), sx = Mth.sin(xRot);
        final float cy = Mth.cos(yRot), sy = Mth.sin(yRot);
        final float cz = Mth.cos(zRot), sz = Mth.sin(zRot);
        // X rotation first, leaving x unchanged.
        final float y1 = v[1] * cx - v[2] * sx;
        final float z1 = v[1] * sx + v[2] * cx;
        final float x1 = v[0];
        // Then Y, taking the rotated z.
        final float x2 = x1 * cy + z1 * sy;
        final float z2 = -x1 * sy + z1 * cy;
        // Z last, leaving z2 unchanged.
        v[0] = x2 * cz - y1 * sz;
        v[1] = x2 * sz + y1 * cz;
        v[2] = z2;
    }

    /** The angle brought into [-PI, PI]. */
    public static float wrap(float angle) {
        while (angle > Mth.PI) angle -= 2f * Mth.PI;
        while (angle < -Mth.PI) angle += 2f * Mth.PI;
        return angle;
    }

    /** The angle shifted by whole turns to lie within PI of {@code near}. */
    public static float near(final float near, float angle) {
        while (angle - near > Mth.PI) angle -= 2f * Mth.PI;
        while (angle - near < -Mth.PI) angle += 2f * Mth.PI;
        return angle;
    }

    private ArmAim() {}
}
