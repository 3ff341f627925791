// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.ArmorStandRenderState: an armour stand drawn as a humanoid.
package net.minecraft.client.renderer.entity.state;

public class ArmorStandRenderState extends HumanoidRenderState {
}
