// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl: steps a mob straight toward a wanted position at its speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected boolean moving;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        moving = true;
    }

    /** One step of half the movement speed attribute (0.15 blocks for 0.3) times the modifier; the wish is spent each tick. */
    public void tick() {
        if (!moving) return;
        moving = false;
        // Moves the mob directly; Minecraft's control sets forward speed and leaves motion,
        // gravity and jumps to travel.
        Vec3 way = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
        double far = way.length();
        if (far < 1.0E-3) return;
        double step = Math.min(far, mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier * 0.5);
        Vec3 move = way.scale(step / far);
        if (move.horizontalDistanceSqr() > 1.0E-8) {
            float yaw = (float) (Mth.atan2(move.z, move.x) * (180.0 / Math.PI)) - 90.0F;
            float turned = mob.getYRot() + Mth.clamp(Mth.wrapDegrees(yaw - mob.getYRot()), -90.0F, 90.0F);
            mob.setYRot(turned);
            mob.yBodyRot = turned;
        }
        mob.move(MoverType.SELF, move);
        mob.walkAnimation.update((float) Math.min(1.0, Math.sqrt(move.horizontalDistanceSqr()) * 4.0), 0.4F, 1.0F);
    }
}
