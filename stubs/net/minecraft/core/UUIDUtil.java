// Stand-in for Minecraft's net.minecraft.core.UUIDUtil: the UUID codec (kept as its string form).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.UUID;

public final class UUIDUtil {
    /**
     * Minecraft's CODEC stores a UUID as four ints; its string form is STRING_CODEC there.
     */
    public static final Codec<UUID> CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
}
