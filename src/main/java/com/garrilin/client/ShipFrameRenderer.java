package com.garrilin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.garrilin.SailBlock;
import com.garrilin.GarriLinMod;
import com.garrilin.ship.ShipFrameEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Renders a ship build site: the frame pieces finished so far, a ghost of the next piece while the player holds
 * something the open slot accepts, and above it a cycling item icon with a tally of what the open slot still needs.
 */
public class ShipFrameRenderer extends EntityRenderer<ShipFrameEntity, ShipFrameRenderer.State> {
    /** Height of the item icon above the stand's origin. */
    private static final double DISPLAY_Y = 9.2;

    public static class State extends EntityRenderState {
        /**
         * Quarter turns to apply about the vertical axis; submit() rotates by -90 degrees per step, so
         * 1 gives -90 and 3 gives -270.
         */
        int facingIndex;
        /** The block states to draw, before turning them to the frame's facing. */
        final List<BlockState> shown = new ArrayList<>();
        /** Whether the material display applies (stage < 9, an open slot), and what it counts - null when it shows no count. */
        boolean displayShown;
        /**
         * Only read when displayShown is set; reset to null on every extraction so a stale count
         * never survives a stage change.
         */
        @Nullable Component tally;
        final ItemStackRenderState icon = new ItemStackRenderState();
    }

    /**
     * Taken from the client instance once, so this renderer must only be built on the client.
     */
    private final Font font;

    public ShipFrameRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The frame draws no shadow of its own; its pieces are block models.
        this.shadowRadius = 0.0F;
        this.font = Minecraft.getInstance().font;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public AABB getBoundingBoxForCulling(ShipFrameEntity frame) {
        // The frame spans far more than the stand's own box (the icon alone sits 9.2 blocks up),
        // so culling uses the frame's full extent.
        return frame.cullingBox();
    }

    @Override
    public void extractRenderState(ShipFrameEntity frame, State state, float partialTicks) {
        super.extractRenderState(frame, state, partialTicks);
        int stage = frame.stage();
        state.facingIndex = frame.facingIndex();
        // The render state is reused between frames, so the list is cleared before being filled
        // again.
        state.shown.clear();
        collectModels(frame, stage, state.shown);
        // The display turns itself off at the finished ship, and wherever there is nothing left to deposit.
        int slot = frame.firstOpenSlot();
        state.displayShown = stage < 9 && slot >= 0;
        // Reset before the check so a hidden display never keeps the previous frame's text.
        state.tally = null;
        if (state.displayShown) {
            Minecraft mc = Minecraft.getInstance();
            // The real item model, resolved for GROUND as a dropped item would be.
            ItemStack offered = new ItemStack(cycleItem(stage, frame.level().getGameTime()));
            mc.getItemModelResolver().updateForTopItem(state.icon, offered, ItemDisplayContext.GROUND,
                    frame.level(), null, frame.getId());
            // Stage 8 has two slots filled together, so both counts are shown; every other stage
            // shows only the first open slot, for example "12 / 20".
            state.tally = stage == 8
                    ? Component.literal("Planks " + frame.count(0) + "/" + ShipFrameEntity.NEEDS[stage][0]
                            + "  •  Iron " + frame.count(1) + "/" + ShipFrameEntity.NEEDS[stage][1])
                    : Component.literal(frame.count(slot) + " / " + ShipFrameEntity.NEEDS[stage][slot]);
        }
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        int light = state.lightCoords;
        poseStack.pushPose();
        // Turn the models about the stand to the frame's facing.
        poseStack.mulPose(Axis.YP.rotationDegrees(-90.0F * state.facingIndex));
        for (BlockState piece : state.shown) {
            ShipMeshReplay.submit(piece, poseStack, collector, light, OverlayTexture.NO_OVERLAY);
        }
        poseStack.popPose();

        // Both flags are checked because the tally is only non-null when the display is shown.
        if (state.displayShown && state.tally != null) {
            // The item icon, billboarded toward the camera.
            poseStack.pushPose();
            poseStack.translate(0.0, DISPLAY_Y, 0.0);
            poseStack.mulPose(camera.orientation);
            // Doubles the ground-sized item so it reads from a distance above the hull.
            poseStack.scale(2.0F, 2.0F, 2.0F);
            state.icon.submit(poseStack, collector, light, OverlayTexture.NO_OVERLAY, 0);
            poseStack.popPose();

            drawTally(state.tally, poseStack, collector, camera, light);
        }

        // Called last so the base renderer's own output, such as the name tag, is still drawn.
        super.submit(state, poseStack, collector, camera);
    }

