// Stand-in for Minecraft's net.minecraft.network.chat.ComponentContents: what a component says, before styling.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text this resolves to. */
    String text();
}
