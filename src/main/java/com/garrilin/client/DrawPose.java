package com.garrilin.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.fml.common.asm.enumextension.EnumProxy;
import net.neoforged.neoforge.client.IArmPoseTransformer;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Arm pose for the sword draw: an {@code IArmPoseTransformer} on a registered
 * {@link #DRAWING_PROXY ArmPose} that aims the arms at the draw's hand targets, reading the draw
 * state captured on {@code SaltPose}.
 */
public final class DrawPose {
    /** Hand offset from the shoulder pivot, in model units. */
    private static final float HAND_X = 0.0625F;
    private static final float HAND_Y = 0.625F;
    private static final float HAND_Z = -0.125F;
    /** Limits for the shoulder lean, the arm stretch and shrink, and the body twist. */
    private static final float MAX_LEAN = 0.145F;
    private static final float MAX_STRETCH = 0.1F;
    private static final float MAX_SHRINK = 0.07F;
    private static final float MAX_TWIST = 0.22F;
    /** Forward shift of the drawing shoulder at full envelope. */
    private static final float FORWARD_ROLL = 0.055F;

    private static float arc;
    private static int sword = -1; // -1 = no draw in progress
    private static float partialTick;
    private static boolean slim;
    /** The arm part scaled by the last pose, reset by {@link #releaseStretch()}. */
    @Nullable
    private static ModelPart stretched;
    private static final float[] SOLVED = new float[3];

    /** Latch the draw for this frame. */
    public static void set(float armTime, int swordIndex, boolean slimArms, float partial) {
        arc = Mth.clamp(armTime, 0.0F, 1.0F);
        sword = swordIndex;
        slim = slimArms;
        partialTick = partial;
    }

    /** Copies the latched draw onto the pose. */
    public static void captureTo(SaltPose pose) {
        pose.drawArc = arc;
        pose.drawSword = sword;
        pose.drawSlim = slim;
        pose.drawPartial = partialTick;
    }

    public static void releaseStretch() {
        if (stretched != null) {
            stretched.xScale = 1.0F;
            stretched.yScale = 1.0F;
            stretched.zScale = 1.0F;
            stretched = null;
        }
    }

    /** The draw as a {@link HumanoidModel.ArmPose}, added through NeoForge's enum extension. */
    public static final EnumProxy<HumanoidModel.ArmPose> DRAWING_PROXY = new EnumProxy<>(
            HumanoidModel.ArmPose.class, false, false, (IArmPoseTransformer) DrawPose::apply);

    public static HumanoidModel.ArmPose DRAWING() {
        return DRAWING_PROXY.getValue();
    }

    private static void apply(HumanoidModel<?> model, HumanoidRenderState state, HumanoidArm arm) {
        SaltPose data = SaltPose.of(state);
        if (data == null) {
            return;
        }
        float arc = data.drawArc;
        int sword = data.drawSword;
        boolean slim = data.drawSlim;
        // Only sword indices 0 to 2 have draw geometry; -1 (no draw) and anything larger leave the
        // vanilla pose.
        if (sword < 0 || sword >= SheathGeometry.COUNT) {
            return;
        }
        // The drawing arm suppresses the attack swing and twists the body with the draw.
        boolean drawingArm = arm == state.mainArm;
        if (drawingArm) {
            // Zeroing attackTime stops the vanilla swing from fighting the solved aim on the
            // drawing arm.
            state.attackTime = 0.0F;
            model.body.yRot = twist(arc);
        }
        float env = drawingArm
                ? SheathGeometry.armEnvelope(arc)
                : SheathGeometry.steadyEnvelope(arc);
        if (env <= 0.0F) {
            return; // at 0 the arm keeps its vanilla pose
        }
        ModelPart limb = arm == HumanoidArm.LEFT ? model.leftArm : model.rightArm;
        float mirror = arm == HumanoidArm.LEFT ? -1.0F : 1.0F;
        // The hand target, moved into the model frame (body twist and crouch).
        Vector3f target = drawingArm
                ? SheathGeometry.handTarget(sword, arc)
                : SheathGeometry.steadyTarget(sword, arc);
        toModelFrame(target, state, arc);
        // Slim arms sit half a pixel further out, mirrored per side; the shift is removed again
        // when writing limb.x so only the aim sees it.
        float slimShift = slim ? 0.5F * mirror / 16.0F : 0.0F;
        float pivotX = (arm == HumanoidArm.LEFT ? 5.0F : -5.0F) / 16.0F + slimShift;
        // Shoulder height in blocks: 2 px standing, 5.2 px crouching.
        float pivotY = (state.isCrouching ? 5.2F : 2.0F) / 16.0F;
        // The drawing shoulder moves forward with the envelope.
        float pivotZ = drawingArm ? -FORWARD_ROLL * env : 0.0F;
        // Hand offset in the shoulder frame.
        float hx = HAND_X * -mirror;
        float hy = HAND_Y;
        float hz = HAND_Z;
        // Reach is the shoulder-to-hand length, about 0.64 for the offsets (0.0625, 0.625,
        // -0.125).
        float reach = Mth.sqrt(hx * hx + hy * hy + hz * hz);
        float dx = target.x - pivotX;
        float dy = target.y - pivotY;
        float dz = target.z - pivotZ;
        float dist = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        // Out of reach: the shoulder leans horizontally toward the target, capped and scaled by
        // the envelope.
        float lean = 0.0F;
        if (dist > reach) {
            float flat = Mth.sqrt(dx * dx + dz * dz);
            // The lean covers at most MAX_LEAN of the shortfall, so a target 0.3 past reach at env
            // 0.5 moves the shoulder 0.0725.
            lean = Math.min(dist - reach, MAX_LEAN) * env;
            // A near-vertical target has no horizontal direction to lean along, so the shoulder
            // stays put.
            if (flat > 1.0e-4F && lean > 0.0F) {
                pivotX += dx / flat * lean;
                pivotZ += dz / flat * lean;
                dx = target.x - pivotX;
                dz = target.z - pivotZ;
                dist = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            }
        }
        limb.x = (pivotX - slimShift) * 16.0F;
        limb.z = pivotZ * 16.0F;
        if (drawingArm) {
            // The drawing arm stretches or shrinks a little to meet the target.
            float give = Mth.clamp((dist - reach) / reach, -MAX_SHRINK, MAX_STRETCH) * env;
            if (give != 0.0F) {
                limb.yScale = 1.0F + give;
                // Recorded so releaseStretch() can put the scale back to 1 after this arm is
                // drawn.
                stretched = limb;
                // The solve must use the stretched hand length, or the scaled arm would overshoot
                // the target.
                hy *= 1.0F + give; // aim with the scaled hand position
                reach = Mth.sqrt(hx * hx + hy * hy + hz * hz);
            }
        }
        float[] aim = SOLVED;
        // Both direction vectors are normalised by their lengths here; dist is positive whenever
        // env > 0 and the target is off the pivot.
        ArmAim.solve(hx / reach, hy / reach, hz / reach,
                dx / dist, dy / dist, dz / dist, 0.0F, aim);
        float xRot = aim[0];
        float yRot = aim[1];
        float zRot = aim[2];
        // Blend from the rest pose to the solved aim; the other arm keeps its resting yaw.
        float restX = drawingArm ? limb.xRot * 0.5F - 0.31415927F : limb.xRot;
        float restY = drawingArm ? 0.0F : limb.yRot;
        float restZ = limb.zRot;
        xRot = Mth.lerp(env, restX, xRot);
        yRot = Mth.lerp(env, restY, yRot);
        // near() picks the equivalent of zRot closest to restZ so the blend does not spin the long
        // way round.
        zRot = Mth.lerp(env, restZ, ArmAim.near(restZ, zRot));
        if (drawingArm) {
            // The flourish near the end of the draw.
            float flick = flourish(arc);
            zRot -= 0.3F * flick * mirror;
            xRot -= 0.22F * flick;
        }
        // Slow idle sway of the held pose.
        float age = state.ageInTicks;
        zRot -= env * mirror * (Mth.cos(age * 0.09F) * 0.05F + 0.05F);
        xRot -= env * mirror * Mth.sin(age * 0.067F) * 0.05F;
        if (state.isCrouching) {
            xRot -= env * 0.4F; // compensate the crouching body pitch
        }
        limb.xRot = xRot;
        limb.yRot = yRot;
        limb.zRot = zRot;
    }

    private static float flourish(float t) {
        if (t <= 0.7F) {
            return 0.0F;
        }
        // u runs 0..1 over the last 30% of the arc; sin(u*PI)*(1-u) peaks near u 0.36 and returns
        // to 0 at u = 1.
        float u = Mth.clamp((t - 0.7F) / 0.3F, 0.0F, 1.0F);
        return Mth.sin(u * Mth.PI) * (1.0F - u);
    }

    /** Body yaw for the draw, following the arm envelope. */
    private static float twist(float arc) {
        return MAX_TWIST * SheathGeometry.armEnvelope(arc);
    }

    /** Moves a point into the model frame: crouch pitch about X, body twist about Y, plus the crouch drop. */
    private static void toModelFrame(Vector3f point, HumanoidRenderState state, float arc) {
        float yaw = twist(arc);
        // 0.5 rad and a 3.2 px drop match the crouching body so hand targets follow it.
        float pitch = state.isCrouching ? 0.5F : 0.0F;
        float offsetY = (state.isCrouching ? 3.2F : 0.0F) / 16.0F;
        float cy = Mth.cos(yaw);
        float sy = Mth.sin(yaw);
        float cx = Mth.cos(pitch);
        float sx = Mth.sin(pitch);
        float x1 = point.x;
        float y1 = point.y * cx - point.z * sx;
        float z1 = point.y * sx + point.z * cx;
        point.x = x1 * cy + z1 * sy;
        point.y = y1 + offsetY;
        point.z = -x1 * sy + z1 * cy;
    }

    private DrawPose() {
    }
}
