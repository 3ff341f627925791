// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource: hands out chunk views of a level (all chunks exist).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) { this.level = level; }

    /**
     * load is ignored and a chunk always comes back. In Minecraft, false may give null.
     */
    public LevelChunk getChunk(int x, int z, boolean load) { return level.getChunk(x, z); }
}
