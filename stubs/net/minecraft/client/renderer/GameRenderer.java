// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: keeps the main camera and the main frame target.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.client.Camera;

public class GameRenderer {
    /**
     * Fixed size in this stub; Minecraft sizes the main target to the window.
     */
    private final Camera mainCamera = new Camera();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480, true);

    public Camera mainCamera() { return mainCamera; }

    public RenderTarget mainRenderTarget() { return mainRenderTarget; }
}
