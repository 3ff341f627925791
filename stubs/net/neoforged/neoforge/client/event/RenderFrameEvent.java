// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderFrameEvent: posted before and after each frame.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    /**
     * Drops the DeltaTracker, which NeoForge's event returns from getPartialTick.
     */
    protected RenderFrameEvent(DeltaTracker partialTick) {
    }

    public static class Pre extends RenderFrameEvent {
        public Pre(DeltaTracker partialTick) {
            super(partialTick);
        }
    }

    public static class Post extends RenderFrameEvent {
        public Post(DeltaTracker partialTick) {
            super(partialTick);
        }
    }
}
