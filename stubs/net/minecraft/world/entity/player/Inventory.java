// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 main slots, 4 armour, offhand, and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SELECTION_SIZE = 9;

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    private ItemStack offhand = ItemStack.EMPTY;
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public static int getSelectionSize() { return SELECTION_SIZE; }
    public static boolean isHotbarSlot(int slot) { return slot >= 0 && slot < SELECTION_SIZE; }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) {
        if (!isHotbarSlot(slot)) throw new IllegalArgumentException("Invalid selected slot " + slot);
        selected = slot;
    }

    public ItemStack getSelectedItem() { return items.get(selected); }

    public ItemStack setSelectedItem(ItemStack stack) { return items.set(selected, stack); }

    /** The 36 main slots (hotbar first). */
    public NonNullList<ItemStack> getNonEquipmentItems() { return items; }

    ItemStack equipped(EquipmentSlot slot) {
        switch (slot) {
            case MAINHAND: return getSelectedItem();
            case OFFHAND: return offhand;
            case FEET: case LEGS: case CHEST: case HEAD: return armor.get(slot.getIndex());
            default: return ItemStack.EMPTY;
        }
    }

    void equip(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND: setSelectedItem(stack); break;
            case OFFHAND: offhand = stack; break;
            case FEET: case LEGS: case CHEST: case HEAD: armor.set(slot.getIndex(), stack); break;
            default: break;
        }
    }

    @Override
    public int getContainerSize() { return INVENTORY_SIZE + 4 + 1; }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        if (slot < INVENTORY_SIZE) return items.get(slot);
        if (slot < SLOT_OFFHAND) return armor.get(slot - INVENTORY_SIZE);
        return offhand;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getContainerSize()) return;
        if (slot < INVENTORY_SIZE) items.set(slot, stack);
        else if (slot < SLOT_OFFHAND) armor.set(slot - INVENTORY_SIZE, stack);
        else offhand = stack;
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack here = getItem(slot);
        if (here.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = here.split(count);
        if (here.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack here = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return here;
    }

    /**
     * Does nothing here, unlike the game, which increments a change counter.
     */
    @Override
    public void setChanged() {}

    /**
     * Checks only that the given player is alive, unlike the game, which tests the viewer's
     * distance to this inventory's owner.
     */
    @Override
    public boolean stillValid(Player player) { return player.isAlive(); }

    @Override
    public void clearContent() {
        items.clear();
        armor.clear();
        offhand = ItemStack.EMPTY;
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /** The first main slot holding the same item and components, or -1. */
    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty() && ItemStack.isSameItemSameComponents(stack, items.get(i))) return i;
        }
        return -1;
    }

    public boolean hasAnyMatching(Predicate<ItemStack> test) {
        for (int i = 0; i < getContainerSize(); i++) if (test.test(getItem(i))) return true;
        return false;
    }

    /** Merges into matching stacks then empty slots (the selected first); what fits is taken from the stack. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.isStackable()) {
            // Merging covers only the selected slot and the main slots, and an empty selected slot
            // is filled before any other, unlike the game, which also merges into the offhand and
            // fills empties in plain slot order.
            for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
                for (int i = -1; i < items.size() && !stack.isEmpty(); i++) {
                    int slot = i < 0 ? selected : i;
                    ItemStack here = items.get(slot);
                    if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                        int move = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                        if (move > 0) {
                            here.grow(move);
                            stack.shrink(move);
                        }
                    } else if (pass == 1 && here.isEmpty()) {
                        int move = Math.min(stack.getCount(), stack.getMaxStackSize());
                        items.set(slot, stack.split(move));
                    }
                }
            }
            return stack.isEmpty();
        }
        // An empty selected slot wins over the first free one here, unlike the game, which takes
        // the first free slot.
        int free = items.get(selected).isEmpty() ? selected : getFreeSlot();
        if (free < 0) return false;
        items.set(free, stack.copy());
        stack.setCount(0);
        return true;
    }

    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty() && ItemStack.isSameItemSameComponents(getItem(i), stack)) return true;
        }
        return false;
    }
}
