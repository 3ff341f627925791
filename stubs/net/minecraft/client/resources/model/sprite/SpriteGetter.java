// Stand-in for Minecraft's net.minecraft.client.resources.model.sprite.SpriteGetter: looks up the sprite of a material.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelDebugName;

public interface SpriteGetter {
    TextureAtlasSprite get(Material material, ModelDebugName name);
}
