// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphicsExtractor: records what a screen or GUI layer draws (texts, fills, blits, items, tooltips) and draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    public record Text(String text, int x, int y, int color) {}

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final List<Text> texts = new ArrayList<>();
    public final List<ItemStack> items = new ArrayList<>();
    public final List<Identifier> blits = new ArrayList<>();
    public final List<LivingEntity> entities = new ArrayList<>();
    public int fills;
    @Nullable
    public Component tooltip;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public Matrix3x2fStack pose() { return pose; }

    /** Every string drawn, in order. */
    public List<String> strings() {
        List<String> out = new ArrayList<>();
        for (Text t : texts) out.add(t.text());
        return out;
    }

    /**
     * Only the call is counted: coordinates and colour are dropped, unlike Minecraft, which queues
     * a coloured rectangle.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {
        fills++;
    }

    private void text(String text, int x, int y, int color) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        texts.add(new Text(text, Math.round(at.x), Math.round(at.y), color));
    }

    public void text(Font font, @Nullable String text, int x, int y, int color, boolean shadow) {
        if (text != null) text(text, x, y, color);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(text.getString(), x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(text.text(), x, y, color);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blits.add(texture);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blits.add(sprite);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) items.add(stack.copy());
    }

    public void entity(LivingEntity entity) {
        entities.add(entity);
    }

    /**
     * Only the latest text is kept and the position is dropped, unlike Minecraft, which shows the
     * tooltip at x, y on the next frame.
     */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = text;
    }
}
