package com.garrilin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.garrilin.FirearmItem;
import com.garrilin.GarriLinMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class FirearmGunLayer {
    private FirearmGunLayer() {
    }

    /**
     * Draw the carried gun in the wearer's gun-side hand under the carrying pose: body, rod and
     * hammer models welded to the hand, blended toward the loading pose while a musket is loaded,
     * with the rod and hammer animated by the reload drill.
     */
    public static void draw(PlayerModel model, AvatarRenderState state, SaltPose data,
            ItemStack stack, PoseStack pose, SubmitNodeCollector collector, int light) {
        Minecraft mc = Minecraft.getInstance();
        boolean musket = stack.is(GarriLinMod.PIRATE_MUSKET.get());
        boolean loaded = FirearmItem.isLoaded(stack);
        // Only the client's own player can read the local reload state.
        boolean local = data.wearer != null && data.wearer == mc.player;

        var manager = mc.getModelManager();
        QuadCollection body = manager.getStandaloneModel(musket ? FirearmPose.MUSKET_BODY_MODEL : FirearmPose.PISTOL_BODY_MODEL);
        QuadCollection rod = manager.getStandaloneModel(musket ? FirearmPose.ROD_MODEL : FirearmPose.P_ROD_MODEL);
        QuadCollection hammer = manager.getStandaloneModel(musket ? FirearmPose.HAMMER_MODEL : FirearmPose.P_HAMMER_MODEL);
        // Without a body model nothing is drawn; rod and hammer are submitted unchecked after
        // this.
        if (body == null) {
            return;
        }

        // Reload animation: the synced crew drill if one is running for this gun type, otherwise
        // the local player's own reload, otherwise at rest.
        float crewDrill = data.gunCrewDrill;
        // A crew drill only applies when its gun type matches this stack; a negative value means
        // no drill.
        boolean crewLoading = crewDrill >= 0.0F && data.gunCrewPistol == !musket;
        boolean localDrilling = local && FirearmReload.active()
                && FirearmReload.pistolDrill() == !musket;
        final float rodOff;
        final float rodUp;
        final float cock;
        final float loadW;
        if (crewLoading) {
            rodOff = FirearmReload.rodOffsetAt(crewDrill, !musket);
            rodUp = FirearmReload.rodLiftAt(crewDrill, !musket);
            cock = FirearmReload.hammerAngleAt(crewDrill);
            // Only the musket blends toward the grounded loading pose; pistols always stay in the
            // hand.
            loadW = musket ? FirearmReload.poseWeightAt(crewDrill) : 0.0F;
        } else if (localDrilling) {
            rodOff = FirearmReload.rodOffset(data.gunPartial);
            rodUp = FirearmReload.rodLift(data.gunPartial);
            cock = FirearmReload.hammerAngle(data.gunPartial);
            loadW = musket ? FirearmReload.poseWeight(data.gunPartial) : 0.0F;
        } else {
            rodOff = 0.0F;
            rodUp = 0.0F;
            loadW = 0.0F;
            // Cocked once loaded, and for the local player right after loading finished.
            cock = loaded || (local && FirearmReload.justLoaded()) ? 15.0F : 0.0F;
        }

        boolean left = data.gunLeft;
        int mir = left ? -1 : 1;

        // The carried pose, anchored to the live hand transform.
        PoseStack welded = new PoseStack();
        model.translateToHand(state, left ? HumanoidArm.LEFT : HumanoidArm.RIGHT, welded);
        welded.translate(0.0F, 0.625F, 0.0F);
        if (musket) {
            // Musket: lifted by thirdPersonUp and tilted by the sling angle.
            welded.translate(0.0F, 0.0F, FirearmPose.RAISED_LIFT * FirearmPose.thirdPersonUp(data));
            welded.mulPose(Axis.XP.rotationDegrees(FirearmPose.thirdPersonSlingDeg(data)));
            welded.translate(mir * FirearmPose.GRIP_DELTA_X, FirearmPose.GRIP_DELTA_Y, FirearmPose.GRIP_DELTA_Z);
        } else {
            welded.mulPose(Axis.XP.rotationDegrees(FirearmPose.pistolSlingDeg(data)));
            welded.translate(mir * FirearmPose.P_GRIP_DELTA_X, FirearmPose.P_GRIP_DELTA_Y, FirearmPose.P_GRIP_DELTA_Z);
        }
        welded.mulPose(Axis.XP.rotationDegrees(-90.0F));
        welded.mulPose(Axis.YP.rotationDegrees(mir * 180.0F));
        // One pixel sideways, mirrored for the left hand.
        welded.translate(mir * 1.0F / 16.0F, 0.125F, -0.625F);
        (musket ? FirearmPose.MUSKET_TP : FirearmPose.PISTOL_TP).apply(false, welded.last());

        pose.pushPose();
        if (loadW > 0.0F) {
            PoseStack grounded = new PoseStack();
            FirearmPose.loadGunPose(grounded, mir);
            Matrix4f from = new Matrix4f(welded.last().pose());
            Matrix4f to = new Matrix4f(grounded.last().pose());
            // Translation, scale and rotation are interpolated separately: lerping the raw
            // matrices would shear and shrink the gun mid-blend.
            Vector3f at = lerp(from.getTranslation(new Vector3f()), to.getTranslation(new Vector3f()), loadW);
            Vector3f scale = lerp(scaleOf(from), scaleOf(to), loadW);
            Quaternionf turn = from.getUnnormalizedRotation(new Quaternionf())
                    .slerp(to.getUnnormalizedRotation(new Quaternionf()), loadW);
            pose.translate(at.x, at.y, at.z);
            pose.mulPose(turn);
            pose.scale(scale.x, scale.y, scale.z);
        } else {
            // With no loading weight the welded transform is used as is.
            pose.mulPose(new Matrix4f(welded.last().pose()));
        }
        FirearmPose.submitQuads(collector, pose, light, body);
        // Rod: slides with the drill, with a small extra offset for the left hand.
        pose.pushPose();
        // The left-hand rod offset is 0.0046 for the musket and 0.0163 for the pistol, applied on
        // Z only.
        pose.translate(rodOff, rodUp, mir < 0 ? (musket ? FirearmPose.ROD_FLANK : FirearmPose.P_ROD_FLANK) : 0.0F);
        FirearmPose.submitQuads(collector, pose, light, rod);
        pose.popPose();
        pose.pushPose();
        // Hammer: rotates about its pivot, shifted back for the left hand.
        float px = musket ? FirearmPose.COCK_PIVOT_X : FirearmPose.P_COCK_X;
        float py = musket ? FirearmPose.COCK_PIVOT_Y : FirearmPose.P_COCK_Y;
        float pz = musket ? FirearmPose.COCK_PIVOT_Z : FirearmPose.P_COCK_Z;
        if (mir < 0) {
            pose.translate(0.0F, 0.0F, musket ? FirearmPose.COCK_FLANK : FirearmPose.P_COCK_FLANK);
        }
        // Translate, rotate, translate back rotates the hammer about (px, py, pz) rather than the
        // model origin.
        pose.translate(px, py, pz);
        pose.mulPose(Axis.ZP.rotationDegrees(cock));
        pose.translate(-px, -py, -pz);
        FirearmPose.submitQuads(collector, pose, light, hammer);
        pose.popPose();
        // Pops the outer push so the caller's stack is returned unchanged.
        pose.popPose();
    }

    /**
     * Column lengths of the upper 3x3 give the per-axis scale; this ignores shear.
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

}
