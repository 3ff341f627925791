package com.garrilin.ship;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

public class PirateShipEntity extends Entity {

    /** Current forward speed and turn rate. */
    private float speed;
    private float turn;

    /** True while water was found under the hull by {@link #floatOnWater}. */
    private boolean afloat;

    /** Rider controls, set through {@link #setInput}. */
    private boolean inputForward;
    private boolean inputLeft;
    private boolean inputRight;

    /* ---------- collision ---------- */

    /** The hull as collision bodies: the {@link ShipGeometry#SOLIDS} pieces
     *  first, then one per cannon station, then the other fittings. */
    private final ShipCollisionPart[] parts;

    private Vec3 way = Vec3.ZERO;

    /** Where the hull was, and which way it pointed, at the last strike check. */
    @Nullable
    private Vec3 strikeWatch;
    private float strikeWatchYaw;

    /** The hull is currently lying on ground, so a landing is not counted twice. */
    private boolean aground;

    /** The hull is currently lying hard against another ship. */
    private boolean afoulOfAShip;

    /** How many probes the last {@link #fouls} check found in ground and in
     *  other hulls. */
    private int foulGround;
    private int foulHulls;

    /** Ticks left during which a resting hull is checked every tick instead of
     *  once a second. */
    private int struckFor;
    /** Summed facing of the probes fouled in the last check; {@link #wayOut}
     *  backs away from it. Zero when nothing fouled. */
    private double foulX;
    private double foulZ;

    /** Generation-stamped slots for {@link ShipPartGrid} queries, sized to the
     *  hull in {@link #collectPartsNear}. */
    private int[] partStamp;
    private int partGeneration;

    /** Where the parts were last fitted and which way the hull pointed. */
    private Vec3 partsFittedAt;
    private float partsFittedYRot;

    /** Collisions check against a ship only while her reach box meets ours. */
    private AABB reachBox;

    /* ---------- synced state ---------- */

