// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener: something rebuilt when resources reload.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);

    /** Run on every listener before any of them prepares. */
    default void prepareSharedState(SharedState state) {}

    /** What a reload hands every listener before it starts: the new resources. */
    record SharedState(ResourceManager resourceManager) {}
}
