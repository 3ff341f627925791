// Stand-in for Minecraft's net.minecraft.client.Screenshot: nothing is drawn, so a grab writes no image and reports that through the callback.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.File;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {}

    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> callback) {
        callback.accept(Component.translatable("screenshot.failure", name + " (the stand-in draws nothing)"));
    }
}
