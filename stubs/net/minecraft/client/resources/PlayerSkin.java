// Stand-in for Minecraft's player skin: the body texture and the arm model (wide or slim).
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;

/**
 * Lacks the cape, elytra and secure fields of Minecraft's skin.
 */
public record PlayerSkin(Texture body, PlayerModelType model) {
    public static final PlayerSkin DEFAULT = new PlayerSkin(
            new Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")), PlayerModelType.WIDE);

    public record Texture(Identifier texturePath) {
    }
}
