/*
 * On the server, cancels melee attacks that would pass through a ship's planking. Sight lines run
 * from the striker's eyes to three points on the target: head, mid-body and just above the feet.
 * The blow is blocked only when one ship has planking across all three lines. Ships are searched
 * in a box spanning those lines, inflated by SHIP_REACH.
 */
package com.garrilin.ship;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

@EventBusSubscriber(modid = "garrilin")
public final class ShipCover {

    private static final double SHIP_REACH = 40.0;

    private ShipCover() {}

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        if (throughHerSide(event.getEntity(), event.getTarget())) {
            event.setCanceled(true);
        }
    }

    public static boolean throughHerSide(Entity striker, Entity quarry) {
        if (striker == quarry || striker.level() != quarry.level()) return false;
        // Targets that are not living entities are never shielded.
        if (!(quarry instanceof LivingEntity)) return false;

        Vec3 eye = striker.getEyePosition();
        Vec3 head = quarry.getEyePosition();
        Vec3 chest = quarry.position().add(0, quarry.getBbHeight() * 0.5, 0);
        // Raised 0.1 so the foot line ends just above the ground the target stands on.
        Vec3 boots = quarry.position().add(0, 0.1, 0);
        AABB span = new AABB(eye, head).minmax(new AABB(eye, boots)).inflate(SHIP_REACH);
        for (PirateShipEntity ship : striker.level().getEntitiesOfClass(PirateShipEntity.class, span)) {

            // All three lines must be blocked by the same ship; one clear line lets the attack
            // through.
            if (ship.plankingBetween(eye, head)
                    && ship.plankingBetween(eye, chest)
                    && ship.plankingBetween(eye, boots)) {
                return true;
            }
        }
        return false;
    }
}
