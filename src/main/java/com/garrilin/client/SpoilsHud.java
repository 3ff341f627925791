package com.garrilin.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;

/**
 * {@code +12 RAW BEEF}-style lines for gathered spoils, stacked down the top right corner of the
 * screen and faded out after a few seconds.
 */
public final class SpoilsHud {
	private SpoilsHud() {
	}

	/** How long a line sits at full opacity, then how long it fades. */
	private static final long HOLD_MS = 6_000;
	private static final long FADE_MS = 900;

	private record Line(String words, long bornAt) {
	}

	/** Newest last; expired lines are dropped while rendering. */
	private static final List<Line> LINES = new ArrayList<>();

	/** Adds one line per non-empty stack. */
	public static void show(List<ItemStack> spoils) {
		long now = Util.getMillis();
		// Every access to LINES is synchronized on it, both here and while rendering.
		synchronized (LINES) {
			for (ItemStack stack : spoils) {
				if (stack.isEmpty()) {
					continue;
				}
				String words = "+" + stack.getCount() + " "
						+ stack.getHoverName().getString().toUpperCase(Locale.ROOT);
				LINES.add(new Line(words, now));
			}
		}
	}

	public static void onRenderGui(GuiGraphicsExtractor graphics, DeltaTracker delta) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.gui.hud.isHidden()) {
			return;
		}

		long now = Util.getMillis();
		Font font = minecraft.font;
		// Lines are right-aligned, with 8 pixels of margin from the top-right corner.
		int right = graphics.guiWidth() - 8;
		int y = 8;

		synchronized (LINES) {
			// A line is removed once it is older than 6900 ms (hold plus fade).
			LINES.removeIf(line -> now - line.bornAt() > HOLD_MS + FADE_MS);

			for (Line line : LINES) {
				long age = now - line.bornAt();
				// For example, an age of 6450 ms gives alpha 0.5, which is a=127.
				float alpha = age <= HOLD_MS ? 1.0f : 1.0f - (age - HOLD_MS) / (float) FADE_MS;
				int a = Mth.clamp((int) (alpha * 255), 0, 255);
				// Nearly transparent lines are not drawn, but y still advances, so the lines below
				// do not jump.
				if (a > 8) {
					// The alpha goes in the top byte of an ARGB colour; the RGB part is a fixed
					// green.
					int colour = (a << 24) | 0x55FF55;
					graphics.text(font, line.words(), right - font.width(line.words()), y, colour, true);
				}
				y += 12;
			}
		}
	}
}
