/*
 * When the local player holds a ship frame item and aims at a block, each outline extraction
 * builds the same placement context a real placement would use. Only if that context can place and
 * the frame is allowed at the resulting position does it queue a custom renderer for a ghost frame
 * block. The block state, position and light are worked out once here and captured by the renderer
 * lambda.
 */
package com.garrilin.client;

import com.garrilin.GarriLinMod;
import com.garrilin.ShipFrameItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;

/**
 * Shows a ghost of the ship frame where it would be placed under the crosshair, while a frame
 * item is held. The ghost is drawn at the block position relative to the camera.
 */
@EventBusSubscriber(modid = "garrilin", value = Dist.CLIENT)
public final class ShipFrameGhost {
    private ShipFrameGhost() {}

    @SubscribeEvent
    public static void onExtractOutline(ExtractBlockOutlineRenderStateEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        ClientLevel level = minecraft.level;
        if (player == null || level == null) return;
        InteractionHand hand = frameHand(player);
        if (hand == null) return;

        // Misses and entity hits show no ghost.
        BlockHitResult target = event.getHitResult();
        if (target.getType() != HitResult.Type.BLOCK) return;
        ItemStack stack = player.getItemInHand(hand);
        BlockPlaceContext context = new BlockPlaceContext(player, hand, stack, target);
        if (!context.canPlace()) return;
        // The clicked position comes from the placement context, so it is the block that placement
        // would fill, not always the block under the crosshair.
        BlockPos pos = context.getClickedPos();
        if (!ShipFrameItem.allowedAt(level, pos)) return;

        // Facing opposite the player's horizontal direction: a player looking north gets a ghost
        // facing south, toward them.
        BlockState ghost = GarriLinMod.SHIP_FRAME_GHOST.get()
                .defaultBlockState()
                .setValue(HorizontalDirectionalBlock.FACING, context.getHorizontalDirection().getOpposite());
        int light = LightCoordsUtil.getLightCoords(level, pos);
        event.addCustomRenderer((outline, collector, poseStack, levelState) -> {
            Vec3 camera = levelState.cameraRenderState.pos;
            poseStack.pushPose();
            // The pose stack is camera-relative, so a block at x 100 with the camera at x 98.5 is
            // drawn 1.5 along x.
            poseStack.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
            ShipMeshReplay.submit(ghost, poseStack, collector, light, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
            return true;
        });
    }

    private static InteractionHand frameHand(Player player) {
        // InteractionHand.values() lists the main hand first, so it wins when both hands hold a
        // frame.
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).is(GarriLinMod.SHIP_FRAME_ITEM.get())) return hand;
        }
        return null;
    }
}
