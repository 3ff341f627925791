// Stand-in for Minecraft's net.minecraft.world.level.block.entity.FuelValues: how long each fuel item burns, in ticks.
package net.minecraft.world.level.block.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class FuelValues {
    private final Map<Item, Integer> values;

    public FuelValues(Map<Item, Integer> values) { this.values = Map.copyOf(values); }

    /** The vanilla burn times of the fuels the stand-in has items for. */
    public static FuelValues vanillaBurnTimes() {
        Map<Item, Integer> v = new HashMap<>();
        v.put(Items.COAL, 1600);
        v.put(Items.CHARCOAL, 1600);
        v.put(Items.OAK_LOG, 300);
        v.put(Items.OAK_PLANKS, 300);
        v.put(Items.SPRUCE_PLANKS, 300);
        v.put(Items.BIRCH_PLANKS, 300);
        v.put(Items.DARK_OAK_PLANKS, 300);
        v.put(Items.CHEST, 300);
        v.put(Items.CRAFTING_TABLE, 300);
        return new FuelValues(v);
    }

    public int burnDuration(ItemStack stack) { return stack.isEmpty() ? 0 : values.getOrDefault(stack.getItem(), 0); }
}
