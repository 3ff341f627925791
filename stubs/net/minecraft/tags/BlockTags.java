// Stand-in for Minecraft's net.minecraft.tags.BlockTags: the block tags the mod tests, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> ICE = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("ice"))
            .withMembers("ice", "packed_ice", "blue_ice", "frosted_ice");
}
