// Stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance: a sound event played once, e.g. a UI click.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final Identifier id;

    /**
     * Volume and pitch are dropped in this stub; Minecraft keeps both on the sound instance.
     */
    public SimpleSoundInstance(Identifier id, float volume, float pitch) {
        this.id = id;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return forUI(sound, pitch, 0.25F);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location(), volume, pitch);
    }

    @Override public String toString() { return "Sound{" + id + "}"; }
}
