// Stand-in for NeoForge's net.neoforged.neoforge.client.model.ExtendedUnbakedGeometry: geometry baked with extra model properties.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.geometry.UnbakedGeometry;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.util.context.ContextMap;

public interface ExtendedUnbakedGeometry extends UnbakedGeometry {
    @Override
    default QuadCollection bake(TextureSlots textureSlots, ModelBaker baker, ModelState state, ModelDebugName name) {
        return bake(textureSlots, baker, state, name, new ContextMap());
    }

    QuadCollection bake(TextureSlots textureSlots, ModelBaker baker, ModelState state, ModelDebugName name,
                        ContextMap additionalProperties);
}
