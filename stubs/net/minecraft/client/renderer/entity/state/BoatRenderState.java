// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.BoatRenderState: a boat's heading.
package net.minecraft.client.renderer.entity.state;

public class BoatRenderState extends EntityRenderState {
    public float yRot;
}
