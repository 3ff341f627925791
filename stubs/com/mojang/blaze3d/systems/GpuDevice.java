// Stand-in for Mojang's com.mojang.blaze3d.systems.GpuDevice: the graphics card's interface.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import java.nio.ByteBuffer;
import java.util.function.Supplier;

public interface GpuDevice {
    GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data);

    CommandEncoder createCommandEncoder();
}
