// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite: a named region of an atlas and its uv bounds.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.Transparency;
import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier name;
    private final float u0, u1, v0, v1;
    private final Transparency transparency;

    /**
     * The atlas is not kept here, and sprites carry given uv bounds rather than ones from atlas
     * stitching.
     */
    public TextureAtlasSprite(Identifier atlas, Identifier name, float u0, float u1, float v0, float v1, Transparency transparency) {
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
        this.transparency = transparency;
    }

    public TextureAtlasSprite(Identifier atlas, Identifier name) {
        this(atlas, name, 0.0F, 1.0F, 0.0F, 1.0F, Transparency.NONE);
    }

    public float getU(float u) { return u0 + (u1 - u0) * u; }

    public float getV(float v) { return v0 + (v1 - v0) * v; }

    public Transparency transparency() { return transparency; }

    @Override public String toString() { return "Sprite{" + name + "}"; }
}
