/*
 * Draws a sailor's status and kit screen entirely from flat fills, a few vanilla HUD sprites and
 * one item. extractBackground paints the bevelled panel, then reads the sailor from the menu and
 * draws his face, level, experience bar, stat lines and the kit and inventory wells below.
 * extractRenderState lets the superclass draw first, then adds a tooltip over a hovered locked
 * well. That hit test repeats the well geometry used in drawWells, so both must change together.
 */
package com.garrilin.client;

import com.garrilin.GarriLinMod;
import com.garrilin.ship.SailorEntity;
import com.garrilin.ship.SailorKitMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** A sailor's status and kit screen.
 *
 *  The top shows his face, level, progress towards the next level and his stats with the bonus
 *  his level gives; below are four kit wells (locked ones shackled) and the player's inventory.
 *  Everything is drawn with flat fills on a paper-coloured panel. */
public class SailorStatusScreen extends AbstractContainerScreen<SailorKitMenu> {
    /**
     * Passed to the superclass as the image size. The bar width, separators and bevel edges are
     * all derived from PANEL_W.
     */
    private static final int PANEL_W = 190, PANEL_H = 256;

    /**
     * PAGE fills the panel, PAGE_LIT and PAGE_DARK form its one-pixel bevel, and EDGE is its
     * outline.
     */
    private static final int PAGE = 0xFFE8DCBE;
    private static final int PAGE_LIT = 0xFFF6EDD7;
    private static final int PAGE_DARK = 0xFFBCAA86;
    private static final int EDGE = 0xFF3A2E1E;
    private static final int INK = 0xFF3A2E1E;
    private static final int FAINT = 0xFF7A6A4E;
    private static final int WELL = 0xFF2B2317;

    private static final int LEAF = 0xFF3E9B44;      // progress bar fill
    private static final int SHUT = 0xFF6E5F45;      // locked kit well
    private static final int SHACKLE = 0xFF2B2317;   // padlock drawn on a locked well

    private static final Identifier HEART_SPRITE = Identifier.withDefaultNamespace("hud/heart/full");
    private static final Identifier ARMOUR_SPRITE = Identifier.withDefaultNamespace("hud/armor_full");

    private static final int ICON = 9;
    /**
     * Selectors for drawMark's switch. Any value not listed falls through to the plain heart.
     */
    private static final int MARK_HEART = 0, MARK_ARMOUR = 1, MARK_SWORD = 2, MARK_MENDING = 3, MARK_POWDER = 4;

    public SailorStatusScreen(SailorKitMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, PANEL_W, PANEL_H);
        // the vanilla title and inventory labels are not shown; move them off-screen
        titleLabelY = -1000;
        inventoryLabelY = -1000;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
        // The panel fills come after the superclass background, so they are drawn over it.
        super.extractBackground(gui, mouseX, mouseY, partialTick);
        int left = leftPos, top = topPos;
        // The outline is drawn first and the page is inset one pixel inside it. The lit top and
        // left strips come next, then the dark bottom and right strips. Because the dark strips
        // are drawn last, they take the top-right and bottom-left corner pixels.
        gui.fill(left, top, left + PANEL_W, top + PANEL_H, EDGE);
        gui.fill(left + 1, top + 1, left + PANEL_W - 1, top + PANEL_H - 1, PAGE);
        gui.fill(left + 1, top + 1, left + PANEL_W - 1, top + 2, PAGE_LIT);
        gui.fill(left + 1, top + 1, left + 2, top + PANEL_H - 1, PAGE_LIT);
        gui.fill(left + 1, top + PANEL_H - 2, left + PANEL_W - 1, top + PANEL_H - 1, PAGE_DARK);
        gui.fill(left + PANEL_W - 2, top + 1, left + PANEL_W - 1, top + PANEL_H - 1, PAGE_DARK);

        SailorEntity hand = menu.hand();
        // Without a sailor, only the empty panel is drawn. renderLockNotes stops the same way.
        if (hand == null) return;

        // ── face and level ──
        SailorLedgerScreen.drawFace(gui, SailorRenderer.SKIN, left + 10, top + 9, 22);
        int level = hand.veteran();
        gui.text(font, Component.translatable("gui.garrilin.sailor_level", level),
                left + 38, top + 12, EDGE, false);
        gui.text(font, Component.translatable("gui.garrilin.of_levels", SailorEntity.MAX_LEVEL),
                left + 38, top + 23, FAINT, false);