    // Hull strength; each strike takes 5 off.
    private static final EntityDataAccessor<Float> HULL =
        SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);

    /** Moves the hull by {@code motion} from {@code berth}, turning from
     *  {@code lay} to the current heading, unless that fouls ground or another
     *  hull; a fouled hull is stopped and worked clear. */
    private void makeWay(Vec3 motion, Vec3 berth, float lay) {
        if (struckFor > 0) {
            struckFor--;
        }
        float wants = getYRot();
        boolean turned = wants != lay;
        boolean way = motion.x != 0.0 || motion.z != 0.0;
        if (!turned && !way) {
            // At rest: check for fouling once a second, or every tick while
            // recently struck.
            if (struckFor == 0
                    && Math.floorMod(level().getGameTime() + getUUID().hashCode(), 20L) != 0L) {
                return;
            }
            int lying = fouls(berth, lay, 0.0, null, 0f);
            if (lying > 0) {
                workClear(berth, lying, motion, lay);
            }
            return;
        }
        Vec3 to = berth.add(motion.x, 0.0, motion.z);
        int ahead = fouls(to, wants, 0.0, null, 0f);
        if (ahead == 0) {
            setPos(to.x, getY(), to.z);
            return;
        }
        int here = fouls(berth, lay, 0.0, null, 0f);
        if (turned) {
            int spun = fouls(berth, wants, 0.0, null, 0f);
            // If turning in place fouls more than the old heading, the turn is undone and only the
            // straight move is tried at the old heading.
            if (spun > here) {
                setYRot(lay);
                turn = 0f;
                if (!way) {
                    return;
                }
                ahead = fouls(to, lay, 0.0, null, 0f);
            } else {
                // The turned pose becomes the baseline for the comparison below, since the turn is
                // kept.
                here = spun;
            }
        }
        // Moving on is allowed only when the new pose fouls fewer probes than where she lies, so a
        // hull already fouled may still slide out; an equal or worse pose stops her and works her
        // clear.
        if (ahead != 0 && ahead >= here) {
            speed = 0f;
            setDeltaMovement(Vec3.ZERO);
            workClear(berth, here, motion, getYRot());
            return;
        }
        setPos(to.x, getY(), to.z);
    }

    /** Backs a fouled hull out along {@link #wayOut}: half a block on a fresh
     *  strike, a tenth on later ticks. A hull clear where she lies only takes
     *  one step astern on a fresh strike. */
    private void workClear(Vec3 berth, int here, Vec3 motion, float heading) {
        // A fresh strike is one arriving while the struck countdown has run out; the countdown is
        // then reset to 40 ticks, two seconds of every-tick checks.
        boolean fresh = struckFor == 0;
        struckFor = 40;
        // A client instance that does not own the movement only keeps the countdown and leaves
        // positioning to the side that does.
        if (level().isClientSide() && !isLocalInstanceAuthoritative()) {
            return;
        }
        Vec3 out = wayOut(motion, heading);
        if (here == 0) {
            if (!fresh) {
                return;
            }
            // Clear where she lies: one step out, if that spot is clear too.
            Vec3 astern = berth.add(out.x * 0.5, 0.0, out.z * 0.5);
            if (fouls(astern, getYRot(), 0.0, null, 0f) == 0) {
                setPos(astern.x, getY(), astern.z);
            }
            return;
        }
        double shove = fresh ? 0.5 : 0.1;
        setPos(berth.x + out.x * shove, getY(), berth.z + out.z * shove);
    }

    /** The unit floor direction away from the last fouling; with none, the
     *  motion reversed, or astern when there is no motion. */
    private Vec3 wayOut(Vec3 motion, float lay) {
        if (foulX == 0.0 && foulZ == 0.0) {
            double flat = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
            if (flat > 1.0e-6) {
                return new Vec3(-motion.x / flat, 0.0, -motion.z / flat);
            }
            float radians = lay * Mth.DEG_TO_RAD;
            // With yaw 0 this gives (0, 0, -1), the unit vector astern for that heading.
            return new Vec3(Mth.sin(radians), 0.0, -Mth.cos(radians));
        }
        double length = Math.sqrt(foulX * foulX + foulZ * foulZ);
        // Reached only with a non-zero sum, so the length is never zero here.
        return new Vec3(-foulX / length, 0.0, -foulZ / length);
    }

    /** Counts the probes that foul ground or another ship's hull with the hull
     *  at {@code at} facing {@code yRot}. {@code proud} pushes each probe out
     *  along its face; {@code from}, when given, counts only probes that
     *  {@link #strikes} from that earlier pose. Ground is only tested in loaded
     *  chunks. Leaves the ground and hull counts and the way-out sum in the
     *  foul fields. */
    private int fouls(Vec3 at, float yRot, double proud, @Nullable Vec3 from, float fromYRot) {
        float radians = yRot * Mth.DEG_TO_RAD;
        double cos = Mth.cos(radians);
        double sin = Mth.sin(radians);
        boolean struck = from != null;
        float wasRadians = fromYRot * Mth.DEG_TO_RAD;
        double wasCos = struck ? Mth.cos(wasRadians) : 0.0;
        double wasSin = struck ? Mth.sin(wasRadians) : 0.0;
        double bowX = struck ? -sin : 0.0;
        double bowZ = struck ? cos : 0.0;
        int found = 0;
        int ground = 0;
        double outX = 0, outZ = 0;
        Level level = level();
        // A chunk is fetched again only when a probe crosses into another one.
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        LevelChunk chunk = null;
        // Integer.MIN_VALUE can never be a chunk coordinate of a real block, so the first probe
        // always fetches its chunk.
        int haveX = Integer.MIN_VALUE;
        int haveZ = Integer.MIN_VALUE;
        // Ground: only the SWEEP probes are tested.
        for (int i = 0; i < ShipShell.SWEEP_PROBES; i++) {
            int p = ShipShell.SWEEP[i];
            double faceX = -ShipShell.probeOutX(p) * cos + ShipShell.probeOutZ(p) * sin;
            double faceZ = -ShipShell.probeOutX(p) * sin - ShipShell.probeOutZ(p) * cos;
            double mx = ShipShell.probeX(p);
            double mz = ShipShell.probeZ(p);
            double onX = -mx * cos + mz * sin;
            double onZ = -mx * sin - mz * cos;
            if (struck && !strikes(at, from, onX, onZ, mx, mz, wasCos, wasSin,
                    faceX, faceZ, bowX, bowZ)) {
                continue;
            }
            double wx = at.x + onX + faceX * proud;
            double wy = at.y + ShipShell.probeY(p);
            double wz = at.z + onZ + faceZ * proud;
            int by = Mth.floor(wy);
            if (level.isOutsideBuildHeight(by)) {
                continue;
            }
            int bx = Mth.floor(wx);
            int bz = Mth.floor(wz);
            int cx = bx >> 4;
            int cz = bz >> 4;
            if (cx != haveX || cz != haveZ) {
                haveX = cx;
                haveZ = cz;
                // The false argument asks only for a chunk already loaded; a null chunk skips the
                // probe instead of loading terrain for it.
                chunk = level.getChunkSource().getChunk(cx, cz, false);
            }
            if (chunk == null) {
                continue;
            }
            probe.set(bx, by, bz);
            BlockState state = chunk.getBlockState(probe);
            if (!state.isAir() && !state.getCollisionShape(level, probe).isEmpty()) {
                found++;
                ground++;
                outX += faceX;
                outZ += faceZ;
            }
        }
        // Other hulls: every probe, against ships whose reach box meets ours.
        List<PirateShipEntity> fleet = ShipPartIndex.afloat(level);
        if (fleet != null && !fleet.isEmpty()) {
            AABB mine = shipBoxAt(at);
            for (int ship = 0; ship < fleet.size(); ship++) {
                PirateShipEntity other = fleet.get(ship);
                if (other == this || !other.isAlive() || other.isRemoved() || other.foundering()
                        || !other.reachBox().intersects(mine)) {
                    continue;
                }
                float herRadians = other.getYRot() * Mth.DEG_TO_RAD;
                double herCos = Mth.cos(herRadians);
                double herSin = Mth.sin(herRadians);
                double herX = other.getX();
                double herY = other.getY();
                double herZ = other.getZ();
                for (int p = 0; p < ShipShell.PROBES; p++) {
                    double faceX = -ShipShell.probeOutX(p) * cos + ShipShell.probeOutZ(p) * sin;
                    double faceZ = -ShipShell.probeOutX(p) * sin - ShipShell.probeOutZ(p) * cos;
                    double mx = ShipShell.probeX(p);
                    double mz = ShipShell.probeZ(p);
                    double onX = -mx * cos + mz * sin;
                    double onZ = -mx * sin - mz * cos;
                    if (struck && !strikes(at, from, onX, onZ, mx, mz, wasCos, wasSin,
                            faceX, faceZ, bowX, bowZ)) {
                        continue;
                    }
                    double dx = at.x + onX + faceX * proud - herX;
                    double dy = at.y + ShipShell.probeY(p) - herY;
                    double dz = at.z + onZ + faceZ * proud - herZ;
                    // The probe is turned into her model frame with the inverse rotation, so
                    // ShipShell.fills is asked in her own coordinates, not world ones.
                    if (ShipShell.fills(-(dx * herCos + dz * herSin), dy,
                            dx * herSin - dz * herCos)) {
                        found++;
                        outX += faceX;
                        outZ += faceZ;
                    }
                }
            }
        }
        foulGround = ground;
        foulHulls = found - ground;
        foulX = outX;
        foulZ = outZ;
        return found;
    }

    /** Whether a probe counts as striking since the earlier pose: probes facing
     *  forward always do, the others only if they moved at least 0.02 outward
     *  along their face. */
    private static boolean strikes(Vec3 at, Vec3 from, double onX, double onZ,
                                   double mx, double mz, double wasCos, double wasSin,
                                   double faceX, double faceZ, double bowX, double bowZ) {
        // The bow vector is unit length, so 0.25 means within about 75 degrees of dead ahead; such
        // probes count even without having moved outward.
        if (faceX * bowX + faceZ * bowZ >= 0.25) {
            return true;
        }
        double wasX = -mx * wasCos + mz * wasSin;
        double wasZ = -mx * wasSin - mz * wasCos;
        double madeX = at.x + onX - (from.x + wasX);
        double madeZ = at.z + onZ - (from.z + wasZ);
        // The probe's own travel between the two poses, projected on its face, must reach 0.02
        // blocks outward; probes sliding along or backing off do not strike.
        return madeX * faceX + madeZ * faceZ >= 0.02;
    }

    /** The world box in which a hull at {@code at} could touch another. */
    private static AABB shipBoxAt(Vec3 at) {
        // The reach is the largest of the four extents, 17.2, so the box is 34.4 blocks square and
        // spans from 0.3 to 19 blocks above the hull origin.
        double reach = Math.max(Math.max(4.2, 4.2),
                Math.max(17.2, 14.3));
        return new AABB(at.x - reach, at.y + 0.3, at.z - reach,
            at.x + reach, at.y + 19.0, at.z + reach);
    }

    /** Would a hull at {@code at} facing {@code yRot} lie on any floating ship? */
    public static boolean hullInTheWay(Level level, Vec3 at, float yRot) {
        List<PirateShipEntity> fleet = ShipPartIndex.afloat(level);
        if (fleet == null || fleet.isEmpty()) {
            return false;
        }
        float radians = yRot * Mth.DEG_TO_RAD;
        double cos = Mth.cos(radians);
        double sin = Mth.sin(radians);
        AABB mine = shipBoxAt(at);
        for (int ship = 0; ship < fleet.size(); ship++) {
            PirateShipEntity other = fleet.get(ship);
            if (!other.isAlive() || other.isRemoved() || other.foundering()
                    || !other.reachBox().intersects(mine)) {
                continue;
            }
            float herRadians = other.getYRot() * Mth.DEG_TO_RAD;
            double herCos = Mth.cos(herRadians);
            double herSin = Mth.sin(herRadians);
            for (int p = 0; p < ShipShell.PROBES; p++) {
                double mx = ShipShell.probeX(p);
                double mz = ShipShell.probeZ(p);
                double dx = at.x + (-mx * cos + mz * sin) - other.getX();
                double dy = at.y + ShipShell.probeY(p) - other.getY();
                double dz = at.z + (-mx * sin - mz * cos) - other.getZ();
                if (ShipShell.fills(-(dx * herCos + dz * herSin), dy,
                        dx * herSin - dz * herCos)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Damages the hull when, while moving, it newly runs onto ground or
     *  another ship. Server only. */
    private void mindTheStrike() {
        if (level().isClientSide() || foundering() || isRemoved()) {
            return;
        }
        Vec3 was = strikeWatch;
        float wasYaw = strikeWatchYaw;
        strikeWatch = position();
        strikeWatchYaw = getYRot();

        if (was == null) {
            return;
        }
        // Horizontal distance only; vertical bobbing from floating never counts as way.
        double way = new Vec3(getX() - was.x, 0.0, getZ() - was.z).length();
        double swing = Math.abs(Mth.wrapDegrees(getYRot() - wasYaw));
        // Below 0.05 blocks and 0.2 degrees since the last check the hull counts as still; a still
        // hull that is already fouled is rechecked only every ten ticks.
        if (way < 0.05 && swing < 0.2) {
            if (!aground && !afoulOfAShip) {
                return;
            }
            // Lying still while fouled: check again every ten ticks.
            if (tickCount % 10 != 0) {
                return;
            }
        }

        // The 0.9 push puts each probe almost a block beyond the face, so contact is seen before
        // the hull overlaps anything; passing the previous pose keeps only the probes that struck
        // since.
        fouls(position(), getYRot(), 0.9, was, wasYaw);
        boolean onGround = foulGround > 0;
        boolean onAHull = foulHulls > 0;
        // Only a change from clear to fouled, for ground or hull separately, is a new strike;
        // lying on ground across several checks does damage once.
        boolean fresh = (onGround && !aground) || (onAHull && !afoulOfAShip);
        // These flags are updated even when no damage follows, so a strike while still or while
        // the owner is away is not counted later.
        aground = onGround;
        afoulOfAShip = onAHull;
        if (!fresh) {
            return;
        }
        // Only a strike made while moving does damage.
        if (way < 0.05 && swing < 0.2) {
            return;
        }
        // No damage while the owner is away or the hull is invulnerable.
        if (ownerAway() || isInvulnerable()) {
            return;
        }
        // Clamped at zero, so a hull with less than 5 left goes to 0 and founders below.
        float left = Math.max(0f, hull() - 5f);
        entityData.set(HULL, left);
        Vec3 bow = position().add(ShipGeometry.toWorldOffset(
            new Vec3(0.0, 2.25, -16.7), getYRot()));
        level().playSound(null, bow.x, bow.y, bow.z,
            SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 2.5f, 0.6f);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    Blocks.OAK_PLANKS.defaultBlockState()),
                bow.x, bow.y, bow.z, 30, 0.6, 0.4, 0.6, 0.2);
        }
        if (left <= 0f) {
            founder();
        }
    }

    /* =====================================================================
     * Attitude
     * =================================================================== */

    /** When not under way and not steering, turns the hull towards the nearest
     *  right angle, at most 1.6 degrees a tick. */
    private void settleOntoAnAxis() {
        if (Math.abs(speed) > 0.02f || inputLeft || inputRight) {
            return;
        }
        float heading = Mth.wrapDegrees(getYRot());
        // For example, a heading of 130 rounds to 1.44, so 90; remaining is -40 and the hull turns
        // 1.6 degrees a tick for 25 ticks.
        float nearestAxis = Math.round(heading / 90f) * 90f;
        float remaining = Mth.wrapDegrees(nearestAxis - heading);
        // Within 0.01 degrees the heading snaps exactly onto the axis, so it does not creep by
        // float error.
        if (Math.abs(remaining) < 0.01f) {
            setYRot(nearestAxis);
            return;
        }
        float step = Mth.clamp(remaining, -1.6f, 1.6f);
        setYRot(heading + step);
    }

    /* =====================================================================
     * Buoyancy
     * =================================================================== */

    private void floatOnWater() {
        BlockPos.MutableBlockPos probe =
            new BlockPos.MutableBlockPos(blockPosition().getX(), 0, blockPosition().getZ());
        int top = Integer.MIN_VALUE;

        // Search from a little above the waterline downwards for water.
        int from = Mth.floor(getY() + 1.75) + 4;
        int to = from - 12;
        for (int y = from; y >= to; y--) {
            probe.setY(y);
            if (level().getFluidState(probe).is(Fluids.WATER)
                    || level().getFluidState(probe).is(Fluids.FLOWING_WATER)) {
                top = y;
                break;
            }
        }
        afloat = top != Integer.MIN_VALUE;
        if (top != Integer.MIN_VALUE) {
            /* Ease the hull towards the surface instead of snapping to it. */
            double surface = top + 1.0;
            double target = surface - 1.75;
            // Moving 35 percent of the remaining gap each tick; from 1 block off the gap is 0.65,
            // then about 0.42.
            setPos(getX(), Mth.lerp(0.35, getY(), target), getZ());
        }
    }

    /** A slow wandering drift with a varying strength, deterministic in game
     *  time (and per ship), so multiplayer instances agree. */
    private Vec3 driftWay() {
        // Wrapping at 100000 keeps the float product small enough to stay precise; at the wrap the
        // drift jumps once.
        long phase = Math.floorMod(level().getGameTime(), 100_000L);
        // Two incommensurate waves off the same clock read irregular without
        // any state to keep synced between instances.
        float t = (phase + (getId() & 0xFFF) * 37L) * 0.0011f;  // ~5-minute weather
        double angle = Mth.sin(t) * Math.PI + Mth.sin(t * 2.7f) * 0.9;
        // The push varies between 0.005 and 0.01 blocks per tick.
        double push = 0.005 + 0.005 * (1.0 + Mth.sin(t * 1.7f)) / 2.0; // blocks/tick
        return new Vec3(Math.sin(angle) * push, 0.0, Math.cos(angle) * push);
    }

    /* =====================================================================
     * Collision parts
     * =================================================================== */

    /** Fits the collision parts to the current pose: the hull, the cannons
     *  (parked where none is mounted), the anchor at its drop, the capstan bars
     *  (parked while someone works the capstan) and the rudder. Called on every
     *  {@link #setPos}. */
    private void updateParts() {
        Vec3 origin = position();
        float yRot = getYRot();
        float cos = ShipGeometry.headingCos(yRot);
        float sin = ShipGeometry.headingSin(yRot);

        /* Remember the pose the parts were fitted to. */
        partsFittedAt = origin;
        partsFittedYRot = yRot;

        // Part order matters: the first SOLIDS.length entries are the hull pieces indexed by
        // ShipPartGrid, the rest are found by their own index helpers.
        int hull = ShipGeometry.SOLIDS.length;
        for (int i = 0; i < hull; i++) {
            parts[i].follow(origin, yRot, cos, sin);
        }
        for (int i = 0; i < ShipGeometry.GUN_STATIONS.length; i++) {
            ShipCollisionPart part = parts[hull + i];
            if (hasCannon(i)) {
                part.follow(origin, yRot, cos, sin);
            } else {
                part.park(origin);
            }
        }
        double drop = anchorProgress() * anchorDepth();
        int anchorAt = anchorPartsAt();
        for (int i = 0; i < ShipGeometry.ANCHOR_PARTS.length; i++) {
            AABB stowed = ShipGeometry.ANCHOR_PARTS[i];
            // The stowed anchor box is lowered by the fraction of the drop done times the full
            // depth, and rebuilt from the stowed box each time so the drop never accumulates.
            parts[anchorAt + i].setModelBox(stowed.move(0.0, -drop, 0.0));
            parts[anchorAt + i].follow(origin, yRot, cos, sin);
        }

        float capstan = capstanAngle();
        boolean worked = capstanPusher().isPresent();
        int barsAt = capstanPartsAt();
        // 64 bar boxes are laid out as 8 groups of 8, so i / 8 and i % 8 give the group and the
        // box within it.
        final int barBoxes = 64;
        for (int i = 0; i < barBoxes; i++) {
            if (worked) {
                parts[barsAt + i].park(origin);
            } else {
                parts[barsAt + i].followFixed(origin,
                    ShipGeometry.capstanBarBox(i / 8,
                        i % 8, capstan, yRot));
            }
        }

        int rudderAt = rudderPartsAt();
        float rudder = rudderAngle();
        for (int i = 0; i < 3; i++) {
            parts[rudderAt + i].followFixed(origin, ShipGeometry.rudderBox(i, rudder, yRot));
        }
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        // Super runs from the constructor, before the parts exist.
        if (parts != null) {
            updateParts();
        }
    }

    /* =====================================================================
     * Interaction
     * =================================================================== */

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (player.isSecondaryUseActive()) {
            return InteractionResult.PASS;
        }
        if (foundering()) {
            return InteractionResult.PASS;
        }
        // Planks repair the hull.
        if (player.getItemInHand(hand).is(ItemTags.PLANKS)) {
            return repair(player, hand);
        }
        if (isVehicle()) {
            return InteractionResult.PASS;
        }
        // Only a player standing at the helm post can take the wheel.
        if (!atTheHelmPost(player)) {
            return InteractionResult.PASS;
        }
        // Riding starts only on the server; the client answers SUCCESS so the hand swing shows.
        if (!level().isClientSide()) {
            if (refuse(player)) {
                return InteractionResult.CONSUME;
            }
            return player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
        }
        return InteractionResult.SUCCESS;
    }

    /** Is this entity standing at the helm post? */
    public boolean atTheHelmPost(Entity who) {
        return ShipGeometry.HELM_POST.contains(
            ShipGeometry.toModelOffset(who.position().subtract(position()), getYRot()));
    }

    @Nullable
    @Override
    public LivingEntity getControllingPassenger() {
        // The first rider drives.
        return getFirstPassenger() instanceof LivingEntity rider ? rider : null;
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    public void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (!hasPassenger(passenger)) {
            return;
        }
        Vec3 feet = position().add(
            ShipGeometry.toWorldOffset(ShipGeometry.CAPTAIN_FEET, getYRot()));
        // The rider is set a little below the captain's feet spot.
        moveFunction.accept(passenger, feet.x, feet.y - 0.55, feet.z);
        faceTheWheel(passenger);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return position().add(
            ShipGeometry.toWorldOffset(ShipGeometry.DISMOUNT_SPOT, getYRot()));
    }

    @Override
    public void onPassengerTurned(Entity passenger) {
        faceTheWheel(passenger);
    }

    /** Keeps the rider's body along the hull and limits how far the rider
     *  looks away from the bow: 165 degrees while {@link #broadside()} is
     *  non-zero, 90 otherwise. */
    private void faceTheWheel(Entity passenger) {
        passenger.setYBodyRot(getYRot());
        // Wider freedom is given while a broadside is set, so the rider can look along the sides.
        float swing = broadside() != 0 ? 165f : 90f;
        float offset = Mth.wrapDegrees(passenger.getYRot() - getYRot());
        float allowed = Mth.clamp(offset, -swing, swing);
        // The previous yaw is shifted by the same amount so the clamp does not show as an
        // interpolated jump.
        passenger.yRotO += allowed - offset;
        passenger.setYRot(passenger.getYRot() + allowed - offset);
        passenger.setYHeadRot(passenger.getYRot());
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // One at a time.
        return getPassengers().isEmpty();
    }

    /** Stores the rider's steering keys. */
    public void setInput(boolean forward, boolean left, boolean right) {
        this.inputForward = forward;
        this.inputLeft = left;
        this.inputRight = right;
    }

    /** Every collision part whose box meets the query: the hull pieces through
     *  {@link ShipPartGrid}, the fittings one by one. {@code into} is returned
     *  as is while there are no parts yet. */
    List<PartEntity<?>> collectPartsNear(AABB box, List<PartEntity<?>> into) {
        if (parts == null) {
            return into;
        }
        int hull = ShipGeometry.SOLIDS.length;
        // Stamp slots are kept per hull piece and reused; the generation counter marks a slot as
        // seen for this query only, so no clearing is needed between queries.
        if (partStamp == null || partStamp.length != hull) {
            partStamp = new int[hull];
        }
        partGeneration++;
        List<PartEntity<?>> out = ShipPartGrid.collect(box,
            partsFittedAt == null ? position() : partsFittedAt,
            partsFittedAt == null ? getYRot() : partsFittedYRot,
            parts, partStamp, partGeneration, into);
        for (int i = hull; i < parts.length; i++) {
            PartEntity<?> fitting = parts[i];
            if (fitting.getBoundingBox().intersects(box)) {
                // The grid may return null when it found nothing, so a list is only made once a
                // fitting actually meets the box.
                if (out == null) {
                    out = new ArrayList<>();
                }
                out.add(fitting);
            }
        }
        return out;
    }

}
