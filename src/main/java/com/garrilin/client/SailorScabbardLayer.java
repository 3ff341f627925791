package com.garrilin.client;

import com.garrilin.GarriLinMod;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.item.ItemStack;

/** The sailor's scabbard at the hip (see {@link ScabbardLayer}). */
public class SailorScabbardLayer extends ScabbardLayer {
    public SailorScabbardLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) { super(parent); }

    /** 0 for a cutlass, 1 for a sabre, -1 for anything else or nothing. */
    public static int bladeIndex(ItemStack weapon) {
        // Checked first, so an empty stack returns -1 before any item tests.
        if (weapon.isEmpty()) return -1;
        // These indices are stored in SaltPose.scabbardSword and passed on to DrawPose.
        if (weapon.is(GarriLinMod.CUTLASS.get())) return SheathGeometry.CUTLASS;
        if (weapon.is(GarriLinMod.SABRE.get())) return SheathGeometry.SABRE;
        return -1;
    }
}
