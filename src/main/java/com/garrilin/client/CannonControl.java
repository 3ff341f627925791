package com.garrilin.client;

import com.garrilin.CannonBlock;
import com.garrilin.GarriLinMod;
import com.garrilin.net.GarriLinNetwork;
import com.garrilin.ship.CannonBlockEntity;
import com.garrilin.ship.CannonGeometry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Client side of working a cannon: finds the gun the local player mans, sends
 * key input to the server and keeps the gunner's feet on the station.
 */
public final class CannonControl {
    /** Position of the gun the local player mans, or null. */
    private static BlockPos manned;
    /**
     * Edge memory for the fire and reload keys, so a held key sends only one press.
     */
    private static boolean firePrev;
    private static boolean reloadPrev;

    /** How far the view may turn away from the gun's heading. */
    private static final float HEAD_SWING = 90.0f;

    /** Overshoot past the swing below this is left alone. */
    private static final float NECK_DEADZONE = 0.5f;

    /** Most the view is pulled back per tick, in degrees. */
    private static final float NECK_RATE = 4.0f;

    /**
     * Declared but not read by anything in this class.
     */
    private static final double GATE_TOLERANCE = 0.1;

    /** Which flank the crew is working from: -1 or 1. */
    private static int flank = -1;

    /** Ticks into a flank crossing, or -1. */
    private static int crossTime = -1;
    /**
     * Flank the current crossing started from; the crossing ends on its opposite.
     */
    private static int crossFrom = -1;
    private static final int CROSS_TICKS = 18;

    /** Whether the gun's aim changed since the last tick. */
    private static boolean heaving;

    /**
     * NaN means no earlier tick to compare with, so the first manned tick never counts as heaving
     * or training.
     */
    private static float lastYaw = Float.NaN;
    private static float lastPitch = Float.NaN;

    private CannonControl() {
    }

    /** True while the gun's aim is moving under its crew. */
    public static boolean heaving() {
        return heaving;
    }

    /** The gun the local player mans, or null. */
    public static BlockPos manned() {
        return manned;
    }

    /** Which flank of the gun the player stands on. */
    public static int flankOf(Player player, CannonBlockEntity gun) {
        Vec3 aim = CannonBlock.aimOf(gun.getBlockState(), gun.yaw(), 0.0f);
        return CannonGeometry.flankOf(player.position(), Vec3.atBottomCenterOf(gun.getBlockPos()), aim,
                CannonGeometry.sideOf(aim));
    }

    /**
     * Claims a gun directly, skipping the periodic scan until it is released or lost.
     */
    public static void claim(BlockPos pos) {
        manned = pos;
    }

    /** Lets go of the gun and holds off the next scan for a while. */
    public static void release() {
        manned = null;
        // Twenty ticks without scanning, so letting go by sneaking is not undone at once by
        // finding the same gun again.
        letGo = 20;
        crossTime = -1;
    }

    public static boolean crossing() {
        return crossTime >= 0;
    }

