// Stand-in for Minecraft's net.minecraft.world.entity.ContainerUser: someone who opens containers.
package net.minecraft.world.entity;

public interface ContainerUser {
}
