// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer: poses a living entity's model, submits it and its layers between RenderLivingEvent.Pre and Post.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * This stub's extractRenderState leaves scale and isInvisible at their defaults, whereas
 * Minecraft's fills them from the entity.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    // The first List field: mods find the layer list by reflection as the first declared List.
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();
    protected M model;

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        float head = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        state.bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        state.yRot = Mth.wrapDegrees(head - state.bodyRot);
        state.xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        state.deathTime = entity.deathTime > 0 ? entity.deathTime + partialTick : 0.0F;
        state.walkAnimationPos = entity.walkAnimation.position(partialTick);
        state.walkAnimationSpeed = entity.walkAnimation.speed(partialTick);
        state.isInWater = entity.isInWater();
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
        state.pose = entity.getPose();
    }

    protected void scale(S state, PoseStack pose) {
    }

    /**
     * Only the body yaw and the death fall are applied; Minecraft's method also turns sleeping,
     * spin-attacking and upside-down-named entities.
     */
    protected void setupRotations(S state, PoseStack pose, float bodyRot, float scale) {
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - bodyRot));
        if (state.deathTime > 0.0F) {
            float fall = Math.min(1.0F, Mth.sqrt((state.deathTime - 1.0F) / 20.0F * 1.6F));
            pose.mulPose(Axis.ZP.rotationDegrees(fall * 90.0F));
        }
    }

    @Override
    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(state, this, state.partialTick, pose, collector)).isCanceled()) {
            return;
        }
        pose.pushPose();
        pose.scale(state.scale, state.scale, state.scale);
        setupRotations(state, pose, state.bodyRot, state.scale);
        pose.scale(-1.0F, -1.0F, 1.0F);
        scale(state, pose);
        pose.translate(0.0F, -1.501F, 0.0F);
        model.setupAnim(state);
        if (!state.isInvisible) {
            int overlay = OverlayTexture.pack(0.0F, state.hasRedOverlay);
            collector.submitModel(model, state, pose, model.renderType(getTextureLocation(state)), state.lightCoords,
                    overlay, state.outlineColor, null);
        }
        for (RenderLayer<S, M> layer : layers) {
            layer.submit(pose, collector, state.lightCoords, state, state.yRot, state.xRot);
        }
        pose.popPose();
        super.submit(state, pose, collector, camera);
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(state, this, state.partialTick, pose, collector));
    }
}
