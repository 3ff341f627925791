// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer: submits worn armour, asking each item's client extension for its model.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class HumanoidArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>, A extends HumanoidModel<S>>
        extends RenderLayer<S, M> {
    private final ArmorModelSet<A> models;
    private final EquipmentLayerRenderer equipment;

    public HumanoidArmorLayer(RenderLayerParent<S, M> renderer, ArmorModelSet<A> models, EquipmentLayerRenderer equipment) {
        super(renderer);
        this.models = models;
        this.equipment = equipment;
    }

    @Override
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, S state, float yRot, float xRot) {
        piece(pose, collector, light, state, state.chestEquipment, EquipmentSlot.CHEST);
        piece(pose, collector, light, state, state.legsEquipment, EquipmentSlot.LEGS);
        piece(pose, collector, light, state, state.feetEquipment, EquipmentSlot.FEET);
        piece(pose, collector, light, state, state.headEquipment, EquipmentSlot.HEAD);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void piece(PoseStack pose, SubmitNodeCollector collector, int light, S state, ItemStack stack, EquipmentSlot slot) {
        // Draws any non-empty stack with the whole model shown; Minecraft's layer needs a matching
        // equippable slot and shows only that slot's parts.
        if (stack.isEmpty()) return;
        EquipmentClientInfo.LayerType type = slot == EquipmentSlot.LEGS
                ? EquipmentClientInfo.LayerType.HUMANOID_LEGGINGS : EquipmentClientInfo.LayerType.HUMANOID;
        A original = models.get(slot);
        Model model = IClientItemExtensions.of(stack).getHumanoidArmorModel(stack, type, original);
        equipment.renderLayers(type, stack, (Model<? super S>) model, state, pose, collector, light, state.outlineColor);
    }
}
