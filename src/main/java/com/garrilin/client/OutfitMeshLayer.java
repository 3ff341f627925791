/*
 * Draws the extra OBJ mesh of each worn pirate armor piece on a humanoid. For each of the four
 * armor slots, it looks up the outfit model for the item and slot. It skips pieces that have no
 * mesh or whose attachment part on the wearer is hidden, and otherwise attaches the mesh to the
 * wearer's head or body. The mesh is submitted as custom geometry with the outfit's equipment
 * texture, the caller's light and no overlay.
 */
package com.garrilin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.garrilin.PirateArmorItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class OutfitMeshLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>> extends RenderLayer<S, M> {

    public OutfitMeshLayer(RenderLayerParent<S, M> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        // Invisible wearers get no outfit meshes.
        if (state.isInvisible) {
            return;
        }
        piece(poseStack, collector, light, state.headEquipment, EquipmentSlot.HEAD);
        piece(poseStack, collector, light, state.chestEquipment, EquipmentSlot.CHEST);
        piece(poseStack, collector, light, state.legsEquipment, EquipmentSlot.LEGS);
        piece(poseStack, collector, light, state.feetEquipment, EquipmentSlot.FEET);
    }

    private void piece(PoseStack poseStack, SubmitNodeCollector collector, int light,
                       ItemStack stack, EquipmentSlot slot) {
        // Non-pirate items and empty slots stop here; the pattern binding provides the armor's
        // outfit name.
        if (!(stack.getItem() instanceof PirateArmorItem armor)) {
            return;
        }
        PirateOutfitModel model = PirateOutfitModel.forSlot(armor.outfit(), slot);
        OutfitMesh mesh = model.extraMesh();
        if (mesh == null) {
            return;
        }

        // meshOnHead picks the attachment part. own is the outfit model's part and parent is the
        // wearer's, both taken from the same choice so that their offsets line up.
        ModelPart own = model.meshOnHead() ? model.head : model.body;
        ModelPart parent = model.meshOnHead()
                ? this.getParentModel().head
                : this.getParentModel().body;
        // A hidden wearer part also hides the mesh attached to it.
        if (!parent.visible) {
            return;
        }
        // The texture path is built from armor.outfit() under textures/entity/equipment/humanoid/
        // in the garrilin namespace.
        Identifier sheet = Identifier.fromNamespaceAndPath("garrilin",
                "textures/entity/equipment/humanoid/" + armor.outfit() + ".png");

        // Shift by the offset between the outfit part and the wearer's part before following the wearer's pose.
        PartPose mine = own.getInitialPose();
        PartPose theirs = parent.getInitialPose();
        poseStack.pushPose();
        // Part offsets are in model pixels, so they are divided by 16 to match pose-stack block
        // units.
        poseStack.translate((mine.x() - theirs.x()) / 16.0F,
                (mine.y() - theirs.y()) / 16.0F, (mine.z() - theirs.z()) / 16.0F);
        parent.translateAndRotate(poseStack);
        // The cutout no-cull render type draws both sides of each quad. The lambda captures mesh
        // and light for when the collector renders it.
        collector.submitCustomGeometry(poseStack, RenderTypes.armorCutoutNoCull(sheet),
                (pose, buffer) -> mesh.render(pose, buffer, light, OverlayTexture.NO_OVERLAY,
                        1.0F, 1.0F, 1.0F, 1.0F));
        // Popping restores the stack so the next slot starts from the layer's incoming pose.
        poseStack.popPose();
    }

}
