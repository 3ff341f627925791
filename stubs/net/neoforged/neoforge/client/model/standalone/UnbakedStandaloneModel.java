// Stand-in for NeoForge's net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel: a standalone model before baking.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.resources.model.ModelManager;

public interface UnbakedStandaloneModel<T> {
    T bake(ModelManager models);
}
