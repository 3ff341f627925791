// Stand-in for Minecraft's net.minecraft.world.MenuProvider: makes a menu for a player and names its screen.
package net.minecraft.world;

import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
}
