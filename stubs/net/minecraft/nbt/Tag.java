// Stand-in for Minecraft's net.minecraft.nbt.Tag: a saved value (compounds and lists here; plain values live inside them).
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
