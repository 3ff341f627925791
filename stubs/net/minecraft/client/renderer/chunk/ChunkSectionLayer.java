// Stand-in for Minecraft's net.minecraft.client.renderer.chunk.ChunkSectionLayer: the block render layers.
package net.minecraft.client.renderer.chunk;

public enum ChunkSectionLayer {
    SOLID, CUTOUT, TRANSLUCENT
}