    /**
     * The gun the local player mans. With none claimed, nearby chunks are
     * scanned every few ticks; null when out of reach or not the gunner.
     */
    public static CannonBlockEntity gun() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return null;
        if (manned == null) {
            // With nothing claimed the scan runs on every fifth call only; scanClock counts up and
            // resets here.
            if (letGo > 0 || ++scanClock < 5) return null;
            scanClock = 0;
            manned = findFor(mc, player);
            if (manned == null) return null;
        }
        if (mc.level.getBlockEntity(manned) instanceof CannonBlockEntity gun && gun.isGunner(player)) {
            // 36 is six blocks squared; stepping further away drops the gun, matching the reach
            // used by findFor.
            if (player.distanceToSqr(Vec3.atCenterOf(manned)) > 36) {
                manned = null;
                return null;
            }
            return gun;
        }
        // The block entity is gone or the player is no longer its gunner, so the claim is dropped.
        manned = null;
        return null;
    }

    /** The gun the given player mans within reach, if any. */
    public static CannonBlockEntity gunOf(Player player) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        BlockPos pos = findFor(mc, player);
        return pos != null && mc.level.getBlockEntity(pos) instanceof CannonBlockEntity gun ? gun : null;
    }

    /** Searches the chunks around the player for a gun they man and stand close to. */
    private static BlockPos findFor(Minecraft mc, Player player) {
        // Shifting by 4 turns block coordinates into chunk coordinates, which also holds for
        // negative values.
        int cx = player.blockPosition().getX() >> 4;
        int cz = player.blockPosition().getZ() >> 4;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // False means unloaded chunks are not loaded, so they come back null and are
                // skipped.
                LevelChunk chunk = mc.level.getChunkSource().getChunk(cx + dx, cz + dz, false);
                if (chunk == null) continue;
                for (var entry : chunk.getBlockEntities().entrySet()) {
                    if (entry.getValue() instanceof CannonBlockEntity gun
                            && gun.isGunner(player)
                            && player.distanceToSqr(Vec3.atCenterOf(entry.getKey())) <= 36) {
                        // The first match wins; with several guns in reach the order comes from
                        // the chunk's block entity map.
                        return entry.getKey();
                    }
                }
            }
        }
        return null;
    }

    /** Whether the local player manned a gun on the last tick. */
    private static boolean manning;
    /** Ticks since the last scan for a gun. */
    private static int scanClock;
    /** Ticks after letting go before scanning again. */
    private static int letGo;

    /** True while the player stands with the gun (input is being sent). */
    public static boolean tick() {
        // Counts down every tick, whether a gun is manned or not.
        if (letGo > 0) letGo--;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        CannonBlockEntity gun = gun();
        // Sneaking lets go of the gun, except while it is running out.
        if (gun != null && player != null && player.isShiftKeyDown() && !gun.runningOut()) {
            release();
            gun = null;
        }
        if (gun == null || player == null) {
            if (manning && player != null) {
                // Lift the player out of the sunk station and give physics back.
                player.setPos(player.getX(), player.getY() + CannonGeometry.DECK_SINK + 0.02,
                        player.getZ());
                player.setDeltaMovement(Vec3.ZERO);
                player.noPhysics = false;
            }
            manning = false;
            firePrev = false;
            reloadPrev = false;
            heaving = false;
            // Only yaw is reset; the NaN check on yaw alone decides whether the last pitch is
            // compared.
            lastYaw = Float.NaN;
            crossTime = -1;
            return false;
        }
        manning = true;
        heaving = !Float.isNaN(lastYaw)
                && (gun.yaw() != lastYaw || gun.pitch() != lastPitch);
        // Only a yaw change counts as training; a pitch-only change still counts as heaving.
        boolean trained = !Float.isNaN(lastYaw) && gun.yaw() != lastYaw;
        lastYaw = gun.yaw();
        lastPitch = gun.pitch();
        if (gun.loading()) {
            // While loading, the crew works from the gun's crew side.
            flank = gun.crewSide() < 0 ? -1 : 1;
            crossTime = -1;
        }

        Options opts = mc.options;
        byte keys = 0;
        // Left or right asks for a flank; a different one starts a crossing.
        int want = 0;
        // Left asks for flank 1 and right for flank -1; left wins when both are held.
        if (opts.keyLeft.isDown()) want = 1;
        else if (opts.keyRight.isDown()) want = -1;
        if (want != 0 && !gun.loading() && !gun.runningOut()) {
            // A crossing already under way is not restarted or reversed by another key.
            if (want != flank && crossTime < 0) {
                crossFrom = flank;
                crossTime = 0;
            }
            // The side keys reach the server only once settled at the station.
            if (crossTime < 0 && atStation(player, gun)) keys |= want > 0 ? 1 : 2;
        }
        if (crossTime >= 0) {
            crossTime++;
            // CROSS_TICKS is 18, so a crossing lasts 18 ticks and then lands on the opposite
            // flank.
            if (crossTime >= CROSS_TICKS) {
                flank = -crossFrom;
                crossTime = -1;
            }
        }
        // Key bits: 1 left, 2 right, 4 up, 8 down, 16 fire, 32 reload.
        if (opts.keyUp.isDown()) keys |= 0b100;
        if (opts.keyDown.isDown()) keys |= 0b1000;
        // Fire and reload act on the press, not while held.
        boolean fire = opts.keyAttack.isDown();
        if (fire && !firePrev) keys |= 0b1_0000;
        firePrev = fire;
        // The reload key may not be registered, so a null mapping counts as not pressed.
        boolean reload = GarriLinClient.CANNON_RELOAD != null
                && GarriLinClient.CANNON_RELOAD.isDown();
        if (reload && !reloadPrev) keys |= 0b10_0000;
        reloadPrev = reload;
        // Sent every manned tick, even with no bits set.
        ClientPacketDistributor.sendToServer(new GarriLinNetwork.CannonInput(manned, keys));

        // Runs after the crossing has advanced, so the feet follow the updated crossTime.
        walkTheGunner(player, gun, trained);
        return true;
    }

    /** Whether the player stands within 0.2 blocks of the station. */
    private static boolean atStation(LocalPlayer player, CannonBlockEntity gun) {
        Vec3 want = stationFor(gun, 0.0f);
        // Squared distance compared with 0.2 squared, which saves a square root.
        return player.position().distanceToSqr(want) <= 0.2 * 0.2;
    }

    /** Waypoints behind the gun for crossing flanks: (ahead, out). */
    private static final double[][] CROSS_PATH = {
            {-1.1, 0.85},
            {-1.4, 0.0},
            {-1.1, -0.85},
    };

    /** Where the gunner's feet belong: on the loading path, the crossing or the flank station. */
    public static Vec3 stationFor(CannonBlockEntity gun, float partial) {
        BlockPos pos = gun.getBlockPos();
        BlockState state = gun.getBlockState();
        Vec3 aim = CannonBlock.aimOf(state, gun.yaw(), 0.0f);
        Vec3 side = CannonGeometry.sideOf(aim);
        float pitch = gun.pitch();
        int crew = gun.crewSide();
        double heave = Math.abs(gun.heaveTrain());
        float recoil = gun.recoil(partial);
        if (gun.loading()) {
            return loadStation(gun, pos, aim, side, crew, partial);
        }
        if (crossTime >= 0) {
            // The partial tick smooths the crossing between ticks; t is capped at 1 so the last
            // waypoint is held.
            double t = Math.min(1.0f, (crossTime + partial) / CROSS_TICKS);
            return alongPath(pos, aim, side, crossWaypoints(gun, crossFrom), t, null);
        }
        return CannonGeometry.flankStation(Vec3.atBottomCenterOf(pos), aim, side,
                pitch, flank, heave, recoil, CannonGeometry.DECK_SINK);
    }

    /** The path from the current flank around the rear of the gun to the other flank. */
    private static double[][] crossWaypoints(CannonBlockEntity gun, int from) {
        // Both ends sit at the flank post: the start on the from side and the end mirrored, with
        // the middle point straight behind the gun.
        double stand = CannonGeometry.flankGrip(gun.pitch(), from, 0.0).stand();
        double along = CannonGeometry.flankAlong(gun.pitch());
        return new double[][]{
                {along, stand * from},
                {CROSS_PATH[0][0], CROSS_PATH[0][1] * from},
                {CROSS_PATH[1][0], CROSS_PATH[1][1]},
                {CROSS_PATH[2][0], CROSS_PATH[2][1] * from},
                {along, -stand * from},
        };
    }

    private static Vec3 loadStation(
            CannonBlockEntity gun, BlockPos pos, Vec3 aim, Vec3 side, int crew, float partial) {
        int stage = gun.loadStage();
        int kind = gun.stageKind(stage);
        float t = gun.stageProgress(partial);
        // Any kind other than 0, 5 or 2 falls through to the feed position.
        if (kind == CannonBlockEntity.KIND_WALK_UP || kind == CannonBlockEntity.KIND_WALK_BACK) {
            // Stages of kind 0 walk from the flank post to the serving spot, kind 5
            // walks back; the sink below the deck eases along with them.
            float laid = gun.laidPitch();
            double postAhead = CannonGeometry.flankAlong(laid);
            double postOut = CannonGeometry.flankGrip(laid, crew, 0.0).stand();
            double serveAhead = CannonGeometry.LOAD_ALONG;
            double serveOut = CannonGeometry.loadStand(CannonGeometry.LOAD_REST);
            boolean up = kind == CannonBlockEntity.KIND_WALK_UP;
            double[][] way = up
                    ? new double[][]{{postAhead, postOut * crew}, {serveAhead, serveOut * crew}}
                    : new double[][]{{serveAhead, serveOut * crew}, {postAhead, postOut * crew}};
            // The gunner sinks from 0.12 at the post to 0.3 at the serving spot, then rises again
            // on the way back.
            double from = up ? CannonGeometry.DECK_SINK : CannonGeometry.LOAD_SINK;
            double to = up ? CannonGeometry.LOAD_SINK : CannonGeometry.DECK_SINK;
            // Smoothstep: for t = 0.5 ease is 0.5, and it starts and ends with no speed, so the
            // sink moves gently at both ends.
            double ease = t * t * (3 - 2 * t);
            return alongPath(pos, aim, side, way, t, from + (to - from) * ease);
        }
        // Other stages stand by the bore, following the ram or the feed.
        double d = kind == CannonBlockEntity.KIND_RAM ? CannonGeometry.ramAt(t) : CannonGeometry.feedAt(t);
        return CannonGeometry.loadStation(Vec3.atBottomCenterOf(pos), aim, side, crew, d);
    }

    /** The point at fraction t along a path of (ahead, out) offsets, sunk by {@code sink} or 0.12. */
    private static Vec3 alongPath(
            BlockPos pos, Vec3 aim, Vec3 side, double[][] way, double t, @Nullable Double sink) {
        double total = 0;
        // Needs at least two waypoints; with one, legs is empty and the last point is returned.
        double[] legs = new double[way.length - 1];
        for (int i = 0; i < legs.length; i++) {
            double dx = way[i + 1][0] - way[i][0];
            double dy = way[i + 1][1] - way[i][1];
            legs[i] = Math.sqrt(dx * dx + dy * dy);
            total += legs[i];
        }
        // t is a fraction of the whole path length, so the speed stays even across legs of
        // different length.
        double travel = t * total;
        double ahead = way[way.length - 1][0];
        double out = way[way.length - 1][1];
        for (int i = 0; i < legs.length; i++) {
            // Legs of near-zero length are taken at their start, which avoids dividing by zero.
            if (travel <= legs[i] || legs[i] <= 1.0e-6) {
                double f = legs[i] <= 1.0e-6 ? 0.0 : travel / legs[i];
                ahead = way[i][0] + (way[i + 1][0] - way[i][0]) * f;
                out = way[i][1] + (way[i + 1][1] - way[i][1]) * f;
                break;
            }
            travel -= legs[i];
        }
        Vec3 spot = Vec3.atBottomCenterOf(pos).add(aim.scale(ahead)).add(side.scale(out));
        // With no sink given, the default 0.12 matches the flank station sink.
        return sink == null
                ? spot.add(0.0, -CannonGeometry.DECK_SINK, 0.0)
                : spot.add(0.0, -sink, 0.0);
    }

    /** The yaw of a view looking along the aim. */
    public static float viewHeading(CannonBlockEntity gun, Vec3 aim) {
        // The yaw convention used here is atan2(-x, z), so an aim along +Z gives 0 degrees.
        return (float) Math.toDegrees(Math.atan2(-aim.x, aim.z));
    }

    /** The aim's heading turned a quarter toward the crew side. */
    public static float bodyHeading(CannonBlockEntity gun, Vec3 aim, int crew) {
        float heading = (float) Math.toDegrees(Math.atan2(-aim.x, aim.z));
        // For crew 1 this is the heading minus 90 degrees, and for crew -1 plus 90.
        return heading - 90.0f * crew;
    }

    /**
     * Puts the player's feet on the station, keeps the view within the head
     * swing of the gun's heading and drives the walk animation.
     */
    private static void walkTheGunner(LocalPlayer player, CannonBlockEntity gun, boolean trained) {
        if (!(gun.getBlockState().getBlock() instanceof CannonBlock)) {
            return;
        }
        Vec3 aim = CannonBlock.aimOf(gun.getBlockState(), gun.yaw(), 0.0f);
        Vec3 feet = stationFor(gun, 0.0f);
        player.setPos(feet.x, feet.y, feet.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        player.noPhysics = true;

        float about = viewHeading(gun, aim);
        // The wrap to [-180, 180) keeps the overshoot from counting a whole extra turn.
        float offset = Mth.wrapDegrees(player.getYRot() - about);
        float allowed = Mth.clamp(offset, -HEAD_SWING, HEAD_SWING);
        float over = allowed - offset;
        // Small overshoots are ignored and large ones are pulled back at most 4 degrees a tick, so
        // the view eases in rather than snapping.
        if (Math.abs(over) > NECK_DEADZONE) {
            float step = Mth.clamp(over, -NECK_RATE, NECK_RATE);
            player.setYRot(player.getYRot() + step);
            player.setYHeadRot(player.getYRot());
        }
        if (walking(gun, true)) {
            player.walkAnimation.update(1.0f, 0.6f, 1.0f);
        } else if (trained) {
            player.walkAnimation.update(0.85f, 0.6f, 1.0f);
        } else if (gun.runningOut()) {
            player.walkAnimation.update(1.0f, 0.6f, 1.0f);
        } else {
            // Called twice so the limb swing dies away faster than with a single update.
            player.walkAnimation.update(0.0f, 1.0f, 1.0f);
            player.walkAnimation.update(0.0f, 1.0f, 1.0f);
        }
    }

    /** Turns the player and head by the given degrees without interpolating the turn. */
    private static void turn(LocalPlayer player, float degrees) {
        player.setYRot(player.getYRot() + degrees);
        // Moving the previous rotation by the same amount keeps the render from tweening across
        // the turn.
        player.yRotO += degrees;
        player.setYHeadRot(player.getYRot());
    }

    /**
     * Whether the gunner walks: while crossing flanks (local player only) or in
     * a load stage of kind 0 or 5.
     */
    public static boolean walking(CannonBlockEntity gun, boolean local) {
        // Only the local client knows about a crossing, so other players' guns skip this check.
        if (local && crossTime >= 0) return true;
        int stage = gun.loadStage();
        if (stage == CannonBlockEntity.STAGE_NONE) return false;
        int kind = gun.stageKind(stage);
        return kind == CannonBlockEntity.KIND_WALK_UP || kind == CannonBlockEntity.KIND_WALK_BACK;
    }

    public static boolean isCannon(BlockState state) {
        // Matches either any CannonBlock or the registered cannon block itself.
        return state.getBlock() instanceof CannonBlock
                || state.is(GarriLinMod.CANNON.get());
    }
}
