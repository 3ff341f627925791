// Stand-in for Minecraft's net.minecraft.world.inventory.CraftingMenu: a 3x3 grid whose result comes from the recipe manager.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;

public class CraftingMenu extends AbstractContainerMenu {
    private final TransientCraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    private final ContainerLevelAccess access;
    private final Player player;

    public CraftingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.CRAFTING, containerId);
        this.access = access;
        this.player = inventory.player;
        addSlot(new ResultSlot(player, craftSlots, resultSlots, 0, 124, 35));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++) addSlot(new Slot(craftSlots, col + row * 3, 30 + col * 18, 17 + row * 18));
        addStandardInventorySlots(inventory, 8, 84);
    }

    /** On the server, the grid's result is the first crafting recipe that matches it. */
    @Override
    public void slotsChanged(Container container) {
        access.execute((level, pos) -> {
            if (level.isClientSide()) return;
            CraftingInput input = craftSlots.asPositionedCraftInput().input();
            RecipeHolder<CraftingRecipe> recipe = RecipeManager.forLevel(level)
                    .getRecipeFor(RecipeType.CRAFTING, input, level).orElse(null);
            // The result is set directly here. Minecraft also skips a recipe the player may not
            // use and sends the new result slot to the client.
            resultSlots.setRecipeUsed(recipe);
            resultSlots.setItem(0, recipe == null ? ItemStack.EMPTY : recipe.value().assemble(input));
        });
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack held = slot.getItem();
        ItemStack copy = held.copy();
        if (index == 0) {
            if (!moveItemStackTo(held, 10, 46, true)) return ItemStack.EMPTY;
            slot.onTake(player, copy);
            return copy;
        }
        if (index < 10 ? !moveItemStackTo(held, 10, 46, false) : !moveItemStackTo(held, 1, 10, false)) return ItemStack.EMPTY;
        if (held.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, Blocks.CRAFTING_TABLE);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        access.execute((level, pos) -> clearContainer(player, craftSlots));
    }
}
