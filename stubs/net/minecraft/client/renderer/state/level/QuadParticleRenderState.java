// Stand-in for Minecraft's net.minecraft.client.renderer.state.level.QuadParticleRenderState: collects the particle quads of a frame (counted, not drawn).
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import org.joml.Quaternionf;

public class QuadParticleRenderState {
    public final List<Quad> quads = new ArrayList<>();

    /**
     * Rotation is dropped and nothing drawn, unlike Minecraft, which renders these quads.
     */
    public void add(float x, float y, float z, Quaternionf rotation, float size, TextureAtlasSprite sprite, int color, int light) {
        quads.add(new Quad(x, y, z, size, sprite, color, light));
    }

    public void clear() {
        quads.clear();
    }

    public record Quad(float x, float y, float z, float size, TextureAtlasSprite sprite, int color, int light) {
    }
}
