// Stand-in for Minecraft's LevelRenderState: what one frame of the level is drawn from (the camera here).
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
    public long gameTime;
}
