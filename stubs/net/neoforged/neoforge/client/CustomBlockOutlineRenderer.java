// Stand-in for NeoForge's net.neoforged.neoforge.client.CustomBlockOutlineRenderer: draws in place of (or over) a block's outline.
package net.neoforged.neoforge.client;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;

@FunctionalInterface
public interface CustomBlockOutlineRenderer {
    /** True when it replaced the vanilla outline. */
    boolean render(BlockOutlineRenderState outline, SubmitNodeCollector collector, PoseStack poseStack, LevelRenderState levelState);
}
