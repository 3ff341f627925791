// Stand-in for Minecraft's net.minecraft.util.ARGB: packs and mixes 32-bit ARGB colours.
package net.minecraft.util;

public final class ARGB {
    public static int alpha(int c) { return c >>> 24; }
    public static int red(int c) { return (c >> 16) & 0xFF; }
    public static int green(int c) { return (c >> 8) & 0xFF; }
    public static int blue(int c) { return c & 0xFF; }

    public static int color(int a, int r, int g, int b) { return (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF); }

    /** Opaque grey of the given brightness 0..1. */
    public static int gray(float brightness) {
        int v = Math.round(Mth.clamp(brightness, 0.0F, 1.0F) * 255.0F);
        return color(255, v, v, v);
    }

    /** Channel-wise product of two colours. */
    public static int multiply(int a, int b) {
        return color(alpha(a) * alpha(b) / 255, red(a) * red(b) / 255, green(a) * green(b) / 255, blue(a) * blue(b) / 255);
    }
}
