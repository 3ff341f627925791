// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderPass: the calls of a draw pass on the card.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

public interface RenderPass extends AutoCloseable {
    void enableScissor(int x, int y, int width, int height);

    void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type);

    void setPipeline(RenderPipeline pipeline);

    void bindTexture(String name, GpuTextureView view, GpuSampler sampler);

    void setUniform(String name, GpuBufferSlice slice);

    void setVertexBuffer(int slot, GpuBufferSlice slice);

    void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance);

    @Override
    void close();
}
