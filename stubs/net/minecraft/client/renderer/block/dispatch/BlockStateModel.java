// Stand-in for Minecraft's net.minecraft.client.renderer.block.dispatch.BlockStateModel: a block state's model, made of parts.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import net.minecraft.util.RandomSource;

public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> out);
}
