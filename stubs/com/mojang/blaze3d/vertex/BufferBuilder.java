// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder: writes vertex positions, colours and uvs into bytes and builds a MeshData.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.PrimitiveTopology;
import java.nio.ByteBuffer;

public class BufferBuilder implements VertexConsumer {
    private final ByteBufferBuilder bytes;
    private final PrimitiveTopology topology;
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(ByteBufferBuilder bytes, PrimitiveTopology topology, VertexFormat format) {
        this.bytes = bytes;
        this.topology = topology;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        bytes.ensure(format.getVertexSize());
        bytes.buffer.putFloat(x).putFloat(y).putFloat(z);
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        bytes.ensure(4);
        bytes.buffer.put((byte) red).put((byte) green).put((byte) blue).put((byte) alpha);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        bytes.ensure(8);
        bytes.buffer.putFloat(u).putFloat(v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) { return this; }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        bytes.ensure(4);
        bytes.buffer.putShort((short) u).putShort((short) v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) { return this; }

    public MeshData buildOrThrow() {
        if (vertices == 0) throw new IllegalStateException("BufferBuilder was empty");
        ByteBuffer copy = bytes.buffer.duplicate();
        copy.flip();
        return new MeshData(copy, vertices, topology, format);
    }
}
