// Stand-in for Minecraft's net.minecraft.tags.BiomeTags: the biome tags the mod tests, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    /**
     * Members are fixed in code here; the game loads tag members from data pack tag files instead.
     */
    public static final TagKey<Biome> IS_DEEP_OCEAN = bind("is_deep_ocean")
            .withMembers("deep_ocean", "deep_cold_ocean", "deep_frozen_ocean", "deep_lukewarm_ocean");
    public static final TagKey<Biome> IS_OCEAN = bind("is_ocean")
            .withMembers("ocean", "cold_ocean", "frozen_ocean", "lukewarm_ocean", "warm_ocean",
                    "deep_ocean", "deep_cold_ocean", "deep_frozen_ocean", "deep_lukewarm_ocean");

    private static TagKey<Biome> bind(String name) {
        return TagKey.create(ResourceKey.<Biome>createRegistryKey(Identifier.withDefaultNamespace("worldgen/biome")),
                Identifier.withDefaultNamespace(name));
    }
}
