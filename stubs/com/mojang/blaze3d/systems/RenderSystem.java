// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem: there is no graphics card here, so asking for the device or its buffers fails.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.client.renderer.DynamicUniforms;

public final class RenderSystem {
    public static GpuTextureView outputColorTextureOverride;
    public static GpuTextureView outputDepthTextureOverride;

    /**
     * Each call below throws this in the stub, where Minecraft's RenderSystem gives or binds the
     * real ones.
     */
    private static UnsupportedOperationException noCard() {
        return new UnsupportedOperationException("the stand-in has no graphics device");
    }

    public static GpuDevice getDevice() {
        throw noCard();
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        throw noCard();
    }

    public static DynamicUniforms getDynamicUniforms() {
        throw noCard();
    }

    public static void bindDefaultUniforms(RenderPass pass) {
        throw noCard();
    }

    public interface AutoStorageIndexBuffer {
        GpuBuffer getBuffer(int indexCount);

        VertexFormat.IndexType type();
    }
}
