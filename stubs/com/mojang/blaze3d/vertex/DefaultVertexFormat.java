// Stand-in for Mojang's com.mojang.blaze3d.vertex.DefaultVertexFormat: the vertex layouts the mod names.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat("BLOCK", 28);
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY", 36);
    public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR", 16);

    private DefaultVertexFormat() {}
}
