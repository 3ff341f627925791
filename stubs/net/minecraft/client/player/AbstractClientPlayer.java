// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer: a player on the client, with its skin, shown model parts and avatar state.
package net.minecraft.client.player;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.client.entity.ClientAvatarState;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;

public abstract class AbstractClientPlayer extends Player {
    private PlayerSkin skin = PlayerSkin.DEFAULT;
    private final Set<PlayerModelPart> shownParts = EnumSet.allOf(PlayerModelPart.class);
    private final ClientAvatarState avatarState = new ClientAvatarState();

    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /**
     * Always the default skin in this stub; the game takes the skin from the player's listing info
     * and falls back to a default only when there is none.
     */
    public PlayerSkin getSkin() { return skin; }

    public boolean isModelPartShown(PlayerModelPart part) { return shownParts.contains(part); }

    public ClientAvatarState avatarState() { return avatarState; }

    @Override
    public void tick() {
        avatarState.tick(this);
        super.tick();
    }
}
