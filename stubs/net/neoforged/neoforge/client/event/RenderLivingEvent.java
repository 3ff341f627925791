// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderLivingEvent: posted around a living entity's submission; cancelling Pre skips it.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderLivingEvent<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>> extends Event {
    private final LivingEntityRenderer<T, S, M> renderer;

    /**
     * Stores only the renderer, while NeoForge's event also exposes the render state, partial
     * tick, pose stack and submit node collector.
     */
    protected RenderLivingEvent(S renderState, LivingEntityRenderer<T, S, M> renderer, float partialTick, PoseStack poseStack,
                                SubmitNodeCollector collector) {
        this.renderer = renderer;
    }

    public LivingEntityRenderer<T, S, M> getRenderer() { return renderer; }

    public static class Pre<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
            extends RenderLivingEvent<T, S, M> implements ICancellableEvent {
        public Pre(S renderState, LivingEntityRenderer<T, S, M> renderer, float partialTick, PoseStack poseStack,
                   SubmitNodeCollector collector) {
            super(renderState, renderer, partialTick, poseStack, collector);
        }
    }

    public static class Post<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
            extends RenderLivingEvent<T, S, M> {
        public Post(S renderState, LivingEntityRenderer<T, S, M> renderer, float partialTick, PoseStack poseStack,
                    SubmitNodeCollector collector) {
            super(renderState, renderer, partialTick, poseStack, collector);
        }
    }
}
