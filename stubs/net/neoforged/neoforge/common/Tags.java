// Stand-in for NeoForge's net.neoforged.neoforge.common.Tags: the common (c:) tags the mod tests, with their vanilla members.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * Defines only the two glass tags, each filled in code with vanilla block names, while NeoForge
 * tags get their members from data packs.
 */
public final class Tags {
    private static final String[] COLOURS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

    public static final class Blocks {
        public static final TagKey<Block> GLASS_BLOCKS = tag("glass_blocks").withMembers("glass", "tinted_glass")
                .withMembers(stained("_stained_glass"));
        public static final TagKey<Block> GLASS_PANES = tag("glass_panes").withMembers("glass_pane")
                .withMembers(stained("_stained_glass_pane"));

        private static TagKey<Block> tag(String name) {
            return TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", name));
        }

        private static String[] stained(String suffix) {
            String[] out = new String[COLOURS.length];
            for (int i = 0; i < out.length; i++) out[i] = COLOURS[i] + suffix;
            return out;
        }
    }
}
