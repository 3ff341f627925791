package com.garrilin.client;

import com.garrilin.ship.CannonGeometry;
import com.garrilin.ship.GunHandle;

import org.jetbrains.annotations.Nullable;

/**
 * The loader at the muzzle: his arms through each stage of the drill (set on {@link GunnerPose}),
 * and where the rammer, the powder and the shot are drawn at a stage's progress.
 *
 * <p>The loader stands at the mouth with his muzzle-side shoulder over it; his lead hand works
 * {@code dF} beyond the mouth, on the bore line ({@link CannonGeometry#loadFist}). The feeding
 * stages (powder, shot) follow {@link CannonGeometry#feedAt}: the charge is carried up, brought to
 * the mouth and let go into the bore at {@link CannonGeometry#LOAD_RELEASE}. The ramming stages
 * follow {@link CannonGeometry#ramAt}, the hands {@link CannonGeometry#RAM_HANDS} back from the
 * rammer's head.
 */
public final class LoadPose {
    private LoadPose() {}

    /** Stage kinds of a drill table. */
    private static final int POWDER = 1;
    private static final int RAM = 2;
    private static final int BALL = 3;

    /** How far back along the staff the second hand holds the rammer beyond the lead hand. */
    private static final double STAFF_REACH = 0.2;

    /** Poses the loader for the gun's current stage; {@code side} is the crew's flank, +1 or -1. */
    public static void set(GunHandle gun, int side, float partial) {
        int stage = gun.loadStage();
        // No stage gives kind -1, which falls through to the resting arms.
        int kind = stage < 0 ? -1 : gun.stageKind(stage);
        float t = gun.stageProgress(partial);
        // A side of 0 is taken as +1, as GunnerPose does.
        int crew = side < 0 ? -1 : 1;
        if (kind == RAM || kind == POWDER || kind == BALL) {
            // Ramming follows the rammer's stroke; powder and shot follow the carry to the mouth.
            double dF = kind == RAM ? CannonGeometry.ramAt(t) : CannonGeometry.feedAt(t);
            double[] lead = CannonGeometry.loadGrip(dF, crew);
            // The other hand: on the staff further out while ramming, under the charge while
            // carrying it, on the barrel once it is let go.
            double[] other;
            if (kind == RAM) {
                // Same reach and height as the lead hand, moved STAFF_REACH sideways along the
                // staff.
                other = new double[] {lead[0], lead[1] + crew * STAFF_REACH, lead[2]};
            } else if (t < CannonGeometry.LOAD_RELEASE) {
                // Under the charge: one shoulder-width in from the lead hand and GRIP_ABOVE lower.
                other = new double[] {lead[0], lead[1] - crew * CannonGeometry.SHOULDER_SIDE, lead[2] - CannonGeometry.GRIP_ABOVE};
            } else {
                // After release the side offset is fixed at half a shoulder-width, no longer tied
                // to the lead hand.
                other = new double[] {lead[0], crew * CannonGeometry.SHOULDER_SIDE * 0.5, lead[2] - CannonGeometry.GRIP_ABOVE};
            }
            // The lead hand is the muzzle-side one: the right from flank +1, the left from -1.
            if (crew > 0) GunnerPose.reach(lead, other);
            else GunnerPose.reach(other, lead);
        } else {
            // Walking up or back: the arms swing with the stride (GunnerPose.walking).
            GunnerPose.rest();
        }
    }

    /** How far along the bore, from the gun's origin, the rammer's head is at a ramming stage's progress. */
    public static double wadAt(float progress) {
        // Only the fist's along-bore coordinate is used; the head sits RAM_HANDS nearer the gun's
        // origin.
        return CannonGeometry.loadFist(CannonGeometry.ramAt(progress))[0] - CannonGeometry.RAM_HANDS;
    }

    /**
     * Where the powder or the shot is at a feeding stage's progress, as {along, side, lift} from
     * the gun's origin; null once it has been let go into the bore.
     */
    @Nullable
    public static double[] propAt(float progress) {
        // From LOAD_RELEASE on, the charge is in the bore and is no longer drawn.
        if (progress >= CannonGeometry.LOAD_RELEASE) return null;
        double[] fist = CannonGeometry.loadFist(CannonGeometry.feedAt(progress));
        // Held just under the fist, at the height of the bore's mouth.
        return new double[] {fist[0], fist[1], fist[2] - CannonGeometry.GRIP_ABOVE};
    }
}
