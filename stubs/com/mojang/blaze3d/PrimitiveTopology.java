// Stand-in for Mojang's com.mojang.blaze3d.PrimitiveTopology: how vertices group into primitives.
package com.mojang.blaze3d;

public enum PrimitiveTopology {
    LINES(2), TRIANGLES(3), QUADS(4);

    PrimitiveTopology(int verticesPerPrimitive) {
    }
}
