// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderLevelStageEvent: posted at stages of drawing the level.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;
import org.joml.Matrix4f;

public abstract class RenderLevelStageEvent extends Event {
    private final Matrix4f modelViewMatrix;

    /**
     * Keeps only the matrix, while NeoForge's event also returns the level render state and pose
     * stack.
     */
    protected RenderLevelStageEvent(LevelRenderState levelRenderState, PoseStack poseStack, Matrix4f modelViewMatrix) {
        this.modelViewMatrix = modelViewMatrix;
    }

    public Matrix4f getModelViewMatrix() { return modelViewMatrix; }

    public static class AfterOpaqueFeatures extends RenderLevelStageEvent {
        public AfterOpaqueFeatures(LevelRenderState levelRenderState, PoseStack poseStack, Matrix4f modelViewMatrix) {
            super(levelRenderState, poseStack, modelViewMatrix);
        }
    }
}
