// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.PreparedRenderType: a render type's pipeline, textures, target and scissor.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.ScissorState;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.List;
import net.minecraft.client.Minecraft;

public record PreparedRenderType(RenderPipeline pipeline, List<TextureBinding> textures, OutputTarget outputTarget,
                                 ScissorState scissorState) {
    public record TextureBinding(String name, GpuTextureView textureView, GpuSampler sampler) {
    }

    public static final class OutputTarget {
        public RenderTarget getRenderTarget() {
            // Always the main target here, unlike Minecraft, which has other targets such as
            // outlines.
            return Minecraft.getInstance().gameRenderer.mainRenderTarget();
        }
    }
}
