// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientChunkCache: chunk views of the client level.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.ChunkSource;

public class ClientChunkCache extends ChunkSource {
    public ClientChunkCache(ClientLevel level) {
        super(level);
    }
}
