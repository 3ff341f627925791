/*
 * Handles right-clicks with any item tagged as planks, and only when the player is aboard a ship
 * below full hull whose planking his look reaches does it hand the repair to that ship.
 */
package com.garrilin.ship;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Repairs a damaged ship when a player aboard her uses planks while looking at her planking.
 */
@EventBusSubscriber(modid = "garrilin")
public final class Repairing {

    /** How far the player's look reaches for the planking. */
    private static final double REACH = 5.0D;

    private Repairing() {
    }

    @SubscribeEvent
    public static void onPlanks(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        if (!held.is(ItemTags.PLANKS)) {
            return;
        }
        PirateShipEntity her = SailorShips.shipAboard(player);
        if (her == null || her.hull() >= her.maxHull()) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        // The ray runs from the eye REACH (5) blocks along the view, so planking farther away or
        // behind him never counts.
        if (!her.plankingBetween(eye, eye.add(player.getViewVector(1.0F).scale(REACH)))) {
            return;
        }
        InteractionResult said = her.repair(player, event.getHand());
        // The event is cancelled with whatever result the ship's repair returns, whether it
        // succeeded or not.
        event.setCanceled(true);
        event.setCancellationResult(said);
    }

}
