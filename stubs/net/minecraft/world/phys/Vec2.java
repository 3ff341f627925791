// Stand-in for Minecraft's net.minecraft.world.phys.Vec2: a float pair.
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);
    public final float x;
    public final float y;

    public Vec2(float x, float y) { this.x = x; this.y = y; }

    public Vec2 normalized() {
        float len = (float) Math.sqrt(x * x + y * y);
        return len < 1.0E-4F ? ZERO : new Vec2(x / len, y / len);
    }
}
