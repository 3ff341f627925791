// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelDebugName: names a model in messages.
package net.minecraft.client.resources.model;

@FunctionalInterface
public interface ModelDebugName {
    String debugName();
}
