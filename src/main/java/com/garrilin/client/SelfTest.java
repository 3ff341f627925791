/*
 * Runs one of three scripted trials inside a live client, chosen once from system properties: a
 * staging trial that spawns mobs, samples their animations, then sails a ship and reads her hull
 * bar; a raid trial in generated ocean; or a ladder trial on a ship's rungs. onTick hands every
 * client tick to one driver. Each driver waits on the title screen, creates a fresh creative
 * world, then counts ticks in the shared static phase and tick fields and fires each step at a
 * fixed tick. Steps that touch the world are queued on the integrated server with execute and
 * report back through volatile flags and the shared REPORT buffer. finish writes that buffer to a
 * file and stops the client.
 */
package com.garrilin.client;

import com.garrilin.PirateRaids;
import com.garrilin.GarriLinMod;
import com.garrilin.ship.LadderEntity;
import com.garrilin.ship.PirateEntity;
import com.garrilin.ship.PirateRaiderShipEntity;
import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.SailorEntity;
import com.garrilin.ship.ShipGeometry;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Opt-in end-to-end smoke test (-Dgarrilin.selftest=true). Drives a real client:
 * creates a fresh test world, spawns pirates and a zombie next to the player and
 * samples their animations, then puts the player aboard a pirate ship, sails her
 * and checks her hull bar. The report is written to selftest-report.txt in the
 * game directory and the game quits.
 */
@EventBusSubscriber(modid = "garrilin", value = Dist.CLIENT)
public final class SelfTest {

    /** Master switch: nothing runs unless this system property is set. */
    private static final boolean ON = Boolean.getBoolean(
            "garrilin.selftest");

    /** Run the ladder trial instead: climbing her ladder from the water and back down. */
    private static final boolean LADDER = Boolean.getBoolean(
            "garrilin.selftest.ladder");

    /**
     * Driver state. 0 means waiting on the title screen, 1 means the world has been requested and
     * the trial is running, and 2 means finish has run. Every driver returns without acting in
     * phase 2, because each one only works in phases 0 and 1.
     */
    private static int phase;
    /**
     * In phase 0 this counts title-screen ticks up to 41. It is then reset to zero and counts
     * loaded world ticks. The ladder trial holds it back while it waits for the ship to appear on
     * the client.
     */
    private static int tick;
    /** Tick at which each climb ended; zero while it is still going. */
    private static int upDone;
    /**
     * Tick at which the climb down ended, zero until then. Like upDone, it lets the CLIMB DOWN
     * verdict fire only once.
     */
    private static int downDone;
    /**
     * Tick at which the climb under way ended, zero until then. The first nonzero value also
     * triggers the single ladder_underway screenshot.
     */
    private static int sailDone;
    /**
     * Counts ladder-trial ticks spent without a client-side ship. A note is logged every 20 of
     * them, and once it passes 400 the trial fails and finishes.
     */
    private static int waited;
    /**
     * Set when the staging task has been queued, so it is queued only once. Later steps also check
     * it so they only act after staging.
     */
    private static boolean staged;
    /**
     * Filled from both the client tick and tasks queued on the server, and written out only by
     * finish(); a StringBuffer, as both threads append to it.
     */
    private static final StringBuffer REPORT = new StringBuffer("garrilin self test\n");

    /**
     * Run the raid trial instead: find open water, wait there and try to raise a raider ship.
     */
    private static final boolean RAIDS = Boolean.getBoolean("garrilin.selftest.raids");

