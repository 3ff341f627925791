// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector: what renderers hand their draws to.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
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
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import org.jetbrains.annotations.Nullable;

public interface SubmitNodeCollector {
    void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer);

    void submitText(PoseStack pose, float x, float y, FormattedCharSequence text, boolean dropShadow,
                    Font.DisplayMode mode, int light, int color, int backgroundColor, int outlineColor);

    <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int light, int overlay,
                         int outlineColor, @Nullable ModelFeatureRenderer.CrumblingOverlay crumbling);

    <S> void submitModel(Model<? super S> model, S state, PoseStack pose, int light, int overlay, int tint,
                         Material material, SpriteGetter sprites, int outlineColor,
                         @Nullable ModelFeatureRenderer.CrumblingOverlay crumbling);

    void submitModelPart(ModelPart part, PoseStack pose, RenderType type, int light, int overlay,
                         @Nullable TextureAtlasSprite sprite);

    void submitBlockModel(PoseStack pose, RenderType type, List<BlockStateModelPart> parts, int[] tints, int light,
                          int overlay, int outlineColor);

    void submitItem(PoseStack pose, ItemDisplayContext context, int light, int overlay, int outlineColor, int[] tints,
                    List<BakedQuad> quads, ItemStackRenderState.FoilType foil);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
