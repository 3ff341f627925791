// Stand-in for NeoForge's net.neoforged.neoforge.event.tick.ServerTickEvent: posted before and after the server ticks.
package net.neoforged.neoforge.event.tick;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/**
 * Server tick events that drop both arguments; NeoForge exposes them through getters.
 */
public abstract class ServerTickEvent extends Event {
    protected ServerTickEvent(BooleanSupplier haveTime, MinecraftServer server) {
    }

    public static class Pre extends ServerTickEvent {
        public Pre(BooleanSupplier haveTime, MinecraftServer server) {
            super(haveTime, server);
        }
    }

    public static class Post extends ServerTickEvent {
        public Post(BooleanSupplier haveTime, MinecraftServer server) {
            super(haveTime, server);
        }
    }
}
