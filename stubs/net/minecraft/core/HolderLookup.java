// Stand-in for Minecraft's net.minecraft.core.HolderLookup: the registry-lookup context type passed to saving.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
