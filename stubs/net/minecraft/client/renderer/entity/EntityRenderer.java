// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer: extracts an entity's render state (then the registered modifiers) and submits it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        RegisterRenderStateModifiersEvent.apply(this, entity, state);
        return state;
    }

    /**
     * Unlike Minecraft's method, this stub never fills lightCoords, nameTag or outlineColor from
     * the entity, so they keep their defaults.
     */
    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = Mth.lerp(partialTick, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.eyeHeight = entity.getEyeHeight();
        state.isDiscrete = entity.isDiscrete();
        state.partialTick = partialTick;
        Vec3 camera = Minecraft.getInstance().gameRenderer.mainCamera().position();
        state.distanceToCameraSq = camera.distanceToSqr(state.x, state.y, state.z);
    }

    /** Whether the entity is within drawing distance of the camera. */
    public boolean shouldRender(T entity, double camX, double camY, double camZ) {
        // Minecraft's method first asks the entity's own distance check and then tests the box
        // against the view frustum; this stub only tests a fixed 256-block distance from the
        // inflated box.
        AABB box = getBoundingBoxForCulling(entity).inflate(0.5);
        double dx = Math.max(0.0, Math.max(box.minX - camX, camX - box.maxX));
        double dy = Math.max(0.0, Math.max(box.minY - camY, camY - box.maxY));
        double dz = Math.max(0.0, Math.max(box.minZ - camZ, camZ - box.maxZ));
        double range = 64.0 * 4.0;
        return dx * dx + dy * dy + dz * dz <= range * range;
    }

    protected AABB getBoundingBoxForCulling(T entity) {
        return entity.getBoundingBox();
    }

    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.nameTag != null) {
            collector.submitText(pose, -font.width(state.nameTag) / 2.0F, 0.0F, state.nameTag.getVisualOrderText(), false,
                    Font.DisplayMode.NORMAL, state.lightCoords, -1, 0, 0);
        }
    }
}
