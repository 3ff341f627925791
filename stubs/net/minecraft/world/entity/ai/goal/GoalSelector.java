// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: runs goals by priority, one goal per control flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
        // Goals are re-sorted by priority, so each pass visits lower numbers first; vanilla keeps
        // insertion order and lets priority act only through replacement.
        availableGoals.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
    }

    /** Stops goals that may not go on, starts the best usable ones, then ticks the running ones. */
    public void tick() {
        for (WrappedGoal w : new ArrayList<>(availableGoals)) {
            if (w.isRunning() && !w.canContinueToUse()) {
                w.stop();
            }
        }
        lockedFlags.entrySet().removeIf(e -> !e.getValue().isRunning());

        for (WrappedGoal w : new ArrayList<>(availableGoals)) {
            if (w.isRunning() || !flagsFreeFor(w) || !w.canUse()) continue;
            for (Goal.Flag f : w.getFlags()) {
                WrappedGoal holder = lockedFlags.get(f);
                if (holder != null && holder != w) holder.stop();
                lockedFlags.put(f, w);
            }
            w.start();
        }
        lockedFlags.entrySet().removeIf(e -> !e.getValue().isRunning());
        tickRunningGoals(true);
    }

    private boolean flagsFreeFor(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) {
            WrappedGoal holder = lockedFlags.get(f);
            if (holder != null && holder != w && !holder.canBeReplacedBy(w)) return false;
        }
        return true;
    }

    public void tickRunningGoals(boolean all) {
        for (WrappedGoal w : new ArrayList<>(availableGoals)) {
            if (w.isRunning() && (all || w.requiresUpdateEveryTick())) w.tick();
        }
    }
}
