package com.garrilin.ship;

import com.mojang.logging.LogUtils;
import com.garrilin.client.ShipRainRoof;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The entity broadphase for solid ships.
 *
 * <p>Each level keeps its live {@link PirateShipEntity ships} and its other multipart entities in
 * lists, and a query for parts near a box only asks the ships whose
 * {@linkplain PirateShipEntity#reachBox() reach box} meets it, and the other carriers whose inflated
 * bounding box meets it.
 *
 * <p>If {@code LevelPartsMixin} does not apply, {@link #near} is never called;
 * {@link #reportIfMissing()} logs that once.
 */
@EventBusSubscriber(modid = "garrilin")
public final class ShipPartIndex {
   private ShipPartIndex() {}

   private static final Logger LOG = LogUtils.getLogger();

   /** Live ships, by level. */
   private static final Map<Level, List<PirateShipEntity>> AFLOAT = new ConcurrentHashMap<>();

   /** Extra margin around a ship's reach box. */
   private static final double SLACK = 2.0;

   /** How far past a carrier's bounding box its parts are searched. */
   private static final double CARRIER_SLACK = 16.0;

   /** Other multipart entities, by level. */
   private static final Map<Level, List<Entity>> OTHER_PARTS = new ConcurrentHashMap<>();

   private static boolean installed;

   private static boolean said;

   @SubscribeEvent
   public static void onJoin(final EntityJoinLevelEvent event) {
      if (event.getEntity() instanceof PirateShipEntity ship) {
         // Each level's list is created on first join; copy-on-write lets near iterate without
         // locking while joins and leaves go on.
         AFLOAT.computeIfAbsent(event.getLevel(), l -> new CopyOnWriteArrayList<>()).add(ship);
      } else if (event.getEntity().isMultipartEntity()) {
         OTHER_PARTS.computeIfAbsent(event.getLevel(), l -> new CopyOnWriteArrayList<>()).add(event.getEntity());
      }
   }

   /**
    * Drops a leaving entity from its level's list, so it no longer offers parts there.
    */
   @SubscribeEvent
   public static void onLeave(final EntityLeaveLevelEvent event) {
      if (event.getEntity() instanceof PirateShipEntity ship) {
         final List<PirateShipEntity> fleet = AFLOAT.get(event.getLevel());
         if (fleet != null) {
            fleet.remove(ship);
         }
      } else {
         // Non-ship entities that were never multipart are not in the list, and remove then
         // changes nothing.
         final List<Entity> others = OTHER_PARTS.get(event.getLevel());
         if (others != null) {
            others.remove(event.getEntity());
         }
      }
   }

   /**
    * The parts of ships and other carriers that might meet {@code box}; empty when the level has none.
    */
   public static Collection<PartEntity<?>> near(final Level level, final AABB box) {
      // Set on every call, so reportIfMissing can tell whether the hook that calls this ever ran.
      installed = true;
      final List<PirateShipEntity> fleet = AFLOAT.get(level);
      final List<Entity> carriers = OTHER_PARTS.get(level);
      // Either list may be absent or empty; a level with neither builds nothing and returns the
      // shared empty list.
      if ((fleet == null || fleet.isEmpty()) && (carriers == null || carriers.isEmpty())) {
         return List.of();
      }
      // Stays null until a ship or carrier contributes, so a query that finds nothing allocates no
      // list.
      List<PartEntity<?>> found = null;
      if (fleet != null) {
         // Indexed reads over a copy-on-write list are safe while entities join or leave on
         // another thread; a removal mid-loop can only skip or repeat a read, never throw.
         for (int i = 0, n = fleet.size(); i < n; i++) {
            final PirateShipEntity ship = fleet.get(i);
            // Removed ships and ships out of reach of the box add nothing.
            if (ship.isRemoved() || !ship.reachBox().intersects(box)) { continue; }
            // The ship may create the list or add to the one passed, and returns the list to keep
            // using.
            found = ship.collectPartsNear(box, found);
         }
      }
      if (carriers != null) {
         for (int i = 0, n = carriers.size(); i < n; i++) {
            final Entity carrier = carriers.get(i);
            // The carrier's box is widened by 16 on every side, since its parts can sit outside
            // its own bounding box.
            if (!carrier.isRemoved() && carrier.getBoundingBox().inflate(CARRIER_SLACK).intersects(box)) {
               final PartEntity<?>[] parts = carrier.getParts();
               // A multipart entity may still hand back no parts array; such a carrier adds
               // nothing.
               if (parts != null) {
                  if (found == null) { found = new ArrayList<>(); }
                  Collections.addAll(found, parts);
               }
            }
         }
      }
      return found == null ? List.of() : found;
   }

   /** Forget a level's entries when it unloads. */
   @SubscribeEvent
   public static void onLevelUnload(final LevelEvent.Unload event) {
      if (event.getLevel() instanceof Level level) {
         // Keys are Level objects, so entries for an unloaded level would otherwise keep it
         // reachable.
         AFLOAT.remove(level);
         OTHER_PARTS.remove(level);
         // The client's rain roof registry is per level too.
         if (level.isClientSide()) { ShipRainRoof.forget(level); }
      }
   }

   /**
    * The ships in a level. Null until a ship has joined the level.
    */
   @Nullable
   public static List<PirateShipEntity> afloat(final Level level) {
      return AFLOAT.get(level);
   }

   /** Logs once whether the broadphase is in use. */
   public static void reportIfMissing() {
      // Reports only on the first call; later calls do nothing even if the hook starts running
      // after that.
      if (said) {
         return;
      }
      said = true;
      if (installed) {
         LOG.debug("ship broadphase live");
      } else {
         LOG.warn("ship broadphase NOT installed - LevelPartsMixin did not apply, so every entity in this world is walking all {} of each ship's collision parts on every tick. The mod works, but expect a fraction of the frame rate near a fleet. Another mod holding the same Level.dragonParts call is the usual cause.",
            ShipGeometry.SOLIDS.length);
      }
   }
}
