// Stand-in for Minecraft's net.minecraft.world.ContainerHelper: saves and loads a list of stacks as slot-numbered entries.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    /** Writes each non-empty stack under "Items" with its "Slot". */
    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        ValueOutput.ValueOutputList list = output.childrenList("Items");
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.isEmpty()) continue;
            ValueOutput entry = list.addChild();
            entry.putByte("Slot", (byte) i);
            entry.store("Item", ItemStack.CODEC, stack);
        }
    }

    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (ValueInput entry : input.childrenListOrEmpty("Items")) {
            int slot = entry.getByteOr("Slot", (byte) 0) & 255;
            if (slot < items.size()) entry.read("Item", ItemStack.CODEC).ifPresent(stack -> items.set(slot, stack));
        }
    }
}
