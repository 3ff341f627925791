// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.AvatarRenderState: a player-shaped humanoid with its skin layers shown or hidden.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public class AvatarRenderState extends HumanoidRenderState {
    public boolean showHat = true;
    public boolean showJacket = true;
    public boolean showLeftPants = true;
    public boolean showRightPants = true;
    public boolean showLeftSleeve = true;
    public boolean showRightSleeve = true;
    public boolean showCape = true;
    public boolean isSpectator;
    public int id;
    @Nullable
    public Identifier skinTexture;
}
