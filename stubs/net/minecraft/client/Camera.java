// Stand-in for Minecraft's net.minecraft.client.Camera: where the view is and which way it faces, set from the viewing entity each frame.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();
    private boolean detached;

    public void setup(Entity entity, boolean detached, float partialTick) {
        this.detached = detached;
        this.yRot = entity.getViewYRot(partialTick);
        this.xRot = entity.getViewXRot(partialTick);
        Vec3 eye = entity.getEyePosition(partialTick);
        // Backs off a fixed 4 blocks with no check against walls and no turn for the front view,
        // where the game's camera shortens the distance at blocks and faces back for that view.
        if (detached) {
            Vec3 back = Vec3.directionFromRotation(xRot, yRot).scale(-4.0);
            eye = eye.add(back);
        }
        this.position = eye;
        rotation.rotationYXZ((float) Math.PI - yRot * (float) (Math.PI / 180.0), -xRot * (float) (Math.PI / 180.0), 0.0F);
    }

    public Vec3 position() { return position; }

    public Quaternionf rotation() { return rotation; }

    public boolean isDetached() { return detached; }
}
