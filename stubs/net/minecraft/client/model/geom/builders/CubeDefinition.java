// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeDefinition: one box of a part, grown by its deformation when baked.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public record CubeDefinition(float x, float y, float z, float w, float h, float d, CubeDeformation grow, boolean mirror,
                             int texU, int texV) {
    /**
     * Texture size, offset and mirror are ignored here, unlike Minecraft.
     */
    public ModelPart.Cube bake(int texWidth, int texHeight) {
        return new ModelPart.Cube(x - grow.growX, y - grow.growY, z - grow.growZ,
                x + w + grow.growX, y + h + grow.growY, z + d + grow.growZ);
    }
}
