// Stand-in for Mojang's com.mojang.blaze3d.vertex.MeshData: a built mesh's vertex bytes and count.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.PrimitiveTopology;
import java.nio.ByteBuffer;

public class MeshData implements AutoCloseable {
    private final ByteBuffer vertexBuffer;
    private final int vertexCount;
    private final PrimitiveTopology topology;
    private final VertexFormat format;

    public MeshData(ByteBuffer vertexBuffer, int vertexCount, PrimitiveTopology topology, VertexFormat format) {
        this.vertexBuffer = vertexBuffer;
        this.vertexCount = vertexCount;
        this.topology = topology;
        this.format = format;
    }

    public ByteBuffer vertexBuffer() { return vertexBuffer; }

    public int vertexCount() { return vertexCount; }

    @Override
    public void close() {}
}
