// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ModelEvent: registering standalone models and model loaders.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.UnbakedModelLoader;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

public abstract class ModelEvent extends Event {
    public static class RegisterStandalone extends ModelEvent implements IModBusEvent {
        private final ModelManager models;

        public RegisterStandalone(ModelManager models) {
            this.models = models;
        }

        public <T> void register(StandaloneModelKey<T> key, UnbakedStandaloneModel<T> model) {
            models.registerStandalone(key, model);
        }
    }

    public static class RegisterLoaders extends ModelEvent implements IModBusEvent {
        private final ModelManager models;

        public RegisterLoaders(ModelManager models) {
            this.models = models;
        }

        public void register(Identifier id, UnbakedModelLoader<?> loader) {
            models.registerLoader(id, loader);
        }
    }
}
