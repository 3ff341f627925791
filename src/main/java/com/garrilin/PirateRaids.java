package com.garrilin;

import com.mojang.logging.LogUtils;
import com.garrilin.ship.PirateRaiderShipEntity;
import com.garrilin.ship.PirateShipEntity;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;

/** Now and then launches a pirate raider ship on open ocean near a player, keeping
 *  raider ships spaced apart from one another. */
@EventBusSubscriber(modid = "garrilin")
public final class PirateRaids {
    private static final Logger LOG = LogUtils.getLogger();

    /** Raider ships known to be afloat, by level. */
    private record Mark(UUID id, double x, double z) {}
    /**
     * Concurrent maps are used at both levels, and stretchTaken removes entries while it iterates
     * over a copy.
     */
    private static final Map<ResourceKey<Level>, Map<UUID, Mark>> AFLOAT =
            new ConcurrentHashMap<>();

    private PirateRaids() {}

    public static void reportAfloat(ServerLevel level, UUID id, double x, double z) {
        AFLOAT.computeIfAbsent(level.dimension(), d -> new ConcurrentHashMap<>())
              .put(id, new Mark(id, x, z));
    }

    public static void strikeFromTheList(ServerLevel level, UUID id) {
        Map<UUID, Mark> fleet = AFLOAT.get(level.dimension());
        // Removing a ship from a level with no list, or one that was never listed, does nothing.
        if (fleet != null) fleet.remove(id);
    }

    /** Whether any known ship lies within SPACING of the spot. Entries whose chunk is
     *  loaded but whose entity is gone are dropped from the list on the way through;
     *  entries in unloaded chunks are kept. */
    private static boolean stretchTaken(ServerLevel level, Vec3 spot) {
        Map<UUID, Mark> fleet = AFLOAT.get(level.dimension());
        if (fleet == null || fleet.isEmpty()) return false;
        boolean refused = false;
        // Iterates over a snapshot so stale entries can be removed from the live map during the
        // loop.
        for (Mark m : List.copyOf(fleet.values())) {
            // Shifting the floored block coordinate right by 4 gives the chunk coordinate; x = -1
            // maps to chunk -1, not 0.
            boolean loaded = level.hasChunk(Mth.floor(m.x()) >> 4, Mth.floor(m.z()) >> 4);
            // A ship whose chunk is loaded but who cannot be found is taken as gone. A ship in an
            // unloaded chunk still blocks her stretch.
            if (loaded && level.getEntity(m.id()) == null) { fleet.remove(m.id()); continue; }
            double dx = m.x() - spot.x, dz = m.z() - spot.z;
            // The loop does not stop at the first match, so the stale-entry cleanup still covers
            // every mark.
            if (dx * dx + dz * dz <= SPACING * SPACING) refused = true;
        }
        return refused;
    }

    private static final int TRY_EVERY = 600;
    private static final float SPAWN_CHANCE = 0.3f;
    private static final double SPACING = 750.0;  // minimum blocks between raider ships
    private static final int SPAWN_NEAR = 120;
    private static final int SPAWN_SPREAD = 100;

    /** Radius around a spawn spot that must be open water. */
    private static final double SHORE_ROOM = 50.0;

