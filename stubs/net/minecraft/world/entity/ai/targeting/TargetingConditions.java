// Stand-in for Minecraft's net.minecraft.world.entity.ai.targeting.TargetingConditions: range, sight and a selector for choosing targets.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jetbrains.annotations.Nullable;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    @Nullable
    private Selector selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() { return new TargetingConditions(true); }

    public TargetingConditions range(double range) { this.range = range; return this; }
    public TargetingConditions ignoreLineOfSight() { this.checkLineOfSight = false; return this; }
    public TargetingConditions selector(@Nullable Selector selector) { this.selector = selector; return this; }

    public boolean test(ServerLevel level, @Nullable LivingEntity tester, LivingEntity target) {
        if (tester == target || !target.isAlive() || target.isSpectator()) return false;
        if (selector != null && !selector.test(target, level)) return false;
        if (tester != null) {
            if (isCombat && (!tester.canAttack(target) || target.isInvulnerable())) return false;
            // Compares against the raw range, unlike the game, which scales it by the target's
            // visibility, such as sneaking or invisibility, down to a minimum of two blocks.
            if (range > 0.0 && tester.distanceToSqr(target) > range * range) return false;
            if (checkLineOfSight && tester instanceof Mob && !tester.hasLineOfSight(target)) return false;
        }
        return true;
    }

    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}
