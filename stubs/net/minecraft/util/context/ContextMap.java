// Stand-in for Minecraft's net.minecraft.util.context.ContextMap: the extra properties handed to a model bake (none are read here).
package net.minecraft.util.context;

public class ContextMap {
}
