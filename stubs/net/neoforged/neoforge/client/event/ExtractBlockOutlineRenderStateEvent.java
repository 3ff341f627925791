// Stand-in for NeoForge's ExtractBlockOutlineRenderStateEvent: posted for the block under the cursor; mods add custom outline renderers.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.CustomBlockOutlineRenderer;

public class ExtractBlockOutlineRenderStateEvent extends Event {
    private final BlockHitResult hitResult;
    private final List<CustomBlockOutlineRenderer> renderers = new ArrayList<>();

    /**
     * Ignores levelRenderState, which NeoForge's event keeps and exposes; only the hit result is
     * stored.
     */
    public ExtractBlockOutlineRenderStateEvent(BlockHitResult hitResult, LevelRenderState levelRenderState) {
        this.hitResult = hitResult;
    }

    public BlockHitResult getHitResult() { return hitResult; }

    public void addCustomRenderer(CustomBlockOutlineRenderer renderer) { renderers.add(renderer); }

    public List<CustomBlockOutlineRenderer> getCustomRenderers() { return renderers; }
}
