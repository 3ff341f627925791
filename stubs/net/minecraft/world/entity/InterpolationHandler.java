// Stand-in for Minecraft's net.minecraft.world.entity.InterpolationHandler: eases an entity toward a received position and rotation over a few steps.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class InterpolationHandler {
    private final Entity entity;
    private final int interpolationSteps;
    private int steps;
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;

    public InterpolationHandler(Entity entity, int interpolationSteps) {
        this.entity = entity;
        this.interpolationSteps = interpolationSteps;
    }

    public boolean hasActiveInterpolation() { return steps > 0; }

    public void interpolateTo(Vec3 pos, float yRot, float xRot) {
        if (interpolationSteps == 0) {
            entity.snapTo(pos, yRot, xRot);
            cancel();
            return;
        }
        position = pos;
        this.yRot = yRot;
        this.xRot = xRot;
        steps = interpolationSteps;
    }

    /** One step of the way: a 1/steps share of the remaining distance and turn. */
    public void interpolate() {
        if (!hasActiveInterpolation()) return;
        double t = 1.0 / steps;
        entity.setPos(Mth.lerp(t, entity.getX(), position.x), Mth.lerp(t, entity.getY(), position.y), Mth.lerp(t, entity.getZ(), position.z));
        entity.setYRot(Mth.rotLerp((float) t, entity.getYRot(), yRot));
        entity.setXRot(Mth.lerp((float) t, entity.getXRot(), xRot));
        steps--;
    }

    public void cancel() { steps = 0; }
}
