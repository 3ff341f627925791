// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType: a dimension's settings (its face lighting here).
package net.minecraft.world.level.dimension;

import net.minecraft.world.level.CardinalLighting;

public record DimensionType(CardinalLightType cardinalLightType) {
    public static final DimensionType OVERWORLD = new DimensionType(CardinalLightType.DEFAULT);

    public enum CardinalLightType {
        DEFAULT(CardinalLighting.DEFAULT);

        private final CardinalLighting lighting;

        CardinalLightType(CardinalLighting lighting) { this.lighting = lighting; }

        public CardinalLighting get() { return lighting; }
    }
}