        // ── progress bar towards the next level ──
        int need = SailorEntity.xpToLeave(level);
        boolean topped = level >= SailorEntity.MAX_LEVEL;
        int barX = left + 10, barY = top + 40, barW = PANEL_W - 20;
        // Example: barW is 190 − 20 = 170. With xp 30 and need 120, the fill is round(170 × 0.25)
        // = round(42.5) = 43 pixels. At max level, or when need is zero or less, the bar is full,
        // which avoids dividing by zero. Math.min keeps extra xp from overrunning the bar.
        int filled = topped || need <= 0 ? barW : Math.round(barW * Math.min(1f, hand.xp() / (float) need));
        // The border reaches one pixel beyond the 12-pixel-high bar on every side.
        gui.fill(barX - 1, barY - 1, barX + barW + 1, barY + 13, EDGE);
        gui.fill(barX, barY, barX + barW, barY + 12, WELL);
        if (filled > 0) gui.fill(barX, barY, barX + filled, barY + 12, LEAF);
        Component progress = topped
                ? Component.translatable("gui.garrilin.max_level")
                : Component.literal(hand.xp() + " / " + need + " XP");
        // Centred in the bar: with a text width of 60, it starts (170 − 60) / 2 = 55 pixels in.
        gui.text(font, progress, barX + (barW - font.width(progress)) / 2, barY + 2, 0xFFFFFFFF, false);

        // ── level bonus and stats ──
        int percent = Math.round((hand.prowess() - 1f) * 100f);
        gui.fill(left + 10, top + 58, left + PANEL_W - 10, top + 59, FAINT);
        gui.text(font, Component.translatable("gui.garrilin.sailor_bonus", percent),
                left + 10, top + 63, FAINT, false);

        stat(gui, left + 10, top + 78, MARK_HEART, Component.translatable("gui.garrilin.stat_health"),
                String.format("%.0f", hand.getMaxHealth()), percent);
        stat(gui, left + 10, top + 90, MARK_ARMOUR, Component.translatable("gui.garrilin.stat_armour"),
                String.valueOf(hand.getArmorValue()), percent);
        stat(gui, left + 10, top + 102, MARK_SWORD, Component.translatable("gui.garrilin.stat_damage"),
                String.format("%.1f", hand.getAttributeValue(Attributes.ATTACK_DAMAGE)), percent);
        // Mending and loading pass −1, so they never get a bonus suffix. Their fractions are shown
        // as percentages, so 0.015 reads "1.5%".
        stat(gui, left + 10, top + 114, MARK_MENDING, Component.translatable("gui.garrilin.stat_regen"),
                String.format("%.1f%%", hand.mending() * 100f), -1);
        stat(gui, left + 10, top + 126, MARK_POWDER, Component.translatable("gui.garrilin.stat_reload"),
                String.format("%.0f%%", hand.loading() * 100f), -1);

