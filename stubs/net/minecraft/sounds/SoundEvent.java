// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent: a sound's id and its optional fixed hearing range.
package net.minecraft.sounds;

import java.util.Optional;
import net.minecraft.resources.Identifier;

public class SoundEvent {
    private final Identifier location;

    /**
     * The fixed range is dropped here; the game's SoundEvent keeps it as the sound's hearing
     * range.
     */
    private SoundEvent(Identifier location, Optional<Float> fixedRange) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(Identifier location) { return new SoundEvent(location, Optional.empty()); }
    public static SoundEvent createFixedRangeEvent(Identifier location, float range) { return new SoundEvent(location, Optional.of(range)); }

    public Identifier location() { return location; }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}
