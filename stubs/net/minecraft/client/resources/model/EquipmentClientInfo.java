// Stand-in for Minecraft's net.minecraft.client.resources.model.EquipmentClientInfo: the kinds of worn-equipment layers.
package net.minecraft.client.resources.model;

public record EquipmentClientInfo() {
    public enum LayerType {
        HUMANOID, HUMANOID_LEGGINGS, WINGS, WOLF_BODY, HORSE_BODY, LLAMA_BODY, PIG_SADDLE
    }
}
