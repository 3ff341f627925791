package com.garrilin.ship;
import com.garrilin.GarriLinMod;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class PirateShipEntity extends Entity {
    /** One child entity per furniture slot, respawned by
     *  {@link #tendFurnitureSlots()}. */
    private final FurnitureSlotEntity[] furnitureSlots =
            new FurnitureSlotEntity[ShipGeometry.FURNITURE_SLOTS.length];
    /** Per-station cannon state as a ';'-separated list: "-" for an empty
     *  mount, otherwise the registry id of the mounted item. Entry i
     *  corresponds to {@link ShipGeometry#GUN_STATIONS}[i]. */
    private static final EntityDataAccessor<String> CANNONS = SynchedEntityData.defineId(
            PirateShipEntity.class, EntityDataSerializers.STRING);
    /** One gun-station entity per station, respawned by
     *  {@link #tendGunStations()}. */
    final CannonStationEntity[] gunStations = new CannonStationEntity[ShipGeometry.GUN_STATIONS.length];

    /** Anchor state: 0 stowed, 1 dropping, 2 deployed. */
    private static final EntityDataAccessor<Byte> ANCHOR_STATE = SynchedEntityData.defineId(
            PirateShipEntity.class, EntityDataSerializers.BYTE);
    /** Fraction of the anchor depth currently paid out. */
    private static final EntityDataAccessor<Float> ANCHOR_PROGRESS = SynchedEntityData.defineId(
            PirateShipEntity.class, EntityDataSerializers.FLOAT);
    /** Capstan spin, degrees. Turns back while the chain runs out. */
    private static final EntityDataAccessor<Float> CAPSTAN_ANGLE = SynchedEntityData.defineId(
            PirateShipEntity.class, EntityDataSerializers.FLOAT);
    /** UUID of the player at the capstan, as a string. Empty = nobody. */
    private static final EntityDataAccessor<String> CAPSTAN_PUSHER = SynchedEntityData.defineId(
            PirateShipEntity.class, EntityDataSerializers.STRING);
    /** Where the pusher stands around the shaft relative to the capstan
     *  spin, degrees — snapped to an eighth-turn when the capstan is
     *  grabbed. Synced so clients can place the pusher too. */
    private static final EntityDataAccessor<Float> PUSHER_PHASE = SynchedEntityData.defineId(
            PirateShipEntity.class, EntityDataSerializers.FLOAT);
    /** How far the anchor hangs below the chain top; grows while dropping
     *  and is fixed once it lands. */
    private static final EntityDataAccessor<Float> ANCHOR_DEPTH = SynchedEntityData.defineId(
            PirateShipEntity.class, EntityDataSerializers.FLOAT);

    /** Previous-tick capstan spin and anchor drop, for interpolation. */
    public float capstanAngleO, anchorDropO;
    private float capstanAngleCached, anchorDropCached;
    @Nullable
    private CapstanEntity capstanButton;
    /** Whether the pusher is holding forward. Server-local. */
    private boolean pusherForward;

    /** Mount a cannon on {@code station}. */
    void setCannon(int station) {
        // The -1 limit keeps trailing empty fields, so the array length always matches the station
        // count and index i stays aligned.
        String[] fields = entityData.get(CANNONS).split(";", -1);
        fields[station] = BuiltInRegistries.ITEM.getKey(GarriLinMod.CANNON_ITEM.get()).toString();
        entityData.set(CANNONS, String.join(";", fields));
    }

    /** Empty the mount of {@code station}. */
    private void clearCannon(int station) {
        // The same -1 split keeps the station count aligned when clearing.
        String[] fields = entityData.get(CANNONS).split(";", -1);
        fields[station] = "-";
        entityData.set(CANNONS, String.join(";", fields));
    }

    /**
     * Hits on each mounted cannon. Twelve hits with no more than 60 ticks
     * between them break the cannon loose; a quiet gap resets the count.
     */
    private final int[] cannonHitCount = new int[ShipGeometry.GUN_STATIONS.length];
    private final long[] cannonLastHit = new long[ShipGeometry.GUN_STATIONS.length];

    /** A player strikes the cannon on {@code station}; creative players
     *  break it at once.
     *  @return {@code false} if the station holds no cannon. */
    public boolean cannonHit(int station, Player player) {
        if (!hasCannon(station)) return false;
        // A refused player still gets true, which marks the hit as handled so it does not fall
        // through.
        if (refuse(player)) return true;
        if (player.getAbilities().instabuild) return cannonBreak(station);
        long now = level().getGameTime();
        // A gap of more than 60 ticks since the last hit restarts the count before this hit is
        // added, so this hit counts as the first.
        if (now - cannonLastHit[station] > 60L) cannonHitCount[station] = 0;
        cannonLastHit[station] = now;
        // The count resets as the cannon breaks, so a cannon mounted later starts from zero.
        if (++cannonHitCount[station] >= 12) {
            cannonHitCount[station] = 0;
            return cannonBreak(station);
        }
        return true;
    }

    /** Remove the cannon: free its gunner and load, empty the mount and
     *  drop the cannon as an item. */
    private boolean cannonBreak(int station) {
        // The station entity may not have spawned yet. In that case only the mount and the drop
        // are handled.
        CannonStationEntity gun = gunStations[station];
        if (gun != null) {
            gun.releaseGunner();
            gun.abandonLoad();
        }
        clearCannon(station);
        Vec3 at = cannonSpot(station);
        // The item drop happens only on the server. The sound call is made on both sides.
        if (level() instanceof ServerLevel serverLevel) {
            Block.popResource(serverLevel, BlockPos.containing(at),
                    new ItemStack(GarriLinMod.CANNON_ITEM.get()));
        }
        level().playSound(null, BlockPos.containing(at), SoundEvents.ANVIL_BREAK,
                SoundSource.BLOCKS, 1.0F, 0.9F);
        return true;
    }

    /** A held cannon fits an empty, open station. */
    public boolean cannonFits(int station, ItemStack held) {
        return !hasCannon(station) && held.is(GarriLinMod.CANNON_ITEM.get()) && stationOpen(station);
    }

    /** Whether interacting with {@code station} using {@code hand} concerns
     *  the cannon at all. */
    public boolean cannonWouldRespond(int station, Player player, InteractionHand hand) {
        return hasCannon(station) || player.getItemInHand(hand).is(GarriLinMod.CANNON_ITEM.get());
    }

    private Vec3 cannonSpot(int station) {
        return position().add(ShipGeometry.toWorldOffset(
                ShipGeometry.GUN_STATIONS[station].mount().add(0.0, 0.4, 0.0), getYRot()));
    }

    /**
     * Right-click a mount: mount the cannon in hand on an empty, open
     * station. A locked station tells the player so instead.
     */
    public InteractionResult cannonInteract(int station, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // A locked station uses the held cannon: it consumes the click and shows the message
        // instead of passing, so nothing else reacts.
        if (!hasCannon(station) && held.is(GarriLinMod.CANNON_ITEM.get()) && !stationOpen(station)) {
            if (!level().isClientSide()) {
                GarriLinMod.actionBar(player, Component.translatable("message.garrilin.guns_locked",
                        15), true);
            }
            return InteractionResult.CONSUME;
        }
        // Anything other than a cannon on an empty, open mount passes on to other handlers.
        if (!cannonFits(station, held)) return InteractionResult.PASS;
        setCannon(station);
        // Creative players keep the item.
        if (!player.getAbilities().instabuild) held.shrink(1);
        Vec3 spot = cannonSpot(station);
        level().playSound(null, BlockPos.containing(spot), SoundEvents.ANVIL_PLACE,
                SoundSource.BLOCKS, 0.65F, 0.8F);
        return InteractionResult.SUCCESS;
    }

    /** Respawn any missing or dead gun-station entity at its mount. */
    private void tendGunStations() {
        if (level().isClientSide()) return;
        for (int i = 0; i < gunStations.length; i++) {
            if (gunStations[i] == null || !gunStations[i].isAlive()) {
                CannonStationEntity port = GarriLinMod.CANNON_STATION.get()
                        .create(level(), EntitySpawnReason.MOB_SUMMONED);
                if (port != null) {
                    port.attachTo(this, i);
                    Vec3 spot = cannonSpot(i);
                    port.setPos(spot.x, spot.y, spot.z);
                    gunStations[i] = port;
                    level().addFreshEntity(port);
                }
            }
        }
    }

    /** Players recently knocked away from the capstan, with the ticks left
     *  before they can be hit again. Server-local, never saved. */
    private final Map<UUID, Integer> barred = new HashMap<>();
    /** Ticks before the same player is hit again. */
    private static final int BARRED_COOLDOWN = 12;
    /** Damage dealt by the spinning capstan. */
    private static final float CAPSTAN_STRIKE = 2.0F;

    /** Knock players standing within reach of the capstan outward and hurt
     *  them. Spectators, creative players and passengers are left alone. */
    private void clearOfTheCapstan() {
        Vec3 centre = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CAPSTAN_CENTRE, getYRot()));
        AABB sweep = new AABB(centre.x - 1.875, centre.y - 0.6, centre.z - 1.875,
                centre.x + 1.875, centre.y + 2.4, centre.z + 1.875);
        // Count down every cooldown once per call and forget players whose cooldown has run out.
        barred.entrySet().removeIf(held -> {
            held.setValue(held.getValue() - 1);
            return held.getValue() <= 0;
        });
        for (Player crew : level().getEntitiesOfClass(Player.class, sweep)) {
            if (crew.isSpectator() || crew.getAbilities().instabuild || crew.isPassenger()) continue;
            double dx = crew.getX() - centre.x;
            double dz = crew.getZ() - centre.z;
            double out = Math.sqrt(dx * dx + dz * dz);
            // The box is square, so this trims its corners down to a 1.875-block circle.
            if (out > 1.875) continue;
            // Standing dead centre: pick an arbitrary direction.
            if (out < 0.0001) {
                dx = 1.0;
                dz = 0.0;
                out = 1.0;
            }
            // A barred player is skipped, but the check comes after the zero-distance guard, so
            // the direction is always valid by then.
            if (barred.containsKey(crew.getUUID())) continue;
            barred.put(crew.getUUID(), BARRED_COOLDOWN);
            double push = 0.62;
            // Normalise the horizontal push to 0.62 and add a fixed 0.32 lift.
            crew.setDeltaMovement(dx / out * push, 0.32, dz / out * push);
            // Marks the velocity so it is sent to the client, since the client controls its own
            // player's motion.
            crew.hurtMarked = true;
            crew.hurt(level().damageSources().generic(), CAPSTAN_STRIKE);
        }
    }

    /** Respawn any missing or dead furniture-slot entity at its spot. */
    private void tendFurnitureSlots() {
        if (level().isClientSide()) return;
        for (int i = 0; i < furnitureSlots.length; i++) {
            if (furnitureSlots[i] == null || !furnitureSlots[i].isAlive()) {
                FurnitureSlotEntity berth = GarriLinMod.FURNITURE_SLOT.get()
                        .create(level(), EntitySpawnReason.MOB_SUMMONED);
                if (berth != null) {
                    berth.attachTo(this, i);
                    Vec3 spot = furnitureSpot(i);
                    berth.setPos(spot.x, spot.y, spot.z);
                    furnitureSlots[i] = berth;
                    level().addFreshEntity(berth);
                }
            }
        }
    }

    // ---- Anchor -------------------------------------------------------

    public boolean isAnchored() {
        return entityData.get(ANCHOR_STATE) != 0;
    }

    public float anchorProgress() {
        return entityData.get(ANCHOR_PROGRESS);
    }

    public float capstanAngle() {
        return entityData.get(CAPSTAN_ANGLE);
    }

    /** Where the pusher stands around the shaft, degrees, relative to the
     *  capstan spin. */
    public float pusherPhase() {
        return entityData.get(PUSHER_PHASE);
    }

    public float anchorDepth() {
        return entityData.get(ANCHOR_DEPTH);
    }

    public Optional<UUID> capstanPusher() {
        String raw = entityData.get(CAPSTAN_PUSHER);
        // An empty string means nobody. Any other value must parse as a UUID or this throws.
        return raw.isEmpty() ? Optional.empty() : Optional.of(UUID.fromString(raw));
    }

    /** Let a stowed anchor go. The depth starts at zero and grows each tick
     *  in {@link #anchorTick()} until the anchor lands. */
    public void dropAnchor() {
        // Only a stowed anchor (state 0) can be dropped. Repeat calls while dropping or deployed
        // do nothing.
        if (entityData.get(ANCHOR_STATE) != 0) return;
        entityData.set(ANCHOR_DEPTH, 0.0F);
        // Progress 1 means fully paid out, so the drawn depth equals ANCHOR_DEPTH while it grows.
        entityData.set(ANCHOR_PROGRESS, 1.0F);
        entityData.set(ANCHOR_STATE, (byte) 1);
        Vec3 chainTop = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CHAIN_TOP, getYRot()));
        level().playSound(null, BlockPos.containing(chainTop), SoundEvents.CHAIN_FALL,
                SoundSource.BLOCKS, 1.2F, 0.7F);
    }

    /** Put the player at the capstan of a deployed anchor, if nobody is
     *  there yet, at the eighth-turn station nearest where they stand. */
    public InteractionResult startRaisingAnchor(Player player) {
        if (refuse(player)) return InteractionResult.CONSUME;
        // Only a deployed anchor (state 2) with nobody at the capstan can be raised.
        if (entityData.get(ANCHOR_STATE) != 2 || capstanPusher().isPresent()) return InteractionResult.PASS;
        Vec3 model = ShipGeometry.toModelOffset(player.position().subtract(position()), getYRot());
        double stood = Math.toDegrees(Math.atan2(
                model.x - ShipGeometry.CAPSTAN_CENTRE.x,
                model.z - ShipGeometry.CAPSTAN_CENTRE.z));
        // Measure the standing angle against the current spin, because walkThePusher adds the spin
        // back each tick to keep the pusher riding with the capstan.
        double phase = stood - capstanAngle();
        // Snap to the nearest eighth-turn, then shift back 20 degrees so the pusher stands just
        // behind a bar. Example: stood 100, spin 10 gives phase 90, which rounds to 90 and ends at
        // 70.
        phase = Math.round(phase / 45.0) * 45.0 - 20.0;
        entityData.set(PUSHER_PHASE, (float) phase);
        entityData.set(CAPSTAN_PUSHER, player.getUUID().toString());
        // Forward stays off until the pusher's own input says otherwise.
        pusherForward = false;
        level().playSound(null, player.blockPosition(), SoundEvents.CHAIN_HIT,
                SoundSource.BLOCKS, 0.8F, 0.8F);
        return InteractionResult.SUCCESS;
    }

    private void anchorTick() {
        byte state = entityData.get(ANCHOR_STATE);
        if (!level().isClientSide()) {
            if (state == 1) {
                // The chain pays out half a block per server tick, so reaching the 48 cap takes 96
                // ticks.
                float drop = anchorDepth() + 0.5F;
                // The capstan turns back 30 degrees per tick as the chain runs out, which the
                // client interpolates through capstanAngleO.
                entityData.set(CAPSTAN_ANGLE, capstanAngle() - 30.0F);
                Vec3 tip = position().add(
                        ShipGeometry.toWorldOffset(new Vec3(-3.2, 1.64 - drop, -9.87), getYRot()));
                BlockPos ground = BlockPos.containing(tip);
                // The 48-block cap stops the drop in open water or over the void, where no
                // collision shape is ever found.
                boolean landed = drop >= 48.0F
                        || !level().getBlockState(ground).getCollisionShape(level(), ground).isEmpty();
                if (landed) {
                    // Rest the anchor on top of the block it hit, at least
                    // one block below the chain top.
                    float seated = (float) Math.max(1.0,
                            getY() + 1.64 - (ground.getY() + 1.0));
                    // Never deeper than the chain has paid out, so a landing found after a 0.5
                    // step cannot pull the anchor below where it already hangs.
                    entityData.set(ANCHOR_DEPTH, Math.min(seated, drop));
                    entityData.set(ANCHOR_STATE, (byte) 2);
                    level().playSound(null, ground, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 1.0F, 1.0F);
                    clearOfTheCapstan();
                } else {
                    entityData.set(ANCHOR_DEPTH, drop);
                    clearOfTheCapstan();
                    if (tickCount % 4 == 0) {
                        Vec3 chainTop = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CHAIN_TOP, getYRot()));
                        level().playSound(null, BlockPos.containing(chainTop), SoundEvents.CHAIN_FALL,
                                SoundSource.BLOCKS, 0.5F, 1.1F);
                    }
                }
            } else if (state == 2) {
                serveCapstan();
            }
        }
        // Runs on every side, because the pusher's own client may be the authority.
        walkThePusher();
    }

    /** Heave while the pusher holds forward. If the pusher dies, sneaks,
     *  mounts something or walks away, they let go and a part-raised anchor
     *  drops again. */
    private void serveCapstan() {
        Optional<UUID> uuid = capstanPusher();
        if (uuid.isEmpty()) return;
        Player pusher = level().getPlayerByUUID(uuid.get());
        Vec3 capstan = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CAPSTAN_CENTRE, getYRot()));
        if (pusher == null || !pusher.isAlive() || pusher.isShiftKeyDown()
                || pusher.getVehicle() != null || pusher.distanceToSqr(capstan) > 36.0) {
            entityData.set(CAPSTAN_PUSHER, "");
            pusherForward = false;
            float hauledUpTo = anchorProgress();
            // A fully lowered anchor (progress 1) stays deployed. Only a part-raised anchor falls
            // again.
            if (hauledUpTo < 1.0F) {
                // Redrop from the height already hauled in. Example: progress 0.25 of depth 20
                // restarts the fall at depth 5 with progress back at 1.
                entityData.set(ANCHOR_DEPTH, hauledUpTo * anchorDepth());
                entityData.set(ANCHOR_PROGRESS, 1.0F);
                entityData.set(ANCHOR_STATE, (byte) 1);
                level().playSound(null, BlockPos.containing(capstan), SoundEvents.CHAIN_FALL,
                        SoundSource.BLOCKS, 1.0F, 0.7F);
            }
            return;
        }
        if (pusher instanceof ServerPlayer walking) {
            // The forward key is read from the last client input, because the server has no other
            // signal that the pusher is pushing.
            pusherForward = walking.getLastClientInput().forward();
        }
        if (!pusherForward) return;
        heaveRound();
    }

    /** Hold the pusher on the ring around the capstan shaft, following the
     *  spin, and play the walk animation while the capstan turns. Runs where
     *  the pusher is locally authoritative. */
    private void walkThePusher() {
        Optional<UUID> uuid = capstanPusher();
        if (uuid.isEmpty() || entityData.get(ANCHOR_STATE) != 2) return;
        Player pusher = level().getPlayerByUUID(uuid.get());
        // Move the pusher only where that player's movement is authoritative. Elsewhere, a set
        // position would fight the owner's updates.
        if (pusher == null || !localAuthority(pusher)) return;
        double rad = Math.toRadians(capstanAngle() + entityData.get(PUSHER_PHASE));
        double y = ShipGeometry.CAPSTAN_CENTRE.y + 0.1;
        Vec3 centre = ShipGeometry.CAPSTAN_CENTRE;
        Vec3 spot = new Vec3(centre.x + 1.2 * Math.sin(rad),
                y, centre.z + 1.2 * Math.cos(rad));
        Vec3 feet = position().add(ShipGeometry.toWorldOffset(spot, getYRot()));
        pusher.setPos(feet.x, feet.y, feet.z);
        pusher.setDeltaMovement(Vec3.ZERO);
        pusher.resetFallDistance();
        Vec3 tangent = ShipGeometry.toWorldOffset(
                new Vec3(Math.cos(rad), 0.0, -Math.sin(rad)), getYRot());
        float pushHeading = (float) Math.toDegrees(Math.atan2(-tangent.x, tangent.z));
        // Keep the body within 90° of the push direction.
        float offset = Mth.wrapDegrees(pusher.getYRot() - pushHeading);
        float allowed = Mth.clamp(offset, -90.0F, 90.0F);
        if (allowed != offset) {
            // Shift yRotO by the same amount so the body does not visibly spin through the
            // correction on the client.
            pusher.yRotO += allowed - offset;
            pusher.setYRot(pusher.getYRot() + allowed - offset);
            pusher.setYHeadRot(pusher.getYRot());
        }
        // Play the walk animation only on ticks where the capstan actually turned since the
        // previous tick.
        if (Math.abs(capstanAngle() - capstanAngleO) > 0.01F) {
            pusher.walkAnimation.update(0.9F, 0.5F, 1.0F);
        }
    }

    // ---- Entity tick --------------------------------------------------

    /** Respawn the capstan button if it is missing or dead, and keep it at
     *  the capstan. */
    private void tendCapstanButton() {
        if (level().isClientSide()) return;
        if (capstanButton == null || !capstanButton.isAlive()) {
            CapstanEntity button = GarriLinMod.CAPSTAN_ENTITY.get()
                    .create(level(), EntitySpawnReason.MOB_SUMMONED);
            // Creation failed, so try again next tick. The old reference is kept until a new
            // button exists.
            if (button == null) return;
            button.attachTo(this);
            capstanButton = button;
            moveCapstanButton();
            level().addFreshEntity(button);
        } else {
            moveCapstanButton();
        }
    }

    private void moveCapstanButton() {
        Vec3 spot = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CAPSTAN_CENTRE, getYRot()));
        capstanButton.setPos(spot.x, spot.y, spot.z);
    }

    /** Ladder entities for the two sides: index 0 is side -1, index 1 is
     *  side +1. Respawned and repositioned every tick on the server. */
    private final LadderEntity[] ladderButtons = new LadderEntity[2];

    private void tendLadderButtons() {
        if (level().isClientSide()) return;
        for (int i = 0; i < ladderButtons.length; i++) {
            int side = i == 0 ? -1 : 1;
            if (ladderButtons[i] == null || !ladderButtons[i].isAlive()) {
                LadderEntity rungs = GarriLinMod.LADDER_ENTITY.get()
                        .create(level(), EntitySpawnReason.MOB_SUMMONED);
                // A failed spawn leaves this side empty until a later tick.
                if (rungs == null) continue;
                rungs.attachTo(this, side);
                ladderButtons[i] = rungs;
                rungs.hangOff(this);
                level().addFreshEntity(rungs);
            } else {
                ladderButtons[i].hangOff(this);
            }
        }
    }

    /** Hand a climber to the ladder on the given side.
     *  @return whether the ladder took them */
    public boolean putHimOnHerLadder(LivingEntity climber, int side) {
        // Any negative side maps to index 0, and zero or positive maps to index 1.
        LadderEntity rungs = ladderButtons[side < 0 ? 0 : 1];
        return rungs != null && rungs.take(climber);
    }

    @Override
    public void tick() {
        // Store the previous rotation before anything can move the ship this tick, so renderers
        // interpolate from the true last value.
        yRotO = getYRot();
        xRotO = getXRot();
        // The cached value trails by one tick, so capstanAngleO is always last tick's synced
        // angle.
        capstanAngleO = capstanAngleCached;
        capstanAngleCached = capstanAngle();
        anchorDropO = anchorDropCached;
        anchorDropCached = anchorProgress() * anchorDepth();

        if (tickCount == 200) {
            ShipPartIndex.reportIfMissing();
        }

        super.tick();

        if (foundering()) {
            goDown();
            // Sinking may remove the ship, and nothing after this may touch a removed entity.
            if (isRemoved()) return;
        } else if (isLocalInstanceAuthoritative()) {
            tickLerp();
            steer();
            floatOnWater();
        } else if (getControllingPassenger() == null) {
            reconcile();
            steer();
            floatOnWater();
        } else {
            tickLerp();
            setDeltaMovement(Vec3.ZERO);
        }
        mindTheStrike();

        mindHerWay();
        updateParts();
        ShipCarry.enlist(this);
        climbRigging();
        walkTheStairway();
        anchorTick();
        tendCapstanButton();
        tendLadderButtons();
        tendFurnitureSlots();
        tendGunStations();
        tendCabinChest();
        tendCabinBook();
        keepTheWatch();
        workTheShip();
        tickPacking();
        runDownTheFightClock();
        countTheShotLocker();
        tendCabinChair();
        tendCabinStand();
        tickCabinFurnace();
        tendSleepers();
        animateChestLids();
        animateCabinLid();

        spinTheWheel();
    }

    // ---- Client-side smoothing ----------------------------------------

    private double lerpX, lerpY, lerpZ, lerpYRot;
    private int lerpSteps;

    private boolean serverWord;

    private final InterpolationHandler shipLerp = new InterpolationHandler(this, 3) {
        @Override
        public void interpolateTo(Vec3 pos, float yRot, float xRot) {
            // Record the target; the ship's own lerp moves toward it.
            PirateShipEntity.this.lerpX = pos.x;
            PirateShipEntity.this.lerpY = pos.y;
            PirateShipEntity.this.lerpZ = pos.z;
            PirateShipEntity.this.lerpYRot = yRot;
            // Three steps matches the handler's interpolation length. serverWord marks that a
            // server position has arrived.
            PirateShipEntity.this.lerpSteps = 3;
            PirateShipEntity.this.serverWord = true;
        }

        @Override
        public void interpolate() {
        }

        @Override
        public boolean hasActiveInterpolation() {
            // The base handler never runs its own interpolation, since tickLerp does that work.
            return false;
        }
    };
}
