// Stand-in for NeoForge's net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel: a standalone model read from one model file.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.BiFunction;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.resources.Identifier;

public final class SimpleUnbakedStandaloneModel<T> implements UnbakedStandaloneModel<T> {
    private final Identifier model;
    private final BiFunction<ModelManager, Identifier, T> baker;

    public SimpleUnbakedStandaloneModel(Identifier model, BiFunction<ModelManager, Identifier, T> baker) {
        this.model = model;
        this.baker = baker;
    }

    public static SimpleUnbakedStandaloneModel<QuadCollection> quadCollection(Identifier model) {
        return new SimpleUnbakedStandaloneModel<>(model, ModelManager::bakeQuads);
    }

    /**
     * Bakes from a ModelManager here, while NeoForge's standalone models bake through a ModelBaker
     * during model loading.
     */
    @Override
    public T bake(ModelManager models) {
        return baker.apply(models, model);
    }
}
