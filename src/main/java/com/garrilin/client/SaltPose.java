package com.garrilin.client;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/** Pose data for a crew figure, carried in the render state under {@link #KEY}.
 *
 *  Filled while the render state is extracted and read by the arm-pose transformers and render
 *  layers. All the poses share this one object, created on demand by {@link #claim}. */
public final class SaltPose {
    public static final ContextKey<SaltPose> KEY = new ContextKey<>(
            Identifier.fromNamespaceAndPath("garrilin", "pose"));

    // cannon crew arm angles

    public float capLeftPitch;
    public float capLeftYaw;
    public float capRightPitch;
    public float capRightYaw;
    public float pusherBob;

    public boolean gunnerWalking;

    // firearm arm offsets
    public float gunLeftX;
    public float gunRightX;
    public float gunLeftZ;
    public float gunRightZ;
    public float gunShoulderZ;
    public float gunBodyTwist;

    /** Progress of a sword draw, 0 sheathed to 1 drawn. */
    public float drawArc;
    /** Which blade is being drawn (see {@link DrawPose}); -1 for none. */
    public int drawSword = -1;
    public boolean drawSlim;
    /** Partial tick the draw was sampled at. */
    public float drawPartial;

    /** Which blade the scabbard holds (see {@link ScabbardLayer}); -1 = no sword to sheathe. */
    public int scabbardSword = -1;
    /** Whether the sword is out of the scabbard. */
    public boolean scabbardEmpty;
    /** Whether the sword is part-way through a draw (0 < arc < 1). */
    public boolean scabbardAnimating;
    public float scabbardArc;

    public boolean gunLong;
    public float gunRun;
    public float gunStride;
    public float gunAim;
    public float gunReady;
    public float gunDrill;
    /**
     * -1 here means no crew drill value has been set.
     */
    public float gunCrewDrill = -1;
    public boolean gunCrewPistol;
    public float gunPartial;
    public boolean gunLeft;

    /** The entity this pose was filled for. */
    @Nullable public LivingEntity wearer;

    /** The state's pose, or null if none was attached. */
    @Nullable
    public static SaltPose of(HumanoidRenderState state) {
        return state.getRenderData(KEY);
    }

    /** The state's pose, attaching a new one if it has none. */
    public static SaltPose claim(HumanoidRenderState state) {
        // A pose attached once stays on the state, so values left from an earlier fill stay in
        // place unless they are overwritten.
        SaltPose pose = state.getRenderData(KEY);
        if (pose == null) {
            pose = new SaltPose();
            state.setRenderData(KEY, pose);
        }
        return pose;
    }
}
