// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState: limb swing speed and position.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void update(float target, float factor, float scale) {
        speedOld = speed;
        speed += (target - speed) * factor;
        position += speed * scale;
    }

    public float speed() { return speed; }
    public float speed(float partial) { return Math.min(Mth.lerp(partial, speedOld, speed), 1.0F); }
    public float position(float partial) { return position - speed * (1.0F - partial); }
}
