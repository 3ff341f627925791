// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.LivingEntityRenderState: body and head turn, walk cycle, size, death and hurt.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.Pose;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float deathTime;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public float scale = 1.0F;
    public boolean isInWater;
    public boolean hasRedOverlay;
    public Pose pose = Pose.STANDING;
}
