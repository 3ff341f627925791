// Stand-in for Minecraft's net.minecraft.client.renderer.DynamicUniforms: per-draw transforms written for the card (there is none here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

public interface DynamicUniforms {
    GpuBufferSlice[] writeTransforms(Transform... transforms);

    record Transform(Matrix4fc modelView, Vector4fc colorModulator, Vector3fc modelOffset, Matrix4fc textureMatrix) {
    }
}
