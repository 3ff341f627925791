// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: adds mod key mappings and categories to the options.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping mapping) {
        if (options.keyMappings.contains(mapping)) throw new IllegalStateException("Key mapping registered twice: " + mapping);
        options.keyMappings.add(mapping);
    }

    public void registerCategory(KeyMapping.Category category) {
        if (options.categories.contains(category)) throw new IllegalStateException("Category registered twice: " + category);
        options.categories.add(category);
    }
}
