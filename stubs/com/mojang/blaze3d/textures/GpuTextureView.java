// Stand-in for Mojang's com.mojang.blaze3d.textures.GpuTextureView: a view of a texture on the card (none exist here).
package com.mojang.blaze3d.textures;

public interface GpuTextureView extends AutoCloseable {
    @Override
    void close();
}
