// Stand-in for Minecraft's net.minecraft.client.resources.model.sprite.Material: a texture in an atlas, and its baked sprite.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

public record Material(Identifier atlasLocation, Identifier texture) {
    /**
     * Builds a full-uv sprite, not an atlas lookup.
     */
    public TextureAtlasSprite sprite() {
        return new TextureAtlasSprite(atlasLocation, texture);
    }

    public record Baked(TextureAtlasSprite sprite, boolean forceTranslucent) {
    }
}