    private void drawTally(Component text, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera, int light) {
        poseStack.pushPose();
        // Sits 1.1 blocks below the icon, so the text never overlaps it.
        poseStack.translate(0.0, DISPLAY_Y - 1.1, 0.0);
        poseStack.mulPose(camera.orientation);
        // Negative X and Y flip the text upright and readable after the camera rotation; 0.025
        // scales font pixels down to world units.
        poseStack.scale(-0.025F, -0.025F, 0.025F);
        // Centers the text on the stand: a 40 pixel wide tally starts at -20.
        float x = -this.font.width(text) / 2.0F;
        // Opacity 0 to 1 becomes an alpha byte in the top 8 bits; 0.25 gives 63 << 24.
        int background = (int) (Minecraft.getInstance().options.getBackgroundOpacity(0.25F) * 255.0F) << 24;
        // A faint see-through pass keeps the text visible behind blocks; the opaque pass below
        // draws over it where nothing is in the way.
        collector.submitText(poseStack, x, 0.0F, text.getVisualOrderText(), false,
                Font.DisplayMode.SEE_THROUGH, light, 0x20FFFFFF, background, 0);
        collector.submitText(poseStack, x, 0.0F, text.getVisualOrderText(), false,
                Font.DisplayMode.NORMAL, light, 0xFFFFFFFF, 0, 0);
        poseStack.popPose();
    }

    /** Collects the models to draw at this stage: the finished pieces, plus ghosts of the next piece while the
     *  held item can be deposited in the open slot. */
    private void collectModels(ShipFrameEntity frame, int stage, List<BlockState> out) {
        // Each later check adds the pieces of all stages before it, so the list only grows as
        // stage rises.
        if (stage > 0) out.add(frameModel("stage_hull"));

        // At stage 1 each stair side appears once its slot is full.
        if (stage == 1) {
            if (frame.count(0) >= ShipFrameEntity.NEEDS[stage][0]) out.add(frameModel("stage_stairs_r"));
            if (frame.count(1) >= ShipFrameEntity.NEEDS[stage][1]) out.add(frameModel("stage_stairs_l"));
        } else if (stage > 1)      { out.add(frameModel("stage_stairs_r")); out.add(frameModel("stage_stairs_l")); out.add(frameModel("stage_stairs_trim")); }
        if (stage > 2) out.add(frameModel("stage_companionway"));
        if (stage > 3) out.add(frameModel("stage_grating"));
        if (stage > 4) {
            out.add(frameModel("stage_cabin"));
            out.add(GarriLinMod.PIRATE_SHIP_HELM.get().defaultBlockState());
        }

        // At stage 5 each mast appears once its slot is full.
        String[] masts = {"stage_mast_fore", "stage_mast_main", "stage_mast_mizzen"};
        for (int m = 0; m < masts.length; m++) {
            // Masts are indexed by slot, so the array order has to match the frame's slot order at
            // stage 5.
            if (stage > 5 || (stage == 5 && frame.count(m) >= ShipFrameEntity.NEEDS[stage][m])) out.add(frameModel(masts[m]));
        }

        // At stage 6 each of the first five sails appears once its slot is full; the sixth comes with the next stage.
        for (int s = 0; s < 5; s++) {
            if (stage > 6 || (stage == 6 && frame.count(s) >= ShipFrameEntity.NEEDS[stage][s])) out.add(GarriLinMod.SAILS.get(s).get().defaultBlockState().setValue(SailBlock.COLOR, DyeColor.WHITE));
        }
        // The sixth sail has no slot at stage 6 and appears only once that stage is over.
        if (stage > 6) out.add(GarriLinMod.SAILS.get(5).get().defaultBlockState().setValue(SailBlock.COLOR, DyeColor.WHITE));
        // At stage 7 each shroud appears once its slot is full.
        for (int r = 0; r < 4; r++) {
            if (stage > 7 || (stage == 7 && frame.count(r) >= ShipFrameEntity.NEEDS[stage][r])) out.add(frameModel("stage_shroud_" + (r + 1)));
        }
        if (stage > 7) out.add(frameModel("stage_ropes"));

        // Ghosts of the next piece, shown only while the held item fits the open slot.
        if (stage >= 9) return;
        net.minecraft.client.player.LocalPlayer local = Minecraft.getInstance().player;
        // Without a local player nothing is held, so no ghost appears.
        ItemStack held = local != null ? local.getMainHandItem() : ItemStack.EMPTY;
        int slot = frame.firstOpenSlot();
        if (slot < 0 || !ShipFrameEntity.accepts(stage, slot, held)) return;
        switch (stage) {
            case 0 -> out.add(frameModel("stage_hull_ghost"));
            case 1 -> {
                // One ghost per stair side not yet full.
                if (frame.count(0) < ShipFrameEntity.NEEDS[stage][0]) out.add(frameModel("stage_stairs_r_ghost"));
                if (frame.count(1) < ShipFrameEntity.NEEDS[stage][1]) out.add(frameModel("stage_stairs_l_ghost"));
            }
            case 2 -> out.add(frameModel("stage_companionway_ghost"));
            case 3 -> out.add(frameModel("stage_grating_ghost"));
            case 4 -> out.add(frameModel("stage_cabin_ghost"));
            // The ghost name is the mast name with "_ghost" added, e.g. "stage_mast_main_ghost",
            // so both names must exist in FRAME_MODELS.
            case 5 -> out.add(frameModel(masts[slot] + "_ghost"));
            case 6 -> out.add(frameModel(GarriLinMod.SAIL_NAMES.get(slot) + "_ghost"));
            case 7 -> out.add(frameModel("stage_shroud_" + (slot + 1) + "_ghost"));
            case 8 -> {
                out.add(frameModel("anchor_ghost"));
                out.add(frameModel("capstan_ghost"));
                out.add(frameModel("stage_chain_ghost"));
            }
            default -> { }
        }
    }

