package com.garrilin.ship;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

/**
 * One collision box of a ship frame. The frame fits it to a box every tick; it never moves or
 * saves on its own.
 */
public class FrameCollisionPart extends PartEntity<ShipFrameEntity> {

    /** The box last fitted, in world space; null until the first fit. */
    @Nullable
    private AABB box;

    public FrameCollisionPart(ShipFrameEntity frame) {
        super(frame);
        // The frame places it every tick; it does not move or collide on its own.
        this.noPhysics = true;
    }

    /** Takes the world box {@code to}, standing at the middle of its bottom. */
    void fit(AABB to) {
        // The box is kept, so anything that rebuilds the box from the position gets this same box
        // back.
        box = to;
        // A box from (0, 1, 0) to (2, 3, 4) stands the part at (1, 1, 2).
        setPosRaw((to.minX + to.maxX) / 2.0, to.minY, (to.minZ + to.maxZ) / 2.0);
        setBoundingBox(to);
    }

    @Override
    protected AABB makeBoundingBox(Vec3 position) {
        // Before the first fit the part is a point where it stands.
        return box != null ? box : new AABB(position, position);
    }

    @Override
    public boolean canBeCollidedWith(@Nullable Entity other) {
        // Always solid, so entities stand on and bump against the timber.
        return true;
    }

    @Override
    public boolean isPickable() {
        // The frame's own box takes the clicks.
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // A blow on the timber is a blow on the frame.
        return getParent().hurtServer(level, source, damage);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {}
}
