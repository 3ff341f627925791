// Stand-in for Minecraft's net.minecraft.world.entity.EntitySelector: the pushable-entity filter.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public final class EntitySelector {
    private EntitySelector() {}

    /** Entities the pusher may shove: pushable ones other than itself. */
    public static Predicate<Entity> pushableBy(Entity pusher) {
        // Team collision rules are ignored here, unlike Minecraft.
        return e -> e != pusher && e.isPushable();
    }
}
