// Stand-in for Minecraft's net.minecraft.world.entity.player.PlayerModelType: wide or slim arms.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    WIDE, SLIM
}
