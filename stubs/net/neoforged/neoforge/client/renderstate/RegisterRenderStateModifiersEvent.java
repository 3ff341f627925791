// Stand-in for NeoForge's net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent: functions that add to a renderer's state after it is extracted.
package net.neoforged.neoforge.client.renderstate;

import com.google.common.reflect.TypeToken;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Stores entity render-state modifiers in one static list shared by every instance and never
 * cleared; apply runs them in registration order.
 */
public class RegisterRenderStateModifiersEvent extends Event implements IModBusEvent {
    public record Modifier(Class<?> renderer, BiConsumer<Entity, EntityRenderState> modifier) {}

    private static final List<Modifier> MODIFIERS = new ArrayList<>();

    public static List<Modifier> modifiers() {
        return MODIFIERS;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity, S extends EntityRenderState> void registerEntityModifier(
            TypeToken<? extends EntityRenderer<? extends T, ? extends S>> renderer, BiConsumer<T, S> modifier) {
        MODIFIERS.add(new Modifier(renderer.getRawType(), (BiConsumer<Entity, EntityRenderState>) modifier));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity, S extends EntityRenderState> void registerEntityModifier(
            Class<? extends EntityRenderer<? extends T, ? extends S>> renderer, BiConsumer<T, S> modifier) {
        MODIFIERS.add(new Modifier(renderer, (BiConsumer<Entity, EntityRenderState>) modifier));
    }

    /** Runs every modifier registered for this renderer's class or a superclass of it. */
    public static void apply(EntityRenderer<?, ?> renderer, Entity entity, EntityRenderState state) {
        for (Modifier m : MODIFIERS) {
            if (m.renderer().isInstance(renderer)) m.modifier().accept(entity, state);
        }
    }
}
