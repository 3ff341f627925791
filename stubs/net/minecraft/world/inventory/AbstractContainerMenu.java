// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: a menu's slots, data, carried stack and the slot clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ContainerData> data = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** The player's 27 pack slots then the 9 hotbar slots, laid out from (x, y). */
    protected void addStandardInventorySlots(Container inventory, int x, int y) {
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, x + col * 18, y + 58));
    }

    /**
     * Data slots are only stored in this stub. Minecraft also tracks them so that changed values
     * reach the client.
     */
    protected void addDataSlots(ContainerData data) {
        this.data.add(data);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public void slotsChanged(Container container) {
    }

    /**
     * Does nothing in this stub. Minecraft sends changed slots, the carried stack and data slot
     * values to the menu's listeners here.
     */
    public void broadcastChanges() {
    }

    /** Closing: what the cursor carries goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried) && !carried.isEmpty()) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /** Hands a container's slots back to the player (crafting grids do this on close). */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!player.getInventory().add(stack) && !stack.isEmpty()) player.drop(stack, false);
        }
    }

    /** A click on a slot: PICKUP (button 0 whole stack, 1 half / one) and QUICK_MOVE (shift-click). */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Out-of-range ids return without effect. This includes -999, a click outside the window,
        // which in Minecraft drops the carried stack.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
            return;
        }
        // Only PICKUP and QUICK_MOVE are handled. SWAP, CLONE, THROW, QUICK_CRAFT and PICKUP_ALL,
        // which Minecraft acts on, do nothing here.
        if (clickType != ClickType.PICKUP) return;
        ItemStack here = slot.getItem();
        if (carried.isEmpty()) {
            if (here.isEmpty() || !slot.mayPickup(player)) return;
            int take = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
            carried = slot.remove(take);
            slot.onTake(player, carried);
        } else if (slot.mayPlace(carried)) {
            if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, carried)) {
                if (button == 0) {
                    slot.safeInsert(carried);
                } else {
                    ItemStack one = carried.split(1);
                    carried.grow(slot.safeInsert(one).getCount());
                }
            } else if (carried.getCount() <= slot.getMaxStackSize(carried) && slot.mayPickup(player)) {
                ItemStack old = slot.remove(here.getCount());
                slot.set(carried);
                carried = old;
            }
        } else if (ItemStack.isSameItemSameComponents(here, carried) && slot.mayPickup(player)) {
            int take = Math.min(here.getCount(), carried.getMaxStackSize() - carried.getCount());
            if (take > 0) {
                carried.grow(slot.remove(take).getCount());
                slot.onTake(player, carried);
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /** Moves the stack into slots start..end (merging first, then empty slots); true when any moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean backwards) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = backwards ? end - 1 : start; !stack.isEmpty() && (backwards ? i >= start : i < end); i += backwards ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int max = slot.getMaxStackSize(here);
                    int room = max - here.getCount();
                    if (room > 0) {
                        int move = Math.min(room, stack.getCount());
                        stack.shrink(move);
                        here.grow(move);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int i = backwards ? end - 1 : start; !stack.isEmpty() && (backwards ? i >= start : i < end); i += backwards ? -1 : 1) {
            Slot slot = slots.get(i);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                int max = slot.getMaxStackSize(stack);
                slot.set(stack.split(Math.min(stack.getCount(), max)));
                moved = true;
                break;
            }
        }
        return moved;
    }

    /** The standard shift-click between a container's first slots (0..containerEnd) and the player's 36 slots after them. */
    protected ItemStack quickMoveBetween(int index, int containerEnd) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack held = slot.getItem();
        ItemStack copy = held.copy();
        if (index < containerEnd) {
            if (!moveItemStackTo(held, containerEnd, slots.size(), true)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(held, 0, containerEnd, false)) {
            return ItemStack.EMPTY;
        }
        if (held.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }
}
