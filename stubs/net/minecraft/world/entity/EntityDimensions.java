// Stand-in for Minecraft's net.minecraft.world.entity.EntityDimensions: width, height, eye height and vehicle attachment.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Only a single vehicle attachment point is kept here, whereas Minecraft's record holds a full
 * EntityAttachments set.
 */
public record EntityDimensions(float width, float height, float eyeHeight, Vec3 vehicleAttachment, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, Vec3.ZERO, false);
    }

    public static EntityDimensions fixed(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, Vec3.ZERO, true);
    }

    public EntityDimensions withEyeHeight(float eye) {
        return new EntityDimensions(width, height, eye, vehicleAttachment, fixed);
    }

    public EntityDimensions withVehicleAttachment(Vec3 at) {
        return new EntityDimensions(width, height, eyeHeight, at, fixed);
    }

    public AABB makeBoundingBox(Vec3 pos) {
        return makeBoundingBox(pos.x, pos.y, pos.z);
    }

    public AABB makeBoundingBox(double x, double y, double z) {
        float w = width / 2.0F;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }
}
