package com.garrilin.client;

import com.garrilin.GarriLinMod;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.item.ItemStack;

/** Draws the pirate's sheathed blade at the hip. */
public class PirateScabbardLayer extends ScabbardLayer {
	public PirateScabbardLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
		super(parent);
	}

	/** Which blade rides the scabbard: 0 cutlass, 1 sabre, 2 rapier, or -1 for none. */
	public static int bladeIndex(ItemStack blade) {
		if (blade.isEmpty()) return -1;
		if (blade.is(GarriLinMod.CUTLASS.get())) return SheathGeometry.CUTLASS;
		if (blade.is(GarriLinMod.SABRE.get())) return SheathGeometry.SABRE;
		if (blade.is(GarriLinMod.RAPIER.get())) return SheathGeometry.RAPIER;
		return -1;
	}
}
