// Stand-in for Minecraft's net.minecraft.world.inventory.AnvilMenu: two inputs and a result (the left item, renamed); taking it uses the inputs.
package net.minecraft.world.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.component.DataComponents;

public class AnvilMenu extends AbstractContainerMenu {
    protected final SimpleContainer inputSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            slotsChanged(this);
        }
    };
    protected final ResultContainer resultSlots = new ResultContainer();
    protected final ContainerLevelAccess access;
    protected final Player player;
    private String itemName;

    public AnvilMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId);
        this.access = access;
        this.player = inventory.player;
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                AnvilMenu.this.onTake(player, stack);
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    protected boolean isValidBlock(BlockState state) {
        return state.getBlock() instanceof AnvilBlock;
    }

    /** Names the left item; the result follows. */
    public boolean setItemName(String name) {
        this.itemName = name;
        createResult();
        return true;
    }

    @Override
    public void slotsChanged(Container container) {
        if (container == inputSlots) createResult();
    }

    /** The result is the left item under its new name; with no name (or no left item) there is none. */
    public void createResult() {
        ItemStack left = inputSlots.getItem(0);
        // A blank or missing name gives no result here. Minecraft's anvil instead removes an
        // existing custom name. It also repairs items and combines enchantments with the right
        // item, all for an experience cost.
        if (left.isEmpty() || itemName == null || itemName.isBlank()) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        ItemStack out = left.copy();
        out.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
        resultSlots.setItem(0, out);
    }

    protected void onTake(Player player, ItemStack stack) {
        // Only the left item is used up. Minecraft also takes the experience cost, uses up the
        // right item as needed and may damage the anvil.
        inputSlots.setItem(0, ItemStack.EMPTY);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack held = slot.getItem();
        ItemStack copy = held.copy();
        if (index == 2) {
            if (!moveItemStackTo(held, 3, 39, true)) return ItemStack.EMPTY;
            slot.onTake(player, copy);
            return copy;
        }
        return quickMoveBetween(index, 2);
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> isValidBlock(level.getBlockState(pos))
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        access.execute((level, pos) -> clearContainer(player, inputSlots));
    }
}
