// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor: a level as events hand it out (readable; Level is one).
package net.minecraft.world.level;

/**
 * Declares nothing of its own, unlike the game's LevelAccessor.
 */
public interface LevelAccessor extends LevelReader {
}
