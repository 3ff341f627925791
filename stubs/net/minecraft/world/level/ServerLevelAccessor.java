// Stand-in for Minecraft's net.minecraft.world.level.ServerLevelAccessor: access to the server level behind a spawn.
package net.minecraft.world.level;

/**
 * No getLevel here, unlike the game's interface.
 */
public interface ServerLevelAccessor extends LevelAccessor {
}
