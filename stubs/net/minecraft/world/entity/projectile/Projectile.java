// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile: a thrown or shot entity with an owner; shooting and hit dispatch.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;
    /** Set once the projectile is clear of its owner (and what the owner rides); until then it cannot hit them. */
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        cachedOwner = owner;
        ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Nullable
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null) {
            cachedOwner = level().getEntity(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    /** Sets the motion to the direction at the velocity, spread by a little randomness, and faces it. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double spread = 0.0172275 * inaccuracy;
        Vec3 dir = new Vec3(x, y, z).normalize().add(
                (random.nextDouble() - random.nextDouble()) * spread,
                (random.nextDouble() - random.nextDouble()) * spread,
                (random.nextDouble() - random.nextDouble()) * spread).scale(velocity);
        // Unlike the game's shoot, this does not set hasImpulse after replacing the motion.
        setDeltaMovement(dir);
        updateRotation(dir);
        yRotO = getYRot();
        xRotO = getXRot();
    }

    protected void updateRotation(Vec3 motion) {
        double flat = Math.sqrt(motion.horizontalDistanceSqr());
        setYRot((float) (Mth.atan2(motion.x, motion.z) * (180.0 / Math.PI)));
        setXRot((float) (Mth.atan2(motion.y, flat) * (180.0 / Math.PI)));
    }

    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) result);
        else if (result.getType() == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) result);
    }

    protected void onHitEntity(EntityHitResult result) {}

    protected void onHitBlock(BlockHitResult result) {}

    protected boolean canHitEntity(Entity target) {
        if (!target.canBeHitByProjectile()) return false;
        Entity owner = getOwner();
        return owner == null || leftOwner || owner.getRootVehicle() != target.getRootVehicle();
    }

    /** Each tick until it has left: whether nothing of the owner's riding group is within a block of this tick's path. */
    protected void checkLeftOwner() {
        Entity owner = getOwner();
        if (leftOwner || owner == null) {
            leftOwner = true;
            return;
        }
        Entity group = owner.getRootVehicle();
        leftOwner = level().getEntitiesOfClass(Entity.class,
                getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0),
                e -> e.getRootVehicle() == group).isEmpty();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (ownerUUID != null) output.putString("Owner", ownerUUID.toString());
        output.putBoolean("LeftOwner", leftOwner);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        ownerUUID = input.getString("Owner").map(UUID::fromString).orElse(null);
        cachedOwner = null;
        leftOwner = input.getBooleanOr("LeftOwner", false);
    }
}
