// Stand-in for Minecraft's net.minecraft.world.level.LevelReader: a readable world (blocks, fluids, block entities).
package net.minecraft.world.level;

/**
 * Declares nothing beyond BlockGetter, unlike the game's LevelReader.
 */
public interface LevelReader extends BlockGetter {
}
