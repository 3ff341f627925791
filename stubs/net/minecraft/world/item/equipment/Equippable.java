// Stand-in for Minecraft's net.minecraft.world.item.equipment.Equippable: the slot an item is worn in, its art and its sound.
package net.minecraft.world.item.equipment;

import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EquipmentSlot;

public record Equippable(EquipmentSlot slot, SoundEvent equipSound, ResourceKey<EquipmentAsset> assetId) {
}
