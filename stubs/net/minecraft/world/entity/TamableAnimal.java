// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal: tame flag, owner by UUID, sit order and sitting pose.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    /** Bit 1 sitting pose, bit 4 tame. */
    private static final EntityDataAccessor<Byte> DATA_FLAGS_ID =
            SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.BYTE);
    /** The owner's UUID as text, empty for none. */
    private static final EntityDataAccessor<String> DATA_OWNER =
            SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.STRING);
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLAGS_ID, (byte) 0);
        builder.define(DATA_OWNER, "");
    }

    private void setFlag(int bit, boolean on) {
        byte flags = entityData.get(DATA_FLAGS_ID);
        entityData.set(DATA_FLAGS_ID, (byte) (on ? flags | bit : flags & ~bit));
    }

    public boolean isTame() { return (entityData.get(DATA_FLAGS_ID) & 4) != 0; }

    /**
     * The applyEffects argument is ignored here; vanilla applies the taming side effects when it
     * is true.
     */
    public void setTame(boolean tame, boolean applyEffects) { setFlag(4, tame); }

    public void tame(Player player) {
        setTame(true, true);
        setOwner(player);
    }

    public void setOwner(@Nullable LivingEntity owner) { setOwnerUUID(owner == null ? null : owner.getUUID()); }

    private void setOwnerUUID(@Nullable UUID owner) { entityData.set(DATA_OWNER, owner == null ? "" : owner.toString()); }

    @Nullable
    public UUID getOwnerUUID() {
        String owner = entityData.get(DATA_OWNER);
        return owner.isEmpty() ? null : UUID.fromString(owner);
    }

    @Override
    @Nullable
    public LivingEntity getOwner() {
        UUID owner = getOwnerUUID();
        return owner == null ? null : level().getPlayerByUUID(owner);
    }

    public boolean isOwnedBy(LivingEntity entity) { return entity != null && entity.getUUID().equals(getOwnerUUID()); }

    public boolean isOrderedToSit() { return orderedToSit; }
    public void setOrderedToSit(boolean sit) { orderedToSit = sit; }
    public boolean isInSittingPose() { return (entityData.get(DATA_FLAGS_ID) & 1) != 0; }

    public void setInSittingPose(boolean sitting) {
        setFlag(1, sitting);
        setPose(sitting ? Pose.SITTING : Pose.STANDING);
    }

    @Override
    public boolean canAttack(LivingEntity target) { return !isOwnedBy(target) && super.canAttack(target); }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        UUID owner = getOwnerUUID();
        if (owner != null) output.putString("Owner", owner.toString());
        output.putBoolean("Tame", isTame());
        output.putBoolean("Sitting", orderedToSit);
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        UUID owner = input.getString("Owner").map(UUID::fromString).orElse(null);
        setOwnerUUID(owner);
        setTame(input.getBooleanOr("Tame", owner != null), false);
        orderedToSit = input.getBooleanOr("Sitting", false);
        setInSittingPose(orderedToSit);
    }
}
