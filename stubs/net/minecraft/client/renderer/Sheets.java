// Stand-in for Minecraft's net.minecraft.client.renderer.Sheets: picks the chest texture for a chest kind.
package net.minecraft.client.renderer;

import java.util.Locale;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.properties.ChestType;

public final class Sheets {
    public static final Identifier CHEST_SHEET = Identifier.withDefaultNamespace("textures/atlas/chest.png");

    public static Material chooseSprite(ChestRenderState.ChestMaterialType kind, ChestType type) {
        // ENDER_CHEST gives entity/chest/ender_chest here, while the game's ender chest texture is
        // entity/chest/ender.
        String base = kind == ChestRenderState.ChestMaterialType.REGULAR ? "normal" : kind.name().toLowerCase(Locale.ROOT);
        String suffix = type == ChestType.LEFT ? "_left" : type == ChestType.RIGHT ? "_right" : "";
        return new Material(CHEST_SHEET, Identifier.withDefaultNamespace("entity/chest/" + base + suffix));
    }
}
