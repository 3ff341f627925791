// Stand-in for NeoForge's net.neoforged.neoforge.client.model.AbstractUnbakedModel: a custom-loaded model built on the standard parameters.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.client.resources.model.geometry.UnbakedGeometry;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

/**
 * Forwards only parent and texture slots, while NeoForge's class also forwards ambient occlusion,
 * GUI light and transforms.
 */
public abstract class AbstractUnbakedModel implements UnbakedModel {
    protected final StandardModelParameters parameters;

    protected AbstractUnbakedModel(StandardModelParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public abstract UnbakedGeometry geometry();

    @Override
    public TextureSlots textureSlots() {
        return parameters.textureSlots();
    }

    @Nullable
    @Override
    public Identifier parent() {
        return parameters.parent();
    }
}
