// Stand-in for Mojang's com.mojang.blaze3d.vertex.MeshData: a built mesh's vertex bytes and count.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.PrimitiveTopology;
import java.nio.ByteBuffer;

public class MeshData implements AutoCloseable {
    private final ByteBuffer vertexBuffer;

    /**
     * Only the bytes are kept, unlike the game's.
     */
    public MeshData(ByteBuffer vertexBuffer, int vertexCount, PrimitiveTopology topology, VertexFormat format) {
        this.vertexBuffer = vertexBuffer;
    }

    public ByteBuffer vertexBuffer() { return vertexBuffer; }

    @Override
    public void close() {}
}
