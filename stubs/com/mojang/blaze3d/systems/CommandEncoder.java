// Stand-in for Mojang's com.mojang.blaze3d.systems.CommandEncoder: opens draw passes on the card.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

public interface CommandEncoder {
    RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Integer> clearColor,
                                GpuTextureView depth, OptionalDouble clearDepth);
}
