/*
 * Static lookups that find PirateShipEntity instances near an entity or a point by searching a box
 * inflated by REACH, then asking each ship found whether it has deck beneath a position. shipUnder
 * uses the ship's plain deck test, while shipAboard goes through onDecksOf, which passes the
 * ON_HER_DECKS tolerance. byId matches a ship by UUID near a given point. roomFor reports whether
 * a spot has footing, either a ship's deck or a block with a collision shape just below it.
 */
package com.garrilin.ship;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class SailorShips {

    /**
     * Radius added to every search box; a ship is found only if its own bounding box overlaps the
     * inflated box.
     */
    private static final double REACH = 40.0;
    /**
     * Extra tolerance handed to hasDeckUnder by onDecksOf, so shipAboard can match where
     * shipUnder's plain test would not.
     */
    private static final double ON_HER_DECKS = 2.0;

    private SailorShips() {}

    @Nullable
    public static PirateShipEntity shipUnder(Entity walker) {
        for (PirateShipEntity ship : walker.level().getEntitiesOfClass(PirateShipEntity.class,
                walker.getBoundingBox().inflate(REACH))) {
            if (ship.hasDeckUnder(walker.position())) return ship;
        }
        return null;
    }

    public static boolean onDecksOf(PirateShipEntity her, Entity walker) {
        return her.hasDeckUnder(walker.position(), ON_HER_DECKS);
    }

    @Nullable
    public static PirateShipEntity shipAboard(Entity walker) {
        for (PirateShipEntity ship : walker.level().getEntitiesOfClass(PirateShipEntity.class,
                walker.getBoundingBox().inflate(REACH))) {
            // The first ship in the returned order wins when several decks qualify.
            if (onDecksOf(ship, walker)) return ship;
        }
        return null;
    }

    @Nullable
    public static PirateShipEntity byId(Level level, UUID id, Vec3 near) {
        for (PirateShipEntity ship : level.getEntitiesOfClass(PirateShipEntity.class,
                new AABB(near, near).inflate(REACH))) {
            if (ship.getUUID().equals(id)) return ship;
        }
        return null;
    }

    public static boolean roomFor(Entity hand, Vec3 spot) {
        PirateShipEntity ship = null;
        for (PirateShipEntity found : hand.level().getEntitiesOfClass(PirateShipEntity.class,
                new AABB(spot, spot).inflate(REACH))) {
            if (found.hasDeckUnder(spot)) { ship = found; break; }
        }
        if (ship != null) return true;

        // Probes 0.2 below the spot so that a spot on a block's top face checks that block: y 64.0
        // gives 63.8, which lands in block 63.
        BlockPos below = BlockPos.containing(spot.x, spot.y - 0.2, spot.z);
        return !hand.level().getBlockState(below).getCollisionShape(hand.level(), below).isEmpty();
    }
}
