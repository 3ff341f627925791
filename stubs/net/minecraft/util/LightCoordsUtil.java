// Stand-in for Minecraft's net.minecraft.util.LightCoordsUtil: packs block and sky light into one int.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public final class LightCoordsUtil {
    public static int pack(int block, int sky) { return (block & 0xF) << 4 | (sky & 0xF) << 20; }
    public static int block(int packed) { return (packed >> 4) & 0xF; }
    public static int sky(int packed) { return (packed >> 20) & 0xF; }

    /** Raises the block light to at least {@code emission}. */
    public static int lightCoordsWithEmission(int packed, int emission) {
        return pack(Math.max(block(packed), emission), sky(packed));
    }

    /** No light engine here: open sky everywhere, block light from the block's own emission. */
    public static int getLightCoords(BlockGetter level, BlockPos pos) {
        return pack(level.getBlockState(pos).getLightEmission(), 15);
    }
}
