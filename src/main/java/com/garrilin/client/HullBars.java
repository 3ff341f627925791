package com.garrilin.client;

import com.garrilin.ship.CannonStationEntity;
import com.garrilin.ship.PirateShipEntity;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * The hull bar of the ship the local player is working, drawn at the top of the screen: her
 * rating over a green and red bar with her hull tally in it. The same ship's bar over her in the
 * world is hidden meanwhile (PirateShipRenderer asks {@link #workingShip}).
 */
public final class HullBars {
    private HullBars() {
    }

    /** Bar size and place, GUI pixels. */
    private static final int WIDTH = 182;
    private static final int TALL = 9;
    private static final int TOP = 14;
    private static final int EDGE = 1;

    /** Whether hull bars are to be read at all: a player in the world and the HUD shown. */
    public static boolean reading() {
        Minecraft mc = Minecraft.getInstance();
        // Needs a player, a loaded level and a visible HUD.
        return mc.player != null && mc.level != null && !mc.gui.hud.isHidden();
    }

    /** The ship the local player works: the one he steers at her helm, or the one whose gun he mans. */
    @Nullable
    public static PirateShipEntity workingShip() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return null;
        // Only the controlling passenger counts; other riders do not get her bar.
        if (player.getVehicle() instanceof PirateShipEntity ship && ship.getControllingPassenger() == player) {
            return ship;
        }
        CannonStationEntity gun = ShipGunControl.gun();
        return gun == null ? null : gun.ship();
    }

    public static void drawHerHull(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        if (!reading()) return;
        PirateShipEntity ship = workingShip();
        // A ship already removed shows no bar.
        if (ship == null || ship.isRemoved()) return;
        Font font = Minecraft.getInstance().font;
        // Clamped to 0 to 1: hull 150 of 200 gives 0.75, and the split falls at pixel 137 of 182.
        float full = Mth.clamp(ship.hull() / ship.maxHull(), 0f, 1f);
        int left = graphics.guiWidth() / 2 - WIDTH / 2;
        int right = left + WIDTH;
        int edge = left + Math.round(WIDTH * full);

        // Frame, then the green hull left and the red hull lost.
        graphics.fill(left - EDGE, TOP - EDGE, right + EDGE, TOP + TALL + EDGE, 0xCD000000);
        // Each part is drawn only when it has width: no green at 0, no red when full.
        if (full > 0f) {
            graphics.fill(left, TOP, edge, TOP + TALL, 0xFF28AF2D);
            // A lighter strip, 3 pixels high, along the top of the green.
            graphics.fill(left, TOP, edge, TOP + 3, 0xFF5AE15F);
        }
        if (full < 1f) graphics.fill(edge, TOP, right, TOP + TALL, 0xFF5A0E0E);

        // The rating above the bar, the tally in it; the same words as the bar over her in the
        // world, with the hull rounded up so a ship afloat never reads 0.
        String rating = "Ship LVL " + ship.rating();
        // The hull rounds up while the maximum is cut down: hull 12.2 of 200.0 reads 13/200.
        String tally = (int) Math.ceil(ship.hull()) + "/" + (int) ship.maxHull();
        int middle = graphics.guiWidth() / 2;
        graphics.text(font, rating, middle - font.width(rating) / 2, TOP - EDGE - 10, 0xFFFFE8A8, true);
        graphics.text(font, tally, middle - font.width(tally) / 2, TOP + 1, 0xFFFFFFFF, true);
    }
}
