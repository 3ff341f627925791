// Stand-in for Minecraft's net.minecraft.world.entity.Entity: level, id/UUID, position, rotation, motion, box, riding, synced data, removal.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    protected EntityDimensions dimensions;

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private boolean onGround;
    public boolean noPhysics;
    public boolean horizontalCollision;
    /** Whether the entity keeps blocks from being placed in its box. */
    protected boolean blocksBuilding;
    public boolean hurtMarked;
    public int tickCount;
    private long lastBaseTick = Long.MIN_VALUE;
    private boolean noGravity;
    public int invulnerableTime;
    public double fallDistance;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private Pose pose = Pose.STANDING;

    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        this.bb = makeBoundingBox(position);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public boolean is(TagKey<EntityType<?>> tag) { return type.is(tag); }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public RandomSource getRandom() { return random; }
    public SynchedEntityData getEntityData() { return entityData; }
    /**
     * Always the type's name here; Minecraft's getName shows a custom name first when one is set.
     */
    public Component getName() { return type.getDescription(); }
    public Component getDisplayName() { return getName(); }

    /** NeoForge's per-entity tag for mods. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " " + String.format("%.2f, %.2f, %.2f", getX(), getY(), getZ()) + "]";
    }

    // ---- position, box ----
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return blockPosition; }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox(position));
    }

    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
    }

    /** Places the entity and its previous position there, with the given rotation. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = getYRot();
        xRotO = getXRot();
        setPos(x, y, z);
    }

    public void snapTo(Vec3 pos, float yRot, float xRot) { snapTo(pos.x, pos.y, pos.z, yRot, xRot); }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public final AABB getBoundingBox() { return bb; }
    public final void setBoundingBox(AABB box) { this.bb = box; }

    protected AABB makeBoundingBox(Vec3 pos) { return (pose == Pose.SLEEPING ? SLEEPING_BOX : dimensions).makeBoundingBox(pos); }

    /** A sleeper lies in a 0.2 block box, as living entities do in the game. */
    private static final EntityDimensions SLEEPING_BOX = EntityDimensions.fixed(0.2F, 0.2F);

    public final AABB makeBoundingBox() { return makeBoundingBox(position); }

    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public final Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partial) {
        return new Vec3(Mth.lerp(partial, xo, getX()), Mth.lerp(partial, yo, getY()) + getEyeHeight(), Mth.lerp(partial, zo, getZ()));
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 at) { return distanceToSqr(at.x, at.y, at.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // ---- rotation ----
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot % 360.0F));
    }

    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float yHeadRot) {}
    /**
     * Turns the whole entity here; Minecraft's base Entity ignores this call, and only
     * LivingEntity keeps a body rotation.
     */
    public void setYBodyRot(float yBodyRot) { setYRot(yBodyRot); }

    public float getViewYRot(float partial) { return partial == 1.0F ? yRot : Mth.rotLerp(partial, yRotO, yRot); }
    public float getViewXRot(float partial) { return partial == 1.0F ? xRot : Mth.lerp(partial, xRotO, xRot); }

    public final Vec3 getViewVector(float partial) { return calculateViewVector(getViewXRot(partial), getViewYRot(partial)); }
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        float cy = Mth.cos(yaw), sy = Mth.sin(yaw), cp = Mth.cos(pitch), sp = Mth.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    /** Turns so that the anchor (feet or eyes) faces {@code target}. */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.apply(this);
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z;
        double flat = Math.sqrt(dx * dx + dz * dz);
        setXRot(Mth.wrapDegrees((float) -(Mth.atan2(dy, flat) * (180.0 / Math.PI))));
        setYRot(Mth.wrapDegrees((float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F));
        setYHeadRot(getYRot());
        xRotO = getXRot();
        yRotO = getYRot();
    }

    public Direction getDirection() { return Direction.fromYRot(getYRot()); }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    /** Applies the motion, stopped by the boxes of entities that are solid to this one (ship hulls, boats); blocks do not collide in the stand-in. */
    public void move(MoverType type, Vec3 motion) {
        if (motion.lengthSqr() == 0.0) return;
        Vec3 moved = noPhysics ? motion : collide(motion);
        horizontalCollision = moved.x != motion.x || moved.z != motion.z;
        // onGround changes only on a vertical hit, so otherwise it keeps its old value; Minecraft
        // recomputes it on each move, true only when a downward move is cut short.
        if (moved.y != motion.y) onGround = motion.y < 0.0;
        setPos(getX() + moved.x, getY() + moved.y, getZ() + moved.z);
    }

    private Vec3 collide(Vec3 motion) {
        AABB box = getBoundingBox();
        Entity root = getRootVehicle();
        List<AABB> walls = new ArrayList<>();
        for (Entity e : level.getEntitiesOfClass(Entity.class, box.expandTowards(motion).inflate(maxUpStep()), e -> e != this
                && e.canBeCollidedWith(this) && e.getRootVehicle() != root
                && !(e instanceof PartEntity<?> part && part.getParent() == this))) {
            walls.add(e.getBoundingBox());
        }
        if (walls.isEmpty()) return motion;
        Vec3 moved = collideBoxes(motion, box, walls);
        // Tries the step after any horizontal hit, even in the air; Minecraft tries it only when
        // the entity is on the ground or landing.
        if (maxUpStep() > 0.0F && (moved.x != motion.x || moved.z != motion.z)) {
            Vec3 up = collideBoxes(new Vec3(motion.x, maxUpStep(), motion.z), box, walls);
            Vec3 stepped = up.add(collideBoxes(new Vec3(0.0, motion.y - up.y, 0.0), box.move(up), walls));
            if (stepped.horizontalDistanceSqr() > moved.horizontalDistanceSqr()) moved = stepped;
        }
        return moved;
    }

    /** Vertical first, then along x and z, each cut short at the first box in the way. */
    private static Vec3 collideBoxes(Vec3 motion, AABB box, List<AABB> walls) {
        double dy = motion.y;
        for (AABB w : walls) {
            if (w.maxX > box.minX && w.minX < box.maxX && w.maxZ > box.minZ && w.minZ < box.maxZ) {
                if (dy > 0.0 && box.maxY <= w.minY) dy = Math.min(dy, w.minY - box.maxY);
                else if (dy < 0.0 && box.minY >= w.maxY) dy = Math.max(dy, w.maxY - box.minY);
            }
        }
        box = box.move(0.0, dy, 0.0);
        // X always goes before z here; Minecraft moves along z first when the z motion is the
        // larger.
        double dx = motion.x;
        for (AABB w : walls) {
            if (w.maxY > box.minY && w.minY < box.maxY && w.maxZ > box.minZ && w.minZ < box.maxZ) {
                if (dx > 0.0 && box.maxX <= w.minX) dx = Math.min(dx, w.minX - box.maxX);
                else if (dx < 0.0 && box.minX >= w.maxX) dx = Math.max(dx, w.maxX - box.minX);
            }
        }
        box = box.move(dx, 0.0, 0.0);
        double dz = motion.z;
        for (AABB w : walls) {
            if (w.maxY > box.minY && w.minY < box.maxY && w.maxX > box.minX && w.minX < box.maxX) {
                if (dz > 0.0 && box.maxZ <= w.minZ) dz = Math.min(dz, w.minZ - box.maxZ);
                else if (dz < 0.0 && box.minZ >= w.maxZ) dz = Math.max(dz, w.maxZ - box.minZ);
            }
        }
        return new Vec3(dx, dy, dz);
    }

    /** How high a step the entity walks up. */
    public float maxUpStep() { return 0.0F; }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void resetFallDistance() { fallDistance = 0.0; }

    /**
     * Any fluid at the block position counts here, lava included; Minecraft tracks contact with
     * water across the bounding box during the tick.
     */
    public boolean isInWater() {
        return !level.getFluidState(blockPosition()).isEmpty();
    }

    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    // ---- ticking ----
    public void tick() {
        baseTick();
    }

    /** Once per game tick (however often a subclass calls it): keeps the old position and rotation and counts the tick. */
    public void baseTick() {
        long now = level.getGameTime();
        // The old position and tickCount are updated here; in Minecraft the level's tick loop does
        // both before it calls tick or rideTick.
        if (now != lastBaseTick) {
            lastBaseTick = now;
            setOldPosAndRot();
            tickCount++;
        }
        if (invulnerableTime > 0) invulnerableTime--;
        if (isPassenger() && getVehicle().isRemoved()) stopRiding();
    }

    /** A passenger's tick: it rides, so its own motion is dropped and its vehicle places it. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (isPassenger()) getVehicle().positionRider(this);
    }

    // ---- flags ----
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isDiscrete() { return isShiftKeyDown(); }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isSpectator() { return false; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public Pose getPose() { return pose; }
    /**
     * Only the sleeping pose changes the box here; Minecraft refreshes the dimensions for each
     * pose, so a crouching player's box is lower.
     */
    public void setPose(Pose pose) { this.pose = pose; setBoundingBox(makeBoundingBox(position)); }
    public boolean isCrouching() { return pose == Pose.CROUCHING; }

    // ---- interaction ----
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 at) { return interact(player, hand); }
    public boolean isPickable() { return false; }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith(@Nullable Entity other) { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean isAttackable() { return true; }
    public boolean shouldBeSaved() { return removalReason == null || removalReason.shouldSave(); }

    /** A message for this entity; plain entities have nobody to show it to. */
    public void sendSystemMessage(Component message) {}

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // There is no silent check here; Minecraft plays nothing for a silent entity.
        level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.NEUTRAL; }

    /** Damage to a plain entity does nothing unless a subclass takes it. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    public final boolean hurt(DamageSource source, float amount) {
        return level instanceof ServerLevel sl && hurtServer(sl, source, amount);
    }

    public boolean isInvulnerableToBase(DamageSource source) {
        // Fire and fall damage are not checked here; Minecraft also spares fire-immune entities
        // from fire and fall-immune types from falls.
        return isRemoved() || invulnerable && !source.bypassesInvulnerability() && !source.isCreativePlayer();
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float up) {
        if (stack.isEmpty()) return null;
        // No pickup delay is set here; Minecraft gives the drop its default delay before anyone
        // can pick it up.
        ItemEntity drop = new ItemEntity(level, getX(), getY() + up, getZ(), stack);
        level.addFreshEntity(drop);
        return drop;
    }

    // ---- removal ----
    public boolean isAlive() { return !isRemoved(); }
    public final boolean isRemoved() { return removalReason != null; }
    public void discard() { remove(RemovalReason.DISCARDED); }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (reason.shouldDestroy()) {
            ejectPassengers();
            stopRiding();
        }
        onRemoval(reason);
    }

    public void onRemoval(RemovalReason reason) {
        if (isMultipartEntity()) {
            for (PartEntity<?> part : getParts()) part.setRemoved(reason);
        }
    }

    /** The smoothing of positions received from the other side, if the entity has one. */
    @Nullable
    public InterpolationHandler getInterpolation() { return null; }

    // ---- multipart (NeoForge) ----
    public boolean isMultipartEntity() { return false; }
    @Nullable
    public PartEntity<?>[] getParts() { return null; }

    // ---- riding ----
    @Nullable
    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public final List<Entity> getPassengers() { return Collections.unmodifiableList(new ArrayList<>(passengers)); }
    @Nullable
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    @Nullable
    public LivingEntity getControllingPassenger() { return null; }
    public boolean shouldRiderSit() { return true; }
    public boolean isEffectiveAi() { return !level.isClientSide(); }

    /** Whether this side moves the entity: the local player when a player steers it, else the server. */
    public boolean isLocalInstanceAuthoritative() {
        return getControllingPassenger() instanceof Player p ? p.isLocalPlayer() : isEffectiveAi();
    }

    public Entity getRootVehicle() { Entity e = this; while (e.isPassenger()) e = e.getVehicle(); return e; }

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false, true); }

    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity up = vehicle; up != null; up = up.vehicle) {
            if (up == this) return false;
        }
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    /**
     * There is no boarding cooldown here; Minecraft also refuses a ride while the entity's
     * boarding cooldown runs.
     */
    protected boolean canRide(Entity vehicle) { return !isShiftKeyDown(); }

    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) throw new IllegalStateException("Use startRiding");
        // Always appended here; on the server Minecraft puts a player first when the first
        // passenger is not a player.
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    public void stopRiding() {
        removeVehicle();
    }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }

    public final void positionRider(Entity passenger) {
        if (hasPassenger(passenger)) positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction move) {
        Vec3 seat = getPassengerRidingPosition(passenger);
        Vec3 grip = passenger.getVehicleAttachmentPoint(this);
        move.accept(passenger, seat.x - grip.x, seat.y - grip.y, seat.z - grip.z);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(getPassengerAttachmentPoint(passenger, dimensions, 1.0F));
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dims, float scale) {
        // Every passenger sits on top at full height here; Minecraft takes the seat from the
        // type's attachment points by passenger index.
        return new Vec3(0.0, dims.height() * scale, 0.0).yRot(-getYRot() * Mth.DEG_TO_RAD);
    }

    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        return dimensions.vehicleAttachment();
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    public void onPassengerTurned(Entity passenger) {}

    // ---- saving ----
    /** Writes the type id and the entity; false for a passenger or a removed entity. */
    public boolean save(ValueOutput output) {
        if (isPassenger() || removalReason != null && !removalReason.shouldSave()) return false;
        output.putString("id", EntityType.getKey(type).toString());
        saveWithoutId(output);
        return true;
    }

    public void saveWithoutId(ValueOutput output) {
        // These keys differ from Minecraft's, which keeps Pos, Motion and Rotation as lists and
        // the UUID as an int array.
        output.putDouble("PosX", getX());
        output.putDouble("PosY", getY());
        output.putDouble("PosZ", getZ());
        output.putDouble("MotionX", deltaMovement.x);
        output.putDouble("MotionY", deltaMovement.y);
        output.putDouble("MotionZ", deltaMovement.z);
        output.putFloat("Yaw", getYRot());
        output.putFloat("Pitch", getXRot());
        output.putBoolean("OnGround", onGround);
        output.putBoolean("Invulnerable", invulnerable);
        output.putString("UUID", uuid.toString());
        if (persistentData != null) output.store("NeoForgeData", CompoundTag.CODEC, persistentData);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        setPos(input.getDoubleOr("PosX", 0.0), input.getDoubleOr("PosY", 0.0), input.getDoubleOr("PosZ", 0.0));
        setOldPosAndRot();
        // Motion is taken as read here; Minecraft sets any component larger than 10 in size to
        // zero.
        setDeltaMovement(input.getDoubleOr("MotionX", 0.0), input.getDoubleOr("MotionY", 0.0), input.getDoubleOr("MotionZ", 0.0));
        setYRot(input.getFloatOr("Yaw", 0.0F));
        setXRot(input.getFloatOr("Pitch", 0.0F));
        yRotO = getYRot();
        xRotO = getXRot();
        onGround = input.getBooleanOr("OnGround", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        input.getString("UUID").ifPresent(s -> uuid = UUID.fromString(s));
        input.read("NeoForgeData", CompoundTag.CODEC).ifPresent(tag -> persistentData = tag);
        readAdditionalSaveData(input);
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
