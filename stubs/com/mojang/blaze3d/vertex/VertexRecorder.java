// Stand-in helper for Mojang's vertex sinks: a VertexConsumer that counts vertices and keeps their positions, drawing nothing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public class VertexRecorder implements VertexConsumer {
    public final List<Vector3f> positions = new ArrayList<>();
    public int lastColor = -1;
    public int lastLight;

    public int vertexCount() {
        return positions.size();
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        positions.add(new Vector3f(x, y, z));
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        lastColor = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) { return this; }

    @Override
    public VertexConsumer setUv1(int u, int v) { return this; }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        lastLight = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) { return this; }
}
