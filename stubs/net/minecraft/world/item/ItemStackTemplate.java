// Stand-in for Minecraft's net.minecraft.world.item.ItemStackTemplate: an unchanging item and count that makes stacks.
package net.minecraft.world.item;

public record ItemStackTemplate(Item item, int count) implements ItemInstance {
    public ItemStack create() {
        return new ItemStack(item, count);
    }

    @Override
    public Item getItem() {
        return item;
    }

    @Override
    public int getCount() {
        return count;
    }
}
