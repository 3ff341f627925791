package com.garrilin.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

/** The captain's arms at the helm: cranking the spokes while the wheel turns, resting on it otherwise. */
public final class CaptainPose {
    /** Arm pitch with the hands resting on the wheel. */
    private static final float REST_PITCH = -1.01f;
    /** Arm yaw for a shoulder-width grip. */
    private static final float SPREAD = 0.55f;
    /** Pitch range of the working arm over one stroke. */
    private static final float GRIP_HIGH = -1.62f;
    /**
     * Pitch values are negative, so GRIP_HIGH, the more negative one, raises the arm further.
     */
    private static final float GRIP_LOW = -0.48f;
    /** Wheel angle covered by one stroke. */
    private static final float STROKE = 140.0f;
    /** Share of a stroke spent on the pull; the rest returns the hand to the start. */
    private static final float PULL_PART = 0.72f;
    /** Below this spin the hands rest on the wheel. */
    private static final float WORKING_SPIN = 0.4f;

    /** Current arm angles, updated by {@link #aim} and copied onto render states by {@link #captureTo}. */
    private static float leftPitch = REST_PITCH;
    private static float leftYaw = -SPREAD;
    private static float rightPitch = REST_PITCH;
    private static float rightYaw = SPREAD;

    private CaptainPose() {}

    /** Updates the arm angles from the wheel angle and its spin. */
    public static void aim(float phase, float spin) {
        // The sign of the spin is ignored here, so turning either way below the threshold leaves
        // both hands resting.
        if (Math.abs(spin) < WORKING_SPIN) {
            leftPitch = rightPitch = REST_PITCH;
            leftYaw = -SPREAD;
            rightYaw = SPREAD;
            return;
        }
        // Fraction through the current stroke; for example, phase 350 gives 2.5, and after the
        // floor this is 0.5.
        float fraction = Math.abs(phase) / STROKE;
        fraction -= Mth.floor(fraction);
        // Sawtooth from 0 to 1 over the pull, then back to 0 over the shorter return; for example,
        // fraction 0.5 gives 0.69, and fraction 0.86 gives 0.5.
        float haul = fraction < PULL_PART
                ? fraction / PULL_PART
                : 1f - (fraction - PULL_PART) / (1f - PULL_PART);
        float pulled = Mth.lerp(haul, GRIP_HIGH, GRIP_LOW);
        // The working arm reaches wider as it hauls.
        float reach = SPREAD + 0.18f * haul;
        // The idle hand follows the haul down from rest toward the low grip, so it is not frozen
        // while the other arm works.
        float rest = Mth.lerp(haul, REST_PITCH, GRIP_LOW);
        // The working arm is chosen by the direction of the spin.
        if (spin > 0f) {
            leftPitch = pulled;
            leftYaw = -reach;
            rightPitch = rest;
            rightYaw = SPREAD;
        } else {
            rightPitch = pulled;
            rightYaw = reach;
            leftPitch = rest;
            leftYaw = -SPREAD;
        }
    }

    /** Copies the current arm angles onto a render state. */
    public static void captureTo(SaltPose pose) {
        // These are static, so every captured state shares the latest aim; call aim before
        // captureTo on each frame.
        pose.capLeftPitch = leftPitch;
        pose.capLeftYaw = leftYaw;
        pose.capRightPitch = rightPitch;
        pose.capRightYaw = rightYaw;
    }

    /** Arm pose that applies the captured helm angles to the arms. */
    public static final EnumProxy<HumanoidModel.ArmPose> AT_THE_HELM_PROXY = new EnumProxy<>(HumanoidModel.ArmPose.class,
            Boolean.FALSE, Boolean.FALSE,
            (IArmPoseTransformer) (model, entity, arm) -> {
                SaltPose pose = SaltPose.of(entity);
                if (pose == null) return; // no captured angles: leave the arms as they are
                boolean left = arm == HumanoidArm.LEFT;
                ModelPart part = left ? model.leftArm : model.rightArm;
                part.xRot = left ? pose.capLeftPitch : pose.capRightPitch;
                part.yRot = left ? pose.capLeftYaw : pose.capRightYaw;
                // Roll is cleared so that no roll left over from another pose tilts the arm.
                part.zRot = 0f;
            });

    public static HumanoidModel.ArmPose AT_THE_HELM() {
        return AT_THE_HELM_PROXY.getValue();
    }
}
