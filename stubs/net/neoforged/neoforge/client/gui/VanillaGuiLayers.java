// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.VanillaGuiLayers: the names of the vanilla GUI layers, in drawing order.
package net.neoforged.neoforge.client.gui;

import java.util.List;
import net.minecraft.resources.Identifier;

public final class VanillaGuiLayers {
    public static final Identifier CAMERA_OVERLAYS = Identifier.withDefaultNamespace("camera_overlays");
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
    public static final Identifier PLAYER_HEALTH = Identifier.withDefaultNamespace("player_health");
    public static final Identifier EXPERIENCE_BAR = Identifier.withDefaultNamespace("experience_bar");
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");
    /**
     * Six layers only, while NeoForge names many more vanilla layers, such as the boss bar and
     * scoreboard.
     */
    public static final List<Identifier> ALL = List.of(CAMERA_OVERLAYS, CROSSHAIR, HOTBAR, PLAYER_HEALTH, EXPERIENCE_BAR, CHAT);
}
