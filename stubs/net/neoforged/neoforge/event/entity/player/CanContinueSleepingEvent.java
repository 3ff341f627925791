// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.CanContinueSleepingEvent: asked each tick whether a sleeper may sleep on.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public class CanContinueSleepingEvent extends LivingEvent {
    private boolean continueSleeping;

    /** continueSleeping: the game's own answer (false when the bed is gone or it is day). */
    public CanContinueSleepingEvent(LivingEntity entity, boolean continueSleeping) {
        super(entity);
        this.continueSleeping = continueSleeping;
    }

    public void setContinueSleeping(boolean sleep) {
        continueSleeping = sleep;
    }

    public boolean mayContinueSleeping() {
        return continueSleeping;
    }
}
