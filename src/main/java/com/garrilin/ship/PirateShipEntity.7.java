package com.garrilin.ship;
import com.garrilin.GarriLinMod;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class PirateShipEntity extends Entity {

    /** The cannon station at each gun position; null where there is none. */
    final CannonStationEntity[] gunStations = new CannonStationEntity[ShipGeometry.GUN_STATIONS.length];

    /** The guns still to fire in the current broadside, and the tick countdown to the next one. */
    private final ArrayDeque<Integer> toFire = new ArrayDeque<>();
    private int nextGun;
    @Nullable private java.util.UUID firedBy;
    /** Salvo number within the current broadside. */
    private int salvo;

    public static final int FOUNDERING = 100;
    /** Blocks she drops per tick while going down. */
    private static final double SINK_SPEED = 0.15;
    public static final float REPAIR_STEP = 5.0F;
    public static final int REPAIR_PLANKS = 10;
    /** Ticks the crew stay at quarters after harm is dealt or taken. */
    public static final int COMBAT_TIME = 3600;

    /** The captain opens the batteries: every loaded gun on the called side is queued to fire. */
    public void giveThemTheBroadside(Player skipper) {
        // A broadside already running blocks a new one until its queue is empty; a ship with no
        // called side fires nothing.
        if (level().isClientSide() || broadside() == 0 || !toFire.isEmpty()) return;

        int side = broadside();
        firedBy = skipper.getUUID();
        for (int gun = 0; gun < gunStations.length; gun++) {
            CannonStationEntity station = gunStations[gun];
            if (station == null || !hasCannon(gun) || !station.isLoaded()) continue;
            // Guns go into the queue in station order, and that is the order they fire in.
            if (ShipGeometry.GUN_STATIONS[gun].side() == side) toFire.add(gun);
        }
        // No delay before the first shot; the countdown starts for the second.
        nextGun = 0;
    }

    /** Fires the next guns of a running broadside, when the tick comes round. */
    private void rollTheBroadside() {
        if (toFire.isEmpty() || level().isClientSide()) return;
        // Fires once every 5 ticks (nextGun is reset to 5 below).
        if (--nextGun > 0) return;

        Player skipper = firedBy == null ? null : level().getPlayerByUUID(firedBy);
        // If the captain has left the level, the rest of the broadside is dropped rather than
        // fired without a player.
        if (skipper == null) {
            toFire.clear();
            return;
        }

        // A crew at the top rating fires its first two salvos two guns at a time.
        int together = (rating() >= PirateShipEntity.MAX_LEVEL && salvo < 2) ? 2 : 1;
        for (int shot = 0; shot < together && !toFire.isEmpty(); shot++) {
            int gun = toFire.poll();
            CannonStationEntity station = gunStations[gun];
            // The load is checked again at firing time, since a queued gun can be unloaded or lose
            // its station while it waits.
            if (station != null && station.isLoaded()) station.tryFire(skipper);
        }
        salvo++;
        nextGun = 5;

        // Resets the salvo count only once the queue runs dry, so the top-rating double salvos
        // apply again at the start of each broadside.
        if (toFire.isEmpty()) salvo = 0;
    }

    /** Stands a sailor down at his crew post, rotated into the ship's frame, and stops his motion. */
    private void standHimDown(SailorEntity hand) {
        int post = hand.postIndex();
        if (post >= 0 && post < ShipGeometry.CREW_POSTS.length) {
            Vec3 spot = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CREW_POSTS[post], getYRot()));
            hand.setPos(spot.x, spot.y + 0.05, spot.z);
        } else {
            // No known post: keep him where he is, lifted slightly.
            hand.setPos(hand.getX(), hand.getY() + 0.12 + 0.02, hand.getZ());
        }
        hand.setDeltaMovement(Vec3.ZERO);
        hand.resetFallDistance();
    }

    /** The crewman working this gun's mount, if any. */
    @Nullable
    private SailorEntity handAtGun(List<SailorEntity> hands, int gun) {
        Vec3 mount = position().add(ShipGeometry.toWorldOffset(ShipGeometry.GUN_STATIONS[gun].mount(), getYRot()));
        for (SailorEntity hand : hands) {
            // Squared distance against 4.5 squared, so a hand assigned to this gun but more than
            // 4.5 blocks from its mount does not count.
            if (hand.postIndex() == gun && hand.position().distanceToSqr(mount) < 4.5 * 4.5) return hand;
        }
        return null;
    }

    /** Hull strength grows with the ship's rating, with a bonus at the top rating. */
    public float maxHull() { return 100 + 2 * (rating() - 1) + (rating() >= PirateShipEntity.MAX_LEVEL ? 2 : 0); }

    // --- the prize book: who hit her, how hard, and when ---------------------------

    /** One attacker's entry: how hard they hit her, and when. */
    private static final class Wound {
        float points;
        int shots;
        long firstBlow;
        long lastBlow;
        /** The ship they shot from, if it wasn't a raider. */
        @Nullable java.util.UUID fromShip;
        Wound(long now) { firstBlow = now; lastBlow = now; }
    }

    /** A claim as it is paid out: who, how heavy, how many shots, since when, and from which ship. */
    record Claim(java.util.UUID id, float points, int shots, long firstBlow, @Nullable java.util.UUID fromShip) {
        @Nullable public java.util.UUID fromShip() { return fromShip; }
    }

    /** Every player whose cannonballs hit her, with their hits. Claims fade after
     * PRIZE_GRACE and are gone at PRIZE_MEMORY; the prize is paid from the book as she sinks. */
    private final java.util.Map<java.util.UUID, Wound> damageBook = new java.util.LinkedHashMap<>();
    private boolean prizePaid;

    /** For this many ticks after the last blow a claim holds at full weight. */
    public static final int PRIZE_GRACE = 3 * 60 * 20;
    /** ...then it fades linearly, and at this age it no longer counts at all. */
    public static final int PRIZE_MEMORY = 10 * 60 * 20;

    /** A claim needs at least this weight to be paid. */
    public static final float PRIZE_FLOOR = 15f;

    /** Only this many attackers are remembered; a newcomer only gets in by out-shooting the
     * lightest claim on the book. */
    private static final int BOOK_LEAVES = 16;

    private static final EntityDataAccessor<Float> HULL =
            SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> COMBAT =
            SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.INT);
    
    /** The highest ship rating. */
    public static final int MAX_LEVEL = 25;

    public static final int PRIZE_XP = 25;

    /** Rating from which the gun stations below deck open. */
    public static final int HOLD_GUNS_AT = 15;

    public static final int MORE_BERTHS_AT = 10;

    /** How many crew berths she has at her rating. */
    public int berths() {
        int rating = rating();
        // Example: 20 berths at rating 25, 15 from rating 10, otherwise 10.
        return rating >= PirateShipEntity.MAX_LEVEL ? 5*4 : rating >= PirateShipEntity.MORE_BERTHS_AT ? 5*3 : 5*2;
    }

    public boolean stationOpen(int station) {
        if (station < 0 || station >= ShipGeometry.GUN_STATIONS.length) return false;
        return ShipGeometry.GUN_STATIONS[station].onDeck() || rating() >= HOLD_GUNS_AT;
    }

    /** How many guns the hull will carry at the ship's level. */
    public int gunsAllowed() {
        int allowed = 0;
        for (int station = 0; station < ShipGeometry.GUN_STATIONS.length; station++) {
            if (stationOpen(station)) allowed += 1;
        }
        return allowed;
    }

    /** Experience needed to leave the given rating for the next; 0 at the top rating. */
    public static int xpToLeave(int level) { return level >= PirateShipEntity.MAX_LEVEL ? 0 : level >= 20 ? 200 : level >= 10 ? 150 : 100; }

    private static final EntityDataAccessor<Integer> LEVEL = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> XP = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.INT);

    public static final int CREW_XP_PER_PRIZE = 10;

    public static final int PLAYER_PRIZE_XP = 25*2;

    public static final int CREW_XP_PER_PLAYER_PRIZE = CREW_XP_PER_PRIZE*2;

    public int rating() { return Math.max(1, entityData.get(LEVEL)); }

    public int xp() { return entityData.get(XP); }

    /** Credits a prize: the crew learn from it, and the ship banks the experience, rising in
     * rating while it covers the next step; each rating gained also mends 2 hull points. */
    public void logAPrize(int experience, int crewShare) {
        if (level().isClientSide()) return;
        herCrewLearnsFromIt(crewShare);
        // The crew is credited even when the ship is at the top rating and can bank nothing more.
        if (rating() >= PirateShipEntity.MAX_LEVEL) return;

        int rating = rating();
        int banked = xp() + experience;
        // One prize can carry her up several ratings. Example: rating 9 with 80 banked plus 200
        // spends 100 to reach 10, has 180 against a 150 step, reaches 11 with 30 left over.
        while (rating < PirateShipEntity.MAX_LEVEL && banked >= xpToLeave(rating)) {
            banked -= xpToLeave(rating);
            rating++;
        }
        int gained = rating - rating();
        entityData.set(LEVEL, rating);
        // Banked experience is thrown away at the top rating, since xpToLeave there is 0.
        entityData.set(XP, rating >= PirateShipEntity.MAX_LEVEL ? 0 : banked);
        // maxHull() is read after LEVEL is set, so the cap already includes the new rating's
        // larger hull.
        if (gained > 0) entityData.set(HULL, Math.min(maxHull(), hull() + 2.0f * gained));
    }

    /** Every living hand of hers who is on her decks, at a gun or on the bars logs the kill. */
    private void herCrewLearnsFromIt(int worth) {
        if (level().isClientSide()) return;
        for (SailorEntity hand : level().getEntitiesOfClass(SailorEntity.class, wholeShipBox().inflate(4.0))) {
            if (hand.isAlive() && hand.ship() == this
                    && (SailorShips.onDecksOf(this, hand) || hand.gunHeIsServing() >= 0 || hand.onTheBars())) {
                hand.logAKill(worth);
            }
        }
    }

    /** Going down: the height she sank from, the height she comes to rest at, and the ticks
     * since the dive began. 0 means she's still floating. */
    private static final EntityDataAccessor<Float> SINK_FROM = SynchedEntityData.defineId(
            PirateShipEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SINK_TO = SynchedEntityData.defineId(
            PirateShipEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> GOING_DOWN = SynchedEntityData.defineId(
            PirateShipEntity.class, EntityDataSerializers.INT);
    
    public float hull() { return entityData.get(HULL); }

    public boolean foundering() { return entityData.get(GOING_DOWN) > 0; }

    void endTheFight() { entityData.set(COMBAT, 0); }

    /** True while the combat clock runs. */
    public boolean atQuarters() { return entityData.get(COMBAT) > 0; }

    /** Harm dealt or taken: call her crew to quarters (or keep them at it) for COMBAT_TIME ticks. */
    public void beatToQuarters() {
        if (!level().isClientSide()) entityData.set(COMBAT, PirateShipEntity.COMBAT_TIME);
    }

    /** Runs the fight clock down once a tick and, now and then, forgets claims that have faded out. */
    private void runDownTheFightClock() {
        if (level().isClientSide()) return;
        int left = entityData.get(COMBAT);
        if (left > 0) entityData.set(COMBAT, left - 1);
        // Runs every 64 ticks, which is about 3 seconds at 20 ticks per second. Entries at weight
        // 0 are past PRIZE_MEMORY.
        if (!damageBook.isEmpty() && (tickCount & 63) == 0) { // ~3s apart
            long now = level().getGameTime();
            // Fully faded claims are forgotten, so the map stays bounded however long a ship idles.
            damageBook.entrySet().removeIf(line -> weigh(line.getValue().points, line.getValue().lastBlow, now) <= 0f);
        }
    }

    /** True when she has a skipper who is not in the level. */
    public boolean ownerAway() {
        java.util.UUID hers = skipper();
        return hers != null && level().getPlayerByUUID(hers) == null;
    }

    /** Warns her skipper, at most every 200 ticks, that she is under attack while he is not aboard. */
    private int warnedAt = -10_000;
    public void underAttack() {
        // warnedAt starts at -10000 so the first attack always warns; after that, warnings are at
        // least 200 ticks apart.
        if (level().isClientSide() || tickCount - warnedAt < 200) return; // ~10s between warnings
        java.util.UUID hers = skipper();
        if (hers == null) return; // no skipper to warn
        net.minecraft.world.entity.player.Player owner = level().getPlayerByUUID(hers);
        if (owner == null || isAboard(owner)) return;
        warnedAt = tickCount;
        owner.sendSystemMessage(net.minecraft.network.chat.Component.translatable("message.garrilin.ship_attacked"));
    }

    /** 0 while she still floats, rising to 1 as she reaches the bottom. */
    public float sinkProgress(float partialTicks) {
        int gone = entityData.get(GOING_DOWN);
        if (gone <= 0) return 0f;

        double fall = entityData.get(SINK_FROM) - entityData.get(SINK_TO);
        // Subtracting 1 matches goDown, which reaches SINK_SPEED * n on the tick the counter reads
        // n; partialTicks smooths the step between ticks.
        double dived = Math.min(fall, SINK_SPEED * (gone - 1 + partialTicks));
        // A fall of 0.05 blocks or less counts as already on the bottom, so the division never
        // runs on a zero or tiny fall.
        return fall <= 0.05 ? 1f : (float) Math.min(1, dived / fall);
    }

    /** Called by a hull part when something strikes it; only cannonballs on the hull do damage. */
    boolean partStruck(ShipCollisionPart part, DamageSource source) {
        if (level().isClientSide() || isRemoved()) return false;

        if (!(source.getDirectEntity() instanceof CannonballEntity)) return false;
        if (ShipGeometry.isRigging(part.index())) return false; // hits on the rigging don't hurt the hull
        return takeRoundShot(source);
    }

    /** A cannonball hit on the hull: damage, prize book, effects, and foundering at zero hull. */
    private boolean takeRoundShot(DamageSource source) {
        if (foundering()) return false; // already going down

        Entity shot = source.getDirectEntity();
        // While her skipper is offline she takes no damage and no claim is written, and the fight
        // clock is not started.
        if (ownerAway()) {
            // A ship whose skipper is offline takes no damage; tell the gunner why.
            if (source.getEntity() instanceof Player gunner) {
                GarriLinMod.actionBar(gunner, Component.translatable("message.garrilin.owner_away"), true);
            }
            return false;
        }

        // Harm dealt or taken calls both crews to quarters.
        beatToQuarters();
        // The firing ship is called to quarters too, but a ball from this ship's own guns does not
        // count twice.
        if (shot instanceof CannonballEntity ball && ball.firedFrom() != null && ball.firedFrom() != this) {
            ball.firedFrom().beatToQuarters();
        }

        // Every hit costs a flat 5 hull points, clamped at 0, whatever the ball.
        float left = Math.max(0f, hull() - 5.0F);
        entityData.set(HULL, left);
        underAttack();
        writeInTheBook(source, 5.0F);
        roundShotTaken(source);

        Vec3 where = shot != null ? shot.position() : position();
        level().playSound(null, where.x(), where.y(), where.z(),
                GarriLinMod.CANNON_HIT_WALL.get(),
                SoundSource.BLOCKS, 1.8f, 0.8f);

        if (level() instanceof ServerLevel server) {
            BlockParticleOption chips = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OAK_PLANKS.defaultBlockState());
            server.sendParticles(chips, where.x(), where.y(), where.z(),
                    40, 0.4, 0.4, 0.4, 0.25);
        }

        // founder returns early if she is already diving, and takeRoundShot has already refused
        // hits while foundering, so one ship sinks once.
        if (left <= 0f) founder();
        return true;
    }

    /** Called after a round shot has damaged her hull; does nothing here. */
    void roundShotTaken(DamageSource source) { }

    /** The player behind a cannonball: the one who fired it, or the owner of the sailor who did. */
    @Nullable
    static Player manBehind(CannonballEntity ball) {
        if (ball.getOwner() instanceof Player player) return player;
        if (ball.getOwner() instanceof SailorEntity hand && hand.getOwner() instanceof Player officer) {
            return officer;
        }
        return null;
    }
    /** Points left in a claim this long after its last blow: full weight out to the grace
     * window, fading linearly to nothing at the memory. */
    private static float weigh(float points, long lastBlow, long now) {
        // Clamped at zero so a lastBlow ahead of now (a time rollback) counts as fresh and does
        // not raise the weight.
        long age = Math.max(0, now - lastBlow);
        if (age <= PRIZE_GRACE) return points;
        if (age >= PRIZE_MEMORY) return 0f;
        // Linear fade over the window after PRIZE_GRACE. Example: 20 points at 6600 ticks old,
        // midway between 3600 and 12000, weigh 10.
        return points * (1f - (age - PRIZE_GRACE) / (float) (PRIZE_MEMORY - PRIZE_GRACE));
    }

    /** Records a cannonball hit against the player behind it. Shots from her own guns and
     * from her own skipper build no claim. */
    private void writeInTheBook(DamageSource source, float points) {
        if (level().isClientSide()) return;
        if (!(source.getDirectEntity() instanceof CannonballEntity ball)) return;
        PirateShipEntity from = ball.firedFrom();
        if (from == this) return;
        Player man = manBehind(ball);
        // Shots from her own skipper, or with no player behind them, leave no claim.
        if (man == null || man.getUUID().equals(skipper())) return;
        long now = level().getGameTime();
        java.util.UUID his = man.getUUID();
        Wound line = damageBook.get(his);
        if (line == null) {
            // A full book admits a newcomer only by evicting the lightest claim; if none is light
            // enough the blow is not recorded at all, though the hull damage still stands.
            if (damageBook.size() >= BOOK_LEAVES && !evictTheLightest(now, points)) return;
            line = new Wound(now);
            damageBook.put(his, line);
        }
        // The new blow is added to what is left of the old claim after fading.
        line.points = Math.min(weigh(line.points, line.lastBlow, now) + points, maxHull() * 4f);
        line.lastBlow = now;
        // Shots are capped at four times the number of 5-point hits that would sink her; at
        // maxHull 100 that is 80.
        line.shots = Math.min(line.shots + 1, 4 * Mth.ceil(maxHull() / 5.0F));
        // Remember the ship the shot came from, unless it was a raider.
        if (from != null && !from.isRaider()) line.fromShip = from.getUUID();
    }

    /** The book is full: a newcomer only gets in if the lightest claim weighs no more than
     * the incoming points, and the lightest is then driven out. */
    private boolean evictTheLightest(long now, float incoming) {
        java.util.UUID lightest = null;
        float least = Float.MAX_VALUE;
        for (java.util.Map.Entry<java.util.UUID, Wound> line : damageBook.entrySet()) {
            float has = weigh(line.getValue().points, line.getValue().lastBlow, now);
            if (has < least) { least = has; lightest = line.getKey(); }
        }
        // A tie with the incoming points still evicts. The newcomer wins against a claim whose
        // weight equals his first blow.
        if (lightest == null || least > incoming) return false;
        damageBook.remove(lightest);
        return true;
    }

    /** The claims good enough to pay out, heaviest first — the tie-break (first blow, then
     * id) makes an even book settle the same way every time. */
    private List<Claim> readTheBook(long now) {
        List<Claim> book = new ArrayList<>();
        for (java.util.Map.Entry<java.util.UUID, Wound> line : damageBook.entrySet()) {
            Wound his = line.getValue();
            float worth = weigh(his.points, his.lastBlow, now);
            if (worth >= PRIZE_FLOOR) {
                book.add(new Claim(line.getKey(), worth, his.shots, his.firstBlow, his.fromShip));
            }
        }
        // Sorts by weight, heaviest first, then earliest first blow, then UUID order, so
        // readTheBook returns a total order and book.get(0) is the same victor for the same book.
        book.sort((a, b) -> {
            int by = Float.compare(b.points(), a.points());
            if (by != 0) return by;
            by = Long.compare(a.firstBlow(), b.firstBlow());
            return by != 0 ? by : a.id().compareTo(b.id());
        });
        return book;
    }

    /** True once someone holds a claim heavy enough to be paid. */
    boolean aClaimStands() {
        long now = level().getGameTime();
        for (Wound his : damageBook.values()) {
            if (weigh(his.points, his.lastBlow, now) >= PRIZE_FLOOR) return true;
        }
        return false;
    }

    /** The ship a claim is paid to, if it is loaded, afloat, not a raider, not this ship and
     * not skippered by her own skipper; otherwise null. */
    @Nullable
    private PirateShipEntity hisHull(Claim claim) {
        PirateShipEntity hull = null;
        // Preferred: the ship the shots came from.
        if (claim.fromShip() != null && level().getEntity(claim.fromShip()) instanceof PirateShipEntity her) hull = her;
        
        // Fallback: the ship the claimant is riding or standing on, if he is her skipper.
        if (hull == null) {
            Player man = level().getPlayerByUUID(claim.id());
            if (man != null) {
                // Riding her comes before standing on her decks. Either way the claimant must be
                // that ship's skipper for her to take the prize.
                PirateShipEntity underfoot = man.getVehicle() instanceof PirateShipEntity atTheWheel ? atTheWheel : SailorShips.shipUnder(man);
                if (underfoot != null && claim.id().equals(underfoot.skipper())) hull = underfoot;
            }
        }
        
        // A claim can point back at this ship, for example when her own skipper stands aboard her,
        // so that case returns null here.
        if (hull == null || hull == this) return null;
        if (hull.isRaider() || !hull.isAlive() || hull.foundering()) return null;
        // A ship with the same skipper as this one earns nothing from her.
        if (hull.skipper() != null && hull.skipper().equals(skipper())) return null;
        
        return hull;
    }

    /** Pays the prize once: the heaviest claim is paid as the victor, every other claim
     * through payHisOwnBack. */
    void shareOutThePrize() {
        if (level().isClientSide() || prizePaid) return;
        // Set before anything else so that any later call (founder is reached once, but this
        // method is not private) pays nothing twice.
        prizePaid = true;

        long now = level().getGameTime();
        List<Claim> book = readTheBook(now);
        // Cleared after reading and before paying, so no claim can be paid again from this wreck.
        damageBook.clear(); // no second prize from a wreck

        if (book.isEmpty()) return;

        Claim top = book.get(0);
        payTheVictor(top, hisHull(top));
        
        for (int i = 1; i < book.size(); i++) {
            Claim his = book.get(i);
            payHisOwnBack(his, hisHull(his));
        }
    }

    /** The victor's ship logs the prize and stands down from the fight. */
    void payTheVictor(Claim claim, @Nullable PirateShipEntity his) {
        if (his == null) return;
        
        // Sinking a ship with a skipper is worth twice as much as sinking one without.
        boolean aMansShip = skipper() != null;
        his.logAPrize(aMansShip ? PLAYER_PRIZE_XP : PRIZE_XP,
                aMansShip ? CREW_XP_PER_PLAYER_PRIZE : CREW_XP_PER_PRIZE);
        // Only the victor's combat clock is cleared; other claimants stay at quarters.
        his.endTheFight();
    }

    /** Pays a claim other than the victor's; does nothing here. */
    void payHisOwnBack(Claim claim, @Nullable PirateShipEntity his) { return; }

    /** The hull has reached zero: the dive begins, passengers are put off, and the prize is paid. */
    void founder() {
        if (foundering()) return; // already going down
        
        // Nonzero marks her foundering from here on; sinkProgress and goDown count from 1.
        entityData.set(GOING_DOWN, 1);

        // The heights are fixed once, when the dive starts, so the client can draw the descent
        // from synced data alone.
        entityData.set(SINK_FROM, (float) getY());
        entityData.set(SINK_TO, (float) seaBed());
        
        // Passengers are put off before the dive so that nobody sinks with her.
        ejectPassengers();
        setDeltaMovement(Vec3.ZERO);

        level().playSound(null, getX(), getY(), getZ(), SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 4.0f, 0.5f);
        level().playSound(null, getX(), getY(), getZ(), GarriLinMod.CANNON_HIT.get(), SoundSource.BLOCKS, 3.0f, 0.6f);

        shareOutThePrize();
    }

    /** Where she comes to rest: the highest ocean floor sampled along and across her hull,
     * a little below it, kept between 1 and 40 blocks under her current height. */
    private double seaBed() {
        int ground = Integer.MIN_VALUE;
        // Samples z from -17.2 to 13.55 in steps of 5.25 (7 rows) and x at -2, 0, 2 (3 columns),
        // giving 21 floor readings in her own frame.
        for (double z = -17.2; z <= 14.31; z += 5.25) {
            for (double x = -2.0; x <= 2.01; x += 2.0) {
                Vec3 spot = position().add(ShipGeometry.toWorldOffset(new Vec3(x, 0, z), getYRot()));
                ground = Math.max(ground, level().getHeight(Heightmap.Types.OCEAN_FLOOR, Mth.floor(spot.x), Mth.floor(spot.z)));
            }
        }
        // Sits her 0.3 below the highest floor sampled. The clamp means she always sinks at least
        // 1 block and at most 40, even over a deep trench or a bed above her keel.
        double rest = ground - 0.3;
        return Mth.clamp(rest, getY() - 40, getY() - 1);
    }

    /** One foundering tick: slip down with bubbles, and break up 100 ticks after reaching the bottom. */
    private void goDown() {
        int gone = entityData.get(GOING_DOWN);
        double from = entityData.get(SINK_FROM);
        double to = entityData.get(SINK_TO);
        // GOING_DOWN starts at 1, so she drops 0.15 on the first foundering tick and is held at
        // SINK_TO once the fall is used up; the client computes the same height from the synced
        // values without counting ticks itself.
        double dived = Math.min(from - to, SINK_SPEED * gone);
        setPos(getX(), from - dived, getZ());
        setDeltaMovement(Vec3.ZERO);

        // Only the server advances the counter and sends effects; the client just places her from
        // the synced height.
        if (level().isClientSide()) return;
        entityData.set(GOING_DOWN, gone + 1);
        if (level() instanceof ServerLevel server && gone % 2 == 0) {
            server.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, getX(), from + 1.75, getZ(),
                    30, 3.0, 0.2, 8.0, 0.0);
            server.sendParticles(ParticleTypes.SPLASH, getX(), from + 1.75, getZ(), 
                    20, 3.0, 0.1, 8.0, 0.0);
        }

        // Ticks the dive lasts. Example: a 12-block fall at 0.15 per tick is ceil(80) = 80 ticks,
        // so she breaks up once GOING_DOWN reaches 180.
        int diving = (int) Math.ceil((from - to) / SINK_SPEED);
        if (gone >= diving + 100) breakUp();
    }

    /** Drops the contents of her holds at the surface, tells nearby sailors she has foundered,
     * and removes her. */
    private void breakUp() {
        if (level() instanceof ServerLevel server) {
            // Loot comes up at her starting height plus 1.75, not down at the wreck.
            double surface = entityData.get(SINK_FROM) + 1.75;
            for (SimpleContainer hold : herHolds()) {
                for (int slot = 0; slot < hold.getContainerSize(); slot++) {
                    // Each slot is emptied as it drops, so an item is never dropped and left in
                    // the hold as well.
                    ItemStack stack = hold.removeItemNoUpdate(slot);
                    if (!stack.isEmpty()) Containers.dropItemStack(server, getX(), surface, getZ(), stack);
                }
            }
            server.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, getX(), surface, getZ(),
                    120, 4.0, 0.2, 10.0, 0.0);
        }
        for (SailorEntity hand : level().getEntitiesOfClass(SailorEntity.class, wholeShipBox().inflate(64))) {
            hand.sheHasFoundered(this);
        }
        ejectPassengers();
        discard();
    }
}
