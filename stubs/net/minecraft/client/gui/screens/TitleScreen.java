// Stand-in for Minecraft's net.minecraft.client.gui.screens.TitleScreen: the title screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * No buttons are added, unlike Minecraft's title screen.
 */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
