// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: the registries a level offers (all built-in here).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() { };
}