    private static BlockState frameModel(String name) {
        // Throws if the name is missing from FRAME_MODELS, so every name used here must be
        // registered.
        return GarriLinMod.FRAME_MODELS.get(name).get().defaultBlockState();
    }

    /** An item that may be deposited at this stage, cycling once a second (every 20 ticks). */
    private net.minecraft.world.item.Item cycleItem(int stage, long gameTime) {
        List<net.minecraft.world.item.Item> options = switch (stage) {
            case 0, 2, 4, 8 -> tagItems(net.minecraft.tags.ItemTags.PLANKS);
            case 1 -> tagItems(net.minecraft.tags.ItemTags.WOODEN_STAIRS);
            case 5 -> tagItems(net.minecraft.tags.ItemTags.LOGS);
            case 6 -> tagItems(net.minecraft.tags.ItemTags.WOOL);
            case 7 -> List.<net.minecraft.world.item.Item>of(net.minecraft.world.item.Items.STRING);
            default -> List.<net.minecraft.world.item.Item>of(net.minecraft.world.item.Items.IRON_INGOT);
        };
        if (stage == 8) {
            // Copied before adding iron, so the shared cached planks list is never changed.
            options = new ArrayList<>(options);
            options.add(net.minecraft.world.item.Items.IRON_INGOT);
        }
        // An empty tag would divide by zero below, so iron is shown instead.
        if (options.isEmpty()) return net.minecraft.world.item.Items.IRON_INGOT;
        // Changes every 20 ticks and wraps around: with 8 options, tick 170 gives index 8 % 8 = 0.
        return options.get((int) (gameTime / 20 % options.size()));
    }

    /** The display runs every frame - resolving each tag's items once keeps it from walking the registry each time. */
    private final java.util.Map<net.minecraft.tags.TagKey<net.minecraft.world.item.Item>, List<net.minecraft.world.item.Item>> TAG_ITEMS = new java.util.HashMap<>();

    private List<net.minecraft.world.item.Item> tagItems(net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag) {
        // Cached for the life of the renderer, so tag contents that change after the first lookup
        // are not picked up.
        return TAG_ITEMS.computeIfAbsent(tag, t -> {
            List<net.minecraft.world.item.Item> found = new ArrayList<>();
            for (net.minecraft.core.Holder<net.minecraft.world.item.Item> holder : net.minecraft.core.registries.BuiltInRegistries.ITEM.getTagOrEmpty(t)) {
                found.add(holder.value());
            }
            return found;
        });
    }
}
