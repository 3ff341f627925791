// Stand-in for Minecraft's net.minecraft.world.inventory.ResultSlot: the crafting output; taking it fires ItemCraftedEvent and uses up the grid.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ResultSlot extends Slot {
    private final TransientCraftingContainer craftSlots;
    private final Player player;

    public ResultSlot(Player player, TransientCraftingContainer craftSlots, ResultContainer container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    /** Fires the crafted event, then takes one from each used grid slot and puts back the recipe's remainders. */
    @Override
    public void onTake(Player player, ItemStack stack) {
        // Only the event is posted here. Minecraft also runs the stack's crafted hooks and awards
        // the used recipe when the result is taken.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack, craftSlots));
        CraftingInput.Positioned positioned = craftSlots.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        NonNullList<ItemStack> remaining = ((ResultContainer) container).getRecipeUsed() != null
                && ((ResultContainer) container).getRecipeUsed().value() instanceof CraftingRecipe recipe
                ? recipe.getRemainingItems(input) : NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int y = 0; y < input.height(); y++) {
            for (int x = 0; x < input.width(); x++) {
                int slot = x + positioned.left() + (y + positioned.top()) * craftSlots.getWidth();
                if (!craftSlots.getItem(slot).isEmpty()) craftSlots.removeItem(slot, 1);
                ItemStack left = remaining.get(x + y * input.width());
                if (left.isEmpty()) continue;
                ItemStack here = craftSlots.getItem(slot);
                if (here.isEmpty()) {
                    craftSlots.setItem(slot, left);
                } else if (ItemStack.isSameItemSameComponents(here, left)) {
                    here.grow(left.getCount());
                    craftSlots.setItem(slot, here);
                } else if (!this.player.getInventory().add(left) && !left.isEmpty()) {
                    this.player.drop(left, false);
                }
            }
        }
    }
}
