// Stand-in for Mojang's com.mojang.blaze3d.pipeline.RenderTarget: a frame buffer's size; it holds no texture views, as nothing is drawn.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTextureView;

public class RenderTarget {
    public int width;
    public int height;
    public final boolean useDepth;

    public RenderTarget(int width, int height, boolean useDepth) {
        this.width = width;
        this.height = height;
        this.useDepth = useDepth;
    }

    /**
     * Always null, unlike the game's.
     */
    public GpuTextureView getColorTextureView() { return null; }

    public GpuTextureView getDepthTextureView() { return null; }
}
