/*
 * A collision child of a PirateShipEntity whose world box is set by the parent instead of being
 * rebuilt from the part's position. follow rotates a model-space box by the heading's cos and sin
 * and lifts it to the origin. The rotated horizontal extents are cached by yaw, so a move with an
 * unchanged heading only translates the box. followFixed places a box that is already relative,
 * and park sinks the part 500 below its origin. Hits are forwarded to the parent's partStruck, and
 * the part keeps no synced or saved data.
 */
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

public class ShipCollisionPart extends PartEntity<PirateShipEntity> {

    private AABB modelBox;

    /**
     * Horizontal extents of modelBox after rotation and relative to the origin, valid for the yaw
     * stored in rotatedFor.
     */
    private double localMinX, localMinZ, localMaxX, localMaxZ;
    /**
     * NaN compares unequal to every float, so the first follow always recomputes the extents.
     */
    private float rotatedFor = Float.NaN;

    private AABB worldBox;
    private final int index;

    public ShipCollisionPart(PirateShipEntity ship, AABB modelBox, int index) {
        super(ship);
        this.modelBox = modelBox;
        this.worldBox = modelBox;
        this.index = index;
        this.setBoundingBox(modelBox);
        this.noPhysics = true;
    }

    public int index() {
        return index;
    }

    void setModelBox(AABB box) {
        this.modelBox = box;

        // Clearing the cached yaw forces the next follow to rotate the new box even if the heading
        // has not changed.
        this.rotatedFor = Float.NaN;
    }

    // Collapses the part to a point far below the origin, out of the way.
    void park(Vec3 origin) {
        worldBox = new AABB(origin.x, origin.y - 500, origin.z, origin.x, origin.y - 500, origin.z);
        this.setPosRaw(origin.x, origin.y - 500, origin.z);
        this.setBoundingBox(worldBox);
    }

    void followFixed(Vec3 origin, AABB relative) {
        worldBox = relative.move(origin);
        // The position is the bottom centre of the box, matching how follow places it.
        this.setPosRaw((worldBox.minX + worldBox.maxX) / 2.0, worldBox.minY, (worldBox.minZ + worldBox.maxZ) / 2.0);
        this.setBoundingBox(worldBox);
    }

    public void follow(Vec3 origin, float yRot) {
        follow(origin, yRot,
                ShipGeometry.headingCos(yRot),
                ShipGeometry.headingSin(yRot));
    }

    public void follow(Vec3 origin, float yRot, float cos, float sin) {

        // Recomputes only when the yaw changed or the cache was cleared; for example, a ship
        // holding yaw 90 reuses the extents from its previous move.
        if (yRot != rotatedFor) {
            AABB rotated = ShipGeometry.toWorldBox(modelBox, Vec3.ZERO, cos, sin);
            localMinX = rotated.minX;
            localMinZ = rotated.minZ;
            localMaxX = rotated.maxX;
            localMaxZ = rotated.maxZ;
            rotatedFor = yRot;
        }

        // Only X and Z come from the rotated box; the vertical span is modelBox's own Y range
        // lifted by origin.y.
        worldBox = new AABB(origin.x + localMinX, origin.y + modelBox.minY, origin.z + localMinZ,
                origin.x + localMaxX, origin.y + modelBox.maxY, origin.z + localMaxZ);
        this.setPosRaw((origin.x + (localMinX + localMaxX) / 2.0), origin.y + modelBox.minY,
                (origin.z + (localMinZ + localMaxZ) / 2.0));
        this.setBoundingBox(worldBox);
    }

    @Override
    protected AABB makeBoundingBox(Vec3 position) {
        // Hands back the stored box, so a position update that rebuilds the bounding box keeps the
        // parent-set shape.
        return worldBox;
    }

    @Override
    public boolean canBeCollidedWith(@Nullable Entity other) {
        return true;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean canBeHitByProjectile() {
        return isAlive();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {

        // The result is whatever the parent reports for this part and source.
        return getParent().partStruck(this, source);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {}

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {}
}
