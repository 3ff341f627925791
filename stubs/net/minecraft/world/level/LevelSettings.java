// Stand-in for Minecraft's net.minecraft.world.level.LevelSettings: a new world's name, mode, difficulty settings, cheats, data.
package net.minecraft.world.level;

public record LevelSettings(String levelName, GameType gameType, DifficultySettings difficultySettings, boolean allowCommands,
                            WorldDataConfiguration dataConfiguration) {
    public record DifficultySettings(boolean hardcore, boolean locked) {
        public static final DifficultySettings DEFAULT = new DifficultySettings(false, false);
    }
}
