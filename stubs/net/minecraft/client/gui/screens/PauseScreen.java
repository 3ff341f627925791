// Stand-in for Minecraft's net.minecraft.client.gui.screens.PauseScreen: the game menu shown when paused.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showMenu) {
        // showMenu is ignored here; in Minecraft it decides whether the menu buttons appear.
        super(Component.translatable("menu.game"));
    }
}
