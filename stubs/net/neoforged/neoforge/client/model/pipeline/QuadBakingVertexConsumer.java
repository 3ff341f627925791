// Stand-in for NeoForge's net.neoforged.neoforge.client.model.pipeline.QuadBakingVertexConsumer: collects four vertices and bakes them into a BakedQuad.
package net.neoforged.neoforge.client.model.pipeline;

import com.mojang.blaze3d.platform.Transparency;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.quad.BakedColors;
import net.neoforged.neoforge.client.model.quad.BakedNormals;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public class QuadBakingVertexConsumer implements VertexConsumer {
    private final Vector3fc[] positions = new Vector3fc[4];
    private final long[] uvs = new long[4];
    private final int[] colors = {-1, -1, -1, -1};
    private final int[] normals = new int[4];
    private int vertex = -1;
    private TextureAtlasSprite sprite;
    private ChunkSectionLayer layer = ChunkSectionLayer.SOLID;
    private int tintIndex = -1;
    private boolean shade = true;
    private Direction direction = Direction.DOWN;

    public void setSprite(Material.Baked material, Transparency transparency) {
        this.sprite = material.sprite();
        this.layer = transparency == Transparency.TRANSLUCENT ? ChunkSectionLayer.TRANSLUCENT
                : transparency == Transparency.TRANSPARENT ? ChunkSectionLayer.CUTOUT : ChunkSectionLayer.SOLID;
    }

    public void setTintIndex(int tintIndex) { this.tintIndex = tintIndex; }

    public void setShade(boolean shade) { this.shade = shade; }

    public void setDirection(Direction direction) { this.direction = direction; }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (++vertex > 3) throw new IllegalStateException("a quad has four vertices");
        positions[vertex] = new Vector3f(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        colors[vertex] = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        uvs[vertex] = UVPair.pack(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) { return this; }

    @Override
    public VertexConsumer setUv2(int u, int v) { return this; }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        normals[vertex] = BakedNormals.pack(x, y, z);
        return this;
    }

    public BakedQuad bakeQuad(ModelBaker.Interner interner) {
        if (vertex != 3) throw new IllegalStateException("a quad needs four vertices, got " + (vertex + 1));
        Vector3fc[] corners = new Vector3fc[4];
        for (int i = 0; i < 4; i++) corners[i] = interner.vector(positions[i]);
        // Light emission is always 0 here because this stub has no setter for it, while NeoForge's
        // consumer lets callers set it.
        BakedQuad quad = new BakedQuad(corners, uvs.clone(), direction,
                new BakedQuad.MaterialInfo(sprite, layer, tintIndex, shade, 0),
                new BakedColors(colors[0], colors[1], colors[2], colors[3]),
                new BakedNormals(normals[0], normals[1], normals[2], normals[3]));
        vertex = -1;
        return quad;
    }
}
