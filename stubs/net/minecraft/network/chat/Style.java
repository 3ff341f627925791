// Stand-in for Minecraft's net.minecraft.network.chat.Style: the formats (colour, bold...) applied to a component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(EnumSet.noneOf(ChatFormatting.class));
    private final Set<ChatFormatting> formats;

    private Style(Set<ChatFormatting> formats) {
        this.formats = formats;
    }

    public Style applyFormat(ChatFormatting format) {
        EnumSet<ChatFormatting> next = EnumSet.noneOf(ChatFormatting.class);
        next.addAll(formats);
        // RESET is just added as one more format here, whereas Minecraft's applyFormat returns the
        // empty style for RESET.
        if (format.isColor()) next.removeIf(ChatFormatting::isColor);
        next.add(format);
        return new Style(next);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && formats.equals(s.formats);
    }

    @Override
    public int hashCode() {
        return formats.hashCode();
    }
}
