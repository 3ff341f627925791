// Stand-in for Minecraft's net.minecraft.world.level.WorldDataConfiguration: a new world's data packs and features (the defaults only).
package net.minecraft.world.level;

/**
 * Holds nothing, unlike the game's record with pack and feature settings.
 */
public final class WorldDataConfiguration {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();

    private WorldDataConfiguration() { }
}
