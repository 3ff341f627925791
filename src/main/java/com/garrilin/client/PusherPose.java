package com.garrilin.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/** The capstan pusher's arm pose: both arms forward and down onto the bars, with a small bob
 *  that keeps time with the capstan.
 *
 *  Added to {@link net.minecraft.client.model.HumanoidModel.ArmPose} through an
 *  {@link net.neoforged.fml.common.asm.enumextension.EnumProxy}. */
public final class PusherPose {
    private PusherPose() {}

    /** Arm pitch while pushing on the bars. */
    private static final float PUSH_PITCH = -1.15f;

    /** Outward yaw of each arm. */
    private static final float SPREAD = 0.22f;

    /** Current pitch offset, set by {@link #lean}. */
    private static float bob;

    /** Update the bob from the capstan's angle, in degrees. */
    public static void lean(float angleDegrees) {
        // Four bob cycles per full turn of the capstan, so at 22.5° the sine peaks and the arm
        // dips 0.06 rad; the bob stays within ±0.06.
        bob = Mth.sin(angleDegrees * Mth.DEG_TO_RAD * 4f) * 0.06f;
    }

    /** Copy the current bob into a render state's pose. */
    public static void captureTo(SaltPose pose) {
        pose.pusherBob = bob;
    }

    /** The enum entry: not two-handed, no off-hand flag, posed by the transformer below. */
    public static final EnumProxy<HumanoidModel.ArmPose> ON_THE_BARS_PROXY = new EnumProxy<>(
            HumanoidModel.ArmPose.class, false, false,
            (IArmPoseTransformer) (model, state, humanoidArm) -> {
                // A state with no SaltPose leaves the arm as the model already posed it.
                SaltPose pose = SaltPose.of(state);
                if (pose == null) return;
                boolean left = humanoidArm == HumanoidArm.LEFT;
                var arm = left ? model.leftArm : model.rightArm;
                // Pitch is radians and negative raises the arm forward; the bob moves it between
                // -1.21 and -1.09.
                arm.xRot = PUSH_PITCH + pose.pusherBob;
                // Mirrored yaw turns both arms outward by the same amount.
                arm.yRot = left ? SPREAD : -SPREAD;
                arm.zRot = 0;
            });

    public static HumanoidModel.ArmPose ON_THE_BARS() {
        return ON_THE_BARS_PROXY.getValue();
    }
}
