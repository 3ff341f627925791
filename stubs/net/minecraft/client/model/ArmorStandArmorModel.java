// Stand-in for Minecraft's armour stand armour model: the humanoid model posed for an armour stand.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.ArmorStandRenderState;

/**
 * Poses nothing of its own, unlike Minecraft, which turns the parts by the armour stand's pose.
 */
public class ArmorStandArmorModel extends HumanoidModel<ArmorStandRenderState> {
    public ArmorStandArmorModel(ModelPart root) {
        super(root);
    }
}
