// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: walks straight toward a spot or an entity, no path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class PathNavigation {
    protected final Mob mob;
    @Nullable
    private Vec3 target;
    @Nullable
    private Entity targetEntity;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
    }

    /**
     * Always returns true and accepts any spot with no path search, unlike the game, which returns
     * false when no path is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        target = new Vec3(x, y, z);
        targetEntity = null;
        speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        targetEntity = entity;
        target = entity.position();
        speedModifier = speed;
        return true;
    }

    public boolean isDone() { return target == null; }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    /** Sends the move control toward the target each tick until within half a block. */
    public void tick() {
        if (target == null) return;
        if (targetEntity != null) {
            if (!targetEntity.isAlive()) {
                stop();
                return;
            }
            target = targetEntity.position();
        }
        double reach = targetEntity != null ? (mob.getBbWidth() + targetEntity.getBbWidth()) / 2.0 + 0.5 : 0.5;
        if (mob.position().distanceToSqr(target) <= reach * reach) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
    }
}
