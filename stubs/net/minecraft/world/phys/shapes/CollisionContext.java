// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext: who is asking for a shape (empty here).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() { };

    static CollisionContext empty() { return EMPTY; }
}
