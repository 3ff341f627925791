// Stand-in for Minecraft's net.minecraft.network.chat.Component: literal or translatable chat text with a style.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    ComponentContents getContents();

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents.LiteralContents(text));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    @Override
    default String getString() {
        // Reads the contents only, because this stub has no siblings; Minecraft's getString also
        // appends the text of any siblings.
        return getContents().text();
    }

    default FormattedCharSequence getVisualOrderText() {
        String text = getString();
        return () -> text;
    }
}
