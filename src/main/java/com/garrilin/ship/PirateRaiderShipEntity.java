package com.garrilin.ship;

import com.mojang.logging.LogUtils;
import com.garrilin.PirateRaids;
import com.garrilin.GarriLinMod;
import com.garrilin.net.GarriLinNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class PirateRaiderShipEntity extends PirateShipEntity {

    public static final double SEA_ROOM = 50.0;
    /** With no player within this range she melts away. */
    private static final double GONE_BEYOND = 1500.0;
    /** Close enough that she is kept alive even when no player is looking. */
    private static final double WATCHED_WITHIN = 192.0;
    /** A raider that has sat unwatched this long melts away (three minutes, at 20tps). */
    private static final long ABANDONED_AFTER = 3600L;
    private long lastWatched;
    /** Her top speed, as a share of an ordinary ship's. */
    private static final float SHARE_OF_TOP_SPEED = 0.75f;
    /** A ball will not find a moving ship this often. */
    private static final float MISS_VS_SHIP = 0.30f;
    /** And misses a man worse - a man is a small thing to hit with a round shot. */
    private static final float MISS_VS_MAN = 0.50f;
    /** The share of her crew lost with her when she founders. */
    private static final float DROWNED_SHARE = 0.8f;
    /** How far off she will lay her guns at a foe. */
    private static final double GUN_RANGE = 110.0;
    private static final float TRAIN_RATE = 2.5f;
    /** Height of her gun deck above her, where the gunner stands at his gun. */
    private static final double AT_HIS_GUN = 4.5;
    /** Drag and gravity of a cannonball in flight, per tick. */
    private static final double BALL_DRAG = 0.99;
    private static final double BALL_GRAVITY = 0.035;
    /** The crew - every hand she has, bound to her, however they got aboard. */
    private final List<PirateEntity> crew = new ArrayList<>();
    @Nullable private PirateCaptainEntity captain;
    private int musterClock;
    /** Set once she has been crewed, so that she can tell crewed from scuttled. */
    private boolean hadCrew;
    /** Consecutive musters that found nobody left - she only founders once this reaches three. */
    private int emptyScans;

    /** The ship she is fighting. Held while it survives. */
    @Nullable private UUID enemyShip;
    /** The player she is fighting - only ever a player. */
    @Nullable private UUID enemyMan;

    /** A player who has come aboard and not yet been taken. */
    @Nullable private Player boarder;
    /** The last boarder, remembered, so that she keeps fighting him once he is off her decks. */
    @Nullable private UUID lastBoarder;
    private int boarderClock;

    /** Where each of her guns is wanted, within its traverse. */
    private final float[] gunWantYaw = new float[ShipGeometry.GUN_STATIONS.length];
    /** How far off the mark each gun is laid for this shot, in degrees of elevation. */
    private final float[] missOffset = new float[ShipGeometry.GUN_STATIONS.length];
    /** Rolled fresh per volley - is THIS round going astray, and how far. */
    private final boolean[] missRolled = new boolean[ShipGeometry.GUN_STATIONS.length];
    /** Ticks until she may fire her next broadside. */
    private int volleyClock;
    private int reloadGate;
    /** The helm. */
    private float course;
    private boolean sails;
    private int helmClock;

    public PirateRaiderShipEntity(EntityType<? extends PirateRaiderShipEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isRaider() {
        return true;
    }

    /** Slower under sail than an ordinary ship. */
    @Override
    float topSpeed() {
        return super.topSpeed() * SHARE_OF_TOP_SPEED;
    }

    @Override
    public boolean commands(Player player) {
        return false;
    }

    @Override
    public boolean ownerAway() {
        return false;
    }

    @Override
    public int stowedAboard(Item item) {
        // Her holds always count 64 balls, and any draw on them is met in full, so her guns never
        // run dry.
        if (item == GarriLinMod.CANNONBALL.get()) return 64;
        return super.stowedAboard(item);
    }

    @Override
    public int takeFromHolds(Item item, int want) {
        if (item == GarriLinMod.CANNONBALL.get()) return want;
        return super.takeFromHolds(item, want);
    }

    // -------------------------------------------- her own fitting out

    public void rateHer(int rating) {
        fitOutAtRating(rating);
    }

    /** Her colours, one per sail. */
    private static final DyeColor[] HER_COLOURS = {
            DyeColor.RED, DyeColor.BLACK, DyeColor.BLACK,
            DyeColor.RED, DyeColor.RED, DyeColor.BLACK};

    /** Hoists her colours, mounts her guns and puts her captain and crew aboard. */
    public void crewHer(ServerLevel level) {
        for (int f = 0; f < HER_COLOURS.length; f++) hoistColours(f, HER_COLOURS[f]);
        for (int s = 0; s < ShipGeometry.GUN_STATIONS.length; s++) {
            if (stationOpen(s)) setCannon(s);
        }

        PirateCaptainEntity cap = GarriLinMod.PIRATE_CAPTAIN.get()
                .create(level, EntitySpawnReason.MOB_SUMMONED);
        if (cap != null) {
            Vec3 w = position().add(ShipGeometry.toWorldOffset(ShipGeometry.DISMOUNT_SPOT, getYRot()));
            cap.snapTo(w.x, w.y, w.z, getYRot(), 0f);
            cap.finalizeSpawn(level, level.getCurrentDifficultyAt(cap.blockPosition()),
                    EntitySpawnReason.MOB_SUMMONED, null);
            // -1 posts the captain to no station. He rides the ship at the helm instead.
            cap.joinRaider(getUUID(), -1);
            level.addFreshEntity(cap);
            cap.startRiding(this, true, true);
        }

        // gun posts first, then the rest of her posts
        List<Integer> posts = new ArrayList<>();
        for (int g = 0; g < ShipGeometry.GUN_STATIONS.length; g++) {
            if (hasCannon(g)) posts.add(g);
        }
        // Non-gun posts follow the gun stations in CREW_POSTS. Indices from GUN_STATIONS.length up
        // are those posts.
        for (int p = ShipGeometry.GUN_STATIONS.length; p < ShipGeometry.CREW_POSTS.length; p++) {
            posts.add(p);
        }
        int n = berths();
        // Hands are limited to both berths() and the number of posts. Gun posts come first, so a
        // small crew goes to the guns.
        for (int i = 0; i < n && i < posts.size(); i++) {
            PirateEntity hand = GarriLinMod.PIRATE.get()
                    .create(level, EntitySpawnReason.MOB_SUMMONED);
            if (hand == null) continue;
            Vec3 w = position().add(ShipGeometry.toWorldOffset(
                    ShipGeometry.CREW_POSTS[posts.get(i)], getYRot()));
            float yaw = getYRot() + ShipGeometry.postBearing(posts.get(i));
            hand.snapTo(w.x, w.y + 0.1, w.z, yaw, 0f);
            hand.finalizeSpawn(level, level.getCurrentDifficultyAt(hand.blockPosition()),
                    EntitySpawnReason.MOB_SUMMONED, null);
            hand.joinRaider(getUUID(), posts.get(i));
            level.addFreshEntity(hand);
        }
        // Set even when no entity could be created. A ship that failed to crew will founder on her
        // muster checks instead.
        hadCrew = true;
    }

    /** This is how she knows her crew, and whether any of them are still aboard. */
    private void muster() {
        crew.clear();
        captain = null;
        for (PirateEntity p : level().getEntitiesOfClass(PirateEntity.class,
                wholeShipBox().inflate(48.0),
                m -> m.isAlive() && m.crewOf(getUUID()))) {
            if (p instanceof PirateCaptainEntity c) captain = c;
            else crew.add(p);
        }
        // Any one hand found clears the count of empty musters.
        if (captain != null || !crew.isEmpty()) {
            hadCrew = true;
            emptyScans = 0;
        } else if (hadCrew && !foundering()) {
            // one empty muster is not a verdict, only three in a row are
            if (++emptyScans >= 3) {
                founder();
                return;
            }
        }

        // put each of them back where she left him, and press the rest
        // into whichever gun has no hand on it
        boolean[] post = new boolean[ShipGeometry.CREW_POSTS.length];
        List<PirateEntity> spare = new ArrayList<>();
        for (PirateEntity p : crew) {
            int at = p.raiderPost();
            // A post already taken, or one out of range, sends the hand to the spare pool, so two
            // hands never share a post.
            if (at >= 0 && at < post.length && !post[at]) post[at] = true;
            else spare.add(p);
        }
        for (int g = 0; g < ShipGeometry.GUN_STATIONS.length; g++) {
            // only deck guns want a hand
            if (!hasCannon(g) || !ShipGeometry.GUN_STATIONS[g].onDeck() || post[g]) continue;
            PirateEntity hand = null;
            if (!spare.isEmpty()) hand = spare.remove(spare.size() - 1);
            else for (PirateEntity p : crew) {
                if (p.raiderPost() >= ShipGeometry.GUN_STATIONS.length) {
                    hand = p;
                    post[p.raiderPost()] = false; // that hand's own post is about to have nobody on it
                    break;
                }
            }
            if (hand == null) continue;
            hand.joinRaider(getUUID(), g);
            post[g] = true;
        }
        // Spares fill the first free non-gun post. If none is free, a spare keeps his old post.
        for (PirateEntity p : spare) {
            for (int i = ShipGeometry.GUN_STATIONS.length; i < post.length; i++) {
                if (!post[i]) {
                    post[i] = true;
                    p.joinRaider(getUUID(), i);
                    break;
                }
            }
        }
    }

    @Override
    public void tick() {
        // Her orders run on the server only, and stop once she is foundering.
        if (!level().isClientSide() && isAlive() && !foundering()) {
            commandHer();
            // commandHer can melt her away, and ticking a removed entity must be avoided.
            if (isRemoved()) return;
        }
        super.tick();
    }

    /** Melts her away once she has gone unwatched too long, or nobody is anywhere near. */
    private void mindHerExistence() {
        long now = level().getGameTime();
        // Zero means never set, as after a load with no saved value. Counting starts now, so she
        // is not melted on her first check.
        if (lastWatched == 0L) lastWatched = now;
        // At 20 ticks a second, ABANDONED_AFTER (3600) is three minutes without a player within
        // WATCHED_WITHIN.
        if (now - lastWatched > ABANDONED_AFTER) {
            meltAway();
            return;
        }
        // A player within 192 blocks keeps her alive. With no player within 1500 she goes at once,
        // without waiting out the timer.
        if (level().getNearestPlayer(this, WATCHED_WITHIN) != null) {
            lastWatched = now;
        } else if (level().getNearestPlayer(this, GONE_BEYOND) == null) {
            meltAway();
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Only a removal that destroys her strikes her from the raid list. Unloading with the
        // chunk keeps her on it.
        if (reason.shouldDestroy() && level() instanceof ServerLevel sl) {
            PirateRaids.strikeFromTheList(sl, getUUID());
        }
        super.remove(reason);
    }

    /** Takes her and her crew out of the world - unless a claim on her still stands. */
    private void meltAway() {
        // A standing claim on her resets the watch, so she is checked again three minutes later
        // rather than every muster.
        if (aClaimStands()) {
            lastWatched = level().getGameTime();
            return;
        }
        LogUtils.getLogger().info("raider at ({}, {}) melted away - nobody near to watch her",
                (int) getX(), (int) getZ());
        for (PirateEntity p : level().getEntitiesOfClass(PirateEntity.class,
                wholeShipBox().inflate(48.0), m -> m.crewOf(getUUID()))) {
            p.discard();
        }
        discard();
    }

    /** Her own orders, each server tick. */
    private void commandHer() {
        // She crews herself on her first server tick, and never again once hadCrew is saved true.
        if (!hadCrew && level() instanceof ServerLevel sl) crewHer(sl);
        // Every 20 ticks she reports her position, checks whether she should melt away and musters
        // her crew.
        if (--musterClock <= 0) {
            musterClock = 20;
            if (level() instanceof ServerLevel sl) {
                PirateRaids.reportAfloat(sl, getUUID(), getX(), getZ());
            }
            mindHerExistence();
            if (isRemoved()) return;
            muster();
        }
        findTheBoarder();
        mindTheEnemy();
        if (boarder != null) repelBoarders();
        else crewToQuarters();
        sailHer();
        fightHerGuns();
    }

    /** Her own crew works her: {@link #sailHer} and {@link #fightHerGuns} do this instead. */
    @Override
    void workTheShip() {
    }

    // ----------------------------------------------- who is shooting at her

    /** The nearest player actually on her timbers. */
    private void findTheBoarder() {
        // The deck scan runs every 5 ticks.
        if (--boarderClock > 0) return;
        boarderClock = 5;
        Player closest = null;
        double nearest = Double.MAX_VALUE;
        for (Player p : level().players()) {
            if (!p.isAlive() || p.isSpectator()) continue;
            if (!SailorShips.onDecksOf(this, p)) continue;
            double d = p.distanceToSqr(this);
            if (d < nearest) {
                nearest = d;
                closest = p;
            }
        }
        if (closest != null) {
            boarder = closest;
            lastBoarder = closest.getUUID();
            beatToQuarters();
        } else {
            boarder = null;
            /*
             * They are off her decks - so the last boarder becomes the man
             * her guns are after.
             */
            if (lastBoarder != null) {
                enemyMan = lastBoarder;
                lastBoarder = null;
            }
        }
    }

    /** Everybody she has makes for him. */
    private void repelBoarders() {
        Player intruder = boarder;
        if (intruder == null) return;
        if (captain != null && captain.isAlive()) {
            // A seated captain cannot walk the deck, so he is unseated to fight.
            if (captain.isPassenger()) captain.stopRiding(); // find him, then
            setUpon(captain, intruder);
        }
        for (PirateEntity p : crew) {
            p.setServing(-1);// a boarding trumps the guns
            setUpon(p, intruder);
        }
    }

    private void setUpon(PirateEntity hand, Player intruder) {
        if (hand.getTarget() != intruder) hand.setTarget(intruder);
        double reach = 2.2;
        if (hand.distanceToSqr(intruder) > reach * reach && SailorShips.onDecksOf(this, hand)) {
            walkTheDeck(hand, intruder.position(), 0.14);
        }
    }

    /** Back to her quarters - standing by the helm, or at his carriage. */
    private void crewToQuarters() {
        if (captain != null && captain.isAlive()) {
            if (captain.getTarget() instanceof Player p && !SailorShips.onDecksOf(this, p))
                captain.setTarget(null);
            if (!captain.isPassenger()) {
                Vec3 helm = position().add(ShipGeometry.toWorldOffset(
                        ShipGeometry.DISMOUNT_SPOT, getYRot()));
                // Within 2 blocks of the helm, or off her decks entirely, the captain is placed
                // and seated directly rather than walked.
                if (captain.distanceToSqr(helm) < 4.0
                        || !SailorShips.onDecksOf(this, captain)) {
                    captain.setPos(helm.x, helm.y + 0.1, helm.z);
                    captain.startRiding(this, true, true);
                } else {
                    walkTheDeck(captain, helm, 0.14);
                }
            }
        }
        for (PirateEntity p : crew) {
            if (p.getTarget() instanceof Player pl && !SailorShips.onDecksOf(this, pl))
                p.setTarget(null);
            int posted = p.raiderPost();
            if (posted < 0 || posted >= ShipGeometry.CREW_POSTS.length) continue;
            if (p.gunHeIsServing() >= 0) continue; // at a gun, and he stays there
            // his post, in the world
            Vec3 w = position().add(ShipGeometry.toWorldOffset(
                    ShipGeometry.CREW_POSTS[posted], getYRot()));
            if (!SailorShips.onDecksOf(this, p)) {
                // blown clean off her - bring him back to hand
                p.setPos(w.x, w.y + 0.1, w.z);
                p.setDeltaMovement(Vec3.ZERO);
                p.resetFallDistance();
                continue;
            }
            // 1.2 is a squared distance, so he walks once he is about 1.1 blocks off his post.
            if (p.distanceToSqr(w) > 1.2) {
                walkTheDeck(p, w, 0.12);
            } else if (p.getTarget() == null) {
                // face the way his post looks
                float yaw = getYRot() + ShipGeometry.postBearing(posted);
                p.setYRot(yaw);
                p.yBodyRot = yaw;
            }
        }
    }

    /**
     * Walks a man a small step across her deck toward a spot, turning
     * aside where there is no deck ahead of him.
     */
    private void walkTheDeck(Mob m, Vec3 spot, double speed) {
        Vec3 now = m.position();
        Vec3 toward = new Vec3(spot.x - now.x, 0.0, spot.z - now.z);
        double gap = toward.length();
        if (gap < 0.001) return;
        Vec3 dir = toward.scale(1.0 / gap);
        double step = Math.min(speed, gap);
        // Height change per step is capped at 0.175 blocks, so a man eases up or down rather than
        // jumping to the spot.
        double climb = Mth.clamp(spot.y - now.y, -0.50, 0.50) * 0.35;

        // Tries straight ahead, then ever wider swings either side. The first step that keeps deck
        // under him wins, and if none does he stays put.
        double[] swings = {0, 35, -35, 70, -70, 110, -110};
        for (double swing : swings) {
            Vec3 d = swing(dir, swing);
            Vec3 next = new Vec3(now.x + d.x * step, now.y + climb, now.z + d.z * step);
            if (!hasDeckUnder(next.add(0, 0.1, 0), 2.5)) continue;
            m.setPos(next.x, next.y, next.z);
            m.setDeltaMovement(Vec3.ZERO);
            m.setOnGround(true);
            m.resetFallDistance();
            // face the way he is actually going - his swing, not his straight line
            float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
            m.setYRot(yaw);
            m.yBodyRot = yaw;
            m.yHeadRot = yaw;
            m.walkAnimation.update((float) (step * 3.2), 0.5f, 1.0f);
            return;
        }
        // goes nowhere
    }

    /**
     * Rotates a flat direction by the given degrees about the vertical axis.
     */
    private static Vec3 swing(Vec3 dir, double degrees) {
        double r = Math.toRadians(degrees);
        double cos = Math.cos(r);
        double sin = Math.sin(r);
        return new Vec3(dir.x * cos - dir.z * sin, 0, dir.x * sin + dir.z * cos);
    }

    @Override
    void roundShotTaken(DamageSource source) {
        if (!(source.getDirectEntity() instanceof CannonballEntity ball)) return;
        Player owner = manBehind(ball);
        PirateShipEntity theirShip = ball.firedFrom();
        // A ball from another ship makes that ship her enemy. Only a ball with no ship behind it
        // sets the man.
        if (theirShip != null && theirShip != this) {
            enemyShip = theirShip.getUUID();
        } else if (owner != null) {
            enemyMan = owner.getUUID();
        }
    }

    /**
     * A hand of hers was struck. A player, or a sailor with a player for
     * officer, beats her to quarters; if he is not on her decks, his ship -
     * or he himself - becomes her enemy.
     */
    public void crewStruck(LivingEntity striker) {
        Player fault = striker instanceof Player p ? p
                : striker instanceof SailorEntity s
                        && s.getOwner() instanceof Player o ? o : null;
        if (fault == null) {
            return;
        }
        beatToQuarters();
        // A striker on her own decks is left to the boarders' fight. Only one firing from
        // elsewhere becomes her ship or man enemy.
        if (!SailorShips.onDecksOf(this, fault)) {
            PirateShipEntity theirShip = SailorShips.shipUnder(fault);
            if (theirShip != null && theirShip != this) enemyShip = theirShip.getUUID();
            else enemyMan = fault.getUUID();
        }
    }

    /** Stood down from quarters, she forgets her enemies. */
    private void mindTheEnemy() {
        if (!atQuarters()) {
            enemyShip = null;
            enemyMan = null;
        }
    }

    @Nullable
    private PirateShipEntity enemyShipHere() {
        if (enemyShip == null) return null;
        for (PirateShipEntity e : level().getEntitiesOfClass(PirateShipEntity.class,
                wholeShipBox().inflate(160.0))) {
            // Searched within 160 blocks. A foundering ship no longer counts as her enemy.
            if (e.getUUID().equals(enemyShip) && e.isAlive() && !e.foundering()) return e;
        }
        return null;
    }

    @Nullable
    private Player enemyManHere() {
        if (enemyMan == null) return null;
        Player p = level().getPlayerByUUID(enemyMan);
        if (p == null || !p.isAlive() || p.isSpectator()) return null;
        // A man beyond 150 blocks is out of her concern but is kept as her enemy in case he comes
        // back in range.
        if (p.distanceToSqr(this) > 150.0 * 150.0) return null;
        return p;
    }

    // ------------------------------------------------------------- her guns

    private void fightHerGuns() {
        PirateShipEntity foeShip = enemyShipHere();
        Player foeMan = foeShip == null ? enemyManHere() : null;
        Entity foe = foeShip != null ? foeShip : foeMan;

        // She does not lay her guns while she is repelling boarders.
        boolean repelling = boarder != null;

        Vec3 aim = null;
        float elevation = Float.NaN;
        int side = 0;
        if (!repelling && foe != null) {
            // Aim a little above a ship, or at a man's middle.
            Vec3 mark = foeShip != null
                    ? foeShip.position().add(0, 2.2, 0)
                    : foeMan.position().add(0, 0.9, 0);
            Vec3 aboard = ShipGeometry.toModelOffset(mark.subtract(position()), getYRot());
            // Positive model x is her starboard side. Only guns on that side are engaged.
            side = aboard.x >= 0 ? 1 : -1;
            // The ball takes a while to get there, so the shot is laid for
            // where the foe will be when it arrives.
            double muzzle = getY() + AT_HIS_GUN + 0.66;
            double range = new Vec3(mark.x - getX(), 0, mark.z - getZ()).length();
            if (range <= GUN_RANGE) {
                // Solved twice: first for the flight time to where the foe is now, then again for
                // where he will be after that many ticks at his current velocity. This is a single
                // step of lead, not an iteration.
                double[] flight = solveElevation(range, mark.y - muzzle);
                if (flight != null) {
                    Vec3 led = mark.add(foe.getDeltaMovement().scale(flight[1]));
                    double ledRange = new Vec3(led.x - getX(), 0, led.z - getZ()).length();
                    double[] ledFlight = solveElevation(ledRange, led.y - muzzle);
                    if (ledFlight != null) {
                        aim = led;
                        elevation = (float) ledFlight[0];
                    }
                }
            }
        }

        List<CannonStationEntity> ready = new ArrayList<>();
        List<PirateEntity> hands = new ArrayList<>();
        int aimed = 0;
        // Counts down to zero and sticks there. After a reload starts, no other gun may start one
        // for 8 ticks.
        if (--reloadGate < 0) reloadGate = 0;

        for (int s = 0; s < gunStations.length; s++) {
            CannonStationEntity gun = gunStations[s];
            if (gun == null || !hasCannon(s)) continue;
            PirateEntity hand = handAtHerGun(s, gun);
            gun.servedBy(repelling ? null : hand);
            if (hand == null || repelling) continue;

            if (plantHimAtIt(hand, gun)) hand.setServing(s);
            else hand.setServing(-1);

            // one gun starts loading at a time
            if (!gun.isLoaded() && !gun.loading() && !gun.runningOut() && reloadGate <= 0) {
                gun.crewReload(hand);
                if (gun.loading()) reloadGate = 8;
            }

            if (aim == null) continue;
            if (ShipGeometry.GUN_STATIONS[s].side() != side) continue; // She only shoot broadside.

            aimed++;
            Vec3 bearing = ShipGeometry.toModelOffset(aim.subtract(position()), getYRot());
            double wantWorld = Math.toDegrees(Math.atan2(bearing.x, -bearing.z));
            float wantYaw = (float) Mth.wrapDegrees(
                    ShipGeometry.GUN_STATIONS[s].bearing() - wantWorld);
            float swing = ShipGeometry.GUN_STATIONS[s].yawLimit();
            // A gun is engaged if the mark lies within 6 degrees beyond its traverse. Its lay is
            // then clamped to the limit.
            if (Math.abs(wantYaw) > swing + 6f) continue; // out of this gun's traverse
            // Miss or hit, and by how much if a miss - rolled once per loaded shot.
            if (!missRolled[s] && gun.isLoaded()) {
                missRolled[s] = true;
                float chance = foeShip != null ? MISS_VS_SHIP : MISS_VS_MAN;
                if (random.nextFloat() < chance) {
                    boolean low = random.nextBoolean();
                    missOffset[s] = low
                            ? -(3.0f + random.nextFloat() * 4.0f) // short of him
                            : 4.0f + random.nextFloat() * 5.0f;    // over him
                    // a miss over him never lays the gun above its highest elevation
                    if (missOffset[s] > 0 && elevation + missOffset[s] > 7f) {
                        missOffset[s] = -(3.0f + random.nextFloat() * 4.0f);
                    }
                } else {
                    missOffset[s] = 0.0f;
                }
            }
            // The pitch range of -12 to 7 matches the limits solveElevation searches.
            float pitch = Mth.clamp(elevation + missOffset[s], -12f, 7f);
            gunWantYaw[s] = Mth.clamp(wantYaw, -swing, swing);
            gun.layAt(wantYaw, pitch, TRAIN_RATE);
            // Ready only once laid on the mark, and loaded.
            boolean laid = Math.abs(gun.gunYawRaw() - gunWantYaw[s]) < TRAIN_RATE
                    && Math.abs(gun.laidPitchRaw() - pitch) < 1.5f;
            if (laid && gun.isLoaded() && !gun.loading() && !gun.runningOut()) {
                ready.add(gun);
                hands.add(hand);
            }
        }

        // volleyClock keeps falling below zero while she waits. The 40-tick laggard allowance
        // below is measured by how far negative it has gone.
        if (--volleyClock > 0) return;
        if (ready.isEmpty()) return;
        // Fire all together once the engaged guns are ready - but never let one
        // laggard hold the whole volley up more than 40 ticks.
        if (ready.size() < aimed && volleyClock > -40) return;
        for (int i = 0; i < ready.size(); i++) {
            ready.get(i).tryFire(hands.get(i));
            missRolled[ready.get(i).station()] = false; // and the next volley is new shots
        }
        // Next broadside comes in 90 to 129 ticks.
        volleyClock = 90 + random.nextInt(40);
    }

    @Nullable
    private PirateEntity handAtHerGun(int station, CannonStationEntity gun) {
        // the hand posted to this gun, if he is standing at it
        Vec3 at = gun.origin();
        for (PirateEntity p : crew) {
            if (p.raiderPost() == station && p.position().distanceToSqr(at) < 4.5 * 4.5)
                return p;
        }
        return null;
    }

    /**
     * The elevation that carries a ball out to reach and up by rise, with the
     * ticks it flies - or null if no elevation of hers does.
     */
    @Nullable
    private static double[] solveElevation(double reach, double rise) {
        // Tries the highest elevation first. If even 7 degrees falls short of the rise at this
        // range, no elevation will reach it.
        double[] highest = flightTo(7.0f, reach);
        if (highest == null || highest[0] < rise) return null; // Not even her highest elevation reaches: out of range.
        float lo = -12.0f;
        float hi = 7.0f;
        double[] flat = flightTo(lo, reach);
        // If the lowest elevation already clears the rise, it is used outright as the flattest
        // shot.
        if (flat != null && flat[0] >= rise) return new double[] {lo, flat[1]};
        // Otherwise the answer lies between the two.
        for (int i = 0; i < 18; i++) {
            float mid = (lo + hi) / 2f;
            double[] f = flightTo(mid, reach);
            if (f != null && f[0] >= rise) hi = mid;
            else lo = mid;
        }
        double[] f = flightTo(hi, reach);
        return f == null ? null : new double[] {hi, f[1]};
    }

    /** The ball's height at the range, and the tick it gets there - or null if it never gets there. */
    @Nullable
    private static double[] flightTo(float pitch, double reach) {
        // Muzzle speed is 2.6 blocks per tick. Drag applies to both axes after each move and
        // gravity only to vy, so the loop follows the ball tick by tick.
        double vx = Math.cos(Math.toRadians(pitch)) * 2.6f;
        double vy = Math.sin(Math.toRadians(pitch)) * 2.6f;
        double x = 0;
        double y = 0;
        // Caps the flight at 160 ticks. A ball still short of the range by then counts as never
        // arriving.
        for (int t = 1; t <= 160; t++) {
            x += vx;
            y += vy;
            vx *= BALL_DRAG;
            vy = vy * BALL_DRAG - BALL_GRAVITY;
            // Returns the height at the first tick the ball passes the range, so that height can
            // overshoot the exact crossing by up to one tick's travel.
            if (x >= reach) return new double[] {y, t};
        }
        return null;
    }

    // --------------------------------------------------------------- her helm

    private void sailHer() {
        // Without a living, seated captain she drifts with no sail or helm.
        if (captain == null || !captain.isAlive() || !captain.isPassenger()) {
            setInput(false, false, false);
            return;
        }
        // The course is reworked every 10 ticks. The helm steers toward it every tick.
        if (--helmClock <= 0) {
            helmClock = 10;
            conTheShip();
        }
        float turn = Mth.wrapDegrees(course - getYRot());
        // A 2.5-degree dead band keeps the helm from twitching once she is on course.
        setInput(sails, turn < -2.5f, turn > 2.5f);
    }

    private void conTheShip() {
        PirateShipEntity foeShip = enemyShipHere();
        Player foeMan = foeShip == null ? enemyManHere() : null;
        Entity foe = foeShip != null ? foeShip : foeMan;
        if (foe != null) {
            Vec3 away = foe.position().subtract(position());
            double range = new Vec3(away.x, 0, away.z).length();
            // Yaw convention here: heading 0 points +z and 90 points -x, so the direction vector
            // is (-sin, cos). shipClear and clearWater use the same convention.
            float bearing = (float) Math.toDegrees(Math.atan2(-away.x, away.z));
            // Beyond 52 blocks she closes, to within the 57 or so her guns reach against a ship,
            // and inside 24 she turns 135 degrees off. Between the two she holds abreast, taking
            // whichever beam heading needs less turn.
            if (range > 52.0) {
                // Close with him.
                course = bearing;
                sails = true;
            } else if (range < 24.0) {
                // Shy off him before she runs him down.
                float off = Mth.wrapDegrees(getYRot() - bearing) >= 0 ? 135f : -135f;
                course = bearing + off;
                sails = true;
            } else {
                // At her guns now -- present the side, and hang on him abreast.
                float a = bearing + 90f;
                float b = bearing - 90f;
                course = Math.abs(Mth.wrapDegrees(a - getYRot()))
                        <= Math.abs(Mth.wrapDegrees(b - getYRot())) ? a : b;
                sails = true;
            }
        } else {
            // Nobody in sight: cruise, wandering a little.
            sails = true;
            if (random.nextInt(8) == 0) {
                course = getYRot() + (random.nextFloat() - 0.5f) * 40f;
            }
        }
        /*
         * Islands, and other ships - one would not stand into the place, or across
         * someone else's bows.
         */
        float clear = Math.min(clearWater(course), shipClear(course));
        // Only when her course runs within 54 blocks of land or a ship does she look for another
        // heading. Alternatives are tried 20, 40 ... 180 degrees either side, nearest first.
        if (clear < 54) {
            float best = course;
            float bestClear = clear;
            for (int step = 1; step <= 9; step++) {
                for (int side = -1; side <= 1; side += 2) {
                    float alt = course + side * step * 20f;
                    float altClear = Math.min(clearWater(alt), shipClear(alt));
                    // An alternative has to beat the current best by more than half a block, so
                    // near ties keep the heading closest to the one she wanted.
                    if (altClear > bestClear + 0.5f) {
                        bestClear = altClear;
                        best = alt;
                    }
                    // 58 is close enough to the 60-block cap to count as open water, so the search
                    // stops early.
                    if (bestClear >= 58) break;
                }
                if (bestClear >= 58) break;
            }
            course = best;
            // Too close: take in sail
            if (clear < 18) sails = false;
        }
        /*
         * Push off from land all round her, not only from what lies ahead.
         */
        double ox = 0, oz = 0;
        // Sweeps all twelve 30-degree bearings, so land abeam or astern also counts, not only land
        // ahead.
        for (int a = 0; a < 12; a++) {
            float alt = a * 30f;
            float c = clearWater(alt);
            if (c < 50) {
                double r = Math.toRadians(alt);
                double push = 50.0 - c;
                // Pushes away from each shoal bearing, weighted by how close it is: land 20 blocks
                // off along 90 degrees gives push 30, and ox moves by -30 (away from -x).
                ox -= -Math.sin(r) * push;
                oz -= Math.cos(r) * push;
            }
        }
        // Sums the push with her course as a 25-block vector, so the push bends her heading rather
        // than replacing it. Pushes of magnitude 1 or less are ignored.
        if (ox * ox + oz * oz > 1.0) {
            double r = Math.toRadians(course);
            double tx = -Math.sin(r) * 25.0 + ox;
            double tz = Math.cos(r) * 25.0 + oz;
            course = (float) Math.toDegrees(Math.atan2(-tx, tz));
        }
    }

    /** The nearest ship on her course, as clear water going ahead. */
    private float shipClear(float heading) {
        double r = Math.toRadians(heading);
        double dx = -Math.sin(r);
        double dz = Math.cos(r);
        float clear = 60;
        for (PirateShipEntity s : level().getEntitiesOfClass(PirateShipEntity.class,
                wholeShipBox().inflate(70.0), o -> o != this && o.isAlive() && !o.foundering())) {
            Vec3 to = s.position().subtract(position());
            double range = Math.sqrt(to.x * to.x + to.z * to.z);
            if (range < 0.001 || range > 65.0) continue;
            // Only ships within about 45 degrees of her heading count (cosine 0.7).
            if ((to.x * dx + to.z * dz) / range < 0.7) continue; // not where she is headed
            // Her own quarry is allowed close: broadside to her is the whole plan.
            if (s.getUUID().equals(enemyShip) && range > 34.0) continue;
            // Clear water runs to 18 blocks short of the other ship. A ship 30 blocks ahead gives
            // 12, which is under 18 and takes in her sail.
            clear = Math.min(clear, (float) Math.max(0.0, range - 18.0));
        }
        return clear;
    }

    /** The clear water along a bearing, and how far before it is land. */
    private float clearWater(float heading) {
        double r = Math.toRadians(heading);
        double dx = -Math.sin(r);
        double dz = Math.cos(r);
        // Probes every 8 blocks out to 60. It returns the last good distance, so land at the first
        // probe gives 0.
        for (int out = 8; out <= 60; out += 8) {
            if (!sailable(Mth.floor(getX() + dx * out), Mth.floor(getZ() + dz * out)))
                return out - 8;
        }
        return 60;
    }

    private boolean sailable(int x, int z) {
        int surface = level().getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        int bed = level().getHeight(Heightmap.Types.OCEAN_FLOOR, x, z);
        // Fewer than three blocks between surface and bed counts as land, however wet.
        if (surface - bed < 3) return false;
        BlockPos top = new BlockPos(x, surface - 1, z);
        // The top block must be water, so ice or a block over water does not count as sailable.
        return level().getFluidState(top).is(Fluids.WATER);
    }

    // ------------------------------------------------------------- founder

    @Override
    void founder() {
        boolean already = foundering();
        super.founder();
        // Sinking and payouts run once only, on the server. A second founder call only reaches the
        // super call.
        if (already || level().isClientSide()) return;
        LogUtils.getLogger().info("raider at ({}, {}) foundering - beaten or her crew is dead",
                (int) getX(), (int) getZ());
        abandonShip();
        PirateShipEntity theirShip = enemyShipHere();
        if (theirShip != null) theirShip.endTheFight();
    }

    /**
     * She is going down - most of her crew are lost with her, and the rest
     * are put over the side in boats.
     */
    private void abandonShip() {
        List<PirateEntity> all = level().getEntitiesOfClass(PirateEntity.class,
                wholeShipBox().inflate(48.0),
                m -> m.isAlive() && m.crewOf(getUUID()));
        Collections.shuffle(all, new Random(random.nextLong()));
        // Rounded: of 5 hands, 4 drown. A lone hand always drowns, since 0.8 rounds to 1.
        int drowned = Math.round(all.size() * DROWNED_SHARE);
        for (int i = 0; i < all.size(); i++) {
            PirateEntity p = all.get(i);
            if (p.isPassenger()) p.stopRiding();
            if (i < drowned) {
                p.lostWithHer();
                if (level() instanceof ServerLevel sl) p.kill(sl);
                continue;
            }
            p.goAdrift();
            Vec3 aboard = ShipGeometry.toModelOffset(p.position().subtract(position()), getYRot());
            // Survivors are set 7.5 blocks off whichever side they stood on, with their
            // fore-and-aft place clamped within her length.
            double out = aboard.x >= 0 ? 7.5 : -7.5;
            double along = Mth.clamp(aboard.z, -10, 10);
            Vec3 w = position().add(ShipGeometry.toWorldOffset(
                    new Vec3(out, 2.15, along), getYRot()));
            p.setPos(w.x, w.y, w.z);
            p.setDeltaMovement(Vec3.ZERO);
            p.resetFallDistance();
            SailorBoats.launch(p);
        }
    }

    @Override
    void payTheVictor(PirateShipEntity.Claim claim, @Nullable PirateShipEntity theirShip) {
        super.payTheVictor(claim, theirShip);
        List<Item> woods = List.of(Items.OAK_PLANKS, Items.BIRCH_PLANKS, Items.SPRUCE_PLANKS,
                Items.DARK_OAK_PLANKS);
        List<ItemStack> loot = new ArrayList<>();
        // The shots he spent on her come back, and a few more besides.
        loot.add(new ItemStack(GarriLinMod.CANNONBALL.get(), refundDue(claim) + 3 + random.nextInt(5)));
        loot.add(new ItemStack(woods.get(random.nextInt(woods.size())),
                20 + random.nextInt(41)));
        loot.add(new ItemStack(Items.EMERALD, 1 + random.nextInt(10)));
        handOver(claim.id(), theirShip, loot);
    }

    @Override
    void payHisOwnBack(PirateShipEntity.Claim claim, @Nullable PirateShipEntity theirShip) {
        int due = refundDue(claim);
        if (due <= 0) return;
        handOver(claim.id(), theirShip, List.of(new ItemStack(GarriLinMod.CANNONBALL.get(), due)));
    }

    /** Shots to refund - what he fired at her, up to a fifth of her hull. */
    private int refundDue(PirateShipEntity.Claim claim) {
        // Refund is capped at a fifth of her hull: a 60-point hull refunds at most 12 shots.
        return Math.min(claim.shots(), Mth.floor(maxHull() / 5f));
    }

    /**
     * Here is the thing that you earnt, stuffing into whatever it can be stuffed
     * into, dropping the rest at feet of the ones who sank her.
     */
    private void handOver(UUID owner, @Nullable PirateShipEntity theirShip, List<ItemStack> loot) {
        Player winner = level().getPlayerByUUID(owner);
        if (winner != null && (!winner.isAlive() || winner.isSpectator())) winner = null;
        // With neither a ship nor a living player to receive it, the loot is lost.
        if (theirShip == null && winner == null) return;
        for (ItemStack stack : loot) {
            /*
             * Split into stacks no larger than the item allows.
             */
            int left = stack.getCount();
            while (left > 0) {
                int take = Math.min(left, stack.getMaxStackSize());
                left -= take;
                ItemStack piece = new ItemStack(stack.getItem(), take);
                // Each piece goes first into their holds, then the winner's inventory, then
                // dropped at his feet, or at their ship when there is no winner. Each step takes
                // only what the one before left over.
                if (theirShip != null) piece = theirShip.stowInHolds(piece);
                if (!piece.isEmpty() && winner != null) winner.getInventory().add(piece);
                if (!piece.isEmpty() && winner != null) { winner.drop(piece, false); piece = ItemStack.EMPTY; }
                if (!piece.isEmpty() && theirShip != null
                        && theirShip.level() instanceof ServerLevel sl) {
                    theirShip.spawnAtLocation(sl, piece);
                }
            }
        }
        if (winner instanceof ServerPlayer sp) {
            PacketDistributor.sendToPlayer(sp,
                    new GarriLinNetwork.BattleSpoils(loot));
        }
    }

    // -------------------------------------------------------------- storage

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("HadCrew", hadCrew);
        tag.putLong("LastWatched", lastWatched);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
        super.readAdditionalSaveData(tag);
        hadCrew = tag.getBooleanOr("HadCrew", false);
        lastWatched = tag.getLongOr("LastWatched", 0L);
    }
}
