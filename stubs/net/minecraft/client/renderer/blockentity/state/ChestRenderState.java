// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.state.ChestRenderState: a chest's kind and lid.
package net.minecraft.client.renderer.blockentity.state;

public class ChestRenderState extends BlockEntityRenderState {
    public enum ChestMaterialType {
        REGULAR, TRAPPED, CHRISTMAS, ENDER_CHEST, COPPER
    }
}
