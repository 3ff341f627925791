// Stand-in for Minecraft's net.minecraft.world.level.levelgen.presets.WorldPresets: the test (flat) and normal world presets.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    public static final Identifier NORMAL = Identifier.withDefaultNamespace("normal");
    public static final Identifier FLAT = Identifier.withDefaultNamespace("flat");

    /**
     * Ignores the registries and only names the preset, unlike Minecraft's full dimension setup.
     */
    public static WorldDimensions createTestWorldDimensions(HolderLookup.Provider registries) { return new WorldDimensions(FLAT); }
    public static WorldDimensions createNormalWorldDimensions(HolderLookup.Provider registries) { return new WorldDimensions(NORMAL); }
}
