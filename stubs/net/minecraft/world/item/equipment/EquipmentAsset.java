// Stand-in for Minecraft's net.minecraft.world.item.equipment.EquipmentAsset: the type of keys naming worn-equipment art.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
