// Stand-in for NeoForge's net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent: lets mods submit their own geometry into the level frame.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

public class SubmitCustomGeometryEvent extends Event {
    private final LevelRenderState levelRenderState;
    private final SubmitNodeCollector collector;
    private final PoseStack poseStack;

    public SubmitCustomGeometryEvent(LevelRenderState levelRenderState, SubmitNodeCollector collector, PoseStack poseStack) {
        this.levelRenderState = levelRenderState;
        this.collector = collector;
        this.poseStack = poseStack;
    }

    public LevelRenderState getLevelRenderState() { return levelRenderState; }

    public SubmitNodeCollector getSubmitNodeCollector() { return collector; }

    public PoseStack getPoseStack() { return poseStack; }
}
