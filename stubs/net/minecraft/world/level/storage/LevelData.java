// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelData: a level's saved data (its respawn point here).
package net.minecraft.world.level.storage;

import net.minecraft.core.GlobalPos;

public interface LevelData {
    /** Where players respawn, and which way they face. */
    record RespawnData(GlobalPos globalPos, float yaw, float pitch) { }
}
