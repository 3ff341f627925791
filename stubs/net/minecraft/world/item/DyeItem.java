// Stand-in for Minecraft's net.minecraft.world.item.DyeItem: a dye (its colour is the stack's DYE component).
package net.minecraft.world.item;

public class DyeItem extends Item {
    public DyeItem(Item.Properties properties) {
        super(properties);
    }
}
