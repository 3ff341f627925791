// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: a 16x16 column view onto the level's block map.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk implements BlockGetter {
    private final Level level;
    private final int x, z;

    public LevelChunk(Level level, int x, int z) {
        this.level = level;
        this.x = x;
        this.z = z;
    }

    private boolean inside(BlockPos pos) { return pos.getX() >> 4 == x && pos.getZ() >> 4 == z; }

    /**
     * Reads the level at any position given. Minecraft's chunk masks x and z into its own 16x16
     * column instead.
     */
    @Override public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return inside(pos) ? level.getBlockEntity(pos) : null; }

    /** This chunk's block entities, by position. */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> mine = new HashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> e : level.blockEntities().entrySet()) {
            if (inside(e.getKey())) mine.put(e.getKey(), e.getValue());
        }
        return mine;
    }
}
