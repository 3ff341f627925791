// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer: submits a worn piece's model with the equipment texture.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class EquipmentLayerRenderer {
    public <S> void renderLayers(EquipmentClientInfo.LayerType layer, ItemStack stack, Model<? super S> model, S state,
                                 PoseStack pose, SubmitNodeCollector collector, int light, int outlineColor) {
        Identifier item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The texture path is built from the item's registry id, whereas Minecraft looks up the
        // equipment asset named by the item's equippable data.
        Identifier texture = Identifier.fromNamespaceAndPath(item.getNamespace(),
                "textures/entity/equipment/" + layer.name().toLowerCase(java.util.Locale.ROOT) + "/" + item.getPath() + ".png");
        collector.submitModel(model, state, pose, RenderTypes.armorCutoutNoCull(texture), light, OverlayTexture.NO_OVERLAY,
                outlineColor, null);
    }
}
