// Stand-in for Mojang's com.mojang.blaze3d.systems.ScissorState: the scissor rectangle of a pass.
package com.mojang.blaze3d.systems;

public record ScissorState(boolean enabled, int x, int y, int width, int height) {
}
