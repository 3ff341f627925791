package com.garrilin.ship;

import com.garrilin.CannonBlock;
import com.garrilin.GarriLinMod;
import com.garrilin.client.GarriLinClient;
import com.garrilin.net.GarriLinNetwork;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * One gun station on a pirate ship: a small, unsaved entity that follows its port
 * as the hull moves and gives players a handle to click, man, load and fire the
 * cannon mounted there.
 */
public class CannonStationEntity extends Entity implements GunHandle {
    /**
     * Ship link by entity id, synced so the client can re-link; 0 means no ship, which tick()
     * treats as unlinked.
     */
    private static final EntityDataAccessor<Integer> SHIP_ID = SynchedEntityData.defineId(CannonStationEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> STATION = SynchedEntityData.defineId(CannonStationEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> YAW = SynchedEntityData.defineId(CannonStationEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> PITCH = SynchedEntityData.defineId(CannonStationEntity.class, EntityDataSerializers.FLOAT);
    /**
     * The gunner is synced as a UUID string; an empty string means nobody holds the gun, and
     * gunner() turns malformed text into null too.
     */
    private static final EntityDataAccessor<String> GUNNER = SynchedEntityData.defineId(CannonStationEntity.class, EntityDataSerializers.STRING);

    // Animation timers shared with the block cannon's tables.
    private static final EntityDataAccessor<Integer> RECOIL = SynchedEntityData.defineId(CannonStationEntity.class, EntityDataSerializers.INT);
    /**
     * -1 means no reload is running; otherwise this counts ticks from 0 since the reload started.
     */
    private static final EntityDataAccessor<Integer> LOAD_TIME = SynchedEntityData.defineId(CannonStationEntity.class, EntityDataSerializers.INT);
    /** Loading work already banked from an interrupted reload. */
    private static final EntityDataAccessor<Integer> LOAD_DONE = SynchedEntityData.defineId(CannonStationEntity.class, EntityDataSerializers.INT);
    /** Flank the loading crew stands on, chosen when the reload starts. */
    private static final EntityDataAccessor<Byte> CREW = SynchedEntityData.defineId(CannonStationEntity.class, EntityDataSerializers.BYTE);

    /**
     * Set when a reload completes with a shot taken, cleared again when the gun fires.
     */
    private static final EntityDataAccessor<Boolean> LOADED = SynchedEntityData.defineId(CannonStationEntity.class, EntityDataSerializers.BOOLEAN);

    /** The ship this station belongs to; re-linked from {@link #SHIP_ID} on the client. */
    @Nullable
    private PirateShipEntity ship;

    /** The station's click box in world space, recomputed every tick. */
    private AABB worldBox = new AABB(0, 0, 0, 1, 1, 1);

    /**
     * Server-side ticks before the gun may fire or reload again; it is not synced. It is 10 after
     * a reload ends and 36 after a shot.
     */
    private int cooldown;

    public CannonStationEntity(EntityType<? extends CannonStationEntity> type, Level level) {
        super(type, level);
        // The station follows the hull by position alone, so it must not be moved or stopped by
        // collisions.
        this.noPhysics = true;
        setBoundingBox(worldBox);
    }

    void attachTo(PirateShipEntity ship, int station) {
        this.ship = ship;
        entityData.set(SHIP_ID, ship.getId());
        entityData.set(STATION, (byte) station);
    }

    public int station() {
        return entityData.get(STATION);
    }

    public boolean shipIs(PirateShipEntity candidate) {
        return ship == candidate;
    }

    @Nullable
    public PirateShipEntity ship() {
        return ship;
    }

    @Override
    protected AABB makeBoundingBox(Vec3 position) {
        return worldBox;
    }

    @Override
    public void tick() {
        super.tick();

        // The ship field is not synced, so the client resolves it from SHIP_ID once the ship
        // entity is known there.
        if (ship == null && entityData.get(SHIP_ID) != 0
                && level().getEntity(entityData.get(SHIP_ID)) instanceof PirateShipEntity s) {
            ship = s;
        }
        PirateShipEntity here = ship;
        // Only the server discards a station that lost its ship.
        if (here == null || here.isRemoved()) {
            // The client only stops ticking here; discarding and freeing the gunner stay with the
            // server so both sides agree.
            if (!level().isClientSide()) {
                releaseGunner();
                discard();
            }
            return;
        }

        AABB model = ShipGeometry.gunClickBox(station());
        // On the client an empty port only takes clicks when the held item would fit it.
        if (level().isClientSide()
                && !here.hasCannon(station())
                && !here.cannonFits(station(), GarriLinClient.heldItem())) {
            // A zero-size box at y -64 puts the empty port out of reach, so clicks pass through to
            // whatever lies behind it.
            model = new AABB(0, -64, 0, 0, -64, 0);
        }

        worldBox = ShipGeometry.toWorldBox(model, here.position(), here.getYRot());
        // Position sits at the bottom centre of the box so that entity tracking and sound follow
        // the port.
        setPosRaw((worldBox.minX + worldBox.maxX) / 2, worldBox.minY, (worldBox.minZ + worldBox.maxZ) / 2);
        setBoundingBox(worldBox);

        tickGun();
    }

    /**
     * Advances the recoil and loading timers on both sides; the client also updates
     * its render history, the server serves the load and tends the gunner.
     */
    private void tickGun() {
        // Ship is non-null here because tick() returns before this call when it is missing. An
        // empty port runs no timers.
        if (!ship.hasCannon(station())) {
            return;
        }
        int r = entityData.get(RECOIL);

        // RECOIL counts up once per tick from 0 at firing and drops to -1 on reaching 34, so
        // runningOut() lasts 34 ticks.
        if (r >= 0) {
            r++;
            entityData.set(RECOIL, r < CannonBlockEntity.RECOIL_TOTAL && r <= CannonBlockEntity.RECOIL_CAP ? r : -1);
        }
        int n = entityData.get(LOAD_TIME);

        // Both sides advance the load clock, so the client animates the stages between syncs.
        if (n >= 0) {
            entityData.set(LOAD_TIME, n + 1);
        }
        if (level().isClientSide()) {
            bankForRender();
            readHeave();
        } else {
            serveLoad();

            if (cooldown > 0) {
                cooldown--;
            }
            tendGunner();
        }
    }

    // ── Hand-at-it: a crew member serving the gun ─────────────────────────────

    /** The crew member currently serving this gun, if any. */
    @Nullable
    private UUID handAtIt;

    /** Marks (or clears, with {@code null}) the crew member serving this gun. */
    public void servedBy(@Nullable LivingEntity hand) {
        handAtIt = hand == null ? null : hand.getUUID();
    }

    public boolean crewed() {
        return handAtIt != null;
    }

    /** Starts a reload on behalf of a crew member, using shot stowed aboard the ship. */
    public void crewReload(LivingEntity hand) {
        // A crew member may not start a reload while the gun is cooling, already loading, still
        // recoiling or loaded.
        if (cooldown > 0 || loading() || runningOut() || isLoaded() || ship == null) return;

        // Banked work from an interrupted reload lets it resume without any shot aboard.
        if (entityData.get(LOAD_DONE) == 0 && ship.stowedAboard(GarriLinMod.CANNONBALL.get()) <= 0) {
            return;
        }
        Vec3 toward = aim(0f);
        Vec3 right = CannonGeometry.sideOf(toward);
        int fromSeat = CannonGeometry.flankOf(hand.position(), origin(), toward, right);
        int chosen = CannonGeometry.crewSide(footing(), origin(), toward, right, fromSeat);
        // 0 means neither flank has deck under it for the crew.
        if (chosen == 0) return;

        entityData.set(CREW, (byte) chosen);
        entityData.set(LOAD_TIME, 0);
        level().playSound(null, getX(), getY(), getZ(), GarriLinMod.CANNON_LOAD.get(), SoundSource.BLOCKS, 1f, 1f);
    }

    /** Turns the gun toward a bearing and pitch, by at most {@code degs} on each axis. */
    public void layAt(float bearingDeg, float pitchWant, float degs) {
        // Only the difference is clamped, so each call steps at most degs. For example, a bearing
        // of 30 against a traverse of 10 with degs 5 turns by +5.
        float y = Mth.clamp(bearingDeg - gunYawRaw(), -degs, degs);
        float p = Mth.clamp(pitchWant - laidPitchRaw(), -degs, degs);
        aimBy(y, p);
    }

    /** Finishes a reload once its stages have run, taking the shot from the gunner or the holds. */
    private void serveLoad() {
        int n = entityData.get(LOAD_TIME);

        // The reload is done once the clock passes the summed stage lengths, already shortened by
        // banked work.
        if (n >= 0 && n >= CannonBlockEntity.totalOf(effectiveLengths())) {
            // The clock and banked work are cleared before any shot is looked for. If none is
            // found, the reload ends unloaded and its work is lost.
            entityData.set(LOAD_TIME, -1);
            entityData.set(LOAD_DONE, 0);

            UUID id = gunner();
            Player gunner = id == null ? null : level().getPlayerByUUID(id);

            // Without a player gunner, a serving crew member loads from the ship's holds.
            if (gunner == null && handAtIt != null && ship != null
                    && ship.takeFromHolds(GarriLinMod.CANNONBALL.get(), 1) > 0) {
                entityData.set(LOADED, true);
                cooldown = 10;
                return;
            }
            if (gunner != null && CannonBlockEntity.hasShot(gunner, ship)) {
                CannonBlockEntity.takeShot(gunner, ship);
                entityData.set(LOADED, true);
            }
            // The short cooldown applies whether or not a shot was loaded.
            cooldown = 10;
        }
    }

    /** Keep the held gun manned, and release it when the player is gone, too far,
     * sneaks out of it, or rides something. */
    private void tendGunner() {
        UUID id = gunner();
        if (id == null) return;

        Player p = level().getPlayerByUUID(id);
        if (p != null && p.isAlive()) {
            CannonBlockEntity.mannedBy(p.getUUID());
            p.setForcedPose(Pose.STANDING);
        }

        // Sneaking does not release the gun while it is still recoiling.
        boolean leaving = p != null && p.isShiftKeyDown() && !runningOut();

        // 36 is a squared distance, so the gunner is released beyond 6 blocks from the mount.
        if (p == null || !p.isAlive() || leaving || p.getVehicle() != null || p.position().distanceToSqr(origin()) > 36) {
            if (p != null && p.isAlive()) {
                GarriLinMod.actionBar(p, Component.translatable("message.garrilin.cannon_left"), true);
                p.noPhysics = false;
                p.setForcedPose(null);
                // Small lift so the player, whose noPhysics is cleared again, does not start
                // inside the deck.
                p.setPos(p.getX(), p.getY() + 0.12 + 0.02, p.getZ());
            }
            abandonLoad();
            CannonBlockEntity.noLongerManning(id);
            setGunner(null);
        }
    }

    /** Stations are re-created by the ship through {@link #attachTo}, never saved. */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 vec) {
        if (ship == null) return InteractionResult.PASS;
        // Dyes are left to the ship's own painting.
        if (player.getItemInHand(hand).getItem() instanceof DyeItem) return InteractionResult.PASS;
        PirateShipEntity here = ship;
        boolean mounted = here.hasCannon(station());

        // A refusal from the ship is consumed on the server so nothing else handles the click.
        if (!level().isClientSide() && here.refuse(player)) return InteractionResult.CONSUME;

        if (level().isClientSide()) {
            // The client predicts the outcome; raider ships never answer clicks here.
            if (here.isRaider()) return InteractionResult.PASS;
            if (mounted && canBeTakenBy(player)) {
                GarriLinClient.claimGun(this);
                return InteractionResult.SUCCESS;
            }
            // An empty port succeeds on the client only when the ship's cannon logic would answer,
            // so the hand swings just for real actions.
            return here.cannonWouldRespond(station(), player, hand) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        if (mounted) return takeTheGun(player);
        else return here.cannonInteract(station(), player, hand);
    }

    /**
     * Whether this player may take the gun: nobody holds it, or its holder is gone
     * or dead. The current holder cannot take it again.
     */
    private boolean canBeTakenBy(Player player) {
        UUID id = gunner();
        if (id == null) return true;

        if (id.equals(player.getUUID())) return false;
        Player other = level().getPlayerByUUID(id);
        return other == null || !other.isAlive();
    }

    /**
     * Take the gun: stand the player beside the barrel, facing the way the bore points.
     */
    private InteractionResult takeTheGun(Player player) {
        if (!canBeTakenBy(player)) {
            GarriLinMod.actionBar(player, Component.translatable("message.garrilin.cannon_taken"), true);
            return InteractionResult.SUCCESS;
        }

        setGunner(player.getUUID());
        CannonBlockEntity.mannedBy(player.getUUID());

        Vec3 toward = aim(0f);
        Vec3 right = CannonGeometry.sideOf(toward);
        Vec3 stand = CannonGeometry.flankStation(origin(), toward, right, standingPitch(), -1, 0, 0, 0.12);
        // Minecraft yaw from a direction: a bore toward +Z gives 0 and one toward -X gives 90.
        float facing = (float) Math.toDegrees(Math.atan2(-toward.x, toward.z));

        if (player instanceof ServerPlayer sp) {
            // Minecraft pitch is positive downward, so the look is negated and set to half the
            // barrel's pitch.
            sp.connection.teleport(stand.x, stand.y, stand.z, facing, -standingPitch() * 0.5f);
            GarriLinMod.actionBar(sp, Component.translatable("message.garrilin.cannon_manned"), true);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean hurtServer(ServerLevel world, DamageSource source, float amount) {
        if (ship == null) return false;

        Player attacker = PirateShipEntity.handBehind(source);
        return attacker != null && ship.cannonHit(station(), attacker);
    }

    @Override
    public boolean isPickable() {
        // A station hidden behind the ship's own hull cannot be targeted.
        return !PirateShipEntity.hiddenBehindHer(ship, this, worldBox);
    }

    @Override
    public boolean canBeCollidedWith(@Nullable Entity other) {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SHIP_ID, 0);
        builder.define(STATION, (byte) 0);
        builder.define(YAW, 0f);
        builder.define(PITCH, 0f);
        builder.define(GUNNER, "");
        builder.define(RECOIL, -1);
        builder.define(LOAD_TIME, -1);
        builder.define(LOAD_DONE, 0);
        builder.define(CREW, (byte) -1);
        builder.define(LOADED, false);
    }

    /** Where the gun is mounted, in world space. */
    @Override
    public Vec3 origin() {
        if (ship == null) return position();

        // GUN_STATIONS is indexed by the synced station byte, which attachTo sets from the ship.
        Vec3 local = ShipGeometry.GUN_STATIONS[station()].mount();
        return ship.position().add(ShipGeometry.toWorldOffset(local, ship.getYRot()));
    }

    /** Where the gun is mounted, at the partial tick it is drawn at (client only). */
    @Override
    public Vec3 origin(float partial) {
        // The server, or a station without a ship, uses the tick position; only the client draws
        // at partial ticks.
        if (ship == null || !level().isClientSide()) return origin();
        Vec3 local = ShipGeometry.GUN_STATIONS[station()].mount();
        return ship.renderPos(partial).add(ShipGeometry.toWorldOffset(local, ship.renderYaw(partial)));
    }

    /**
     * The way the bore points, in world space: the station's bearing turned by the
     * gun's traverse, then by the ship's heading.
     */
    @Override
    public Vec3 aim(float partial) {
        ShipGeometry.GunStation st = ShipGeometry.GUN_STATIONS[station()];
        double h = Math.toRadians(st.bearing());
        // Bearing 0 points along -Z. The traverse turns the station's bearing before the ship's
        // heading is applied.
        Vec3 local = new Vec3(Math.sin(h), 0, -Math.cos(h)).yRot((float) Math.toRadians(gunYaw(partial)));
        float yaw = ship == null ? 0f : (level().isClientSide() ? ship.renderYaw(partial) : ship.getYRot());
        return ShipGeometry.toWorldOffset(local, yaw).normalize();
    }

    @Override
    public Vec3 carried() {
        return ship == null ? Vec3.ZERO : ship.way();
    }

    @Override
    public CannonGeometry.Footing footing() {
        PirateShipEntity here = ship;

        // Without a ship there is deck nowhere, so no crew flank is found and no reload starts.
        if (here == null) return where -> false;
        return here::hasDeckUnder;
    }

    /** The synced traverse, without render interpolation. */
    public float gunYawRaw() {
        return entityData.get(YAW);
    }

    public float laidPitchRaw() {
        return entityData.get(PITCH);
    }

    @Override
    public float laidPitch() {
        return entityData.get(PITCH);
    }

    /** Release the gunner when the station loses its ship. */
    void releaseGunner() {
        UUID id = gunner();
        if (id == null) return;

        Player p = level().getPlayerByUUID(id);
        if (p != null && p.isAlive()) {
            p.noPhysics = false;
            p.setForcedPose(null);
        }
        abandonLoad();
        CannonBlockEntity.noLongerManning(id);
        setGunner(null);
    }

    /** The player holding the gun, or {@code null} if none (or the stored id is malformed). */
    @Override
    @Nullable
    public UUID gunner() {
        String s = entityData.get(GUNNER);
        if (s.isEmpty()) return null;

        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void setGunner(@Nullable UUID id) {
        entityData.set(GUNNER, id == null ? "" : id.toString());
    }

    @Override
    public boolean isLoaded() {
        return entityData.get(LOADED);
    }

    // ── Save/load ─────────────────────────────────────────────────────────────

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
    }

    // ── GunHandle · the shared animation ──────────────────────────────────────

    @Override
    public int crewSide() {
        return entityData.get(CREW);
    }

    @Override
    public boolean loading() {
        return entityData.get(LOAD_TIME) >= 0;
    }

    @Override
    public boolean runningOut() {
        return entityData.get(RECOIL) >= 0;
    }

    @Override
    public int recoilTime() {
        return entityData.get(RECOIL);
    }

    @Override
    public float recoil(float partial) {
        int t = entityData.get(RECOIL);
        if (t < 0) return 0;
        float a = CannonBlockEntity.recoilAt(t);
        // Linear blend between this tick's recoil offset and the next tick's.
        return a + (CannonBlockEntity.recoilAt(t + 1) - a) * partial;
    }

    /** Stage lengths for the current reload, shortened by any banked work. */
    private int[] effectiveLengths() {
        return CannonBlockEntity.lengthsFor(entityData.get(LOAD_DONE));
    }

    @Override
    public int loadStage() {
        return CannonBlockEntity.stageOf(entityData.get(LOAD_TIME), effectiveLengths());
    }

    @Override
    public int stageKind(int t) {
        return CannonBlockEntity.kindOf(t, effectiveLengths());
    }

    @Override
    public float stageProgress(float partial) {
        return CannonBlockEntity.progressOf(entityData.get(LOAD_TIME), effectiveLengths(), partial);
    }

    /**
     * The pitch the barrel stands at: the laid pitch, lowered to level during the
     * first loading stage and raised back during the last one.
     */
    private float standingPitch() {
        int n = entityData.get(LOAD_TIME);
        if (n < 0) return entityData.get(PITCH);

        int s = loadStage();
        int[] len = effectiveLengths();
        // During the first stage the barrel lowers from the laid pitch to level as progress goes 0
        // to 1.
        if (s == 0) return entityData.get(PITCH) * (1 - stageProgress(0));
        // Stage len.length / 2 - 1 is treated as the last stage, where the barrel rises back to
        // the laid pitch.
        if (s == len.length / 2 - 1) return entityData.get(PITCH) * stageProgress(0);
        return 0;
    }

    // ── Render history (client) ───────────────────────────────────────────────
    private float yawO = Float.NaN, yawNow;
    private float pitchO;
    private float pitchNow;
    private float yawSeen = Float.NaN, pitchSeen;

    @Override
    public float gunYaw(float partial) {
        // A NaN history means no client tick has run yet, as on the server, so the synced value is
        // used directly.
        return Float.isNaN(yawO) ? entityData.get(YAW) : (yawO + (yawNow - yawO) * partial);
    }

    @Override
    public float gunPitch(float partial) {
        return Float.isNaN(yawO) ? standingPitch() : (pitchO + (pitchNow - pitchO) * partial);
    }

    @Override
    public float heaveTrain() {
        return heaveTrain;
    }

    @Override
    public float heaveLift() {
        return heaveLift;
    }

    /** Shifts the traverse and standing pitch into the render history. */
    private void bankForRender() {
        float nowPitch = standingPitch();
        float nowYaw = entityData.get(YAW);
        if (Float.isNaN(yawO)) {
            yawO = nowYaw;
            yawNow = nowYaw;
            pitchO = nowPitch;
            pitchNow = nowPitch;
        } else {
            yawO = yawNow;
            yawNow = nowYaw;
            pitchO = pitchNow;
            pitchNow = nowPitch;
        }
    }

    /** How hard the gun is being traversed and elevated, normalized to [-1, 1]. */
    private float heaveTrain, heaveLift;

    private void readHeave() {
        float yaw = entityData.get(YAW);
        float pitch = entityData.get(PITCH);
        float trainT = 0;
        float liftT = 0;
        if (!Float.isNaN(yawSeen)) {
            // 1.60 degrees of traverse per tick counts as full train and 0.90 of elevation as full
            // lift. A 0.8 degree turn gives 0.5, and anything larger saturates at 1.
            trainT = Math.max(-1, Math.min(1, (yaw - yawSeen) / CannonBlockEntity.TRAIN_SPEED));
            liftT = Math.max(-1, Math.min(1, (pitch - pitchSeen) / CannonBlockEntity.ELEVATE_SPEED));
        }
        yawSeen = yaw;
        pitchSeen = pitch;
        // Rise quickly toward stronger motion, decay slowly.
        heaveTrain += (trainT - heaveTrain) * (Math.abs(trainT) > Math.abs(heaveTrain) ? 0.50f : 0.18f);
        heaveLift += (liftT - heaveLift) * (Math.abs(liftT) > Math.abs(heaveLift) ? 0.50f : 0.18f);
    }

    @Override
    public void sendKeys(byte keys) {
        ClientPacketDistributor.sendToServer(new GarriLinNetwork.ShipGunInput(getId(), keys));
    }

    /** Turn the gun by a mouse delta, clamped to its lawful traverse and elevation range. */
    public void aimBy(float dYaw, float dPitch) {
        if (loading()) {
            // Elevation is frozen while loading because standingPitch() animates the barrel then;
            // traverse stays free.
            dPitch = 0; // no elevation while being loaded
        }
        float limit = ShipGeometry.GUN_STATIONS[station()].yawLimit();
        float y = Math.max(-limit, Math.min(limit, entityData.get(YAW) + dYaw));
        // Elevation is kept between -12 and 7 degrees.
        float p = Math.max(CannonBlockEntity.PITCH_MIN, Math.min(CannonBlockEntity.PITCH_MAX, entityData.get(PITCH) + dPitch));
        // Values are written only on change, so no needless data sync is sent.
        if (y != entityData.get(YAW)) entityData.set(YAW, y);
        if (p != entityData.get(PITCH)) entityData.set(PITCH, p);
    }

    // ── Firing from a player's hand ────────────────────────────────────────────

    public void tryFire(LivingEntity gunner) {
        if (cooldown > 0 || loading() || !isLoaded() || ship == null) return;

        // Her way is passed so the shot starts with the hull's velocity (her motion on the server
        // stays zero while a player steers her).
        CannonBlock.fireFrom(level(), origin(), aim(0f), standingPitch(), gunner, carried(), ship);
        entityData.set(LOADED, false);
        entityData.set(RECOIL, 0);
        // A shot ends any banked work, so the next reload starts in full.
        entityData.set(LOAD_DONE, 0);
        // 36 ticks outlasts the 34-tick recoil, so no reload can begin while the gun is still
        // running out.
        cooldown = 36;
    }

    /**
     * The gunner's reload: needs a shot unless work is already banked, and room on
     * one flank for the crew.
     */
    public void tryReload(Player gunner) {
        if (cooldown > 0 || loading() || runningOut() || isLoaded()) return;

        // A gunner needs a shot, from himself or the ship, unless work is already banked.
        if (entityData.get(LOAD_DONE) == 0 && !CannonBlockEntity.hasShot(gunner, ship)) return;

        // Flank the crew by where the gunner stands.
        Vec3 toward = aim(0f);
        Vec3 right = CannonGeometry.sideOf(toward);
        int fromSeat = CannonGeometry.flankOf(gunner.position(), origin(), toward, right);
        int chosen = CannonGeometry.crewSide(footing(), origin(), toward, right, fromSeat);

        if (chosen == 0) {
            GarriLinMod.actionBar(gunner, Component.translatable("message.garrilin.cannon_no_room"), true);
            return;
        }
        entityData.set(CREW, (byte) chosen);
        entityData.set(LOAD_TIME, 0);
        level().playSound(null, getX(), getY(), getZ(), GarriLinMod.CANNON_LOAD.get(), SoundSource.BLOCKS, 1f, 1f);
    }

    /** Stops a reload midway, banking the work done so far for the next one. */
    public void abandonLoad() {
        if (!loading()) return;

        // The partial progress is folded into LOAD_DONE, which shortens the stages of the next
        // reload.
        entityData.set(LOAD_DONE, CannonBlockEntity.bankedWork(entityData.get(LOAD_TIME), entityData.get(LOAD_DONE)));
        entityData.set(LOAD_TIME, -1);
        CannonBlockEntity.stopLoadSound(level(), position());
    }
}
