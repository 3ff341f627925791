// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent: places mod GUI layers among the vanilla ones.
package net.neoforged.neoforge.client.event;

import java.util.List;
import net.minecraft.client.gui.Gui;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/**
 * Offers only registerAbove and registerAboveAll, while NeoForge's event also has below, replace
 * and wrap forms.
 */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<Gui.Layer> layers;

    public RegisterGuiLayersEvent(List<Gui.Layer> layers) {
        this.layers = layers;
    }

    private int indexOf(Identifier id) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).id().equals(id)) return i;
        throw new IllegalArgumentException("No GUI layer " + id);
    }

    private void check(Identifier id) {
        for (Gui.Layer layer : layers) {
            if (layer.id().equals(id)) throw new IllegalStateException("GUI layer registered twice: " + id);
        }
    }

    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        check(id);
        layers.add(indexOf(other) + 1, new Gui.Layer(id, layer));
    }

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        check(id);
        layers.add(new Gui.Layer(id, layer));
    }
}
