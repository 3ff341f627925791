// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.boat.Boat: a rowing boat that drifts by its motion, seats up to two, and breaks into its item.
package net.minecraft.world.entity.vehicle.boat;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.minecraft.network.syncher.SynchedEntityData;

public class Boat extends Entity {
    private final Supplier<Item> dropItem;
    private final boolean[] paddleState = new boolean[2];
    private float damage;

    public Boat(EntityType<? extends Boat> type, Level level, Supplier<Item> dropItem) {
        super(type, level);
        this.dropItem = dropItem;
    }

    /**
     * No synced data is defined here. Minecraft syncs the boat's hurt time, damage and paddle
     * states, but in this stub damage is a plain field that only the server sees.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(ValueInput input) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {}

    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public boolean canBeCollidedWith(Entity other) { return true; }

    @Override
    public boolean isPushable() { return true; }

    protected int getMaxPassengers() { return 2; }

    @Override
    protected boolean canAddPassenger(Entity passenger) { return getPassengers().size() < getMaxPassengers(); }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 at) {
        if (player.isSecondaryUseActive()) return InteractionResult.PASS;
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        return player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    protected float getSinglePassengerXOffset() { return 0.0F; }

    protected double rideHeight(EntityDimensions dimensions) { return dimensions.height() / 3.0F; }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity rider, EntityDimensions dimensions, float scale) {
        float along = getSinglePassengerXOffset();
        if (getPassengers().size() > 1) along = getPassengers().indexOf(rider) == 0 ? 0.2F : -0.6F;
        return new Vec3(0.0, rideHeight(dimensions), along).yRot(-getYRot() * Mth.DEG_TO_RAD);
    }

    /** Keeps a rider's look within 105 degrees either side of the bow. */
    protected void clampRotation(Entity rider) {
        float off = Mth.wrapDegrees(rider.getYRot() - getYRot());
        float kept = Mth.clamp(off, -105.0F, 105.0F);
        rider.yRotO += kept - off;
        rider.setYRot(rider.getYRot() + kept - off);
        rider.setYHeadRot(rider.getYRot());
    }

    @Override
    public void onPassengerTurned(Entity passenger) { clampRotation(passenger); }

    public void setPaddleState(boolean left, boolean right) {
        paddleState[0] = left;
        paddleState[1] = right;
    }

    /** Drifts by its motion, which water slows each tick. */
    @Override
    public void tick() {
        // The paddle state set by setPaddleState is never read, so the boat only drifts on motion
        // it already has. Minecraft's boat floats and is driven by the paddling of the rider who
        // controls it.
        baseTick();
        if (!level().isClientSide()) {
            move(MoverType.SELF, getDeltaMovement());
            Vec3 m = getDeltaMovement();
            setDeltaMovement(m.x * 0.9, m.y * 0.5, m.z * 0.9);
            if (damage > 0.0F) damage = Math.max(0.0F, damage - 1.0F);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableToBase(source)) return false;
        damage += amount * 10.0F;
        if (source.isCreativePlayer() || damage > 40.0F) destroy(level, source);
        return true;
    }

    /** Breaks into its item. */
    protected void destroy(ServerLevel level, DamageSource source) {
        // The item always drops here. Minecraft drops it only when the doEntityDrops game rule is
        // on, and the dropped item carries the boat's custom name.
        kill(level);
        spawnAtLocation(level, new ItemStack(dropItem.get()));
    }

    @Override
    public Vec3 getDismountLocationForPassenger(net.minecraft.world.entity.LivingEntity passenger) {
        Vec3 side = new Vec3(getBbWidth() + passenger.getBbWidth(), 0.0, 0.0).yRot(-getYRot() * Mth.DEG_TO_RAD);
        return position().add(side).add(0.0, 0.5, 0.0);
    }
}