    /** The probe's verdict, written by the server and read by the driver. */
    private static volatile boolean seaFound;
    /**
     * Set on the server thread when the open-sea probe ends, either when a raider is seen or when
     * no ocean was found. The driver then schedules the untrack step 40 ticks later.
     */
    private static volatile boolean probeDone;
    /**
     * Tick at which the player is moved 600 blocks away. It stays zero until probeDone is seen,
     * and once set it is never recalculated.
     */
    private static int untrackAt;
    /** The coastal trial: when it starts, whether the player is berthed, and whether a raider came. */
    private static int coastalAt;
    /**
     * Set on the server thread once the player has been moved 150 blocks off the shore. It starts
     * the raider attempts of the coastal trial.
     */
    private static volatile boolean coastalReady;
    /**
     * Set when the coastal trial ends: a raider was seen, there was no deep-sea mark, or no shore
     * was found. From then on the coastal spawn attempts stop being queued.
     */
    private static volatile boolean coastalDone;
    /**
     * Block found by the sea search, and the start of the coastal march. It is written and read
     * only inside server tasks.
     */
    private static volatile BlockPos deepSea;

    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        // With the property unset the subscriber returns at once, so normal play never reaches any
        // driver.
        if (!ON) return;
        Minecraft mc = Minecraft.getInstance();
        // Any failure is written to the report and ends the run.
        try {
            // If both trial properties are set, the ladder trial wins. With neither set, the
            // staging trial in drive runs.
            if (LADDER) driveTheLadder(mc);
            else if (RAIDS) driveRaids(mc);
            else drive(mc);
        } catch (Throwable t) {
            // Throwable also catches errors, such as a failed assertion or a missing class. The
            // trace goes into the report because finish writes the file and quits straight after.
            REPORT.append("DRIVER THREW: ").append(t).append('\n');
            for (StackTraceElement frame : t.getStackTrace()) REPORT.append("    ").append(frame).append('\n');
            finish(mc);
        }
    }

    private static void drive(Minecraft mc) {
        // Losing focus would otherwise open the pause menu, which pauses a singleplayer game. Any
        // pause screen that still opens is closed on every tick.
        mc.options.pauseOnLostFocus = false;
        if (mc.gui.screen() instanceof PauseScreen) mc.gui.setScreen(null);
        if (phase == 0) {
            // The counter only advances while the title screen is showing. So the world is created
            // on the 41st such tick, and the counter is reset for the world phase.
            if (mc.gui.screen() instanceof TitleScreen && ++tick > 40) {
                phase = 1;
                tick = 0;
                REPORT.append("creating world\n");
                // A creative world built from the fixed seed 12345 with the test-world dimensions
                // preset, so every run stages on the same terrain.
                mc.createWorldOpenFlows().createFreshLevel("garrilin-selftest",
                        new LevelSettings("garrilin-selftest", GameType.CREATIVE,
                                LevelSettings.DifficultySettings.DEFAULT, true,
                                WorldDataConfiguration.DEFAULT),
                        new WorldOptions(12345L, false, false),
                        WorldPresets::createTestWorldDimensions, new TitleScreen());
            }
            return;
        }
        if (phase != 1) return;
        // Nothing happens until the client level, the player and the integrated server all exist.
        // From here on tick counts only ticks spent in a loaded world.
        if (mc.level == null || mc.player == null || mc.getSingleplayerServer() == null) return;
        tick++;

        IntegratedServer server = mc.getSingleplayerServer();
        // Staging runs once, on the server thread, which owns the world. The lambda passed to
        // execute runs there and not on this client thread.
        if (tick == 40 && !staged) {
            staged = true;
            server.execute(() -> stage(server));
        }
        // Keep the player on the ground, looking straight ahead at the staged mobs.
        if (staged && tick > 45) {
            // This is reapplied on every tick from 46 onward, so the view stays fixed while the
            // crew is sampled. Yaw 0 faces +Z, where stage put the mobs, and a pitch of 10 tilts
            // the view a little down.
            mc.player.getAbilities().flying = false;
            mc.player.setYRot(0f);
            mc.player.setXRot(10f);
        }

        // Sample the crew's walk and draw animations on the client.
        if (staged && tick >= 45 && tick <= 200 && tick % 5 == 0) {
            REPORT.append("t=").append(tick);
            List<PirateEntity> crew = mc.level.getEntitiesOfClass(PirateEntity.class,
                    mc.player.getBoundingBox().inflate(32));
            for (PirateEntity man : crew) {
                // moved is the distance from the previous tick's position, so a pirate that is
                // actually walking shows a nonzero value next to its walk animation speed.
                REPORT.append(String.format(Locale.ROOT, " | %s walkSpd=%.3f walkPos=%.2f drawArc=%.2f moved=%.3f",
                        man.getType().builtInRegistryHolder().key().identifier().getPath(),
                        man.walkAnimation.speed(1f), man.walkAnimation.position(1f),
                        man.drawArc(1f),
                        man.position().subtract(new net.minecraft.world.phys.Vec3(man.xOld, man.yOld, man.zOld)).length()));
            }
            REPORT.append('\n');
        }

        // Rendered frames to check the animations by eye.
        if (tick == 52 || tick == 58 || tick == 64 || tick == 90 || tick == 140) {
            net.minecraft.client.Screenshot.grab(mc.gameDirectory, "selftest_" + tick + ".png",
                    mc.gameRenderer.mainRenderTarget(), 1, c -> {});
        }

        // Dig a pool ahead of the player and float two ships in it.
        if (tick == 150) {
            // The pool and two ships are staged on the server at 150, which leaves 25 ticks before
            // the mount at 175.
            server.execute(() -> stageTheShip(server));
        }

        // Mount the player on the first ship the server finds.
        if (tick == 175) {
            server.execute(() -> {
                // The first entry in the server's player list is taken as the test player.
                net.minecraft.server.level.ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                List<PirateShipEntity> ships = server.overworld().getEntitiesOfClass(
                        PirateShipEntity.class, sp.getBoundingBox().inflate(200));
                if (!ships.isEmpty()) {
                    // The mount result is logged only when a ship was found within 200 blocks. If
                    // there is none, the report gets no mounted line at all.
                    boolean ok = sp.startRiding(ships.get(0), true, true);
                    REPORT.append("mounted=").append(ok).append('\n');
                }
            });
            // Third person, so the ship stays in the frame.
            mc.options.setCameraType(net.minecraft.client.CameraType.THIRD_PERSON_BACK);
        }
        // Sail her from the client and log her position and heading.
        if (tick >= 185 && tick <= 285) {
            // The ship is looked up on the client level on every tick. Input is then set on that
            // client-side copy.
            PirateShipEntity her = clientShip(mc);
            if (her != null) {
                // The third input turns true after tick 235, so the last 50 of the 101 sailing
                // ticks, 236 to 285, run with it set.
                her.setInput(true, false, tick > 235);
                // step is the distance moved since the previous tick. For example, a ship at rest
                // logs 0.0000, and one under way logs a positive value.
                if (tick % 5 == 0) REPORT.append(String.format(Locale.ROOT,
                        "sail t=%d pos=(%.2f, %.2f) step=%.4f yaw=%.1f%n", tick, her.getX(), her.getZ(),
                        her.position().subtract(new net.minecraft.world.phys.Vec3(her.xOld, her.yOld, her.zOld)).length(),
                        her.getYRot()));
            } else if (tick % 20 == 0) {
                REPORT.append("sail t=").append(tick).append(" NO CLIENT SHIP\n");
            }
        }
        // Dismount, then compare where client and server think she is.
        if (tick == 290) {
            server.execute(() -> {
                net.minecraft.server.level.ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                // The player dismounts on the server at 290. The positions are compared 20 ticks
                // later.
                sp.stopRiding();
                REPORT.append("dismounted\n");
            });
        }
        if (tick == 310) {
            // The client-side position is appended now. The server-side one is appended when the
            // queued task runs, with a wider 400-block search.
            PirateShipEntity herself = clientShip(mc);
            REPORT.append("after dismount CLIENT ship at ")
                    .append(herself == null ? "GONE" : herself.position()).append('\n');
            server.execute(() -> {
                List<PirateShipEntity> ships = server.overworld().getEntitiesOfClass(
                        PirateShipEntity.class,
                        server.getPlayerList().getPlayers().get(0).getBoundingBox().inflate(400));
                REPORT.append("after dismount SERVER ship at ")
                        .append(ships.isEmpty() ? "GONE" : ships.get(0).position()).append('\n');
            });
        }
        if (tick == 200 || tick == 260 || tick == 320) {
            net.minecraft.client.Screenshot.grab(mc.gameDirectory, "selftest_" + tick + ".png",
                    mc.gameRenderer.mainRenderTarget(), 1, c -> {});
        }

        // Look at the farthest ship so her hull bar is in view, then log what the bars read.
        if (tick >= 193 && tick <= 207) {
            // From 193 to 207, while sailing is still running, the view turns each tick toward the
            // ship farthest from the player within 250 blocks. The target point is 12 blocks above
            // her origin.
            List<PirateShipEntity> ships = mc.level.getEntitiesOfClass(PirateShipEntity.class,
                    mc.player.getBoundingBox().inflate(250));
            PirateShipEntity far = null;
            for (PirateShipEntity ship : ships) {
                // This keeps the ship with the largest squared distance. Squared distances order
                // the same way as real ones, so no square root is needed.
                if (far == null || mc.player.distanceToSqr(ship) > mc.player.distanceToSqr(far)) far = ship;
            }
            if (far != null) {
                mc.player.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                        far.position().add(0, 12, 0));
            }
        }
        // The bars are read at 205, after twelve ticks of looking. One line is logged per ship,
        // and working is true only for the ship HullBars is tracking.
        if (tick == 205) {
            List<PirateShipEntity> ships = mc.level.getEntitiesOfClass(PirateShipEntity.class,
                    mc.player.getBoundingBox().inflate(250));
            for (PirateShipEntity ship : ships) {
                REPORT.append(String.format(Locale.ROOT,
                        "bar-check ship id=%d dist=%.1f reading=%s working=%s hull=%.0f/%.0f%n", ship.getId(),
                        Math.sqrt(mc.player.distanceToSqr(ship)), HullBars.reading(),
                        HullBars.workingShip() == ship, ship.hull(), ship.maxHull()));
            }
        }

        // finish sets phase to 2, so the drive returns early on every later tick and this fires
        // only once.
        if (tick >= 340) finish(mc);
    }

    /**
     * Returns the first pirate ship within 200 blocks of the client player, or null if there is
     * none. With two ships present, the list order decides which one comes back, not the distance.
     */
    private static PirateShipEntity clientShip(Minecraft mc) {
        List<PirateShipEntity> ships = mc.level.getEntitiesOfClass(PirateShipEntity.class,
                mc.player.getBoundingBox().inflate(200));
        return ships.isEmpty() ? null : ships.get(0);
    }

    private static void stageTheShip(MinecraftServer server) {
        net.minecraft.server.level.ServerLevel level = server.overworld();
        net.minecraft.server.level.ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        BlockPos base = player.blockPosition();
        // A pool three blocks deep ahead of the player: space for her to move in.
        net.minecraft.world.level.block.state.BlockState water =
                net.minecraft.world.level.block.Blocks.WATER.defaultBlockState();
        // The pool is 71 by 161 columns, running 15 to 175 blocks along +Z and three layers below
        // the player's block. That is 34,293 block sets in one server task. Flag 2 still sends
        // each change to clients.
        for (int x = -35; x <= 35; x++)
            for (int z = 15; z <= 175; z++)
                for (int y = -1; y >= -3; y--)
                    level.setBlock(base.offset(x, y, z), water, 2); // no neighbour updates in bulk
        REPORT.append("pool dug\n");
        // The ships are placed 60 and 130 blocks ahead, both inside the pool's 15-to-175 span and
        // 70 blocks apart.
        spawn(level, GarriLinMod.PIRATE_SHIP_ENTITY.get(), base.offset(0, 0, 60));
        spawn(level, GarriLinMod.PIRATE_SHIP_ENTITY.get(), base.offset(0, 0, 130));
    }

    private static void stage(MinecraftServer server) {
        net.minecraft.server.level.ServerLevel level = server.overworld();
        // The player list can still be empty when the task runs. In that case the staging logs a
        // line and places nothing.
        net.minecraft.server.level.ServerPlayer firstPlayer = server.getPlayerList().getPlayers().isEmpty()
                ? null : server.getPlayerList().getPlayers().get(0);
        if (firstPlayer == null) {
            REPORT.append("no server player to stage around\n");
            return;
        }
        BlockPos base = firstPlayer.blockPosition();
        REPORT.append("staging at ").append(base).append('\n');
        // Two pirates and a zombie in front of the player.
        spawn(level, GarriLinMod.PIRATE.get(), base.offset(-2, 0, 5));
        spawn(level, GarriLinMod.PIRATE_CAPTAIN.get(), base.offset(2, 0, 5));
        // The zombie stands four blocks behind the pirates, also straight ahead along +Z.
        spawn(level, net.minecraft.world.entity.EntityTypes.ZOMBIE, base.offset(0, 0, 9));
    }

    private static void spawn(net.minecraft.server.level.ServerLevel level,
                              net.minecraft.world.entity.EntityType<?> type, BlockPos at) {
        // The entity type's own spawn places the mob at the block. The report line shows where it
        // ended up, or NULL when no entity came back.
        net.minecraft.world.entity.Entity e = type.spawn(level, at,
                net.minecraft.world.entity.EntitySpawnReason.MOB_SUMMONED);
        REPORT.append("spawned ").append(type).append(" -> ")
                .append(e == null ? "NULL" : e.position()).append('\n');
    }

    // ---------------- the lookouts' half of the test ----------------

    private static void driveRaids(Minecraft mc) {
        // Same focus and pause handling as drive, so the world keeps ticking while the test runs
        // unattended.
        mc.options.pauseOnLostFocus = false;
        if (mc.gui.screen() instanceof PauseScreen) mc.gui.setScreen(null);
        if (phase == 0) {
            if (mc.gui.screen() instanceof TitleScreen && ++tick > 40) {
                phase = 1;
                tick = 0;
                // Seed 4242 with normal world dimensions. Phase and tick switch exactly as in
                // drive.
                REPORT.append("creating sea-trial world\n");
                // A normal world, not the flat test one: raiders need sea.
                mc.createWorldOpenFlows().createFreshLevel("garrilin-selftest-sea",
                        new LevelSettings("garrilin-selftest-sea", GameType.CREATIVE,
                                LevelSettings.DifficultySettings.DEFAULT, true,
                                WorldDataConfiguration.DEFAULT),
                        new WorldOptions(4242L, false, false),
                        WorldPresets::createNormalWorldDimensions, new TitleScreen());
            }
            return;
        }
        // As in drive, nothing happens until the level, the player and the integrated server all
        // exist. Only then does tick start counting.
        if (phase != 1 || mc.level == null || mc.player == null || mc.getSingleplayerServer() == null) return;
        tick++;
        IntegratedServer server = mc.getSingleplayerServer();

        if (tick == 40 && !staged) {
            staged = true;
            // Find deep ocean near spawn, or failing that any ocean, and move the player over it.
            server.execute(() -> {
                net.minecraft.server.level.ServerLevel level = server.overworld();
                net.minecraft.server.level.ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                // The biome search runs out to 6400 blocks from the player, sampling every 32
                // blocks horizontally and every 64 vertically. It returns a position and biome
                // pair, or null.
                var found = level.findClosestBiome3d(b -> b.is(net.minecraft.tags.BiomeTags.IS_DEEP_OCEAN),
                        sp.blockPosition(), 6400, 32, 64);
                if (found == null) found = level.findClosestBiome3d(
                        b -> b.is(net.minecraft.tags.BiomeTags.IS_OCEAN),
                        sp.blockPosition(), 6400, 32, 64);
                // With no ocean at all, probeDone is set without seaFound. The sea steps never
                // run, and the untrack step follows 40 ticks later.
                if (found == null) {
                    REPORT.append("NO OCEAN within 6400 of spawn\n");
                    probeDone = true;
                    return;
                }
                REPORT.append("sea found at ").append(found.getFirst()).append('\n');
                deepSea = found.getFirst();
                // deepSea is stored before seaFound is set. The player is teleported to y 105 over
                // the centre of the found column, looking 25 degrees down.
                sp.connection.teleport(found.getFirst().getX() + 0.5, 105, found.getFirst().getZ() + 0.5, 0f, 25f);
                seaFound = true;
            });
        }
        // Keep the player flying over the water.
        if (staged) mc.player.getAbilities().flying = true;

        // Log what the world reports for a column 130 blocks east of the player.
        if (seaFound && (tick == 200 || tick == 600 || tick == 1000)) {
            server.execute(() -> {
                net.minecraft.server.level.ServerLevel level = server.overworld();
                net.minecraft.server.level.ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                int x = sp.blockPosition().getX() + 130, z = sp.blockPosition().getZ();
                // Shifting by four turns block coordinates into chunk coordinates. chunk reports
                // whether that chunk is loaded, since the column may lie beyond what has
                // generated.
                boolean chunk = level.hasChunk(x >> 4, z >> 4);
                boolean ocean = level.getBiome(new BlockPos(x, level.getSeaLevel(), z))
                        .is(net.minecraft.tags.BiomeTags.IS_OCEAN);
                // MOTION_BLOCKING stops at the water surface and OCEAN_FLOOR at the first solid
                // block beneath. So top minus floor is the water depth, and wet checks the topmost
                // block itself.
                int top = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z);
                int floor = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.OCEAN_FLOOR, x, z);
                boolean water = level.getFluidState(new BlockPos(x, top - 1, z)).is(net.minecraft.world.level.material.Fluids.WATER);
                REPORT.append(String.format(Locale.ROOT,
                        "sounding at (%d,%d): chunk=%s ocean=%s surface=%d bed=%d depth=%d wet=%s seaLevel=%d%n",
                        x, z, chunk, ocean, top, floor, top - floor, water, level.getSeaLevel()));
            });
        }

        // Once the raider probe is done, move the player 600 blocks away so the raider
        // leaves tracking, and check the client is still in the world afterwards.
        if (probeDone && untrackAt == 0) untrackAt = tick + 40;
        if (untrackAt > 0 && tick == untrackAt) {
            server.execute(() -> {
                net.minecraft.server.level.ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                REPORT.append("sailing out of her sight...\n");
                sp.connection.teleport(sp.getX() + 600, 105, sp.getZ(), 0f, 25f);
            });
        }
        // The client is checked 160 ticks after the move. The coastal trial is scheduled 40 ticks
        // later only if the client is still in the world.
        if (untrackAt > 0 && tick == untrackAt + 160) {
            boolean alive = mc.level != null && mc.player != null && mc.player.connection != null;
            REPORT.append(alive
                    ? "UNTRACK SURVIVED: client still in the world after she left tracking\n"
                    : "UNTRACK KILLED THE CLIENT\n");
            if (alive) coastalAt = tick + 40;
        }

        // Coastal trial: clear away the raiders, walk from the deep-sea mark toward the
        // spawn to find the shore, and put the player 150 blocks off it.
        if (coastalAt > 0 && tick == coastalAt) {
            server.execute(() -> {
                net.minecraft.server.level.ServerLevel level = server.overworld();
                net.minecraft.server.level.ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                // Raiders are cleared first, within 4000 blocks horizontally and 400 vertically,
                // so that one from the open-sea probe is not counted as a coastal spawn.
                for (PirateRaiderShipEntity stale : level.getEntitiesOfClass(PirateRaiderShipEntity.class,
                        sp.getBoundingBox().inflate(4000, 400, 4000))) {
                    stale.discard();
                }
                BlockPos spawnAt = level.getRespawnData().globalPos().pos();
                if (deepSea == null) {
                    REPORT.append("coastal: no deep-sea mark to march from\n");
                    coastalDone = true;
                    return;
                }
                // This builds the unit direction from the deep-sea mark toward the world spawn.
                // len is floored at 1, so a mark on the spawn itself divides by 1 instead of 0.
                double dx = spawnAt.getX() - deepSea.getX();
                double dz = spawnAt.getZ() - deepSea.getZ();
                double len = Math.max(1.0, Math.sqrt(dx * dx + dz * dz));
                dx /= len;
                dz /= len;
                // March out from the deep-sea mark toward the spawn in sixteen-block steps;
                // the first dry column under the surface is the shore.
                double shoreAt = -1;
                // The march runs 64 blocks past the spawn. For example, with len 300 the steps are
                // t = 16, 32 and so on up to 352.
                for (double t = 16; t <= len + 64; t += 16) {
                    int x = Mth.floor(deepSea.getX() + dx * t);
                    int z = Mth.floor(deepSea.getZ() + dz * t);
                    // This loads the chunk under the step, generating it if needed, so the
                    // heightmap reads real terrain rather than an empty column.
                    level.getChunk(x >> 4, z >> 4);
                    int surface = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z);
                    if (!level.getFluidState(new BlockPos(x, surface - 1, z)).is(net.minecraft.world.level.material.Fluids.WATER)) {
                        shoreAt = t;
                        break;
                    }
                }
                if (shoreAt < 0) {
                    // No land between the deep-sea mark and the spawn: no coastal test to run.
                    REPORT.append("coastal: never found the shore - all sea to the spawn\n");
                    coastalDone = true;
                    return;
                }
                // The player is berthed 150 blocks short of the shore along the same line, but
                // never closer to the mark than 16. For example, a shore at 400 gives 250, and a
                // shore at 96 gives max(16, -54) = 16.
                double shelf = Math.max(16, shoreAt - 150);
                double px = deepSea.getX() + dx * shelf;
                double pz = deepSea.getZ() + dz * shelf;
                REPORT.append(String.format(Locale.ROOT,
                        "shore %.0f blocks from the deep mark; berthing at (%.0f, %.0f), land 150 off%n",
                        shoreAt, px, pz));
                sp.connection.teleport(px + 0.5, 105, pz + 0.5, 0f, 25f);
                coastalReady = true;
            });
        }
        // Five seconds after berthing, try to raise a raider every ten ticks until one appears.
        if (coastalReady && !coastalDone && tick >= coastalAt + 100 && tick % 10 == 0) {
            server.execute(() -> {
                net.minecraft.server.level.ServerLevel level = server.overworld();
                net.minecraft.server.level.ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                List<PirateRaiderShipEntity> already = level.getEntitiesOfClass(
                        PirateRaiderShipEntity.class, sp.getBoundingBox().inflate(400));
                // A raider within 400 blocks ends the trial. The inner check stops a second task,
                // queued before the flag was seen, from logging it twice.
                if (!already.isEmpty()) {
                    if (!coastalDone) {
                        coastalDone = true;
                        PirateRaiderShipEntity raider = already.get(0);
                        REPORT.append(String.format(Locale.ROOT, "COASTAL RAIDER SPAWNED at %s%n", raider.blockPosition()));
                    }
                    return;
                }
                // No raider yet, so the raid code is asked for one near the player. Whether one
                // appears is decided entirely inside trySpawnNear.
                PirateRaids.trySpawnNear(level, sp);
            });
        }

        // Out at sea, try to raise a raider every ten ticks until one appears.
        if (seaFound && !probeDone && tick >= 140 && tick <= 1300 && tick % 10 == 0) {
            server.execute(() -> {
                net.minecraft.server.level.ServerLevel level = server.overworld();
                net.minecraft.server.level.ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
                List<PirateRaiderShipEntity> already = level.getEntitiesOfClass(
                        PirateRaiderShipEntity.class, sp.getBoundingBox().inflate(400));
                if (!already.isEmpty()) {
                    if (!probeDone) {
                        probeDone = true;
                        PirateRaiderShipEntity raider = already.get(0);
                        // The crew count is the number of pirates within 40 blocks of the raider
                        // at the moment it is first seen.
                        List<PirateEntity> crew = level.getEntitiesOfClass(PirateEntity.class,
                                raider.getBoundingBox().inflate(40));
                        REPORT.append(String.format(Locale.ROOT,
                                "RAIDER SPAWNED at %s hull=%.0f/%.0f crew=%d%n",
                                raider.blockPosition(), raider.hull(), raider.maxHull(), crew.size()));
                    }
                    return;
                }
                PirateRaids.trySpawnNear(level, sp);
            });
        }

        // Keep looking at a ship if one is in range.
        List<PirateShipEntity> ships = mc.level.getEntitiesOfClass(PirateShipEntity.class,
                mc.player.getBoundingBox().inflate(400));
        if (!ships.isEmpty()) {
            mc.player.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                    ships.get(0).position().add(0, 10, 0));
        }
        if (tick == 1350) {
            net.minecraft.client.Screenshot.grab(mc.gameDirectory, "selftest_raid.png",
                    mc.gameRenderer.mainRenderTarget(), 1, c -> {});
        }
        // The run ends at 1700 whatever has happened. Any trial still unfinished adds its failure
        // line before the report is written.
        if (tick >= 1700) {
            if (!probeDone) REPORT.append("NO RAIDER: every try refused - see the gates\n");
            if (coastalReady && !coastalDone) REPORT.append("COASTAL: every try refused - the edge gate still starves\n");
            finish(mc);
        }
    }

    /**
     * The class holds only static state and methods and is never instantiated.
     */
    private SelfTest() {}

    // ---------------- the ladder trial ----------------

    /**
     * Climbs her ladder from the water, climbs back down, lets go half way with sneak,
     * then climbs while she is under way; afterwards a sailor and a pirate are sent
     * aboard. Positions are logged in ship-model coordinates.
     */
    private static void driveTheLadder(Minecraft mc) {
        mc.options.pauseOnLostFocus = false;
        if (mc.gui.screen() instanceof PauseScreen) mc.gui.setScreen(null);
        if (phase == 0) {
            if (mc.gui.screen() instanceof TitleScreen && ++tick > 40) {
                phase = 1;
                tick = 0;
                REPORT.append("creating ladder-trial world\n");
                // The ladder trial uses the flat test-world preset with seed 4242 and its own
                // world name.
                mc.createWorldOpenFlows().createFreshLevel("garrilin-ladder",
                        new LevelSettings("garrilin-ladder", GameType.CREATIVE,
                                LevelSettings.DifficultySettings.DEFAULT, true,
                                WorldDataConfiguration.DEFAULT),
                        new WorldOptions(4242L, false, false),
                        WorldPresets::createTestWorldDimensions, new TitleScreen());
            }
            return;
        }
        if (phase != 1 || mc.level == null || mc.player == null || mc.getSingleplayerServer() == null) return;
        tick++;
        IntegratedServer server = mc.getSingleplayerServer();

        if (tick == 40 && !staged) {
            staged = true;
            // The channel and ship are staged on the server at tick 40. The steps below wait until
            // the client can see her.
            server.execute(() -> stageTheLadder(server));
        }
        // Wait until the client sees her; the tick count holds still meanwhile.
        if (staged && tick >= 60) {
            PirateShipEntity her = clientShip(mc);
            if (her == null) {
                tick--;
                if (++waited % 20 == 0) REPORT.append("waiting for her on this side\n");
                if (waited > 400) {
                    REPORT.append("FAILED: she never arrived on this side\n");
                    finish(mc);
                }
                return;
            }
            if (tick == 70) {
                // Put the player in the water beside her ladder, facing her side.
                net.minecraft.world.phys.Vec3 afloat = her.position()
                        .add(ShipGeometry.toWorldOffset(new net.minecraft.world.phys.Vec3(6, 1.35, 0.6), her.getYRot()));
                mc.player.getAbilities().flying = false; // creative flight off so the player swims
                // The offset (6, 1.35, 0.6) in her model frame is turned into world space by her
                // yaw, so the same spot beside her works whichever way she lies.
                mc.player.snapTo(afloat.x, afloat.y, afloat.z, her.getYRot() - 90f, 0f);
                REPORT.append("swimmer set down at ").append(model(her, mc.player.position())).append('\n');
            }
            // The ladder is clicked at 80, ten ticks after the player is set down, and the climb
            // is watched until 200.
            if (tick == 80) grabTheRungs(mc, her, "UP");
            // Forward is held only while the player is a passenger. The first tick off the ladder
            // records upDone and gives the verdict once.
            if (tick > 80 && tick < 200) {
                press(mc, mc.player.isPassenger(), false, false);
                if (!mc.player.isPassenger() && upDone == 0) {
                    upDone = tick;
                    verdict(mc, her, "CLIMB UP", true);
                }
                if (tick % 4 == 0 && upDone == 0) note(mc, her, "up");
            }
            // If 120 ticks pass with upDone still zero, the player never stepped off. So this
            // verdict runs with the player still a passenger and fails.
            if (tick == 200 && upDone == 0) verdict(mc, her, "CLIMB UP", true);

            if (tick == 210) grabTheRungs(mc, her, "DOWN");
            if (tick > 210 && tick < 320) {
                // The back key is held while the player is riding the ladder, to climb down. The
                // first tick free of it sets downDone and judges the sea position.
                press(mc, false, mc.player.isPassenger(), false);
                if (!mc.player.isPassenger() && downDone == 0) {
                    downDone = tick;
                    verdict(mc, her, "CLIMB DOWN", false);
                }
                if (tick % 4 == 0 && downDone == 0) note(mc, her, "down");
            }
            if (tick == 320 && downDone == 0) verdict(mc, her, "CLIMB DOWN", false);

            // Back into the water for the sneak test.
            if (tick == 330) {
                net.minecraft.world.phys.Vec3 afloat = her.position()
                        .add(ShipGeometry.toWorldOffset(new net.minecraft.world.phys.Vec3(6, 1.35, 0.6), her.getYRot()));
                mc.player.snapTo(afloat.x, afloat.y, afloat.z, her.getYRot() - 90f, 0f);
            }
            if (tick == 340) grabTheRungs(mc, her, "SNEAK");
            // Climb part of the way, then hold sneak: the player must let go of the ladder.
            if (tick > 340 && tick < 370) press(mc, true, false, false);
            if (tick == 370) {
                REPORT.append("sneak test: half way at ").append(model(her, mc.player.position()))
                        .append(" riding=").append(mc.player.isPassenger()).append('\n');
                press(mc, false, false, true); // STOP climbing, HOLD sneak
            }
            // After ten ticks of sneak all keys are released. Still being a passenger then counts
            // as a failed release.
            if (tick == 380) {
                press(mc, false, false, false);
                REPORT.append(mc.player.isPassenger()
                        ? "SNEAK RELEASE **FAILED**: still on the rungs\n"
                        : "SNEAK RELEASE ok: let go at " + model(her, mc.player.position()) + "\n");
            }
            // Back into the water, then keep her sailing ahead for the climb under way.
            if (tick == 400) {
                net.minecraft.world.phys.Vec3 afloat = her.position()
                        .add(ShipGeometry.toWorldOffset(new net.minecraft.world.phys.Vec3(6, 1.35, 0.6), her.getYRot()));
                mc.player.snapTo(afloat.x, afloat.y, afloat.z, her.getYRot() - 90f, 0f);
            }
            // On every twentieth tick from 420 to 540, the server-side ship is set going forward
            // again, so she stays under way during the climb.
            if (tick > 400 && tick < 560 && tick % 20 == 0) {
                server.execute(() -> {
                    List<PirateShipEntity> ships = server.overworld().getEntitiesOfClass(
                            PirateShipEntity.class, server.getPlayerList().getPlayers().get(0)
                                    .getBoundingBox().inflate(300));
                    if (!ships.isEmpty()) ships.get(0).setInput(true, false, false);
                });
            }
            if (tick == 410) grabTheRungs(mc, her, "UNDER WAY");
            if (tick > 410 && tick < 540) {
                press(mc, mc.player.isPassenger(), false, false);
                // Turn the player away from her side; the next tick the view must be
                // held within 90 degrees of it.
                if (tick == 420 || tick == 460) {
                    mc.player.setYRot(her.getYRot() + 135f);
                    REPORT.append("neck: asked for ").append(String.format(Locale.ROOT, "%.1f",
                            Mth.wrapDegrees(mc.player.getYRot() - (her.getYRot() - 90f)))).append(" off her side\n");
                }
                if (tick == 421 || tick == 461) {
                    float off = Mth.wrapDegrees(mc.player.getYRot() - (her.getYRot() - 90f));
                    // Allows half a degree of slack over the 90-degree limit.
                    REPORT.append(Math.abs(off) <= 90.5f ? "NECK ok" : "**NECK FAILED**")
                            .append(String.format(Locale.ROOT, ": kept %.1f off her side%n", off));
                }
                // The first tick off the ladder sets sailDone, gives the verdict and takes one
                // screenshot, all only once.
                if (!mc.player.isPassenger() && sailDone == 0) {
                    sailDone = tick;
                    verdict(mc, her, "CLIMB UNDER WAY", true);
                    net.minecraft.client.Screenshot.grab(mc.gameDirectory, "ladder_underway.png",
                            mc.gameRenderer.mainRenderTarget(), 1, c -> {});
                }
                if (tick % 4 == 0 && sailDone == 0) note(mc, her, "sailing");
            }
            if (tick == 540 && sailDone == 0) verdict(mc, her, "CLIMB UNDER WAY", true);

            // A sailor in the water beside her is ordered aboard and followed.
            if (tick == 560) server.execute(() -> orderAHandAboard(server));
            if (tick > 560 && tick < 760 && tick % 10 == 0) server.execute(() -> noteTheHand(server));
            if (tick == 760) server.execute(() -> handVerdict(server));

            // A pirate in the water beside her is set on the player standing on her deck
            // and followed.
            if (tick == 780) server.execute(() -> putABuccaneerInTheWater(server));
            // On every tick from 781 to 999, every pirate near the player is re-aimed at the
            // player, on top of the targeting done in the note steps.
            if (tick > 780 && tick < 1000) server.execute(() -> keepHisQuarry(server));
            if (tick > 780 && tick < 1000 && tick % 10 == 0) server.execute(() -> noteTheBuccaneer(server, false));
            if (tick == 1000) server.execute(() -> noteTheBuccaneer(server, true));
            // finish runs 30 ticks after the last server task is queued, and then the report is
            // written.
            if (tick == 1030) finish(mc);
        }
    }

    /** Right-click the nearest ladder entity as the player. */
    private static void grabTheRungs(Minecraft mc, PirateShipEntity her, String what) {
        // Finds the nearest LadderEntity within 12 blocks of the client player by squared
        // distance. If two are equally close, the first one found is kept.
        var rungs = mc.level.getEntitiesOfClass(LadderEntity.class,
                mc.player.getBoundingBox().inflate(12));
        LadderEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (var r : rungs) {
            double d = mc.player.distanceToSqr(r);
            if (d < best) {
                best = d;
                nearest = r;
            }
        }
        if (nearest == null) {
            REPORT.append(what).append(": **NO LADDER ENTITY ON THIS CLIENT**\n");
            return;
        }
        // A hit at the centre of the ladder's box with the main hand goes through the client game
        // mode, the same way a real right-click would be sent to the server.
        var hit = new EntityHitResult(nearest, nearest.getBoundingBox().getCenter());
        var result = mc.gameMode.interact(mc.player, nearest, hit, InteractionHand.MAIN_HAND);
        REPORT.append(what).append(": clicked ladder side=").append(nearest.side())
                .append(" -> ").append(result).append(" from ").append(model(her, mc.player.position())).append('\n');
    }

    /**
     * Sets the held state of the keys bound to forward, back and sneak. Every call sets all three,
     * so a key left out of one call is released.
     */
    private static void press(Minecraft mc, boolean up, boolean down, boolean sneak) {
        net.minecraft.client.KeyMapping.set(mc.options.keyUp.getKey(), up);
        net.minecraft.client.KeyMapping.set(mc.options.keyDown.getKey(), down);
        net.minecraft.client.KeyMapping.set(mc.options.keyShift.getKey(), sneak);
    }

    /**
     * Logs one line with the tag, the current tick, whether the player is riding, and the player's
     * position in her model frame.
     */
    private static void note(Minecraft mc, PirateShipEntity her, String tag) {
        REPORT.append(String.format(Locale.ROOT, "%s t=%d riding=%s model=%s%n", tag, tick,
                mc.player.isPassenger(), model(her, mc.player.position())));
    }

    private static String model(PirateShipEntity her, net.minecraft.world.phys.Vec3 world) {
        // The world position is first made relative to her origin, then turned by her yaw into her
        // model frame. That lets positions be compared with the offsets used to place things.
        net.minecraft.world.phys.Vec3 m = ShipGeometry.toModelOffset(
                world.subtract(her.position()), her.getYRot());
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", m.x, m.y, m.z);
    }

    /**
     * Runs on the server. It takes the first ship within 300 blocks of the player and places a new
     * sailor at model offset (-7, 1.35, 0.6), on the side opposite the player's ladder spot.
     */
    private static void orderAHandAboard(MinecraftServer server) {
        net.minecraft.server.level.ServerLevel level = server.overworld();
        List<PirateShipEntity> ships = level.getEntitiesOfClass(PirateShipEntity.class,
                server.getPlayerList().getPlayers().get(0).getBoundingBox().inflate(300));
        if (ships.isEmpty()) {
            REPORT.append("HAND: no ship\n");
            return;
        }
        PirateShipEntity her = ships.get(0);
        // Stop her so she holds still while the sailor climbs.
        her.setInput(false, false, false);
        // Set him in the water off her other side.
        net.minecraft.world.phys.Vec3 afloat = her.position()
                .add(ShipGeometry.toWorldOffset(new net.minecraft.world.phys.Vec3(-7, 1.35, 0.6), her.getYRot()));
        // Creating the entity can return null. In that case the failure is logged and nothing is
        // added to the level.
        SailorEntity hand =
                GarriLinMod.SAILOR.get().create(level, net.minecraft.world.entity.EntitySpawnReason.MOB_SUMMONED);
        if (hand == null) {
            REPORT.append("HAND: would not spawn\n");
            return;
        }
        hand.snapTo(afloat.x, afloat.y, afloat.z, her.getYRot(), 0f);
        level.addFreshEntity(hand);
        // The sailor is positioned, then added to the level, then ordered aboard. The boolean
        // returned by comeAboard is logged as ordered aboard.
        boolean took = hand.comeAboard(her);
        REPORT.append("HAND set down at ").append(model(her, hand.position()))
                .append(" ordered aboard=").append(took).append('\n');
    }

    /**
     * Logs only the first sailor found within 60 blocks of her, then returns. No line is written
     * when there is no ship or no sailor.
     */
    private static void noteTheHand(MinecraftServer server) {
        net.minecraft.server.level.ServerLevel level = server.overworld();
        List<PirateShipEntity> ships = level.getEntitiesOfClass(PirateShipEntity.class,
                server.getPlayerList().getPlayers().get(0).getBoundingBox().inflate(300));
        if (ships.isEmpty()) return;
        PirateShipEntity her = ships.get(0);
        for (var hand : level.getEntitiesOfClass(SailorEntity.class,
                her.getBoundingBox().inflate(60))) {
            REPORT.append(String.format(Locale.ROOT, "hand t=%d riding=%s model=%s%n", tick,
                    hand.isPassenger(), model(her, hand.position())));
            return;
        }
    }

    private static void putABuccaneerInTheWater(MinecraftServer server) {
        net.minecraft.server.level.ServerLevel level = server.overworld();
        net.minecraft.server.level.ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
        List<PirateShipEntity> ships = level.getEntitiesOfClass(PirateShipEntity.class,
                sp.getBoundingBox().inflate(300));
        if (ships.isEmpty()) { REPORT.append("**BUCCANEER FAILED**: no ship\n"); return; }
        PirateShipEntity her = ships.get(0);
        // The player stands on her deck as his target; the pirate goes in the water beside her.
        net.minecraft.world.phys.Vec3 onDeck = her.position()
                .add(ShipGeometry.toWorldOffset(new net.minecraft.world.phys.Vec3(-3.1, 4.55, 0.6), her.getYRot()));
        sp.snapTo(onDeck.x, onDeck.y, onDeck.z, her.getYRot(), 0f);
        net.minecraft.world.phys.Vec3 afloat = her.position()
                .add(ShipGeometry.toWorldOffset(new net.minecraft.world.phys.Vec3(-8, 1.35, 0.6), her.getYRot()));
        var man = GarriLinMod.PIRATE
                .get().create(level, net.minecraft.world.entity.EntitySpawnReason.MOB_SUMMONED);
        if (man == null) { REPORT.append("**BUCCANEER FAILED**: would not spawn\n"); return; }
        // He is placed at model x = -8 in the water, one block farther out than the sailor, and
        // then aimed at the player.
        man.snapTo(afloat.x, afloat.y, afloat.z, her.getYRot(), 0f);
        level.addFreshEntity(man);
        man.setTarget(sp);
        REPORT.append("BUCCANEER set down at ").append(model(her, man.position()))
                .append(", quarry on her deck at ").append(model(her, sp.position())).append('\n');
    }

    /** Keep every pirate near the player aimed at the player. */
    private static void keepHisQuarry(MinecraftServer server) {
        net.minecraft.server.level.ServerLevel level = server.overworld();
        net.minecraft.server.level.ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
        // Searches within 80 blocks of the player and sets the target only when it differs from
        // the current one.
        for (var man : level.getEntitiesOfClass(PirateEntity.class,
                sp.getBoundingBox().inflate(80))) {
            if (man.getTarget() != sp) man.setTarget(sp);
        }
    }

    private static void noteTheBuccaneer(MinecraftServer server, boolean last) {
        net.minecraft.server.level.ServerLevel level = server.overworld();
        net.minecraft.server.level.ServerPlayer sp = server.getPlayerList().getPlayers().get(0);
        List<PirateShipEntity> ships = level.getEntitiesOfClass(PirateShipEntity.class,
                sp.getBoundingBox().inflate(300));
        if (ships.isEmpty()) return;
        PirateShipEntity her = ships.get(0);
        // Only the first pirate within 60 blocks of her is looked at. During the watch he is also
        // re-aimed at the player before his position is logged.
        for (var man : level.getEntitiesOfClass(PirateEntity.class,
                her.getBoundingBox().inflate(60))) {
            if (!last) man.setTarget(sp);
            net.minecraft.world.phys.Vec3 m = ShipGeometry.toModelOffset(
                    man.position().subtract(her.position()), her.getYRot());
            if (last) {
                // He counts as aboard when |x| is below 4 and y is above 3.8 in her frame. For
                // example, the deck spot (-3.1, 4.55) passes, and his start at (-8, 1.35) fails.
                boolean aboard = Math.abs(m.x) < 4.0 && m.y > 3.8;
                REPORT.append(aboard ? "BUCCANEER ABOARD ok" : "**BUCCANEER FAILED**")
                        .append(": ended at ").append(model(her, man.position()))
                        .append(" riding=").append(man.isPassenger()).append('\n');
            } else REPORT.append(String.format(Locale.ROOT, "buccaneer t=%d riding=%s model=%s%n", tick,
                    man.isPassenger(), model(her, man.position())));
            return;
        }
        // This line is reached only on the last call when no pirate was within 60 blocks of her.
        if (last) REPORT.append("**BUCCANEER FAILED**: he is not within sixty blocks of her\n");
    }

    /**
     * Applies the same aboard test as the pirate check to the first sailor within 60 blocks of
     * her, and logs a failure when there is no ship or no sailor.
     */
    private static void handVerdict(MinecraftServer server) {
        net.minecraft.server.level.ServerLevel level = server.overworld();
        List<PirateShipEntity> ships = level.getEntitiesOfClass(PirateShipEntity.class,
                server.getPlayerList().getPlayers().get(0).getBoundingBox().inflate(300));
        if (ships.isEmpty()) {
            REPORT.append("**HAND FAILED**: no ship left\n");
            return;
        }
        PirateShipEntity her = ships.get(0);
        for (var hand : level.getEntitiesOfClass(SailorEntity.class,
                her.getBoundingBox().inflate(60))) {
            net.minecraft.world.phys.Vec3 m = ShipGeometry.toModelOffset(
                    hand.position().subtract(her.position()), her.getYRot());
            boolean aboard = Math.abs(m.x) < 4.0 && m.y > 3.8;
            REPORT.append(aboard ? "HAND ABOARD ok" : "**HAND FAILED**")
                    .append(": ended at ").append(model(her, hand.position()))
                    .append(" riding=").append(hand.isPassenger()).append('\n');
            return;
        }
        REPORT.append("**HAND FAILED**: he is not within sixty blocks of her\n");
    }

    /**
     * Releases all keys first, then judges the player's position in her frame. Deck means |x| <
     * 3.5, y between 4.0 and 5.4, and z within 2 of 0.6. Sea means |x| > 3.4 and y < 2.4.
     */
    private static void verdict(Minecraft mc, PirateShipEntity her, String what, boolean up) {
        press(mc, false, false, false);
        net.minecraft.world.phys.Vec3 m = ShipGeometry.toModelOffset(
                mc.player.position().subtract(her.position()), her.getYRot());
        boolean onDeck = Math.abs(m.x) < 3.5 && m.y > 4.0 && m.y < 5.4 && Math.abs(m.z - 0.6) < 2.0;
        boolean inTheSea = Math.abs(m.x) > 3.4 && m.y < 2.4;
        // The position must match the expected end, and the player must also be off the ladder.
        // For example, the swimmer spot (6, 1.35) passes the sea test.
        boolean ok = (up ? onDeck : inTheSea) && !mc.player.isPassenger();
        // Failures are wrapped in double asterisks so they stand out in the report. Passing lines
        // have no marker.
        REPORT.append(ok ? "" : "**").append(what).append(ok ? " ok" : " FAILED").append(ok ? "" : "**")
                .append(": ended at ").append(model(her, mc.player.position()))
                .append(" riding=").append(mc.player.isPassenger()).append('\n');
    }

    private static void stageTheLadder(MinecraftServer server) {
        net.minecraft.server.level.ServerLevel level = server.overworld();
        net.minecraft.server.level.ServerPlayer player = server.getPlayerList().getPlayers().get(0);
        BlockPos base = player.blockPosition();
        // A channel three blocks deep for her to sail in.
        net.minecraft.world.level.block.state.BlockState water =
                net.minecraft.world.level.block.Blocks.WATER.defaultBlockState();
        // The channel is 81 by 481 columns, running 20 blocks behind the player to 460 ahead,
        // three deep. That is 116,883 block sets in one server task.
        for (int x = -40; x <= 40; x++)
            for (int z = -20; z <= 460; z++)
                for (int y = -1; y >= -3; y--)
                    level.setBlock(base.offset(x, y, z), water, 2);
        REPORT.append("pool dug\n");
        // The ship is placed 25 blocks ahead, which leaves about 435 blocks of water in front of
        // her to sail under way.
        spawn(level, GarriLinMod.PIRATE_SHIP_ENTITY.get(), base.offset(0, 0, 25));
    }

    /** Write the report to the game directory and quit. */
    private static void finish(Minecraft mc) {
        // Phase 2 makes every driver return early, so no further trial steps run while the client
        // shuts down.
        phase = 2;
        try {
            // The file holds whatever has been appended so far. Server tasks that are still queued
            // add nothing to it.
            Files.writeString(mc.gameDirectory.toPath().resolve("selftest-report.txt"), REPORT.toString());
        } catch (IOException e) {}
        // Asks the client to shut down, which ends the run after the report has been written.
        mc.stop();
    }
}
