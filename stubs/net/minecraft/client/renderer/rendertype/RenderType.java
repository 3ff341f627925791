// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType: a named draw kind with its texture, if any.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.List;
import net.minecraft.resources.Identifier;
import org.jetbrains.annotations.Nullable;

public final class RenderType {
    private final String name;
    @Nullable
    private final Identifier texture;

    RenderType(String name, @Nullable Identifier texture) {
        this.name = name;
        this.texture = texture;
    }

    public PreparedRenderType prepare() {
        // The texture is never bound here, unlike Minecraft, where entity types sample theirs.
        return new PreparedRenderType(new RenderPipeline(name), List.of(), new PreparedRenderType.OutputTarget(),
                new com.mojang.blaze3d.systems.ScissorState(false, 0, 0, 0, 0));
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
