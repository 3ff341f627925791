// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener: something rebuilt when resources reload.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
