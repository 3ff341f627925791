// Stand-in for Minecraft's net.minecraft.tags.ItemTags: the item tags the mod tests, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * Members are set in code here, not loaded from data packs as the game's tags are.
 */
public final class ItemTags {
    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "pale_oak"};

    public static final TagKey<Item> PLANKS = bind("planks").withMembers(each(WOODS, "_planks"))
            .withMembers("bamboo_planks", "crimson_planks", "warped_planks");
    /**
     * Leaves out the stripped logs and woods and the crimson and warped hyphae, which vanilla's
     * logs tag holds.
     */
    public static final TagKey<Item> LOGS = bind("logs").withMembers(each(WOODS, "_log")).withMembers(each(WOODS, "_wood"))
            .withMembers("crimson_stem", "warped_stem");
    public static final TagKey<Item> WOODEN_STAIRS = bind("wooden_stairs").withMembers(each(WOODS, "_stairs"))
            .withMembers("bamboo_stairs", "crimson_stairs", "warped_stairs");
    public static final TagKey<Item> WOOL = bind("wool").withMembers(each(new String[]{"white", "orange", "magenta",
            "light_blue", "yellow", "lime", "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"}, "_wool"));
    public static final TagKey<Item> REPAIRS_CHAIN_ARMOR = bind("repairs_chain_armor").withMembers("iron_ingot");
    public static final TagKey<Item> REPAIRS_IRON_ARMOR = bind("repairs_iron_armor").withMembers("iron_ingot");
    public static final TagKey<Item> REPAIRS_DIAMOND_ARMOR = bind("repairs_diamond_armor").withMembers("diamond");

    static String[] each(String[] stems, String suffix) {
        String[] out = new String[stems.length];
        for (int i = 0; i < stems.length; i++) out[i] = stems[i] + suffix;
        return out;
    }

    private static TagKey<Item> bind(String name) {
        return TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }
}
