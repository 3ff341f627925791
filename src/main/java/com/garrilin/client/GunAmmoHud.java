package com.garrilin.client;

import com.garrilin.GarriLinMod;
import com.garrilin.ship.CannonStationEntity;
import com.garrilin.ship.GunHandle;
import com.garrilin.ship.PirateShipEntity;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * While the local player mans a gun: a cannonball beside the hotbar with the shot to hand (his
 * own and, at a ship's gun, her shot locker), and whether the gun is loaded, being loaded (with
 * the stage's progress) or empty.
 */
public final class GunAmmoHud {
    private GunAmmoHud() {
    }

    /** Gap between the hotbar's right end and the icon, GUI pixels. */
    private static final int BESIDE = 8;
    private static final int HOTBAR_HALF = 91;
    private static final int BAR_WIDTH = 40;

    public static void drawTheShot(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Nothing is drawn while the HUD is hidden.
        if (player == null || mc.gui.hud.isHidden()) return;
        CannonStationEntity station = ShipGunControl.gun();
        // The ship's gun station is checked first; CannonControl's gun is used only when there is
        // none.
        GunHandle gun = station != null ? station : CannonControl.gun();
        if (gun == null) return;
        Font font = mc.font;

        Item shot = GarriLinMod.CANNONBALL.get();
        // 91 is half the 182-pixel hotbar, so the icon sits 8 pixels past its right end.
        int x = graphics.guiWidth() / 2 + HOTBAR_HALF + BESIDE;
        int y = graphics.guiHeight() - 20;
        graphics.item(new ItemStack(shot), x, y);

        // A creative gunner never runs out; otherwise his pockets and the ship's locker.
        PirateShipEntity her = station == null ? null : station.ship();
        // Only a gun aboard a ship adds her locker. Otherwise only the shot in the player's own
        // slots counts.
        String tally = player.getAbilities().instabuild ? "\u221e"
                : "x" + (carried(player.getInventory(), shot) + (her == null ? 0 : her.shotAboard()));
        graphics.text(font, tally, x + 18, y + 4, 0xFFFFFFFF, true);

        String state;
        int colour;
        if (gun.isLoaded()) {
            state = "gui.garrilin.gun_loaded";
            colour = 0xFF55FF55;
        } else if (gun.loading()) {
            state = "gui.garrilin.gun_loading";
            colour = 0xFFFFE8A8;
        } else {
            state = "gui.garrilin.gun_empty";
            colour = 0xFFFF5555;
        }
        graphics.text(font, Component.translatable(state), x, y - 11, colour, true);

        // A stage below zero means no stage is running, and then no bar is drawn.
        if (gun.loading() && gun.loadStage() >= 0) {
            // The stage's progress as a thin bar under the icon.
            float done = gun.stageProgress(delta.getGameTimeDeltaPartialTick(false));
            int barLeft = x;
            int barTop = y + 17;
            graphics.fill(barLeft, barTop, barLeft + BAR_WIDTH, barTop + 2, 0xCD000000);
            // Progress past 1 is capped so the fill never overruns its 40 pixels; a done of 0.5
            // fills 20.
            graphics.fill(barLeft, barTop, barLeft + Math.round(BAR_WIDTH * Math.min(1f, done)), barTop + 2, 0xFFFFE8A8);
        }
    }

    /** How many of the item the player carries. */
    private static int carried(Inventory inventory, Item item) {
        int count = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            // Every slot the inventory reports is scanned, and matching stacks are summed.
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }
}
