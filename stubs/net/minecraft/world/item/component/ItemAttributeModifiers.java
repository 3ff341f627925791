// Stand-in for Minecraft's net.minecraft.world.item.component.ItemAttributeModifiers: amounts an item adds to attributes while worn or held in a slot.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;

public record ItemAttributeModifiers(List<Entry> modifiers) {
    /** An amount added to the attribute's value while the item is in the slot. */
    public record Entry(Holder<Attribute> attribute, double amount, EquipmentSlot slot) {
    }
}
