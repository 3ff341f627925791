// Stand-in for Minecraft's net.minecraft.client.gui.Hud: whether the in-game HUD is hidden, and the sprites of effects.
package net.minecraft.client.gui;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

public class Hud {
    private boolean hidden;

    public boolean isHidden() { return hidden; }

    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        // Builds the name from toString(), unlike Minecraft, which uses the effect's registry id.
        String name = effect.value().toString();
        return Identifier.withDefaultNamespace("mob_effect/" + name);
    }
}
