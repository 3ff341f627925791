// Stand-in for Minecraft's net.minecraft.client.resources.model.geometry.BakedQuad: four corners with uvs, colours, normals, face and material.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.model.quad.BakedColors;
import net.neoforged.neoforge.client.model.quad.BakedNormals;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class BakedQuad {
    private final Vector3fc[] positions;
    private final long[] packedUvs;
    private final Direction direction;
    private final MaterialInfo materialInfo;
    private final BakedColors bakedColors;
    private final BakedNormals bakedNormals;

    public BakedQuad(Vector3fc[] positions, long[] packedUvs, Direction direction, MaterialInfo materialInfo,
                     BakedColors bakedColors, BakedNormals bakedNormals) {
        this.positions = positions;
        this.packedUvs = packedUvs;
        this.direction = direction;
        this.materialInfo = materialInfo;
        this.bakedColors = bakedColors;
        this.bakedNormals = bakedNormals;
    }

    /** The face of the box (from, to) looking toward side. */
    public static BakedQuad face(Vector3f from, Vector3f to, Direction side, @Nullable TextureAtlasSprite sprite, ChunkSectionLayer layer) {
        // Uvs always span the whole sprite, with no tint, white colours and unspecified normals,
        // whereas Minecraft's baked faces take uv and tint from the model face.
        float x0 = from.x, y0 = from.y, z0 = from.z, x1 = to.x, y1 = to.y, z1 = to.z;
        Vector3fc[] p = switch (side) {
            case DOWN -> new Vector3fc[] {new Vector3f(x0, y0, z1), new Vector3f(x0, y0, z0), new Vector3f(x1, y0, z0), new Vector3f(x1, y0, z1)};
            case UP -> new Vector3fc[] {new Vector3f(x0, y1, z0), new Vector3f(x0, y1, z1), new Vector3f(x1, y1, z1), new Vector3f(x1, y1, z0)};
            case NORTH -> new Vector3fc[] {new Vector3f(x1, y1, z0), new Vector3f(x1, y0, z0), new Vector3f(x0, y0, z0), new Vector3f(x0, y1, z0)};
            case SOUTH -> new Vector3fc[] {new Vector3f(x0, y1, z1), new Vector3f(x0, y0, z1), new Vector3f(x1, y0, z1), new Vector3f(x1, y1, z1)};
            case WEST -> new Vector3fc[] {new Vector3f(x0, y1, z0), new Vector3f(x0, y0, z0), new Vector3f(x0, y0, z1), new Vector3f(x0, y1, z1)};
            case EAST -> new Vector3fc[] {new Vector3f(x1, y1, z1), new Vector3f(x1, y0, z1), new Vector3f(x1, y0, z0), new Vector3f(x1, y1, z0)};
        };
        long[] uv = {UVPair.pack(0, 0), UVPair.pack(0, 1), UVPair.pack(1, 1), UVPair.pack(1, 0)};
        return new BakedQuad(p, uv, side, new MaterialInfo(sprite, layer, -1, true, 0), BakedColors.WHITE, BakedNormals.UNSPECIFIED);
    }

    public Vector3fc position(int corner) { return positions[corner]; }

    public long packedUV(int corner) { return packedUvs[corner]; }

    public Direction direction() { return direction; }

    public MaterialInfo materialInfo() { return materialInfo; }

    public BakedColors bakedColors() { return bakedColors; }

    public BakedNormals bakedNormals() { return bakedNormals; }

    public record MaterialInfo(@Nullable TextureAtlasSprite sprite, ChunkSectionLayer layer, int tintIndex, boolean shade,
                               int lightEmission) {
    }
}
