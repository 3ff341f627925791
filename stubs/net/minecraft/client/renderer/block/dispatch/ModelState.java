// Stand-in for Minecraft's net.minecraft.client.renderer.block.dispatch.ModelState: the rotation a model is baked with.
package net.minecraft.client.renderer.block.dispatch;

import com.mojang.math.Transformation;

public interface ModelState {
    ModelState IDENTITY = () -> Transformation.identity();

    Transformation transformation();
}
