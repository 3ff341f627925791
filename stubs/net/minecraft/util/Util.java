// Stand-in for Minecraft's net.minecraft.util.Util: the wall-clock helper the mod calls.
package net.minecraft.util;

public final class Util {
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}
