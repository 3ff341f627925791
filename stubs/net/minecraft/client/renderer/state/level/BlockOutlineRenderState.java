// Stand-in for Minecraft's BlockOutlineRenderState: the block under the cursor whose outline is drawn.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;

public record BlockOutlineRenderState(BlockPos pos, boolean isTranslucent) {
}
