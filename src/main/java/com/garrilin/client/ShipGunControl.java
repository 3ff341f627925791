package com.garrilin.client;

import com.mojang.logging.LogUtils;
import com.garrilin.ship.CannonBlockEntity;
import com.garrilin.ship.CannonGeometry;
import com.garrilin.ship.CannonStationEntity;
import com.garrilin.ship.ShipGeometry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side "manning the gun". While the local player is the gunner of a
 * {@link CannonStationEntity}, A/D train the gun (and walk the body across to the
 * other flank), W/S, attack and the reload key are sent as key bits, and the
 * player's body is pinned to its station beside the gun. Sneaking releases the gun
 * unless it is running out.
 */
public final class ShipGunControl {

    private static CannonStationEntity manned;
    private static boolean firePrev;
    private static boolean reloadPrev;

    /** How far the view may turn away from the bore before it is pulled back, degrees. */
    private static final float HEAD_SWING = 90f;
    /** Overshoot below this, degrees, is left alone instead of twitching the view. */
    private static final float NECK_DEADZONE = 0.5f;
    /** Largest view correction per tick, degrees. */
    private static final float NECK_RATE = 4f;

    private static final double GATE_TOLERANCE = 0.1;

    // The port/starboard walk: a progress counter running over CROSS_TICKS that
    // moves the body along a path from one side's station to the other.
    /** Active flank, +1 or -1. */
    private static int flank = -1;
    /** Walk progress 0..CROSS_TICKS, or -1 idle. */
    private static int crossTime = -1;
    /** Flank the crossing started from (so the path mirrors correctly either way). */
    private static int crossFrom = -1;
    private static final int CROSS_TICKS = 18;

    /** Whether the gun's yaw or pitch changed since the previous tick. */
    private static boolean heaving;
    private static float lastYaw = Float.NaN;
    private static float lastPitch = Float.NaN;

    /** Whether the client manned a gun last tick (drives the player drop on release). */
    private static boolean manning;

    /**
     * Where the gunner's body was commanded to stand last tick; compared against the
     * player's actual position to report drift off the station.
     */
    private static Vec3 lastCommanded;
    /** Throttle for the drift report. */
    private static int sinceReport;

    /** Throttle for re-discovering a gun to man. */
    private static int scanClock;

    /**
     * After a release, ticks left before a gun may be found again by the
     * automatic scan in {@link #gun()}.
     */
    private static int letGo;

    /** True while the manned gun's yaw or pitch is changing. */
    public static boolean heaving() { return heaving; }

    /** The gun this client is manning, if any. */
    public static CannonStationEntity manned() { return manned; }

    /** Flank of {@code gun} that {@code p} stands on. */
    public static int flankOf(Player p, CannonStationEntity gun) {
        Vec3 aim = gun.aim(0f);
        Vec3 side = CannonGeometry.sideOf(aim);
        return CannonGeometry.flankOf(p.position(), gun.origin(), aim, side);
    }

    /** Whether the gunner of {@code gun} should play a walking gait. {@code localPlayer}
     *  lets the owning client also count its own {@link #crossing} walk; otherwise the
     *  synced {@link CannonStationEntity#loadStage()} decides. */
    public static boolean walking(CannonStationEntity gun, boolean localPlayer) {
        if (localPlayer && crossTime >= 0) return true; // crossing to the other flank
        int stage = gun.loadStage();
        if (stage == CannonBlockEntity.STAGE_NONE) return false;
        int kind = gun.stageKind(stage);
        return kind == CannonBlockEntity.KIND_WALK_UP || kind == CannonBlockEntity.KIND_WALK_BACK;
    }

    /** Claims {@code gun} as the client's manned gun. */
    public static void claim(CannonStationEntity gun) {
        manned = gun;
    }

    /**
     * Drops the manned gun, arms the auto-re-grab cooldown and clears any
     * in-flight port/starboard walk.
     */
    public static void release() {
        manned = null;
        letGo = 20;
        crossTime = -1;
    }

    /** True mid port/starboard walk. */
    public static boolean crossing() { return crossTime >= 0; }

