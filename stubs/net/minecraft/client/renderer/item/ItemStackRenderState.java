// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemStackRenderState: the item resolved for drawing, submitted as its model's quads.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    ItemStack stack = ItemStack.EMPTY;
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    List<BakedQuad> quads = List.of();

    public void clear() {
        stack = ItemStack.EMPTY;
        quads = List.of();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (isEmpty()) return;
        // Always draws without glint or tints here, unlike Minecraft, where enchanted items get a
        // foil layer.
        collector.submitItem(pose, displayContext, light, overlay, outlineColor, new int[0], quads, FoilType.NONE);
    }

    public enum FoilType {
        NONE, STANDARD, SPECIAL
    }
}
