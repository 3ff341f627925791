// Stand-in for NeoForge's net.neoforged.neoforge.event.tick.LevelTickEvent: posted before and after a level ticks.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/**
 * Level tick events that keep only the level; NeoForge also exposes haveTime through a getter.
 */
public abstract class LevelTickEvent extends Event {
    private final Level level;

    protected LevelTickEvent(BooleanSupplier haveTime, Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public static class Pre extends LevelTickEvent {
        public Pre(BooleanSupplier haveTime, Level level) {
            super(haveTime, level);
        }
    }

    public static class Post extends LevelTickEvent {
        public Post(BooleanSupplier haveTime, Level level) {
            super(haveTime, level);
        }
    }
}
