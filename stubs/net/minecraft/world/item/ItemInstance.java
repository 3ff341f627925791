// Stand-in for Minecraft's net.minecraft.world.item.ItemInstance: an item with a count (a stack or a stack template).
package net.minecraft.world.item;

public interface ItemInstance {
    Item getItem();

    int getCount();
}
