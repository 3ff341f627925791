// Stand-in for Minecraft's material baker: resolves a model's texture slot to a baked material.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.resources.Identifier;

public class MaterialBaker {
    public static final Identifier MISSING = Identifier.withDefaultNamespace("missingno");

    public Material.Baked resolveSlot(TextureSlots slots, String name, ModelDebugName debugName) {
        Material material = slots.getMaterial(name);
        if (material == null) {
            return new Material.Baked(new TextureAtlasSprite(TextureSlots.BLOCK_ATLAS, MISSING), false);
        }
        return new Material.Baked(material.sprite(), false);
    }
}
