// Stand-in for Minecraft's net.minecraft.world.entity.EntitySpawnRequest: the reason and whether to place the entity in the world.
package net.minecraft.world.entity;

public record EntitySpawnRequest(EntitySpawnReason reason, boolean addToWorld) {
}
