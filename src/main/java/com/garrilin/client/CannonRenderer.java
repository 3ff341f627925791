/*
 * Draws a cannon each frame from separate part block models. extractRenderState copies the gun's
 * yaw, pitch and recoil at the partial tick, its loaded flag and its load stage into a State.
 * submit then builds a pose: it turns the gun about the block centre by facing and yaw, slides it
 * back by recoil, draws the carriage and the rolling trucks, and draws the barrel pitched about
 * its trunnion. Afterwards serving draws the rammer, shot or gunpowder the crew handles while a
 * load stage runs.
 */
package com.garrilin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.garrilin.CannonBlock;
import com.garrilin.GarriLinMod;
import com.garrilin.ship.CannonBlockEntity;
import com.garrilin.ship.CannonGeometry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Draws the cannon from its part blocks. The trucks roll with the recoil
 * (arc length / radius, about X) — they're separate blocks so each turns
 * about its own axle. The barrel elevates about its trunnion; the trucks
 * stay flat.
 */
public class CannonRenderer implements BlockEntityRenderer<CannonBlockEntity, CannonRenderer.State> {

    /**
     * Snapshot filled in extractRenderState; submit and the helpers read only these fields, never
     * the block entity.
     */
    public static class State extends BlockEntityRenderState {
        /**
         * Stays null until the first extraction, and submit draws nothing while it is null.
         */
        BlockState blockState;
        float yaw;
        float pitch;
        float recoil;
        /**
         * Picks between the loaded and the empty barrel model.
         */
        boolean loaded;
        /**
         * STAGE_NONE means not loading; stageKind and stageProgress are only filled in when a
         * stage is running.
         */
        int loadStage = CannonBlockEntity.STAGE_NONE;
        int stageKind;
        float stageProgress;
    }

    /**
     * Nothing from the context is kept.
     */
    public CannonRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /** Gun-local trunnion pivot, truck radii and axle positions. */
    private static final double PIVOT_Y = 0.600;
    private static final double PIVOT_Z = 0.543750;
    /**
     * Truck radii turn recoil travel into a roll angle, travel / radius in radians: 0.1625 of
     * travel turns the front truck one radian, about 57.3 degrees.
     */
    private static final double FRONT_R = 0.162500;
    private static final double REAR_R = 0.131250;
    private static final double FRONT_AXLE_Y = 0.162500;
    /**
     * Axle centres in block-local units, measured in the frame already shifted back by the recoil.
     */
    private static final double FRONT_AXLE_Z = 0.08750000000000002;
    private static final double REAR_AXLE_Y = 0.131250;
    private static final double REAR_AXLE_Z = 1.231250;

    @Override
    public void extractRenderState(
            CannonBlockEntity gun,
            State state,
            float partialTick,
            Vec3 cameraPosition,
            ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        // The super call fills the base fields, such as blockPos and lightCoords, that submit and
        // serving read later.
        BlockEntityRenderer.super.extractRenderState(gun, state, partialTick, cameraPosition, breakProgress);
        state.blockState = gun.getBlockState();
        state.yaw = gun.yaw(partialTick);
        state.pitch = gun.pitch(partialTick);
        state.recoil = gun.recoil(partialTick);
        // The property check keeps getValue from failing on a state that has no LOADED property.
        state.loaded = state.blockState.hasProperty(CannonBlock.LOADED)
                && state.blockState.getValue(CannonBlock.LOADED);
        state.loadStage = gun.loadStage();
        // Kind and progress keep their old values when not loading; serving returns early on
        // STAGE_NONE.
        if (state.loadStage != CannonBlockEntity.STAGE_NONE) {
            state.stageKind = gun.stageKind(state.loadStage);
            state.stageProgress = gun.stageProgress(partialTick);
        }
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector submits, CameraRenderState camera) {
        // The block may have been replaced by another, so nothing is drawn unless it is still a
        // CannonBlock.
        if (state.blockState == null || !(state.blockState.getBlock() instanceof CannonBlock)) {
            return;
        }
        int light = state.lightCoords;
        Direction facing = state.blockState.getValue(CannonBlock.FACING);
        float recoil = state.recoil;
        pose.pushPose();
        pose.translate(0.5, 0.0, 0.5);
        // Pose operations apply to the model in reverse order: each part is first moved so the
        // block centre sits at the origin, then slid by recoil along the gun's own Z, then turned.
        // With a facing whose toYRot is 0 and a yaw of 0, the turn is 180 degrees.
        pose.mulPose(Axis.YP.rotationDegrees(180.0f - facing.toYRot() + state.yaw));
        pose.translate(0.0, 0.0, recoil);
        pose.translate(-0.5, 0.0, -0.5);
        draw(GarriLinMod.CANNON_CARRIAGE.get().defaultBlockState(), pose, submits, light);
        // The trucks are drawn inside the recoiled frame, so they slide with the carriage as well
        // as rolling.
        rollTrucks(pose, submits, light, recoil);
        // A nested push confines the barrel's pitch; the trucks, drawn earlier, stay flat.
        pose.pushPose();
        pose.translate(0.5, PIVOT_Y, PIVOT_Z);
        pose.mulPose(Axis.XP.rotationDegrees(state.pitch));
        var barrel = (state.loaded
                        ? GarriLinMod.CANNON_BARREL_LOADED.get()
                        : GarriLinMod.CANNON_BARREL.get())
                .defaultBlockState();
        draw(barrel, pose, submits, light);
        pose.popPose();
        pose.popPose();

        // Runs after both pops, so props are placed from block-local offsets and not in the turned
        // gun frame.
        serving(state, pose, submits, light);
    }

