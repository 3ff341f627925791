// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeStorage: records every submission (counts, vertices, texts) and draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexRecorder;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.core.Direction;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import org.jetbrains.annotations.Nullable;

public class SubmitNodeStorage implements SubmitNodeCollector {
    public int customGeometry;
    public int models;
    public int modelParts;
    public int blockModels;
    public int items;
    public int quads;
    /** Every vertex written by custom geometry and models, counted. */
    public int vertices;
    public final List<String> texts = new ArrayList<>();
    public final List<RenderType> renderTypes = new ArrayList<>();

    public void clear() {
        customGeometry = models = modelParts = blockModels = items = quads = vertices = 0;
        texts.clear();
        renderTypes.clear();
    }

    public int total() {
        return customGeometry + models + modelParts + blockModels + items + texts.size();
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        customGeometry++;
        renderTypes.add(type);
        VertexRecorder out = new VertexRecorder();
        renderer.render(pose.last(), out);
        vertices += out.vertexCount();
    }

    @Override
    public void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor) {
        texts.add(text.text());
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int light, int overlay,
                                int outlineColor, @Nullable ModelFeatureRenderer.CrumblingOverlay crumbling) {
        models++;
        renderTypes.add(type);
        drawModel(model, state, pose, light, overlay);
    }

    @Override
    public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, int light, int overlay, int tint,
                                Material material, SpriteGetter sprites, int outlineColor,
                                @Nullable ModelFeatureRenderer.CrumblingOverlay crumbling) {
        models++;
        drawModel(model, state, pose, light, overlay);
    }

    private <S> void drawModel(Model<? super S> model, S state, PoseStack pose, int light, int overlay) {
        model.setupAnim(state);
        VertexRecorder out = new VertexRecorder();
        model.root().render(pose, out, light, overlay);
        vertices += out.vertexCount();
    }

    @Override
    public void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int light, int overlay,
                                @Nullable TextureAtlasSprite sprite) {
        modelParts++;
        renderTypes.add(type);
        VertexRecorder out = new VertexRecorder();
        part.render(pose, out, light, overlay);
        vertices += out.vertexCount();
    }

    @Override
    public void submitBlockModel(PoseStack pose, RenderType type, List<BlockStateModelPart> parts, int[] tints, int light,
                                 int overlay, int outlineColor) {
        blockModels++;
        renderTypes.add(type);
        for (BlockStateModelPart part : parts) {
            quads += part.getQuads(null).size();
            for (Direction d : Direction.values()) quads += part.getQuads(d).size();
        }
    }

    @Override
    public void submitItem(PoseStack pose, ItemDisplayContext context, int light, int overlay, int outlineColor,
                           int[] tints, List<BakedQuad> quads, ItemStackRenderState.FoilType foil) {
        items++;
        this.quads += quads.size();
    }
}
