// Stand-in for Minecraft's net.minecraft.world.level.levelgen.WorldDimensions: which world preset a new world is made from.
package net.minecraft.world.level.levelgen;

import net.minecraft.resources.Identifier;

public record WorldDimensions(Identifier preset) {
}
