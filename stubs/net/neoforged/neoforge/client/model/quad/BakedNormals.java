// Stand-in for NeoForge's net.neoforged.neoforge.client.model.quad.BakedNormals: per-corner normals packed into ints.
package net.neoforged.neoforge.client.model.quad;

import org.joml.Vector3f;

public record BakedNormals(int n0, int n1, int n2, int n3) {
    public static final int UNSPECIFIED_NORMAL = 0;
    public static final BakedNormals UNSPECIFIED = new BakedNormals(0, 0, 0, 0);

    public int normal(int corner) {
        return switch (corner) {
            case 0 -> n0;
            case 1 -> n1;
            case 2 -> n2;
            default -> n3;
        };
    }

    public static boolean isUnspecified(int packed) {
        return packed == UNSPECIFIED_NORMAL;
    }

    public static int pack(float x, float y, float z) {
        return (Math.round(x * 127.0F) & 0xFF) | (Math.round(y * 127.0F) & 0xFF) << 8 | (Math.round(z * 127.0F) & 0xFF) << 16 | 1 << 24;
    }

    public static Vector3f unpack(int packed, Vector3f into) {
        return into.set((byte) packed / 127.0F, (byte) (packed >> 8) / 127.0F, (byte) (packed >> 16) / 127.0F);
    }
}
