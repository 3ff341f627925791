// Stand-in for Minecraft's net.minecraft.world.entity.EntitySelector: entity predicates.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public final class EntitySelector {
    /** Entities that can push or be pushed by {@code entity}: alive, pushable, not riding together. */
    public static Predicate<Entity> pushableBy(Entity entity) {
        return other -> other != entity && other.isAlive() && !other.isSpectator() && other.isPushable()
                && other.getRootVehicle() != entity.getRootVehicle();
    }

    private EntitySelector() {}
}
