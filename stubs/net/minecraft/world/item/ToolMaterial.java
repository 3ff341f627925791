// Stand-in for Minecraft's net.minecraft.world.item.ToolMaterial: a tool tier's durability, speed, damage bonus, enchantability and repair tag.
package net.minecraft.world.item;

import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;

public record ToolMaterial(int durability, float speed, float attackDamageBonus, int enchantmentValue, TagKey<Item> repairItems) {
    public static final ToolMaterial IRON = new ToolMaterial(250, 6.0F, 2.0F, 14, ItemTags.REPAIRS_IRON_ARMOR);
    public static final ToolMaterial DIAMOND = new ToolMaterial(1561, 8.0F, 3.0F, 10, ItemTags.REPAIRS_DIAMOND_ARMOR);
}
