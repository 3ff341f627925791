/*
 * Drives the ship GPU path from client events. At each frame start it closes retired mesh buffers
 * and lets ShipGpu reset its per-frame state; at frame-graph setup it refuses captures; after the
 * level's opaque features it draws every queued mesh in one render pass. A drain builds one shared
 * quad index buffer sized for the largest draw and writes one dynamic transform per draw. It then
 * sweeps the queue twice: solid draws with the solid moving-block pipeline, and all others with
 * the cutout pipeline. Any throwable from a drain turns the GPU path off for the session through
 * ShipGpu.fail.
 */
package com.garrilin.client;

import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Client events for the ship GPU path: frame start, frame-graph setup, and drawing the queued ship meshes
 * after the opaque features of the level.
 */
@EventBusSubscriber(modid = "garrilin", value = Dist.CLIENT)
public final class ShipGpuPass {
    private ShipGpuPass() {}

    /**
     * Shared by every transform; the white color leaves vertex colors as they are, and the
     * identity matrix leaves texture coordinates unchanged.
     */
    private static final org.joml.Vector4f WHITE = new org.joml.Vector4f(1, 1, 1, 1);
    private static final org.joml.Matrix4f NO_TEXTURE_TRANSFORM = new org.joml.Matrix4f();

    @SubscribeEvent
    public static void onFrame(net.neoforged.neoforge.client.event.RenderFrameEvent.Pre event) {
        ShipMeshReplay.closeRetiredBuffers();
        ShipGpu.frameStart();
    }

    /** Captures are refused from frame-graph setup until the after-opaque stage. */
    @SubscribeEvent
    public static void onGraphSetup(net.neoforged.neoforge.client.event.FrameGraphSetupEvent event) {
        ShipGpu.insideGraph(true);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent.AfterOpaqueFeatures event) {
        // The graph flag is cleared before the allowed and disabled check, so captures stop being
        // refused as inside the graph even while the GPU path is off.
        ShipGpu.insideGraph(false);
        if (!ShipGpu.allowed() || ShipGpu.disabled()) return;
        try {
            drain(event);
        } catch (Throwable broken) {
            ShipGpu.fail(broken); // first failure switches to the CPU path for the session
        }
    }

