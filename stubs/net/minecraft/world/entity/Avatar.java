// Stand-in for Minecraft's net.minecraft.world.entity.Avatar: a player-shaped body with a (synced) main arm.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Avatar extends LivingEntity {
    public static final Vec3 DEFAULT_VEHICLE_ATTACHMENT = new Vec3(0.0, 0.6, 0.0);
    /** 0 left, 1 right. */
    protected static final EntityDataAccessor<Byte> DATA_PLAYER_MAIN_HAND =
            SynchedEntityData.defineId(Avatar.class, EntityDataSerializers.BYTE);

    protected Avatar(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PLAYER_MAIN_HAND, (byte) 1);
    }

    @Override
    public HumanoidArm getMainArm() {
        return entityData.get(DATA_PLAYER_MAIN_HAND) == 0 ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }
}
