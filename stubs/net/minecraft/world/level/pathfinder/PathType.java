// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.PathType: kinds of path node, for pathfinding maluses.
package net.minecraft.world.level.pathfinder;

public enum PathType { OPEN, WALKABLE, BLOCKED, WATER, UNPASSABLE_RAIL }
