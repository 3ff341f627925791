package com.garrilin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.garrilin.FirearmItem;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

/**
 * Held-item layer that draws a carried firearm with its own gun model, keeps the free arm empty
 * while carrying, and hides a drawn sword until it has cleared the scabbard.
 */
public class DrawItemLayer extends PlayerItemInHandLayer<AvatarRenderState, PlayerModel> {

    public DrawItemLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    @Override
    protected void submitArmWithItem(AvatarRenderState state, ItemStackRenderState itemState, ItemStack stack, HumanoidArm arm, PoseStack pose, SubmitNodeCollector collector, int light) {
        SaltPose data = SaltPose.of(state);
        // Which arm holds the gun in the carrying pose.
        HumanoidArm gunArm = (data != null && data.gunLeft) ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
        // Carrying is judged on the gun arm's pose alone, so the free arm is emptied even when it
        // is the main arm.
        boolean carrying = (gunArm == HumanoidArm.LEFT ? state.leftArmPose : state.rightArmPose) == FirearmPose.CARRYING();
        // While carrying, the free arm draws nothing.
        if (arm != gunArm && carrying) {
            return;
        }
        // A firearm outside the main arm is never drawn.
        if (arm != state.mainArm && FirearmItem.isFirearm(stack)) {
            return;
        }
        // The carried gun is drawn with its own model instead of the item.
        if (data != null && !stack.isEmpty() && arm == gunArm && FirearmItem.isFirearm(stack) && carrying) {
            FirearmGunLayer.draw(getParentModel(), state, data, stack, pose, collector, light);
            return;
        }
        // -1 marks "not a sword"; an empty stack skips the lookup entirely.
        int sword = stack.isEmpty() ? -1 : DrawAnimation.swordIndex(stack);
        float arc = data == null ? Float.NaN : data.scabbardArc;
        // The scabbard path runs only mid-draw: arc strictly between 0 and 1, animating, main arm,
        // known sword. Anything else, including a NaN arc, draws the item normally.
        if (sword < 0 || arm != state.mainArm || Float.isNaN(arc) || arc <= 0.0F || arc >= 1.0F || data == null || !data.scabbardAnimating) {
            super.submitArmWithItem(state, itemState, stack, arm, pose, collector, light);
            return;
        }
        // Early in the draw the blade is still in the scabbard, so it stays hidden.
        if (arc < SheathGeometry.GRIP) {
            return;
        }
        CrewDrawItemLayer.drawBlade(getParentModel(), state, itemState, arm, sword, arc, pose, collector, light);
    }
}
