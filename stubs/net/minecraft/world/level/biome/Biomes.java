// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes: a few vanilla biomes, registered so their holders carry ids for tags.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Biomes {
    private static final Registry<Biome> REGISTRY =
        new Registry<>(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("worldgen/biome")), null);
    /**
     * The game's Biomes fields are ResourceKeys; here each is a registered Holder.
     */
    public static final Holder<Biome> OCEAN = REGISTRY.register(Identifier.withDefaultNamespace("ocean"), new Biome());
    public static final Holder<Biome> DEEP_OCEAN = REGISTRY.register(Identifier.withDefaultNamespace("deep_ocean"), new Biome());
    public static final Holder<Biome> PLAINS = REGISTRY.register(Identifier.withDefaultNamespace("plains"), new Biome());
}
