// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: the renderers made from what the mod registered, by entity type, and the player renderers.
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import org.jetbrains.annotations.Nullable;

/**
 * Renderers exist here only once setRenderer or setPlayerRenderer puts them in, while Minecraft's
 * dispatcher builds them all from the registered providers on each resource reload.
 */
public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private final Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers = new EnumMap<>(PlayerModelType.class);

    public void setRenderer(EntityType<?> type, EntityRenderer<?, ?> renderer) {
        renderers.put(type, renderer);
    }

    public void setPlayerRenderer(PlayerModelType skin, AvatarRenderer<AbstractClientPlayer> renderer) {
        playerRenderers.put(skin, renderer);
    }

    public Map<PlayerModelType, AvatarRenderer<AbstractClientPlayer>> playerRenderers() {
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) getPlayerRenderer(player);
        }
        return (EntityRenderer<? super T, ?>) renderers.get(entity.getType());
    }

    @Nullable
    public AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(AbstractClientPlayer player) {
        return playerRenderers.get(player.getSkin().model());
    }
}
