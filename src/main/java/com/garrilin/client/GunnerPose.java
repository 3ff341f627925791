package com.garrilin.client;

import com.garrilin.ship.CannonGeometry;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/**
 * A gun crewman's arms: both fists on the barrel at the flank, shielding the face at the shot and
 * shoving the gun back out after it, or whatever {@link LoadPose} sets while loading. A crewman
 * who is walking (to or from the loading spot, or across the gun) swings his arms as he walks.
 *
 * <p>Angles are worked out in the crewman's own frame (forward toward the barrel, right, up, from
 * his feet) and kept as arm pitch and yaw, which {@link #captureTo} copies onto the render state.
 */
public final class GunnerPose {
    private GunnerPose() {}

    /** Set before each pose: whether this crewman walks, so his arms swing instead. */
    public static boolean walking;

    /** Arms raised across the face at the flash. */
    private static final float FLINCH_PITCH = -2.25f;
    /**
     * Radians, as are all the arm angles below.
     */
    private static final float FLINCH_YAW = 0.55f;
    /** Arms straight out, low, shoving the carriage back to the port. */
    private static final float SHOVE_PITCH = -1.2f;
    private static final float SHOVE_YAW = 0.12f;
    /** Pitch the working arms give while heaving the gun around or up, radians at full heave. */
    private static final float TRAIN_STRAIN = 0.22f;
    private static final float LIFT_STRAIN = 0.18f;

    /** Current arm angles, set by the pose methods and copied onto render states by {@link #captureTo}. */
    private static float leftPitch;
    private static float leftYaw;
    private static float rightPitch;
    private static float rightYaw;

    /** Fists on the barrel at the flank, leaning into the heave while the gun is trained or laid. */
    public static void flank(float incline, int side, float heaveTrain, float heaveLift) {
        // grip sets all four angles afresh; the heave terms below are added on top.
        grip(incline, side, heaveLift);
        // Training swings the muzzle across the crewman: he pushes it away (arms out) or hauls it
        // toward him (arms in), by which flank he stands on.
        float train = -heaveTrain * sign(side) * TRAIN_STRAIN;
        // Laying the gun lifts the forward fist and presses the aft one down, or the reverse.
        float lift = heaveLift * LIFT_STRAIN;
        boolean rightForward = sign(side) > 0;
        // Lift splits the arms: with heaveLift 1 from side +1, the right (forward) fist gets -0.18
        // and the left +0.18, besides the train term.
        rightPitch += train - (rightForward ? lift : -lift);
        leftPitch += train - (rightForward ? -lift : lift);
    }

    /**
     * At the shot: from the grip the arms fly up over the face by {@code flame} (1 at the flash),
     * then shove the gun back out over {@code wind} (0 to 1 through the run-out).
     */
    public static void recoil(float incline, int side, float flame, float wind) {
        grip(incline, side, 0f);
        flame = Mth.clamp(flame, 0f, 1f);
        // The shove rises and falls over the run-out, leaving the fists back on the barrel.
        float shove = Mth.sin(Mth.clamp(wind, 0f, 1f) * Mth.PI);
        // The flinch is blended inside and the shove outside, so at full shove no flinch shows.
        rightPitch = Mth.lerp(shove, Mth.lerp(flame, rightPitch, FLINCH_PITCH), SHOVE_PITCH);
        leftPitch = Mth.lerp(shove, Mth.lerp(flame, leftPitch, FLINCH_PITCH), SHOVE_PITCH);
        // Inward across the face is negative yaw for the right arm, positive for the left.
        rightYaw = Mth.lerp(shove, Mth.lerp(flame, rightYaw, -FLINCH_YAW), -SHOVE_YAW);
        leftYaw = Mth.lerp(shove, Mth.lerp(flame, leftYaw, FLINCH_YAW), SHOVE_YAW);
    }

