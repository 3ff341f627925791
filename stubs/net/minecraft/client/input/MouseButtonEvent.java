// Stand-in for Minecraft's net.minecraft.client.input.MouseButtonEvent: a mouse click at a GUI position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public MouseButtonEvent(double x, double y, int button) {
        this(x, y, new MouseButtonInfo(button, 0));
    }

    public record MouseButtonInfo(int button, int modifiers) {}
}
