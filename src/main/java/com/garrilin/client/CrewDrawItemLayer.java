/*
 * Draws a crew avatar's held items by picking one of three paths for each arm: a carried firearm
 * goes to FirearmGunLayer, a sword in mid draw or sheathe is placed between its scabbard seat and
 * the fist, and anything else falls back to the inherited held-item drawing. The SaltPose captured
 * for the avatar supplies the gun side and the scabbard arc, while DrawAnimation and
 * SheathGeometry supply the sword index, the grip point and the hand-over weight.
 */
package com.garrilin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.garrilin.FirearmItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Held-item layer that draws carried firearms through {@link FirearmGunLayer} and, while a sword is drawn, carries the blade from its scabbard seat into the hand. */
public class CrewDrawItemLayer extends ItemInHandLayer<AvatarRenderState, PlayerModel> {

    public CrewDrawItemLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    @Override
    protected void submitArmWithItem(
            AvatarRenderState state,
            ItemStackRenderState renderState,
            ItemStack stack,
            HumanoidArm arm,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight) {
        SaltPose data = SaltPose.of(state);
        boolean gunOnLeft = data != null && data.gunLeft;
        // With no SaltPose the right arm counts as the gun arm.
        HumanoidArm gunArm = gunOnLeft ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        HumanoidModel.ArmPose gunSide = (gunOnLeft ? state.leftArmPose : state.rightArmPose);
        boolean carrying = gunSide == FirearmPose.CARRYING();
        if (arm != gunArm && carrying) return; // the other hand draws nothing while a gun is carried
        // Outside the carrying pose, a firearm is drawn only in the main hand, and the off hand
        // shows nothing.
        if (arm != state.mainArm && FirearmItem.isFirearm(stack)) return;

        // Only a firearm in the gun arm during the carrying pose skips the inherited drawing, and
        // this path needs SaltPose data; without it the stack falls through to the normal drawing.
        if (data != null && !stack.isEmpty() && arm == gunArm && FirearmItem.isFirearm(stack) && carrying) {
            FirearmGunLayer.draw(getParentModel(), state, data, stack, poseStack, collector, packedLight);
            return;
        }

        // While a sword's draw/sheathe arc is animating, the main hand shows the blade on its way between scabbard and fist.
        int sword = stack.isEmpty() ? -1 : DrawAnimation.swordIndex(stack);
        // NaN stands for no arc, and the range test below rejects it along with the end points 0
        // and 1.
        float at = data == null ? Float.NaN : data.scabbardArc;
        if (sword >= 0 && arm == state.mainArm
                && !Float.isNaN(at) && at > 0.0f && at < 1.0f && data.scabbardAnimating) {
            if (at < SheathGeometry.GRIP) {
                // Early in the arc nothing is drawn in the hand.
                return;
            }
            drawBlade(getParentModel(), state, renderState, arm, sword, at, poseStack, collector, packedLight);
            return;
        }

        super.submitArmWithItem(state, renderState, stack, arm, poseStack, collector, packedLight);
    }

    /** Draws the blade at a transform blended from its scabbard seat to the fist by the hand-over weight at {@code at}. */
    static void drawBlade(
            PlayerModel model,
            AvatarRenderState state,
            ItemStackRenderState renderState,
            HumanoidArm arm,
            int sword,
            float at,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            int packedLight) {
        boolean left = arm == HumanoidArm.LEFT;

        // A fresh stack is used, so fist is the grip frame relative to the model root: the hand,
        // then turned and offset to the grip, with the sideways sixteenth mirrored for the left
        // hand.
        PoseStack fistWorld = new PoseStack();
        model.translateToHand(state, arm, fistWorld);
        fistWorld.mulPose(Axis.XP.rotationDegrees(-90.0f));
        fistWorld.mulPose(Axis.YP.rotationDegrees(180.0f));
        fistWorld.translate((left ? -1.0f : 1.0f) / 16.0f, 0.125f, -0.625f);
        Matrix4f fist = new Matrix4f(fistWorld.last().pose());

        PoseStack handFrame = new PoseStack();
        BLADE_THIRD_PERSON.apply(left, handFrame.last());
        // Multiplying the seat by this inverse cancels the blade's hand transform, which the item
        // render applies on top, so at weight 0 the blade lands on its scabbard seat.
        Matrix4f handInv = new Matrix4f(handFrame.last().pose()).invert();
        PoseStack bodySpace = new PoseStack();
        model.body.translateAndRotate(bodySpace);
        SheathGeometry.seatedPose(bodySpace, sword, at);
        Matrix4f chainInv = new Matrix4f(bodySpace.last().pose()).mul(handInv);

        float w = SheathGeometry.handover(at);
        // Only rotation and scale are blended, and the position is always the fist's, so the blade
        // follows the hand through the whole hand-over.
        Vector3f pos = fist.getTranslation(new Vector3f());
        Vector3f scale = lerp(scaleOf(chainInv), scaleOf(fist), w);
        // Weight 0 gives the seat's orientation, weight 1 gives the fist's, and 0.5 gives the
        // rotation halfway between them.
        Quaternionf rot = chainInv.getNormalizedRotation(new Quaternionf())
                .slerp(fist.getNormalizedRotation(new Quaternionf()), w);

        // The push and pop leave the caller's stack as it was received.
        poseStack.pushPose();
        poseStack.translate(pos.x, pos.y, pos.z);
        poseStack.mulPose(rot);
        poseStack.scale(scale.x, scale.y, scale.z);
        renderState.submit(poseStack, collector, packedLight, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    /**
     * Reads the per-axis scale as the lengths of the upper 3x3 columns, which holds for rotation
     * times scale without shear; a uniform 0.5 scale gives (0.5, 0.5, 0.5).
     */
    private static Vector3f scaleOf(Matrix4f m) {
        return new Vector3f(
                Mth.sqrt(m.m00() * m.m00() + m.m01() * m.m01() + m.m02() * m.m02()),
                Mth.sqrt(m.m10() * m.m10() + m.m11() * m.m11() + m.m12() * m.m12()),
                Mth.sqrt(m.m20() * m.m20() + m.m21() * m.m21() + m.m22() * m.m22()));
    }

    private static Vector3f lerp(Vector3f a, Vector3f b, float t) {
        return new Vector3f(Mth.lerp(t, a.x, b.x), Mth.lerp(t, a.y, b.y), Mth.lerp(t, a.z, b.z));
    }

    /** Third-person hand transform of a blade; its inverse takes the scabbard seat into the fist's frame. */
    static final ItemTransform BLADE_THIRD_PERSON = new ItemTransform(
            new Vector3f(0.0f, -90.0f, 55.0f),
            new Vector3f(0.0f, 0.31875f, 0.5f / 16.0f),
            new Vector3f(1.0f, 1.0f, 1.0f));
}
