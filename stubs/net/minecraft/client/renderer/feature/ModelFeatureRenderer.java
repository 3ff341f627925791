// Stand-in for Minecraft's net.minecraft.client.renderer.feature.ModelFeatureRenderer: holds the block-breaking overlay type.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

public class ModelFeatureRenderer {
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
