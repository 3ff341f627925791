// Stand-in for Mojang's com.mojang.math.Transformation: an affine model transform kept as a joml matrix.
package com.mojang.math;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;

public final class Transformation {
    private static final Transformation IDENTITY = new Transformation(new Matrix4f());
    private final Matrix4f matrix;

    public Transformation(Matrix4fc matrix) {
        this.matrix = new Matrix4f(matrix);
    }

    public static Transformation identity() {
        return IDENTITY;
    }

    public boolean isIdentity() {
        return (matrix.properties() & Matrix4fc.PROPERTY_IDENTITY) != 0 || matrix.equals(new Matrix4f());
    }

    /** The same transform taken about the block centre (0.5, 0.5, 0.5) instead of the origin corner. */
    public Transformation blockCenterToCorner() {
        return new Transformation(new Matrix4f().translation(0.5F, 0.5F, 0.5F).mul(matrix).translate(-0.5F, -0.5F, -0.5F));
    }

    public void transformPosition(Vector4f position) {
        matrix.transform(position);
    }
}
