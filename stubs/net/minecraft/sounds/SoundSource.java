// Stand-in for Minecraft's net.minecraft.sounds.SoundSource: the sound categories the mod plays on.
package net.minecraft.sounds;

/**
 * Fewer categories than Minecraft's enum, so ordinals differ.
 */
public enum SoundSource { MASTER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS }
