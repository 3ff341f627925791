// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the mod names or its jobs need, registered as minecraft:<id>.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Items {
    public static final Item AIR = item("air", new Item.Properties());
    public static final Item OAK_PLANKS = block("oak_planks", Blocks.OAK_PLANKS);
    /**
     * Registered as a plain item with no block here, as are the other planks, the log, stone,
     * cobblestone, the iron block, both sponges, the stairs and the wool, unlike vanilla, where
     * each is a block item that places its block.
     */
    public static final Item SPRUCE_PLANKS = item("spruce_planks", new Item.Properties());
    public static final Item BIRCH_PLANKS = item("birch_planks", new Item.Properties());
    public static final Item DARK_OAK_PLANKS = item("dark_oak_planks", new Item.Properties());
    public static final Item OAK_LOG = item("oak_log", new Item.Properties());
    public static final Item COBBLESTONE = item("cobblestone", new Item.Properties());
    public static final Item STONE = item("stone", new Item.Properties());
    public static final Item IRON_BLOCK = item("iron_block", new Item.Properties());
    public static final Item SPONGE = item("sponge", new Item.Properties());
    public static final Item WET_SPONGE = item("wet_sponge", new Item.Properties());
    public static final Item CHEST = block("chest", Blocks.CHEST);
    public static final Item CRAFTING_TABLE = block("crafting_table", Blocks.CRAFTING_TABLE);
    public static final Item FURNACE = block("furnace", Blocks.FURNACE);
    public static final Item ANVIL = block("anvil", Blocks.ANVIL);
    public static final Item OAK_DOOR = block("oak_door", Blocks.OAK_DOOR);
    public static final Item WHITE_BED = bed("white_bed", Blocks.WHITE_BED);
    /**
     * Built on a fresh BedBlock made here, not on Blocks.RED_BED as in vanilla, and wrapped in a
     * plain block item rather than vanilla's bed item.
     */
    public static final Item RED_BED = bed("red_bed", new BedBlock(DyeColor.RED, BlockBehaviour.Properties.of()));
    public static final ByColor BED = new ByColor(Map.of(DyeColor.WHITE, WHITE_BED, DyeColor.RED, RED_BED));
    public static final Item BUCKET = item("bucket", new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = item("water_bucket", new Item.Properties().stacksTo(1).craftRemainder(BUCKET));
    public static final Item COAL = item("coal", new Item.Properties());
    public static final Item CHARCOAL = item("charcoal", new Item.Properties());
    public static final Item RAW_IRON = item("raw_iron", new Item.Properties());
    public static final Item IRON_INGOT = item("iron_ingot", new Item.Properties());
    public static final Item DIAMOND = item("diamond", new Item.Properties());
    public static final Item EMERALD = item("emerald", new Item.Properties());
    public static final Item GUNPOWDER = item("gunpowder", new Item.Properties());
    public static final Item STRING = item("string", new Item.Properties());
    public static final Item OAK_STAIRS = item("oak_stairs", new Item.Properties());
    public static final Item WHITE_WOOL = item("white_wool", new Item.Properties());
    /**
     * A plain item here, unlike vanilla's map item.
     */
    public static final Item FILLED_MAP = item("filled_map", new Item.Properties());
    public static final Item RED_DYE = dye(DyeColor.RED);

    /** One item per dye colour (the beds). */
    public static final class ByColor {
        private final Map<DyeColor, Item> items;

        ByColor(Map<DyeColor, Item> items) {
            this.items = new EnumMap<>(items);
        }

        public Item pick(DyeColor color) {
            return items.get(color);
        }
    }

    private static Item register(String id, Item.Properties properties, Function<Item.Properties, Item> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(id));
        return Registry.register(BuiltInRegistries.ITEM, key.identifier(), factory.apply(properties.setId(key)));
    }

    private static Item item(String id, Item.Properties properties) {
        return register(id, properties, Item::new);
    }

    private static Item block(String id, Block block) {
        return register(id, new Item.Properties().useBlockDescriptionPrefix(), p -> new BlockItem(block, p));
    }

    private static Item bed(String id, Block block) {
        return register(id, new Item.Properties().stacksTo(1).useBlockDescriptionPrefix(), p -> new BlockItem(block, p));
    }

    private static Item dye(DyeColor color) {
        return register(color.getName() + "_dye", new Item.Properties().component(DataComponents.DYE, color), DyeItem::new);
    }
}
