// Stand-in for Mojang's com.mojang.blaze3d.buffers.GpuBuffer: a buffer on the graphics card (none here; the device refuses to make one).
package com.mojang.blaze3d.buffers;

public abstract class GpuBuffer implements AutoCloseable {
    public static final int USAGE_VERTEX = 32;

    public abstract boolean isClosed();

    @Override
    public abstract void close();

    public abstract GpuBufferSlice slice();
}
