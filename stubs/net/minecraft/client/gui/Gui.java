// Stand-in for Minecraft's net.minecraft.client.gui.Gui: the open screen, the HUD, and the registered GUI layers drawn each frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.gui.GuiLayer;
import org.jetbrains.annotations.Nullable;

public class Gui {
    public record Layer(Identifier id, GuiLayer layer) {}

    private final Minecraft minecraft;
    public final Hud hud = new Hud();
    private final List<Layer> layers = new ArrayList<>();
    @Nullable
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    @Nullable
    public Screen screen() {
        return screen;
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(minecraft, minecraft.getWindowWidth(), minecraft.getWindowHeight());
    }

    /** The GUI layers in drawing order. */
    public List<Layer> layers() {
        return layers;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        for (Layer layer : layers) layer.layer().render(graphics, delta);
    }
}
