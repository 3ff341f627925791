// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: a line of text ready to draw (plain text here, styles dropped).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
