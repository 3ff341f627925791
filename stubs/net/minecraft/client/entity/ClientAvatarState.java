// Stand-in for Minecraft's ClientAvatarState: a player's walked distance and view bob, kept per tick for the hand's sway.
package net.minecraft.client.entity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public class ClientAvatarState {
    private float walkDist, walkDistO;
    private float bob, bobO;

    public void tick(Entity entity) {
        walkDistO = walkDist;
        bobO = bob;
        double dx = entity.getX() - entity.xo, dz = entity.getZ() - entity.zo;
        float moved = (float) Math.sqrt(dx * dx + dz * dz);
        walkDist += moved * 0.6F;
        bob += (Math.min(0.1F, moved) - bob) * 0.4F;
    }

    public float getBackwardsInterpolatedWalkDistance(float partialTick) {
        return -(walkDist + (walkDist - walkDistO) * partialTick);
    }

    public float getInterpolatedBob(float partialTick) {
        return Mth.lerp(partialTick, bobO, bob);
    }
}
