// Stand-in for Mojang's com.mojang.blaze3d.textures.GpuSampler: a texture sampler on the card (none exist here).
package com.mojang.blaze3d.textures;

public interface GpuSampler {
}
