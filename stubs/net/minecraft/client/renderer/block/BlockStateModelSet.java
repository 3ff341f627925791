// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockStateModelSet: a model per block state; each block here is one unit cube (air has none).
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Vector3f;

public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();

    public BlockStateModel get(BlockState state) {
        return models.computeIfAbsent(state, BlockStateModelSet::cube);
    }

    private static BlockStateModel cube(BlockState state) {
        if (state.isAir()) return (random, out) -> {};
        Map<Direction, List<BakedQuad>> faces = new HashMap<>();
        for (Direction d : Direction.values()) {
            faces.put(d, List.of(BakedQuad.face(new Vector3f(0, 0, 0), new Vector3f(1, 1, 1), d, null, ChunkSectionLayer.SOLID)));
        }
        // The null side yields no quads here, so every quad sits on a culled face; the game's
        // block models can also list quads under null.
        BlockStateModelPart part = side -> side == null ? List.of() : faces.get(side);
        return (random, out) -> out.add(part);
    }
}
