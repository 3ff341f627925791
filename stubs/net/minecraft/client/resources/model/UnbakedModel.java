// Stand-in for Minecraft's net.minecraft.client.resources.model.UnbakedModel: a read model: parent, textures and geometry.
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.geometry.UnbakedGeometry;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public interface UnbakedModel {
    @Nullable
    default UnbakedGeometry geometry() { return null; }

    default TextureSlots textureSlots() { return new TextureSlots(java.util.Map.of()); }

    @Nullable
    default Identifier parent() { return null; }
}
