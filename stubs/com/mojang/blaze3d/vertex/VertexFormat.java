// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexFormat: a named vertex layout with its size in bytes.
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    private final String name;
    private final int vertexSize;

    public VertexFormat(String name, int vertexSize) {
        this.name = name;
        this.vertexSize = vertexSize;
    }

    public int getVertexSize() { return vertexSize; }

    @Override public String toString() { return name; }

    public enum IndexType { SHORT, INT }
}
