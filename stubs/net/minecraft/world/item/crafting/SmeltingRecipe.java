// Stand-in for Minecraft's net.minecraft.world.item.crafting.SmeltingRecipe: one input item cooks into a result, with experience and a cook time.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmeltingRecipe implements Recipe<SingleRecipeInput> {
    private final Item input;
    private final Item result;
    private final float experience;
    private final int cookingTime;

    public SmeltingRecipe(Item input, Item result, float experience, int cookingTime) {
        this.input = input;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override
    public boolean matches(SingleRecipeInput in, Level level) {
        return in.item().is(input);
    }

    @Override
    public ItemStack assemble(SingleRecipeInput in) {
        return new ItemStack(result);
    }

    public float experience() {
        return experience;
    }

    public int cookingTime() {
        return cookingTime;
    }

    /** Built in code by the recipe manager, so there is no data-file serializer. */
    @Override
    public RecipeSerializer<SmeltingRecipe> getSerializer() {
        // Always null in this stub, unlike Minecraft, whose smelting recipe has a serializer.
        return null;
    }

    @Override
    public RecipeType<SmeltingRecipe> getType() {
        return RecipeType.SMELTING;
    }
}
