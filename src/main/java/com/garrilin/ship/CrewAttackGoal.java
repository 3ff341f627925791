package com.garrilin.ship;

import java.util.EnumSet;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * A pirate's melee: closes with his target and strikes when in reach. On a ship's deck, where the
 * planking is no ground a path can be found over, he walks straight at his target; on land he
 * finds his way. While he rides (the helm, a ladder) he does not take it up.
 */
public class CrewAttackGoal extends Goal {

    /** Ticks between blows. */
    private static final int SWING_EVERY = 20;
    /** Ticks between new paths on land. */
    private static final int REPATH_EVERY = 10;

    private final PirateEntity pirate;
    private final double speed;
    /** Whether he stands on a ship. */
    private final BooleanSupplier onPlanking;
    private int swingClock;
    private int repathClock;

    public CrewAttackGoal(PirateEntity pirate, double speed, BooleanSupplier onPlanking) {
        this.pirate = pirate;
        this.speed = speed;
        this.onPlanking = onPlanking;
        // MOVE and LOOK keep other goals that steer or turn him from running alongside this one.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        LivingEntity prey = pirate.getTarget();
        return prey != null && prey.isAlive() && !pirate.isPassenger();
    }

    @Override
    public boolean canContinueToUse() {
        // The goal ends the tick his target dies or is lost, or he mounts something.
        return canUse();
    }

    @Override
    public void start() {
        // A zero clock finds a land path on the first tick. The swing clock is kept, so a restart
        // does not allow an early blow.
        repathClock = 0;
    }

    @Override
    public void stop() {
        pirate.getNavigation().stop();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Run every tick, so both clocks count real ticks.
        return true;
    }

    @Override
    public void tick() {
        LivingEntity prey = pirate.getTarget();
        if (prey == null) return;
        pirate.getLookControl().setLookAt(prey, 30.0F, 30.0F);

        if (onPlanking.getAsBoolean()) {
            // Straight at him across the deck.
            pirate.getNavigation().stop();
            pirate.getMoveControl().setWantedPosition(prey.getX(), prey.getY(), prey.getZ(), speed);
        } else if (--repathClock <= 0) {
            repathClock = adjustedTickDelay(REPATH_EVERY);
            pirate.getNavigation().moveTo(prey.getX(), prey.getY(), prey.getZ(), speed);
        }

        if (swingClock > 0) swingClock--;
        // Blows land only on the server, since the hit needs a ServerLevel.
        if (swingClock <= 0 && inReach(prey) && pirate.hasLineOfSight(prey)
                && pirate.level() instanceof ServerLevel level) {
            swingClock = adjustedTickDelay(SWING_EVERY);
            pirate.doHurtTarget(level, prey);
        }
    }

    /** Within a blade's length: twice his width, plus the target's. */
    private boolean inReach(LivingEntity prey) {
        // Two pirates 0.6 wide: reach 1.8, compared squared, 3.24.
        double reach = pirate.getBbWidth() * 2.0 + prey.getBbWidth();
        return pirate.distanceToSqr(prey) <= reach * reach;
    }
}
