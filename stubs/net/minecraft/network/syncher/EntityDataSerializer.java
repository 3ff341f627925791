// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer: copies a value for another side.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    T copy(T value);
}
