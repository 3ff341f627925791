package com.garrilin.ship;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.CanContinueSleepingEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Dyes the nearest sail a player looks at while holding a dye, and lets players keep sleeping in
 * beds on ships.
 */
@EventBusSubscriber(modid = "garrilin")
public final class SailPainting {
    /** How far the player's look reaches for a sail. */
    private static final double REACH = 8.0D;

    /** How far around the player ships are searched. */
    private static final double SHIP_RANGE = 40.0D;

    private SailPainting() {
    }

    /** Lets a player keep sleeping when his bed belongs to a nearby ship. */
    @SubscribeEvent
    public static void onSleepingLocationCheck(CanContinueSleepingEvent event) {
        // Players not in a bed have no sleeping position and are left to the default check.
        Optional<BlockPos> sleepingPos = event.getEntity().getSleepingPos();
        if (sleepingPos.isEmpty()) {
            return;
        }
        Vec3 at = Vec3.atCenterOf(sleepingPos.get());
        for (PirateShipEntity ship : event.getEntity().level().getEntitiesOfClass(
                PirateShipEntity.class, event.getEntity().getBoundingBox().inflate(SHIP_RANGE))) {
            // The first ship claiming the bed is enough to let him sleep on.
            if (ship.hasBedAt(at)) {
                event.setContinueSleeping(true);
                return;
            }
        }
    }

    /** Finds the closest sail on the player's line of sight not hidden by planking and paints it. */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (!(player.getItemInHand(event.getHand()).getItem() instanceof DyeItem)) {
            return;
        }
        Vec3 from = player.getEyePosition();
        Vec3 to = from.add(player.getViewVector(1.0F).scale(REACH));
        PirateShipEntity bestShip = null;
        int bestSail = -1;
        double bestDistance = Double.MAX_VALUE;
        for (PirateShipEntity ship : player.level().getEntitiesOfClass(
                PirateShipEntity.class, player.getBoundingBox().inflate(SHIP_RANGE))) {
            // Both ends of the look ray go into each ship's model frame so the axis-aligned sail
            // boxes can be clipped without rotating them.
            Vec3 modelFrom = ShipGeometry.toModelOffset(from.subtract(ship.position()), ship.getYRot());
            Vec3 modelTo = ShipGeometry.toModelOffset(to.subtract(ship.position()), ship.getYRot());
            AABB[] boxes = ShipGeometry.SAIL_BOXES;
            for (int sail = 0; sail < boxes.length; sail++) {
                Optional<Vec3> hit = boxes[sail].clip(modelFrom, modelTo);
                if (hit.isEmpty()) {
                    continue;
                }
                Vec3 world = ship.position().add(ShipGeometry.toWorldOffset(hit.get(), ship.getYRot()));
                // A sail seen through planking is skipped, so a player cannot paint through the
                // hull or deck.
                if (ship.plankingBetween(from, world)) {
                    continue;
                }
                // Distance is compared in model space, which keeps the same lengths as world space
                // because only rotation and offset are applied, so sails of different ships rank
                // fairly.
                double distance = hit.get().distanceToSqr(modelFrom);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestShip = ship;
                    bestSail = sail;
                }
            }
        }
        // The arm swings only when painting consumed the action; the event is not cancelled here,
        // so the dye's own use still runs.
        if (bestShip != null && bestShip.paintSail(bestSail, player, event.getHand()).consumesAction()) {
            player.swing(event.getHand());
        }
    }
}
