// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache: the server's chunk source; records blocks marked for resending.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    /** Positions whose block or block entity was marked changed for clients. */
    public final Set<BlockPos> changedBlocks = new LinkedHashSet<>();

    public ServerChunkCache(ServerLevel level) { super(level); }

    public void blockChanged(BlockPos pos) { changedBlocks.add(pos.immutable()); }
}