    /** Both fists on the barrel at the flank post, from the rig's grip solution. */
    private static void grip(float incline, int side, float heave) {
        CannonGeometry.FlankGrip grip = CannonGeometry.flankGrip(incline, side, heave);
        // Facing the barrel from side +1 the muzzle is on the crewman's right, so the forward
        // fist is the right one; from side -1 it is the left.
        boolean rightForward = sign(side) > 0;
        rightPitch = (rightForward ? grip.forward() : grip.aft()).xRot();
        leftPitch = (rightForward ? grip.aft() : grip.forward()).xRot();
        // Grip poses set pitch only; yaw is cleared so no earlier pose lingers.
        rightYaw = 0f;
        leftYaw = 0f;
    }

    /**
     * Points each arm from its shoulder at a grip given in the crewman's frame as
     * {forward, right, up} from his feet (see {@link CannonGeometry#loadGrip}).
     */
    static void reach(double[] rightGrip, double[] leftGrip) {
        float[] r = aimAt(rightGrip, 1);
        float[] l = aimAt(leftGrip, -1);
        rightPitch = r[0];
        rightYaw = r[1];
        leftPitch = l[0];
        leftYaw = l[1];
    }

    /** Arms hanging at rest. */
    static void rest() {
        leftPitch = rightPitch = 0f;
        leftYaw = rightYaw = 0f;
    }

    /** Pitch and yaw that point the arm from its shoulder ({@code arm} +1 right, -1 left) at the grip. */
    private static float[] aimAt(double[] grip, int arm) {
        // Grip made relative to the shoulder: the right one sits at +SHOULDER_SIDE, the left at
        // -SHOULDER_SIDE.
        double forward = grip[0] - CannonGeometry.SHOULDER_LEAN;
        double right = grip[1] - arm * CannonGeometry.SHOULDER_SIDE;
        double down = CannonGeometry.SHOULDER_UP - grip[2];
        double len = Math.sqrt(forward * forward + right * right + down * down);
        // A grip at the shoulder gives no direction; the arm hangs.
        if (len < 1.0e-6) return new float[] {0f, 0f};
        // The hanging arm points down; pitch swings it forward (negative) and yaw turns it to the
        // right (positive).
        float pitch = (float) -Math.acos(Mth.clamp(down / len, -1.0, 1.0));
        // Yaw 0 points straight ahead, and a grip due right gives +π/2.
        float yaw = (float) Math.atan2(right, forward);
        return new float[] {pitch, yaw};
    }

    private static int sign(int side) {
        // Zero counts as +1, so side 0 is treated like the right-forward flank.
        return side < 0 ? -1 : 1;
    }

    /** Copies the current arm angles onto a render state. */
    public static void captureTo(SaltPose pose) {
        pose.capLeftPitch = leftPitch;
        pose.capLeftYaw = leftYaw;
        pose.capRightPitch = rightPitch;
        pose.capRightYaw = rightYaw;
        // Walking is captured as well; the arm transformer then leaves the model's own swing in
        // place.
        pose.gunnerWalking = walking;
    }

    /** Arm pose that applies the captured gun-crew angles to the arms. */
    public static final EnumProxy<HumanoidModel.ArmPose> AT_THE_GUN_PROXY = new EnumProxy<>(HumanoidModel.ArmPose.class,
            false, false,
            (IArmPoseTransformer) (model, state, arm) -> {
                SaltPose pose = SaltPose.of(state);
                // No captured angles, or walking: the arms keep the model's own swing.
                if (pose == null || pose.gunnerWalking) return;
                boolean left = arm == HumanoidArm.LEFT;
                ModelPart part = left ? model.leftArm : model.rightArm;
                part.xRot = left ? pose.capLeftPitch : pose.capRightPitch;
                part.yRot = left ? pose.capLeftYaw : pose.capRightYaw;
                // Roll is cleared so no tilt from the model's earlier animation stays on the arm.
                part.zRot = 0f;
            });

    public static HumanoidModel.ArmPose AT_THE_GUN() {
        return AT_THE_GUN_PROXY.getValue();
    }
}