    /** The gun this client is manning, or null. */
    public static CannonStationEntity gun() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return null;
        if (manned == null) {
            // Just released: don't pick a gun up again until the cooldown lapses,
            // and only scan every few ticks.
            if (letGo > 0 || ++scanClock < 5) return null;
            scanClock = 0;
            manned = findFor(mc, player);
            if (manned == null) return null;
        }
        // A found or claimed gun is dropped as soon as the player stops being its gunner or is
        // more than 6 blocks away (36 is 6 squared).
        if (!manned.isGunner(player) || manned.distanceSqrFrom(player) > 36) {
            manned = null;
            return null;
        }
        return manned;
    }

    /**
     * The nearby gun {@code player} is gunner of, if any. Not limited to the local
     * player and independent of the manning state. Null when not manning.
     */
    public static CannonStationEntity gunOf(Player player) {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? null : findFor(mc, player);
    }

    /** The gun near {@code player} that has them as gunner and within reach. */
    private static CannonStationEntity findFor(Minecraft mc, Player player) {
        for (CannonStationEntity gun : mc.level.getEntitiesOfClass(
                CannonStationEntity.class, player.getBoundingBox().inflate(8))) {
            // The 8-block inflate is wider than the 6-block reach test, so every gun within reach
            // is among the candidates.
            if (gun.isGunner(player) && gun.distanceSqrFrom(player) <= 36) return gun;
        }
        return null;
    }

    /** Drives one client tick of gun control. Returns true while the local player mans a gun. */
    public static boolean tick() {
        // The cooldown is ticked down before gun() runs, so release() setting 20 gives 20 ticks
        // with no automatic re-grab.
        if (letGo > 0) letGo--; // tick the auto-re-grab cooldown down
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        CannonStationEntity gun = gun();
        // Sneak releases the gun, but not while it is running out.
        if (gun != null && player != null && player.isShiftKeyDown() && !gun.runningOut()) {
            release();
            gun = null;
        }
        if (gun == null || player == null) {
            // On the first tick after leaving the gun, lift the player slightly off
            // the station and give physics and pose back.
            if (manning && player != null) {
                // Lifting 0.14 blocks before physics returns keeps the released body from starting
                // inside the deck it was pinned to.
                player.setPos(player.getX(), player.getY() + CannonGeometry.DECK_SINK + 0.02, player.getZ());
                player.setDeltaMovement(Vec3.ZERO);
                player.noPhysics = false;
                player.setForcedPose(null);
            }
            // Clearing lastYaw here means the next manned tick starts with no heaving or training
            // reported.
            manning = false;
            lastCommanded = null;
            firePrev = false;
            reloadPrev = false;
            heaving = false;
            lastYaw = Float.NaN;
            crossTime = -1;
            return false;
        }
        manning = true;
        // A change in gun yaw/pitch since last tick.
        heaving = (!Float.isNaN(lastYaw))
                && (gun.gunYaw(0f) != lastYaw || gun.gunPitch(0f) != lastPitch);
        // trained counts only yaw changes, so pitch alone does not trigger the training gait.
        boolean trained = (!Float.isNaN(lastYaw)) && gun.gunYaw(0f) != lastYaw;
        lastYaw = gun.gunYaw(0f);
        lastPitch = gun.gunPitch(0f);
        // Loading puts you on the crew side: snap the flank to match and stop any walk.
        if (gun.loading()) {
            // A crewSide of 0 maps to flank +1; any negative value maps to -1.
            flank = (gun.crewSide() < 0) ? -1 : 1;
            crossTime = -1;
        }

        // A/D: if it points to the other flank, start walking across; once standing
        // at the station on the right flank, send the train bit.
        Options opts = mc.options;
        int input = 0;       // strafe intent: +1 left, -1 right
        byte keys = 0;       // key bits sent to the server
        if (opts.keyLeft.isDown()) input = 1;
        else if (opts.keyRight.isDown()) input = -1;
        if (input != 0 && !gun.loading() && !gun.runningOut() && trainAllowed(gun, input)) {
            // Starting a walk only when none is running means a key held mid-walk cannot restart
            // or reverse it; crossFrom fixes the mirror of the path for the whole walk even if
            // flank changes meanwhile.
            if (input != flank && crossTime < 0) { crossFrom = flank; crossTime = 0; }
            // Train bits go out only once the walk is over and the body sits within 0.2 blocks of
            // its station, so pressing A/D toward the other flank first walks and only later
            // trains.
            if (crossTime < 0 && atStation(player, gun))
                keys |= input > 0 ? 1 : 2;
        }
        if (crossTime >= 0) {
            // Advance the walk; at the end the body is on the other flank.
            crossTime++;
            // The flank flips only when the walk completes; until then flank still names the
            // starting side, which is why the check above compares input against it.
            if (crossTime >= CROSS_TICKS) { flank = -crossFrom; crossTime = -1; }
        }

        if (opts.keyUp.isDown()) keys |= 4;
        if (opts.keyDown.isDown()) keys |= 8;
        boolean fire = opts.keyAttack.isDown();
        // Fire is sent only on the press, not while the button is held; firePrev is reset on
        // release so a held button does not fire on the first tick of manning.
        if (fire && !firePrev) keys |= 16;
        firePrev = fire;
        // Reload on the rising edge of the reload key.
        boolean reload = GarriLinClient.CANNON_RELOAD != null && GarriLinClient.CANNON_RELOAD.isDown();
        if (reload && !reloadPrev) keys |= 32;
        reloadPrev = reload;
        gun.sendKeys(keys);

        walkTheGunner(player, gun, trained);
        return true;
    }

    /** No training past the station's yaw limit in the requested direction. */
    private static boolean trainAllowed(CannonStationEntity gun, int strafe) {
        float limit = ShipGeometry.GUN_STATIONS[gun.station()].yawLimit();
        float yaw = gun.gunYaw(0f);
        // The limit is symmetric: positive strafe needs yaw below +limit, negative strafe yaw
        // above -limit.
        return strafe > 0 ? yaw < limit : yaw > -limit;
    }

    /** True when {@code player} is standing on their station. */
    private static boolean atStation(LocalPlayer player, CannonStationEntity gun) {
        Vec3 want = stationFor(gun, 0f);
        return player.position().distanceToSqr(want) <= 0.2 * 0.2; // within 0.2 blocks
    }

    /** Gun-frame waypoints between the two flank stations; the side value is mirrored by the starting flank. */
    private static final double[][] CROSS_PATH = {
        {-1.1, 0.85}, {-1.4, 0.0}, {-1.1, -0.85}
    };

    /**
     * Where the gunner's body stands: the serving station while loading, a point
     * along the crossing path during a port/starboard walk, otherwise the current
     * flank's station.
     */
    public static Vec3 stationFor(CannonStationEntity gun, float partial) {
        Vec3 origin = gun.origin();
        Vec3 aim = gun.aim(partial);
        Vec3 side = CannonGeometry.sideOf(aim);
        float pitch = gun.gunPitch(0f);
        int crew = gun.crewSide();
        double heave = Math.abs(gun.heaveTrain());
        float recoil = gun.recoil(partial);
        if (gun.loading()) {
            return loadStation(gun, origin, aim, side, crew, partial);
        }
        if (crossTime >= 0) {
            // Progress is clamped to 1 so the extra partial tick on the last step cannot push past
            // the end station; with CROSS_TICKS 18, crossTime 9 and partial 0.5 give t = 9.5/18,
            // about 0.53.
            double t = Math.min(1f, (crossTime + partial) / CROSS_TICKS);
            return alongPath(origin, aim, side, crossWaypoints(gun, crossFrom), t, null);
        }
        return CannonGeometry.flankStation(origin, aim, side, pitch, flank, heave, recoil, CannonGeometry.DECK_SINK);
    }

    /** The crossing path from flank {@code from} to the other: start station, the three {@link #CROSS_PATH} points, end station. */
    private static double[][] crossWaypoints(CannonStationEntity gun, int from) {
        // The first and last waypoints are the flank stations themselves, so the walk starts and
        // ends exactly where the pinned body already stands.
        double stand = CannonGeometry.flankGrip(gun.gunPitch(0f), from, 0.0).stand();
        double along = CannonGeometry.flankAlong(gun.gunPitch(0f));
        return new double[][] {
            { along, stand * from },
            { CROSS_PATH[0][0], CROSS_PATH[0][1] * from },
            { CROSS_PATH[1][0], CROSS_PATH[1][1] },
            { CROSS_PATH[2][0], CROSS_PATH[2][1] * from },
            { along, -stand * from },
        };
    }

    /** Where the body stands while the gun is being loaded. */
    private static Vec3 loadStation(CannonStationEntity gun, Vec3 origin, Vec3 aim, Vec3 side, int crewSide, float partial) {
        return CannonGeometry.servingStation(gun, origin, aim, side, crewSide, partial);
    }

    /** Evaluates the path {@code way} at progress {@code t} in the gun's frame. */
    private static Vec3 alongPath(Vec3 origin, Vec3 aim, Vec3 side, double[][] way, double t, Double sink) {
        return CannonGeometry.alongPath(origin, aim, side, way, t, sink);
    }

    /** The heading of {@code aim}, as {@code atan2(-x, z)} in degrees. */
    public static float viewHeading(CannonStationEntity gun, Vec3 aim) {
        return (float) Math.toDegrees(Math.atan2(-aim.x, aim.z));
    }

    /** The body heading: the aim heading turned a quarter turn per crew side. */
    public static float bodyHeading(CannonStationEntity gun, Vec3 aim, int crewSide) {
        float heading = (float) Math.toDegrees(Math.atan2(-aim.x, aim.z));
        return heading - 90f * crewSide;
    }

    private static void walkTheGunner(LocalPlayer player, CannonStationEntity gun, boolean trained) {
        Vec3 aim = gun.aim(0f);
        Vec3 feet = stationFor(gun, 0f);
        // Report when the body did not stay where it was put last tick, or left the standing pose.
        if (lastCommanded != null) {
            double drift = player.position().distanceTo(lastCommanded);
            boolean posed = player.getPose() != Pose.STANDING;
            // At most once a second.
            if ((drift > 0.05 || posed) && --sinceReport <= 0) {
                sinceReport = 20;
                LogUtils.getLogger().warn(
                        "[garrilin] gunner off his station: drift={} pose={} eye={} (commanded y={} shipY={} noPhysics={})",
                        String.format("%.4f", drift), player.getPose(),
                        String.format("%.3f", player.getEyeHeight()),
                        String.format("%.4f", feet.y),
                        String.format("%.4f", gun.origin().y),
                        player.noPhysics);
            }
        }
        // Pin the body to the station.
        lastCommanded = feet;
        player.setPos(feet.x, feet.y, feet.z);
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        // Pin the previous tick positions too, so the renderer does not interpolate.
        player.xOld = feet.x; player.yOld = feet.y; player.zOld = feet.z;
        player.xo = feet.x; player.yo = feet.y; player.zo = feet.z;
        player.noPhysics = true;
        player.setForcedPose(Pose.STANDING);
        // Keep the view within HEAD_SWING of the bore, easing back at most NECK_RATE a tick.
        float about = viewHeading(gun, aim);
        // Wrapping to -180..180 keeps the offset on the short side of the bore; e.g. view 100 and
        // bore -170 give offset -90, inside the swing.
        float offset = Mth.wrapDegrees(player.getYRot() - about);
        float allowed = Mth.clamp(offset, -HEAD_SWING, HEAD_SWING);
        // over is zero inside the swing; past it, it points back toward the limit, e.g. offset 95
        // gives over -5, then a step of -4 this tick.
        float over = allowed - offset;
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
            // Updating twice with zero speed makes the idle gait die away faster.
            player.walkAnimation.update(0.0f, 1.0f, 1.0f);
            player.walkAnimation.update(0.0f, 1.0f, 1.0f);
        }
    }

    private static void turn(LocalPlayer player, float degrees) {
        player.setYRot(player.getYRot() + degrees);
        player.yRotO += degrees;
        player.setYHeadRot(player.getYRot());
    }

    private ShipGunControl() {}
}
