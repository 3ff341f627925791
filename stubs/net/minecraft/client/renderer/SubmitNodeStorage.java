// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeStorage: records every submission (counts, vertices, texts) and draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Vector3f;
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

/**
 * Unlike the game's storage, which queues submissions by render type and order so they can be
 * drawn later, this stub runs model and custom geometry at once into a Recorder. It keeps only
 * counts, vertex totals, render types, drawn models and plain text, and it draws nothing. Block
 * models and items are only counted by their quads and are never rendered.
 */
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
    public final List<Model<?>> drawnModels = new ArrayList<>();

    public int total() {
        return customGeometry + models + modelParts + blockModels + items + texts.size();
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        customGeometry++;
        renderTypes.add(type);
        Recorder out = new Recorder();
        renderer.render(pose.last(), out);
        vertices += out.vertexCount();
    }

    @Override
    public void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
                           Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor) {
        // Only the plain text is kept; position, shadow, display mode, colours and light are
        // dropped, whereas the game stores them for drawing.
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
        drawnModels.add(model);
        Recorder out = new Recorder();
        model.root().render(pose, out, light, overlay);
        vertices += out.vertexCount();
    }

    @Override
    public void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int light, int overlay,
                                @Nullable TextureAtlasSprite sprite) {
        modelParts++;
        renderTypes.add(type);
        Recorder out = new Recorder();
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

    /** Counts the vertices written and keeps their positions. */
    public static class Recorder implements VertexConsumer {
        public final List<Vector3f> positions = new ArrayList<>();
        public int lastColor = -1;
        public int lastLight;

        public int vertexCount() {
            return positions.size();
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            positions.add(new Vector3f(x, y, z));
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            lastColor = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) { return this; }

        @Override
        public VertexConsumer setUv1(int u, int v) { return this; }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            lastLight = u | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }
}
