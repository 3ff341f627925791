// Stand-in for Minecraft's net.minecraft.world.inventory.Slot: one container slot shown in a menu, with its place rules.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public int index;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        // The x and y arguments are ignored. Minecraft's Slot keeps them as public fields for
        // drawing the slot.
        this.slot = slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setChanged() {
        container.setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    public boolean isActive() {
        return true;
    }

    /** Puts as much of the stack here as may go; returns what is left. */
    public ItemStack safeInsert(ItemStack stack) {
        if (stack.isEmpty() || !mayPlace(stack)) return stack;
        ItemStack here = getItem();
        int room = getMaxStackSize(stack) - (here.isEmpty() ? 0 : here.getCount());
        if (here.isEmpty()) {
            set(stack.split(Math.min(stack.getCount(), room)));
        } else if (ItemStack.isSameItemSameComponents(here, stack) && room > 0) {
            here.grow(stack.split(Math.min(stack.getCount(), room)).getCount());
            set(here);
        }
        return stack;
    }
}
