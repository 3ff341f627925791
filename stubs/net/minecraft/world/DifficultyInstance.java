// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance: the difficulty in force where something spawns.
package net.minecraft.world;

public class DifficultyInstance {
    /**
     * Arguments are ignored; the real class derives an effective difficulty from them.
     */
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
    }
}