        // ── kit wells and inventory ──
        gui.fill(left + 10, top + 140, left + PANEL_W - 10, top + 141, FAINT);
        drawWells(gui, left, top, hand);
    }

    /** The four kit wells in a row, then the 3×9 inventory and the hotbar below. */
    private void drawWells(GuiGraphicsExtractor gui, int left, int top, SailorEntity hand) {
        // Each well is 18 pixels wide, so slot 3 starts at left + 64. renderLockNotes uses this
        // same position for its hit test.
        for (int slot = 0; slot < 4; slot++) {
            int x = left + 10 + slot * 18, y = top + 146;
            boolean open = hand.kitOpen(slot);
            gui.fill(x, y, x + 18, y + 18, EDGE);
            gui.fill(x + 1, y + 1, x + 17, y + 17, open ? WELL : SHUT);
            if (!open) drawShackle(gui, x + 5, y + 4);
        }
        // The 3×9 grid starts at top + 172 and ends at 172 + 3 × 18 = 226. The hotbar row at 232
        // therefore sits 6 pixels below it.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) {
                int x = left + 14 + col * 18, y = top + 172 + row * 18;
                gui.fill(x, y, x + 18, y + 18, EDGE);
                gui.fill(x + 1, y + 1, x + 17, y + 17, WELL);
            }
        for (int col = 0; col < 9; col++) {
            int x = left + 14 + col * 18, y = top + 232;
            gui.fill(x, y, x + 18, y + 18, EDGE);
            gui.fill(x + 1, y + 1, x + 17, y + 17, WELL);
        }
    }

    /** A small padlock drawn from fills over a locked well. */
    private void drawShackle(GuiGraphicsExtractor gui, int x, int y) {
        // The bow spans 7 pixels and the body 9 pixels, starting one pixel left of x. Placed at
        // the well's x + 5, the body covers its x + 4 to x + 13, inside the 16-pixel interior.
        gui.fill(x + 1, y, x + 6, y + 1, SHACKLE);          // the bow
        gui.fill(x, y + 1, x + 1, y + 4, SHACKLE);
        gui.fill(x + 6, y + 1, x + 7, y + 4, SHACKLE);
        gui.fill(x - 1, y + 4, x + 8, y + 10, SHACKLE);     // the body
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
        // Running after the superclass means the tooltip is set once the rest of the frame has
        // been extracted.
        super.extractRenderState(gui, mouseX, mouseY, partialTick);
        renderLockNotes(gui, mouseX, mouseY);
    }

    /** Tooltip naming the level that unlocks the hovered locked well. */
    private void renderLockNotes(GuiGraphicsExtractor gui, int mouseX, int mouseY) {
        SailorEntity hand = menu.hand();
        if (hand == null) return;
        for (int slot = 0; slot < 4; slot++) {
            // Open wells never get a note, even when hovered.
            if (hand.kitOpen(slot)) continue;
            int x = leftPos + 10 + slot * 18, y = topPos + 146;
            // The ranges are half-open, matching the 18-pixel well exactly. The loop returns after
            // the first hit, since the wells do not overlap.
            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
                // KIT_UNLOCK is indexed by slot 0 to 3, the same numbering that kitOpen uses.
                gui.setTooltipForNextFrame(font,
                        Component.translatable("gui.garrilin.kit_locked", SailorEntity.KIT_UNLOCK[slot]),
                        mouseX, mouseY);
                return;
            }
        }
    }

    /** One stat line: icon, name, value, and the level bonus when it is positive. */
    private void stat(GuiGraphicsExtractor gui, int x, int y, int mark, Component name, String value, int percent) {
        // Text columns sit at x + 14 for the name, x + 96 for the value and x + 134 for the bonus.
        // The icon is raised one pixel to line up with the text.
        drawMark(gui, x, y - 1, mark);
        gui.text(font, name, x + 14, y, INK, false);
        gui.text(font, value, x + 96, y, INK, false);
        // A zero or negative bonus is left out.
        if (percent > 0)
            gui.text(font, "+" + percent + "%", x + 134, y, FAINT, false);
    }

    /** The icon for a stat line: heart, armour, strength effect, heart with a green cross, or a
     *  small cannon item. */
    private void drawMark(GuiGraphicsExtractor gui, int x, int y, int mark) {
        var pipe = RenderPipelines.GUI_TEXTURED;
        switch (mark) {
            case MARK_ARMOUR -> gui.blitSprite(pipe, ARMOUR_SPRITE, x, y, ICON, ICON);
            // This sprite is drawn 11 pixels square and shifted up-left by one, so it sits centred
            // on the same spot as the 9-pixel icons.
            case MARK_SWORD -> gui.blitSprite(pipe, Hud.getMobEffectSprite(MobEffects.STRENGTH), x - 1, y - 1, 11, 11);
            case MARK_MENDING -> {
                gui.blitSprite(pipe, HEART_SPRITE, x, y, ICON, ICON);
                gui.fill(x + 3, y + 3, x + 6, y + 4, MENDING_GREEN);   // cross over the heart
                gui.fill(x + 4, y + 2, x + 5, y + 5, MENDING_GREEN);
            }
            case MARK_POWDER -> {
                // Push and pop confine the translate and scale to the item. At 0.8 scale, a
                // 16-pixel item draws about 12.8 pixels wide.
                gui.pose().pushMatrix();
                gui.pose().translate(x - 2, y - 2.5f);
                gui.pose().scale(0.8f, 0.8f);
                gui.item(new ItemStack(GarriLinMod.CANNON_ITEM.get()), 0, 0);
                gui.pose().popMatrix();
            }
            default -> gui.blitSprite(pipe, HEART_SPRITE, x, y, ICON, ICON);
        }
    }

    // colour of the cross on the regeneration icon
    private static final int MENDING_GREEN = 0xFF8CFF7A;
}
