// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod names or tests with.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().noCollision().replaceable()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().mapColor(MapColor.WATER)));
    /**
     * Vanilla stone also requires the correct tool for drops; that is not set here.
     */
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6.0F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD).sound(SoundType.WOOD).strength(2.0F, 3.0F)));
    /**
     * Chest, crafting table, chain and glass are plain Blocks here, without their game classes'
     * behaviour.
     */
    public static final Block CHEST = register("chest", new Block(Properties.of().mapColor(MapColor.WOOD).sound(SoundType.WOOD).strength(2.5F)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Properties.of().mapColor(MapColor.WOOD).sound(SoundType.WOOD).strength(2.5F)));
    public static final Block FURNACE = register("furnace", new AbstractFurnaceBlock(Properties.of().strength(3.5F).requiresCorrectToolForDrops()) { });
    public static final Block IRON_CHAIN = register("iron_chain", new Block(Properties.of().strength(5.0F, 6.0F).noOcclusion()));
    public static final Block LIGHT = register("light", new LightBlock(Properties.of()));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.of().mapColor(MapColor.WOOD).sound(SoundType.WOOD).strength(3.0F).noOcclusion()));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(DyeColor.WHITE, Properties.of().sound(SoundType.WOOD).strength(0.2F).noOcclusion()));
    public static final Block ANVIL = register("anvil", new AnvilBlock(Properties.of().mapColor(MapColor.COLOR_GRAY).sound(SoundType.ANVIL).strength(5.0F, 1200.0F)));
    public static final Block SPAWNER = register("spawner", new SpawnerBlock(Properties.of().strength(5.0F).noOcclusion()));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).noOcclusion()));

    private static Block register(String name, Block block) { return Registry.register(BuiltInRegistries.BLOCK, name, block); }
}
