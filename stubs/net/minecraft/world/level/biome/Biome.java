// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome: a biome (no climate kept; its id and tags live on its holder).
package net.minecraft.world.level.biome;

public final class Biome {
}