    /** What the crew carries while loading: the rammer in the bore, or the powder or shot in hand. */
    private void serving(State state, PoseStack pose, SubmitNodeCollector submits, int light) {
        // On STAGE_NONE, stageKind and stageProgress may hold stale values, so nothing is drawn.
        if (state.loadStage == CannonBlockEntity.STAGE_NONE) return;
        BlockPos pos = state.blockPos;
        // Pitch 0 gives the horizontal heading; side is the sideways axis that the out offsets
        // use.
        Vec3 aim = CannonBlock.aimOf(state.blockState, state.yaw, 0.0f);
        Vec3 side = CannonGeometry.sideOf(aim);
        int kind = state.stageKind;
        float progress = state.stageProgress;
        if (kind == CannonBlockEntity.KIND_RAM) {
            // The rammer rides along the bore.
            alongBore(state, pos, aim, LoadPose.wadAt(progress), pose, submits, light);
        } else if (kind == CannonBlockEntity.KIND_POWDER || kind == CannonBlockEntity.KIND_BALL) {
            // Holds (ahead, out, up) offsets from the block's bottom centre; null means nothing is
            // in hand at this progress.
            double[] carry = LoadPose.propAt(progress);
            if (carry == null) return; // nothing carried at this point
            Vec3 at = Vec3.atBottomCenterOf(pos)
                    .add(aim.scale(carry[0])).add(side.scale(carry[1]))
                    .add(0.0, carry[2], 0.0);
            pose.pushPose();
            // The pose origin is the block's corner, so the block position is subtracted from the
            // world point.
            pose.translate(at.x - pos.getX(), at.y - pos.getY(), at.z - pos.getZ());
            if (kind == CannonBlockEntity.KIND_BALL) {
                draw(GarriLinMod.CANNONBALL_SHOT.get().defaultBlockState(), pose, submits, light);
            } else {
                // Gunpowder is drawn as a ground item at 0.6 scale; the ball uses its own block
                // model.
                pose.scale(0.6f, 0.6f, 0.6f);
                Minecraft mc = Minecraft.getInstance();
                var item = new ItemStackRenderState();
                mc.getItemModelResolver().updateForTopItem(item,
                        new ItemStack(Items.GUNPOWDER),
                        ItemDisplayContext.GROUND, mc.level, null, 0);
                item.submit(pose, submits, light, OverlayTexture.NO_OVERLAY, 0);
            }
            pose.popPose();
        }
    }

    /** Draws the rammer {@code ahead} along the bore, turned to the bore's axis at the laid pitch. */
    private void alongBore(State state, BlockPos pos, Vec3 aim, double ahead,
                           PoseStack pose, SubmitNodeCollector submits, int light) {
        // Uses the rendered pitch, so the rammer tilts with the barrel as it is drawn.
        float laid = state.pitch;
        Vec3 wad = CannonGeometry.bore(Vec3.atBottomCenterOf(pos), aim, laid, ahead);
        Vec3 axis = CannonGeometry.boreAxis(aim, laid);
        // Yaw from atan2(x, z) and tilt from asin(-y) line the rammer model's Z axis up with the
        // bore axis; an axis of (0, 0, 1) gives a yaw of 0 and a tilt of 0.
        float yaw = (float) Math.toDegrees(Math.atan2(axis.x, axis.z));
        float tilt = (float) Math.toDegrees(Math.asin(-axis.y));
        pose.pushPose();
        pose.translate(wad.x - pos.getX(), wad.y - pos.getY(), wad.z - pos.getZ());
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.mulPose(Axis.XP.rotationDegrees(tilt));
        draw(GarriLinMod.RAMMER.get().defaultBlockState(), pose, submits, light);
        pose.popPose();
    }

    private void rollTrucks(PoseStack pose, SubmitNodeCollector submits, int light, float travel) {
        // With travel 0.1, the front truck turns 0.1 / 0.1625, about 35.3 degrees, and the smaller
        // rear truck turns 0.1 / 0.13125, about 43.7 degrees.
        float front = (float) Math.toDegrees(travel / FRONT_R);
        float rear = (float) Math.toDegrees(travel / REAR_R);
        pose.pushPose();
        // Moving to the axle before rotating makes each truck turn about its own axle instead of
        // the block corner.
        pose.translate(0.5, FRONT_AXLE_Y, FRONT_AXLE_Z);
        pose.mulPose(Axis.XP.rotationDegrees(front));
        draw(GarriLinMod.CANNON_TRUCKS_FRONT.get().defaultBlockState(), pose, submits, light);
        pose.popPose();
        pose.pushPose();
        pose.translate(0.5, REAR_AXLE_Y, REAR_AXLE_Z);
        pose.mulPose(Axis.XP.rotationDegrees(rear));
        draw(GarriLinMod.CANNON_TRUCKS_REAR.get().defaultBlockState(), pose, submits, light);
        pose.popPose();
    }

    private void draw(BlockState state, PoseStack pose, SubmitNodeCollector submits, int light) {
        // Every part goes through ShipMeshReplay with the block's light and no overlay.
        ShipMeshReplay.submit(state, pose, submits, light, OverlayTexture.NO_OVERLAY);
    }

    @Override
    public int getViewDistance() {
        // Block entity rendering is skipped when the camera is farther away than this, in blocks.
        return 96;
    }

    @Override
    public AABB getRenderBoundingBox(CannonBlockEntity gun) {
        // Widened by 3 blocks sideways and 1 block up and down so the box covers parts that swing
        // or recoil past the block, as well as the props the crew carries.
        return new AABB(gun.getBlockPos()).inflate(3.0, 1.0, 3.0);
    }
}