    /** Every TRY_EVERY ticks, each non-spectating player has a SPAWN_CHANCE of a raider roll. */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Rolls run only on ticks that are multiples of 600, once every 30 seconds at 20 ticks per
        // second.
        if (level.getGameTime() % TRY_EVERY != 0) return;
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator()) continue;
            if (level.getRandom().nextFloat() >= SPAWN_CHANCE) continue;
            trySpawnNear(level, player);
        }
    }

    /** Tries up to 24 random spots around the player and launches a raider at the first
     *  suitable one. */
    public static void trySpawnNear(ServerLevel level, ServerPlayer player) {
        int unloaded = 0, landlocked = 0, shallow = 0, shore = 0;
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0;
            // The distance runs from 120 to 219 blocks from the player.
            double distance = SPAWN_NEAR + level.getRandom().nextInt(SPAWN_SPREAD);
            Vec3 spot = player.position().add(Math.sin(angle) * distance, 0, Math.cos(angle) * distance);
            int bx = Mth.floor(spot.x);
            int bz = Mth.floor(spot.z);
            // Never force a chunk to load.
            if (!level.hasChunk(bx >> 4, bz >> 4)) { unloaded++; continue; }
            if (!level.getBiome(new BlockPos(bx, level.getSeaLevel(), bz)).is(BiomeTags.IS_OCEAN)) { landlocked++; continue; }
            // Deep enough water under the whole hull.
            if (!roomAt(level, spot)) { shallow++; continue; }
            // No shore close by.
            if (!openSea(level, spot)) { shore++; continue; }
            // One raider per stretch of sea.
            if (stretchTaken(level, spot)) {
                LOG.debug("raider roll near {}: stretch already has her ship (within {} blocks)",
                        player.getName().getString(), (int) SPACING);
                // A taken stretch ends the whole roll; no further spots are tried.
                return;
            }
            // Rounds a random angle to 0, 90, 180, 270 or 360 degrees.
            float yaw = Math.round(level.getRandom().nextFloat() * 360f / 90f) * 90f; // square to the compass
            // Don't launch her into a hull that is already lying there.
            int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(spot.x), Mth.floor(spot.z));
            if (PirateShipEntity.hullInTheWay(level,
                    new Vec3(spot.x, surface - 1.75, spot.z), yaw)) {
                LOG.debug("raider roll near {}: a hull is already lying there", player.getName().getString());
                continue;
            }
            // A hull check that fails only skips this spot. Success launches one ship and ends the
            // roll.
            launchAt(level, spot, yaw, rollRating(level));
            LOG.info("Pirate raider launched at ({}, {}) near {}", bx, bz, player.getName().getString());
            return;
        }
        LOG.debug("raider roll near {}: all 24 spots refused (unloaded {}, not ocean biome {}, too shallow {}, shore within {}: {})",
                player.getName().getString(), unloaded, landlocked, shallow, (int) SHORE_ROOM, shore);
    }

    /** Most raiders are weak; one roll in five gives a much stronger one. */
    private static int rollRating(ServerLevel level) {
        // Ratings run 1 to 10 with 80% odds, and 10 to 25 otherwise.
        return level.getRandom().nextFloat() < 0.8f
                ? 1 + level.getRandom().nextInt(10)
                : 10 + level.getRandom().nextInt(16);
    }

    /** Places a raider ship at the water surface, crews her and records her as afloat. */
    private static void launchAt(ServerLevel level, Vec3 spot, float yaw, int rating) {
        // Snaps the yaw to a multiple of 90 again, so callers passing any yaw get a square
        // heading.
        yaw = Math.round(yaw / 90f) * 90f;
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(spot.x), Mth.floor(spot.z));
        PirateRaiderShipEntity hull = new PirateRaiderShipEntity(
                GarriLinMod.PIRATE_RAIDER_SHIP.get(), level);
        hull.snapTo(spot.x, surface - 1.75, spot.z, yaw, 0);
        hull.rateHer(rating);
        level.addFreshEntity(hull);
        // The crew is added after the hull is in the level. The list records the spawn spot, not
        // where she drifts later.
        hull.crewHer(level);
        reportAfloat(level, hull.getUUID(), spot.x, spot.z);
    }

    /** Checks twelve rays out to SHORE_ROOM blocks for open water. */
    private static boolean openSea(ServerLevel level, Vec3 spot) {
        for (int ray = 0; ray < 12; ray++) {
            double ang = Math.toRadians(ray * 30);
            double sx = Math.sin(ang), sz = Math.cos(ang);
            // Each ray samples 10, 20, 30, 40 and 50 blocks out, so 60 points in all.
            for (double d = 10; d <= SHORE_ROOM; d += 10) {
                if (!openWater(level, Mth.floor(spot.x + sx * d), Mth.floor(spot.z + sz * d))) return false;
            }
        }
        return true;
    }

    private static boolean openWater(ServerLevel level, int bx, int bz) {
        if (!level.hasChunk(bx >> 4, bz >> 4)) return false; // unseen ground counts as shore
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
        BlockPos top = new BlockPos(bx, surface - 1, bz);
        // Water or ice on top both count as open sea.
        return level.getFluidState(top).is(Fluids.WATER)
                || level.getBlockState(top).is(BlockTags.ICE);
    }

    /** A grid of points along her length and across her beam must all be deep water. */
    private static boolean roomAt(ServerLevel level, Vec3 spot) {
        for (int along = -15; along <= 15; along += 5) {
            for (int side = -5; side <= 5; side += 5) {
                // The grid is 7 by 3 at 5-block spacing, taken relative to the spot, not to her
                // yaw, which is rolled later: so it is laid along both z and x, for a hull 30 blocks
                // long and 10 wide on either axis.
                if (!deepWater(level, Mth.floor(spot.x + side), Mth.floor(spot.z + along))
                        || !deepWater(level, Mth.floor(spot.x + along), Mth.floor(spot.z + side))) return false;
            }
        }
        return true;
    }

    private static boolean deepWater(ServerLevel level, int bx, int bz) {
        if (!level.hasChunk(bx >> 4, bz >> 4)) return false;
        int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, bx, bz);
        int bed = level.getHeight(Heightmap.Types.OCEAN_FLOOR, bx, bz);
        // At least 3 blocks between the motion-blocking surface and the ocean floor are needed.
        if (surface - bed < 3) return false;
        return level.getFluidState(new BlockPos(bx, surface - 1, bz))
                .is(Fluids.WATER);
    }
}