    private static void drain(RenderLevelStageEvent.AfterOpaqueFeatures event) {
        // Uploads run before the empty check, so budgeted uploads still progress on frames with
        // nothing queued.
        ShipMeshReplay.uploadBudgeted();
        if (ShipGpu.queueEmpty()) {
            ShipGpu.drained(); // an empty queue counts as drained, but keeps the pause backoff
            return;
        }

        org.joml.Matrix4f view = new org.joml.Matrix4f(event.getModelViewMatrix());
        var draws = ShipGpu.queue();
        // One shared quad-to-triangle index buffer sized for the biggest draw.
        int most = 0;
        for (int i = 0, n = draws.size(); i < n; i++) {
            // Each quad of four vertices needs six indices, one pair of triangles. For example,
            // 100 vertices give 25 quads and 150 indices; a remainder of fewer than four vertices
            // is dropped.
            most = Math.max(most, (draws.get(i).vertexCount() / 4) * 6);
        }
        var indices = com.mojang.blaze3d.systems.RenderSystem.getSequentialBuffer(
                com.mojang.blaze3d.PrimitiveTopology.QUADS);
        var indexBuffer = indices.getBuffer(most);
        var indexType = indices.type();

        // One transform per draw, at the draw's own index - sweep() relies on that.
        var poses = new net.minecraft.client.renderer.DynamicUniforms.Transform[draws.size()];
        for (int i = 0, n = draws.size(); i < n; i++) {
            org.joml.Matrix4f pose = draws.get(i).pose();
            // The rotation is folded into the model-view matrix and the translation goes in as the
            // model offset, which is why capture takes only rigid poses. For a pose that only
            // translates by (3,0,0), rotationOf is the identity and modelOffset gives (3,0,0).
            poses[i] = new net.minecraft.client.renderer.DynamicUniforms.Transform(
                    new org.joml.Matrix4f(view).mul(ShipGpu.rotationOf(pose)), WHITE,
                    ShipGpu.modelOffset(pose), NO_TEXTURE_TRANSFORM);
        }
        // Returns one uniform slice per transform, in the same order as the draws.
        var transforms = com.mojang.blaze3d.systems.RenderSystem.getDynamicUniforms().writeTransforms(poses);

        var solid = net.minecraft.client.renderer.rendertype.RenderTypes.solidMovingBlock().prepare();
        var cutout = net.minecraft.client.renderer.rendertype.RenderTypes.cutoutMovingBlock().prepare();
        // A draw counts as solid only when its kind is this same instance, compared with ==.
        var solidKind = net.minecraft.client.renderer.rendertype.RenderTypes.solidMovingBlock();

        // Only the solid type's output target is used, so cutout draws land in the same color and
        // depth views.
        var target = solid.outputTarget().getRenderTarget();
        // Global output overrides win over the target's own views; depth stays null when the
        // target has no depth buffer.
        var color = com.mojang.blaze3d.systems.RenderSystem.outputColorTextureOverride != null
                ? com.mojang.blaze3d.systems.RenderSystem.outputColorTextureOverride
                : target.getColorTextureView();
        var depth = !target.useDepth ? null
                : com.mojang.blaze3d.systems.RenderSystem.outputDepthTextureOverride != null
                ? com.mojang.blaze3d.systems.RenderSystem.outputDepthTextureOverride
                : target.getDepthTextureView();

        // The empty optionals mean neither color nor depth is cleared, so the meshes draw over the
        // level already rendered.
        try (var pass = com.mojang.blaze3d.systems.RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "garrilin fleet", color, java.util.Optional.empty(), depth, java.util.OptionalDouble.empty())) {
            // The scissor comes from the solid type alone and holds for both sweeps.
            if (solid.scissorState().enabled()) {
                pass.enableScissor(solid.scissorState().x(), solid.scissorState().y(),
                        solid.scissorState().width(), solid.scissorState().height());
            }
            com.mojang.blaze3d.systems.RenderSystem.bindDefaultUniforms(pass);
            pass.setIndexBuffer(indexBuffer, indexType);
            sweep(pass, draws, transforms, solidKind, solid, true);
            sweep(pass, draws, transforms, solidKind, cutout, false);
        }

        // drained must run before the queue is cleared, since it resets the pause backoff only
        // while draws are still queued.
        ShipGpu.drained();
        ShipGpu.clearQueue();
    }

    /** Draws every queued draw of one kind (solid or not), binding the pipeline and textures before the first. */
    private static void sweep(com.mojang.blaze3d.systems.RenderPass pass,
            java.util.List<ShipGpu.Draw> draws, com.mojang.blaze3d.buffers.GpuBufferSlice[] transforms,
            net.minecraft.client.renderer.rendertype.RenderType solidKind,
            PreparedRenderType prepared, boolean wantSolid) {
        // Binding happens once per sweep, and not at all when no draw of that kind is queued.
        boolean set = false;
        for (int i = 0, n = draws.size(); i < n; i++) {
            var draw = draws.get(i);
            // Any kind other than solidKind falls into the cutout sweep.
            if ((draw.kind() == solidKind) != wantSolid) continue;
            if (!set) {
                pass.setPipeline(prepared.pipeline());
                for (var texture : prepared.textures()) {
                    pass.bindTexture(texture.name(), texture.textureView(), texture.sampler());
                }
                set = true;
            }
            pass.setUniform("DynamicTransforms", transforms[i]);
            pass.setVertexBuffer(0, draw.vbo().slice());
            // This uses the same quad-to-triangle count that sized the shared index buffer, so the
            // range always fits.
            pass.drawIndexed(draw.vertexCount() / 4 * 6, 1, 0, 0, 0);
        }
    }
}
