// Stand-in for Mojang's com.mojang.blaze3d.platform.Transparency: how see-through a sprite is.
package com.mojang.blaze3d.platform;

public enum Transparency {
    NONE, TRANSPARENT, TRANSLUCENT
}
