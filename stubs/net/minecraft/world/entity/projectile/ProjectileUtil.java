// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil: finds the first block or entity on a projectile's path.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ProjectileUtil {
    /** The nearest entity (box grown by 0.3) the segment crosses among those in {@code area} passing {@code filter}. */
    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area,
                                                     Predicate<Entity> filter) {
        return getEntityHitResult(level, projectile, from, to, area, filter, 0.3F);
    }

    @Nullable
    public static EntityHitResult getEntityHitResult(Level level, Entity projectile, Vec3 from, Vec3 to, AABB area,
                                                     Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : level.getEntitiesOfClass(Entity.class, area, e -> e != projectile && filter.test(e))) {
            AABB box = e.getBoundingBox().inflate(margin);
            Optional<Vec3> on = box.contains(from) ? Optional.of(from) : box.clip(from, to);
            if (on.isPresent()) {
                double d = from.distanceToSqr(on.get());
                if (d < best) {
                    best = d;
                    hit = e;
                    at = on.get();
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }

    /** This tick's path of the projectile: the block it meets, or an entity before it. */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Level level = projectile.level();
        Vec3 from = projectile.position();
        Vec3 motion = projectile.getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult wall = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
        if (wall.getType() != HitResult.Type.MISS) to = wall.getLocation();
        EntityHitResult body = getEntityHitResult(level, projectile, from, to,
                projectile.getBoundingBox().expandTowards(motion).inflate(1.0), filter);
        return body != null ? body : wall;
    }
}
