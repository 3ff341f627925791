package com.garrilin.ship;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;

/**
 * Server-side lookup of the entities a crewman can push.
 */
public final class CrewPush {
    private CrewPush() {}

    /**
     * The pushable entities overlapping this crewman's bounding box. Returns an empty list when the
     * crewman is not in a server level.
     */
    public static List<Entity> withinReachOf(LivingEntity self) {
        // Created before the level check, so callers always get a fresh mutable list and never
        // null.
        List<Entity> shoulders = new ArrayList<>();
        // Any level that is not a ServerLevel leaves the list empty.
        if (self.level() instanceof ServerLevel sl) {
            // Built once per call rather than once per candidate entity.
            Predicate<Entity> pushable = EntitySelector.pushableBy(self);
            // Collect every other entity in the bounding box that passes the pushable selector.
            sl.getEntities().get(self.getBoundingBox(), e -> {
                // Skips the crewman itself, so it never appears in its own result.
                if (e != self && pushable.test(e)) {
                    shoulders.add(e);
                }
            });
        }
        return shoulders;
    }
}
