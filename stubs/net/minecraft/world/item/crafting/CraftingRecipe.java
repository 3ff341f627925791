// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingRecipe: a grid recipe, leaving each item's crafting remainder.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override
    default RecipeType<CraftingRecipe> getType() {
        return RecipeType.CRAFTING;
    }

    default NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
        NonNullList<ItemStack> out = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < out.size(); i++) {
            ItemStackTemplate left = input.getItem(i).getItem().getCraftingRemainder();
            if (left != null) out.set(i, left.create());
        }
        return out;
    }
}
