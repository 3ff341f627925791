/*
 * Per-level work queues, filled by enlist and enlistLadder and drained in LevelTickEvent.Post,
 * after the level has ticked. Ladders are handled before ships. Each living ship then runs
 * carryDeckCrew, plantHerGunCrews and keepHullSolid, in that order. The lists are removed as they
 * are read, so an enlistment lasts for a single tick and must be repeated every tick.
 */
package com.garrilin.ship;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@EventBusSubscriber(modid = "garrilin")
public final class ShipCarry {

    private ShipCarry() {}

    /**
     * Keyed weakly by Level, so the map does not keep a level's list reachable once nothing else
     * references that level.
     */
    private static final Map<Level, List<PirateShipEntity>> UNDER_WAY = new WeakHashMap<>();

    private static final Map<Level, List<LadderEntity>> MANNED_LADDERS = new WeakHashMap<>();

    static void enlist(PirateShipEntity ship) {
        UNDER_WAY.computeIfAbsent(ship.level(), l -> new ArrayList<>(2)).add(ship);
    }

    static void enlistLadder(LadderEntity rungs) {
        MANNED_LADDERS.computeIfAbsent(rungs.level(), l -> new ArrayList<>(2)).add(rungs);
    }

    @SubscribeEvent
    public static void everybodyHasTicked(LevelTickEvent.Post event) {
        // remove rather than get empties the queue; anything enlisted after this point waits for
        // the next tick's drain.
        var ladders = MANNED_LADDERS.remove(event.getLevel());
        if (ladders != null) {
            for (LadderEntity rungs : ladders) {
                if (rungs.isAlive()) rungs.steadyRider();
            }
        }
        var ships = UNDER_WAY.remove(event.getLevel());
        if (ships == null) return;
        for (PirateShipEntity ship : ships) {
            // Ships that died after enlisting are skipped but still leave the queue.
            if (!ship.isAlive()) continue;
            ship.carryDeckCrew();
            ship.plantHerGunCrews();
            ship.keepHullSolid();
        }
    }
}
