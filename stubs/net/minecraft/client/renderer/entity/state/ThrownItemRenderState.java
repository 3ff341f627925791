// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.ThrownItemRenderState: the item a thrown entity shows.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class ThrownItemRenderState extends EntityRenderState {
    public final ItemStackRenderState item = new ItemStackRenderState();
}
