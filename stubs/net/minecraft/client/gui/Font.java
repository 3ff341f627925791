// Stand-in for Minecraft's net.minecraft.client.gui.Font: measures text at a fixed 6 pixels a character and wraps it to a width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        // Every code point counts a fixed CHAR_WIDTH and formatting is ignored, unlike Minecraft's
        // Font, which measures each glyph by its own width.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** Breaks text into lines no wider than maxWidth, at spaces where it can. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String tried = line.length() == 0 ? word : line + " " + word;
                if (width(tried) <= maxWidth || line.length() == 0) {
                    line.setLength(0);
                    line.append(tried);
                    while (width(line.toString()) > maxWidth && line.length() > 1) {
                        int fits = Math.max(1, maxWidth / CHAR_WIDTH);
                        String head = line.substring(0, fits);
                        lines.add(() -> head);
                        line.delete(0, fits);
                    }
                } else {
                    String done = line.toString();
                    lines.add(() -> done);
                    line.setLength(0);
                    line.append(word);
                }
            }
            String last = line.toString();
            lines.add(() -> last);
        }
        return lines;
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
