/*
 * Turns a pirate ship entity into draw submissions in two passes: extractRenderState copies
 * interpolated motion, sail colours, furniture, gun station data, ghost previews, hull bar text
 * and the skipper's wanted items into a PirateShipRenderState, and submit draws from that state
 * plus fixed ShipGeometry data. Inside submit one pushed pose turns everything by the ship's yaw
 * and sink tilt, so hull, sails, capstan, anchor, furniture, guns, wants, chain, wheel and rudder
 * are all placed in ship-local coordinates. The hull bar is drawn after that pose is popped and
 * faces the camera instead. Blocks are submitted through drawBlock, and the state's per-slot and
 * per-station arrays must be at least as long as ShipGeometry's furniture slots and gun stations.
 */
package com.garrilin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.garrilin.SailBlock;
import com.garrilin.GarriLinMod;
import com.garrilin.ship.CannonStationEntity;
import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.ShipGeometry;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.chest.ChestModel;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders a pirate ship entity with its sails, fittings, furniture, guns
 * and hull bar.
 */
public class PirateShipRenderer extends EntityRenderer<PirateShipEntity, PirateShipRenderState> {

    /**
     * Baked once from the vanilla chest layer and reused by drawChest for every furniture chest on
     * every frame.
     */
    private final ChestModel chestModel;
    /**
     * Passed with the chest sprite to submitModel so the chest material can be looked up.
     */
    private final SpriteGetter sprites;
    /**
     * Used only to measure the rating and tally strings so drawHullBar can centre them on the bar.
     */
    private final Font font;

    public PirateShipRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No shadow is cast under the ship.
        shadowRadius = 0f;
        chestModel = new ChestModel(context.bakeLayer(ModelLayers.CHEST));
        sprites = context.getSprites();
        font = net.minecraft.client.Minecraft.getInstance().font;
    }

    @Override
    public PirateShipRenderState createRenderState() {
        return new PirateShipRenderState();
    }

    @Override
    public void extractRenderState(PirateShipEntity ship, PirateShipRenderState state, float partialTick) {
        super.extractRenderState(ship, state, partialTick);
        // rotLerp takes the short way round, so a previous yaw of 170 and a current yaw of -170 at
        // half a tick give 180 rather than 0.
        state.yRot = Mth.rotLerp(partialTick, ship.yRotO, ship.getYRot());
        state.sinkProgress = ship.sinkProgress(partialTick);
        for (int i = 0; i < state.sailColors.length; i++)
            state.sailColors[i] = ship.getSailColor(i);
        state.capstanAngle = Mth.lerp(partialTick, ship.capstanAngleO, ship.capstanAngle());
        // The anchor's drop eases from last tick's value toward progress times depth; submit
        // lowers the anchor by this many blocks and hangs one chain link per block of it.
        state.anchorDrop = Mth.lerp(partialTick, ship.anchorDropO, ship.anchorProgress() * ship.anchorDepth());
        state.cabinChestLid = ship.cabinChestLid(partialTick);
        state.wheelAngle = ship.wheelAngle(partialTick);
        state.rudderAngle = ship.rudderAngle(partialTick);

        // Ghost previews for the block in hand.
        var player = net.minecraft.client.Minecraft.getInstance().player;
        // With no local player the held stack is empty, so no ghost matches below.
        ItemStack heldStack = player != null ? player.getMainHandItem() : ItemStack.EMPTY;
        // Only block items count; any other item leaves heldBlock null and no furniture ghost is
        // chosen.
        var heldBlock = heldStack.getItem() instanceof net.minecraft.world.item.BlockItem bi ? bi.getBlock() : null;

        // Index order is fixed by the branches below: 0 door, 1 bed, 2 chest, 3 crafting table, 4
        // furnace, 5 anvil, so GHOSTS needs at least six entries.
        final net.minecraft.world.level.block.Block[] ghostKinds = new net.minecraft.world.level.block.Block[]{
            GarriLinMod.GHOSTS.get(0).get(),
            GarriLinMod.GHOSTS.get(1).get(),
            GarriLinMod.GHOSTS.get(2).get(),
            GarriLinMod.GHOSTS.get(3).get(),
            GarriLinMod.GHOSTS.get(4).get(),
            GarriLinMod.GHOSTS.get(5).get(),
        };

        int slots = ShipGeometry.FURNITURE_SLOTS.length;
        // furniture and chestLids are reallocated every frame at the slot count, but ghosts and
        // ghostAt are reused and must already be at least that long.
        state.furniture = new String[slots];
        state.chestLids = new float[slots];
        for (int i = 0; i < slots; i++) {
            String current = ship.furniture(i);
            state.furniture[i] = current;
            state.chestLids[i] = ship.chestLid(i, partialTick);

            // Cleared first so a ghost from an earlier frame doesn't linger once the slot is
            // filled or the held block changes.
            state.ghosts[i] = null; state.ghostAt[i] = null;
            // An empty string marks an empty slot; only empty slots get a ghost.
            if (!current.isEmpty()) continue;

            var box = ShipGeometry.FURNITURE_SLOTS[i];
            // Slots 0 and 1 are the doorway slots; a bunk slot only accepts a bed when its floor
            // slot already holds a block id ending in "_bed".
            boolean ground = i < 2, bunk = ShipGeometry.isBunkSlot(i),
                    bunkAllowed = bunk && ship.furniture(ShipGeometry.floorSlotOf(i)).endsWith("_bed");
            boolean cabin = ShipGeometry.isCabinSlot(i);
            if (ground && heldBlock instanceof net.minecraft.world.level.block.DoorBlock) {
                // Resting in the doorway in the fixed position, not at the
                // cursor.
                state.ghosts[i] = ghostKinds[0].defaultBlockState();
                // The door ghost sits at the same fixed Z that drawFurniture uses for a placed
                // door, so the preview lines up with the real door.
                state.ghostAt[i] = new Vec3(box.minX, box.minY, 5.06);
            } else if (!ground && !cabin && heldBlock instanceof net.minecraft.world.level.block.BedBlock
                    && (!bunk || bunkAllowed)) {
                state.ghosts[i] = ghostKinds[1].defaultBlockState();
                state.ghostAt[i] = new Vec3(box.minX, box.minY, box.minZ);
            } else if (!ground && !cabin && !bunk && heldBlock == net.minecraft.world.level.block.Blocks.CHEST) {
                state.ghosts[i] = ghostKinds[2].defaultBlockState();
                // The chest ghost is centred in the slot: the box centre minus half a block puts a
                // one-block model's middle on the centre, e.g. a box from 2 to 4 in X places it at
                // 2.5.
                state.ghostAt[i] = new Vec3((box.minX + box.maxX) / 2.0 - 0.5, box.minY,
                        (box.minZ + box.maxZ) / 2.0 - 0.5);
            } else if (i == 22 && heldBlock == net.minecraft.world.level.block.Blocks.CRAFTING_TABLE) {
                state.ghosts[i] = ghostKinds[3].defaultBlockState();
                state.ghostAt[i] = new Vec3(box.minX, box.minY, box.minZ);
            } else if (i == 23 && heldBlock == net.minecraft.world.level.block.Blocks.FURNACE) {
                state.ghosts[i] = ghostKinds[4].defaultBlockState();
                state.ghostAt[i] = new Vec3(box.minX, box.minY, box.minZ);
            } else if (i == 24 && heldBlock instanceof net.minecraft.world.level.block.AnvilBlock) {
                state.ghosts[i] = ghostKinds[5].defaultBlockState();
                state.ghostAt[i] = new Vec3(box.minX, box.minY, box.minZ);
            }
        }

        // Guns, and their ghosts.
        boolean holdingGun = player != null
                && player.getMainHandItem().is(com.garrilin.GarriLinMod.CANNON_ITEM.get());
        // The camera position, not the player's feet, is the point guns are measured from for the
        // draw range.
        Vec3 eye = net.minecraft.client.Minecraft.getInstance().gameRenderer.mainCamera().position();
        CannonStationEntity[] stations = new CannonStationEntity[ShipGeometry.GUN_STATIONS.length];
        var level = net.minecraft.client.Minecraft.getInstance().level;
        // Station entities are gathered within 24 blocks around the ship's box; only those
        // belonging to this ship with an index inside the station table are kept, and a later
        // match for the same index replaces an earlier one.
        if (level != null)
            for (var entity : level.getEntitiesOfClass(CannonStationEntity.class,
                    ship.getBoundingBox().inflate(24.0)))
                if (entity.shipIs(ship) && entity.station() >= 0 && entity.station() < stations.length)
                    stations[entity.station()] = entity;
        for (int i = 0; i < ShipGeometry.GUN_STATIONS.length; i++) {
            var station = ShipGeometry.GUN_STATIONS[i];
            boolean mounted = ship.hasCannon(i);
            var gun = new PirateShipRenderState.Gun();
            // A fresh Gun each frame, so a gun that fails the range check keeps default values for
            // recoil, aim and loading.
            state.guns[i] = gun;
            gun.mounted = mounted;
            // The port lid shows whenever no cannon is mounted, and is set before the range check
            // so closed ports still draw at any distance.
            gun.portLid = !mounted;

            Vec3 mountWorld = ship.position().add(ShipGeometry.toWorldOffset(station.mount(), ship.getYRot()));
            // Deck guns draw within 96 blocks of the camera, guns below deck within 40.
            double range = station.onDeck() ? GUN_RANGE_SQR : HOLD_GUN_RANGE_SQR;
            state.gunInRange[i] = eye.distanceToSqr(mountWorld) <= range;
            if (!state.gunInRange[i]) continue;

            var stationEntity = stations[i];
            // Recoil, train and lay stay zero when no cannon is mounted or no station entity was
            // found for this index.
            gun.recoil = mounted && stationEntity != null ? stationEntity.recoil(partialTick) : 0f;
            gun.trained = mounted && stationEntity != null ? stationEntity.gunYaw(partialTick) : 0f;
            gun.laid = mounted && stationEntity != null ? stationEntity.gunPitch(partialTick) : 0f;
            gun.loaded = stationEntity != null && stationEntity.isLoaded();
            gun.loading = stationEntity != null && stationEntity.loading();
            // Load stage, kind and progress are read only while loading; otherwise they keep the
            // new Gun's defaults.
            if (gun.loading) {
                gun.loadStage = stationEntity.loadStage();
                gun.stageKind = stationEntity.stageKind(gun.loadStage);
                gun.stageProgress = stationEntity.stageProgress(partialTick);
            }
            // The cannon ghost needs an empty station, the cannon item in the main hand and an
            // open station, all three.
            gun.ghost = !mounted && holdingGun && ship.stationOpen(i);
        }

        // The bar shows within 160 blocks, only while HullBars.reading() holds and this ship is
        // not HullBars.workingShip().
        state.barShown = state.distanceToCameraSq <= BAR_RANGE * BAR_RANGE
                && HullBars.reading()
                && HullBars.workingShip() != ship;
        if (state.barShown) {
            // Fill fraction is hull over max hull clamped to 0..1; hull 37.2 of 100 gives 0.372
            // and a tally of "38/100", since the hull is rounded up and the max truncated.
            state.barFull = Mth.clamp(ship.hull() / ship.maxHull(), 0f, 1f);
            state.barRating = "Ship LVL " + ship.rating();
            state.barTally = (int) Math.ceil(ship.hull()) + "/" + (int) ship.maxHull();
        }

        var helmsman = net.minecraft.client.Minecraft.getInstance().player;
        // Wants are shown only to the local player whose UUID equals the ship's skipper, and only
        // within 48 blocks.
        state.wantsShown = helmsman != null && ship.skipper() != null
                && ship.skipper().equals(helmsman.getUUID())
                && state.distanceToCameraSq <= WANTS_RANGE * WANTS_RANGE;
        if (state.wantsShown) {
            // Animation time comes from the player's tick count plus the partial tick, so spin is
            // 2 degrees per tick and the bob swings 0.04 blocks either way.
            float t = helmsman.tickCount + partialTick;
            state.wantSpin = t * 2f;
            state.wantBob = (float) Math.sin(t * 0.12f) * 0.04f;
            for (int i = 0; i < ShipGeometry.FURNITURE_SLOTS.length; i++) {
                net.minecraft.world.item.Item pick = null, second = null;
                // Filled slots want nothing; empty slots pick by position: doorway slots a door,
                // slots 22 to 24 their fitting, bunks a bed once their floor slot has one, hold
                // slots a bed and a chest side by side.
                if (ship.furniture(i).isEmpty()) {
                    if (i < 2) pick = net.minecraft.world.item.Items.OAK_DOOR;
                    else if (i == 22) pick = net.minecraft.world.item.Items.CRAFTING_TABLE;
                    else if (i == 23) pick = net.minecraft.world.item.Items.FURNACE;
                    else if (i == 24) pick = net.minecraft.world.item.Items.ANVIL;
                    else if (ShipGeometry.isBunkSlot(i)) {
                        if (ship.furniture(ShipGeometry.floorSlotOf(i)).endsWith("_bed"))
                            pick = Items.BED.pick(DyeColor.RED);
                    } else if (ShipGeometry.isHoldSlot(i)) {
                        pick = Items.BED.pick(DyeColor.RED);
                        second = net.minecraft.world.item.Items.CHEST;
                    }
                }
                // Slots matching no case are left null, and drawWants skips them.
                state.wantFirst[i] = pick;
                state.wantSecond[i] = second;
            }
            // A gun station wants a cannon when it has none and is open, the same test the cannon
            // ghost uses minus the held item.
            for (int i = 0; i < ShipGeometry.GUN_STATIONS.length; i++)
                state.gunWant[i] = !ship.hasCannon(i) && ship.stationOpen(i);
        }
    }

    @Override
    public AABB getBoundingBoxForCulling(PirateShipEntity ship) {
        // Culling uses the ship's own culling box so parts outside the entity's collision box are
        // not culled early.
        return ship.cullingBox();
    }

    @Override
    public void submit(PirateShipRenderState state, PoseStack poseStack,
                       SubmitNodeCollector collector, CameraRenderState camera) {
        int light = state.lightCoords;
        // Yaw is mirrored and offset by 180 so the ship-local model faces the same way as the
        // entity's rotation.
        final float dir = 180f - state.yRot;

        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(dir));
        // Capsize: tilt up to 14 degrees while sinking.
        if (state.sinkProgress > 0f)
            poseStack.mulPose(Axis.XP.rotationDegrees(14f * state.sinkProgress));

        drawBlock(com.garrilin.GarriLinMod.PIRATE_SHIP.get().defaultBlockState(),
                poseStack, collector, light);

        // One sail block per registered sail, each tinted through its COLOR property; sailColors
        // must be at least as long as SAILS.
        for (int i = 0; i < com.garrilin.GarriLinMod.SAILS.size(); i++)
            drawBlock(com.garrilin.GarriLinMod.SAILS.get(i).get()
                            .defaultBlockState()
                            .setValue(SailBlock.COLOR, state.sailColors[i]),
                    poseStack, collector, light);

        // The capstan turns about its centre.
        poseStack.pushPose();
        // Translate to the centre, turn, translate back: the pose applies these in reverse to each
        // vertex, so the capstan spins about a vertical axis through its centre rather than the
        // ship origin.
        poseStack.translate(ShipGeometry.CAPSTAN_CENTRE.x, 0, ShipGeometry.CAPSTAN_CENTRE.z);
        poseStack.mulPose(Axis.YP.rotationDegrees(state.capstanAngle));
        poseStack.translate(-ShipGeometry.CAPSTAN_CENTRE.x, 0, -ShipGeometry.CAPSTAN_CENTRE.z);
        drawBlock(com.garrilin.GarriLinMod.PIRATE_SHIP_CAPSTAN.get().defaultBlockState(),
                poseStack, collector, light);
        poseStack.popPose();

        poseStack.pushPose();
        // Only the anchor is lowered; its own push and pop keep the drop off everything drawn
        // after it.
        poseStack.translate(0, -state.anchorDrop, 0);
        drawBlock(com.garrilin.GarriLinMod.PIRATE_SHIP_ANCHOR.get().defaultBlockState(),
                poseStack, collector, light);
        poseStack.popPose();

        // The fixed cabin furniture.
        drawBlock(com.garrilin.GarriLinMod.CABIN_FURNITURE.get().defaultBlockState(),
                poseStack, collector, light);

        // The cabin chest's lid, eased and swung about its hinge.
        float lidAngle = 1f - state.cabinChestLid;
        // Ease-out: openness t becomes 1 - (1 - t)^3, so half open gives 0.875 and a 78.75 degree
        // swing, fast at first and slowing near the end.
        lidAngle = 1f - lidAngle * lidAngle * lidAngle;
        poseStack.pushPose();
        poseStack.translate(ShipGeometry.CHEST_HINGE.x, ShipGeometry.CHEST_HINGE.y,
                ShipGeometry.CHEST_HINGE.z);
        // Turning the frame -90 about Y before the X tilt and back afterwards makes the lid swing
        // about the hinge's own direction instead of the ship's X axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(-90));
        poseStack.mulPose(Axis.XP.rotationDegrees(lidAngle * 90));
        poseStack.mulPose(Axis.YP.rotationDegrees(90));
        poseStack.translate(-ShipGeometry.CHEST_HINGE.x, -ShipGeometry.CHEST_HINGE.y,
                -ShipGeometry.CHEST_HINGE.z);
        drawBlock(com.garrilin.GarriLinMod.CABIN_CHEST_LID.get().defaultBlockState(),
                poseStack, collector, light);
        poseStack.popPose();

        // Furniture, guns and wants are drawn inside the ship pose, so all their slot and mount
        // coordinates are ship-local.
        drawFurniture(state, poseStack, collector, light);
        drawGuns(state, poseStack, collector, light);
        drawWants(state, poseStack, collector);

        // The anchor chain, one link per block of drop, at most 50.
        if (state.anchorDrop > 0.05f) {
            // Link count rounds the drop up after adding 0.1, capped at 50: a drop of 3.2 gives
            // ceil(3.3) = 4 links; drops up to 0.05 draw none.
            int links = Math.min(50, net.minecraft.util.Mth.ceil(state.anchorDrop + 0.1f));
            var chain = net.minecraft.world.level.block.Blocks.IRON_CHAIN.defaultBlockState();
            for (int i = 0; i < links; i++) {
                poseStack.pushPose();
                poseStack.translate(ShipGeometry.CHAIN_TOP.x - 0.5,
                        ShipGeometry.CHAIN_TOP.y - 1 - i, ShipGeometry.CHAIN_TOP.z - 0.5);
                drawBlock(chain, poseStack, collector, light);
                poseStack.popPose();
            }
        }

        // The wheel and the rudder, each turned about its hinge.
        poseStack.pushPose();
        // The same translate, turn, translate-back pattern as the capstan, here turning the helm
        // about a Z axis through a fixed point of the model.
        poseStack.translate(0, 9.5315, 6.43);
        poseStack.mulPose(Axis.ZP.rotationDegrees(state.wheelAngle));
        poseStack.translate(0, -9.5315, -6.43);
        drawBlock(com.garrilin.GarriLinMod.PIRATE_SHIP_HELM.get().defaultBlockState(),
                poseStack, collector, light);
        poseStack.popPose();

        poseStack.pushPose();
        // The rudder turns about a vertical axis at Z 13 in ship-local space.
        poseStack.translate(0, 0, 13.0);
        poseStack.mulPose(Axis.YP.rotationDegrees(state.rudderAngle));
        poseStack.translate(0, 0, -13.0);
        drawBlock(com.garrilin.GarriLinMod.PIRATE_SHIP_RUDDER.get().defaultBlockState(),
                poseStack, collector, light);
        poseStack.popPose();

        // Closes the ship pose opened at the top; the hull bar must come after this so it ignores
        // the ship's yaw and tilt.
        poseStack.popPose();

        drawHullBar(state, poseStack, collector, camera);
        // The base renderer's submission runs last, after all ship parts.
        super.submit(state, poseStack, collector, camera);
    }

    /**
     * The hull bar over the ship, facing the camera, with the ship's rating
     * above it and its hull tally inside it.
     */
    private void drawHullBar(PirateShipRenderState state, PoseStack poseStack,
                              SubmitNodeCollector collector, CameraRenderState camera) {
        // Nothing is drawn unless extractRenderState set barShown and filled both strings.
        if (!state.barShown || state.barRating == null || state.barTally == null) return;

        float full = state.barFull;
        poseStack.pushPose();

        // The bar is lifted 21.5 blocks above the ship origin, then turned to the camera's
        // orientation so it always faces the viewer.
        poseStack.translate(0, BAR_HEIGHT, 0);
        poseStack.mulPose(camera.orientation);

        // Grows with distance past 30 blocks so it stays readable.
        float distanceScale = Math.max(1f, (float) Math.sqrt(state.distanceToCameraSq) / 30f);
        // Y is scaled negative so font-style coordinates, which grow downward, come out upright;
        // at scale 1 the 150-unit bar is 9 blocks wide.
        poseStack.scale(BAR_SCALE * distanceScale, -BAR_SCALE * distanceScale, BAR_SCALE * distanceScale);

        // Pixels from the middle, in font units.
        float half = BAR_WIDTH / 2f;
        // Where the green ends and the red begins.
        float edge = -half + BAR_WIDTH * full;

        // Pixels to fake a shine with.
        final float lip = 6f;
        // Quads are written straight into a text-background buffer in font units centred on the
        // bar, with Y running from 0 at the top to BAR_TALL at the bottom.
        collector.submitCustomGeometry(poseStack, RenderTypes.textBackground(), (pose, buffer) -> {
                    Matrix4f m = pose.pose();
                    int frameAlpha = 205;
                    float frame = BAR_EDGE;

                    // Top and bottom frame, then the side strips between them.
                    rectangle(buffer, m, -half - frame, -frame, half + frame, 0, 0, 0, 0, frameAlpha);
                    // The top and bottom strips span the full width including the frame, so the
                    // side strips only need to cover the bar's own height.
                    rectangle(buffer, m, -half - frame, BAR_TALL, half + frame, BAR_TALL + frame, 0, 0, 0, frameAlpha);
                    rectangle(buffer, m, -half - frame, 0, -half, BAR_TALL, 0, 0, 0, frameAlpha);
                    rectangle(buffer, m, half, 0, half + frame, BAR_TALL, 0, 0, 0, frameAlpha);
                    // The green part is skipped when empty and the red part when full, so no
                    // zero-width quads are emitted.
                    if (full > 0) {
                        // A lighter band along the top as a sheen.
                        rectangle(buffer, m, -half, 0, edge, lip, 90, 225, 95, 255);
                        // The fill is split into a lighter band of height lip at the top and a
                        // darker body below it, together covering the whole bar height.
                        rectangle(buffer, m, -half, lip, edge, BAR_TALL, 40, 175, 45, 255);
                    }
                    if (full < 1) rectangle(buffer, m, edge, 0, half, BAR_TALL, 90, 14, 14, 255);
                });

                // The rating above the bar, nudged forward so it draws over it.
                poseStack.translate(0, 0, 0.6);
                // The rating's larger scale is popped again so it doesn't compound with the
                // tally's scale.
                poseStack.pushPose();
                poseStack.scale(RATING_SCALE, RATING_SCALE, 1f);
                // Text X is half the measured width to the left of centre, so the string centres
                // on the bar; the offsets are in the scaled text units.
                collector.submitText(poseStack, -font.width(state.barRating) / 2f, -11.846154f,
                        Component.literal(state.barRating).getVisualOrderText(),
                        false, Font.DisplayMode.NORMAL, FULL_BRIGHT, 0xFFFFE8A8, 0, 0);
                poseStack.popPose();
                // The hull tally inside the bar.
                poseStack.scale(TALLY_SCALE, TALLY_SCALE, 1f);
                // Drawn in the same pose as the rating's forward nudge but at the tally scale,
                // inside the bar.
                collector.submitText(poseStack, -font.width(state.barTally) / 2f, 1.2941175f,
                        Component.literal(state.barTally).getVisualOrderText(),
                        false, Font.DisplayMode.NORMAL, FULL_BRIGHT, 0xFFFFFFFF, 0, 0);

        // Undoes the height, camera turn, distance scale, nudge and tally scale in one pop.
        poseStack.popPose();
    }

    /** Full-bright light for the bar, its text and the wants. */
    private static final int FULL_BRIGHT = LightCoordsUtil.pack(15, 15);

    /** Squared block range at which a deck gun draws. */
    private static final double GUN_RANGE_SQR = 96 * 96;

    /** Squared block range at which a below-deck gun draws. */
    private static final double HOLD_GUN_RANGE_SQR = 40 * 40;

    /**
     * Bar width in font units, centred so half lies either side of the bar's middle.
     */
    private static final float BAR_WIDTH = 150f;

    /** Bar height, in font units. */
    private static final float BAR_TALL = 18f;

    /** Thickness of the black frame around the bar, in font units. */
    private static final float BAR_EDGE = 2f;

    /** Scale of the hull tally text. */
    private static final float TALLY_SCALE = 1.7f;

    /** Scale of the rating text. */
    private static final float RATING_SCALE = 1.3f;

    /** Height of the bar above the ship's origin. */
    private static final double BAR_HEIGHT = 21.5;

    /** Block range at which the hull bar shows. */
    private static final double BAR_RANGE = 160.0;

    /**
     * Font units to blocks at up to 30 blocks' distance; drawHullBar multiplies it by the distance
     * scale.
     */
    private static final float BAR_SCALE = 0.060f;

    /** Block range at which the skipper sees the wants over their own ship. */
    private static final double WANTS_RANGE = 48.0;

    /** Scale of a want item. */
    private static final float WANT_SCALE = 0.8f;

    /** Height of a want over its spot. */
    private static final double WANT_LIFT = 0.75;

    /** Sideways offset of each item in a pair of wants. */
    private static final float WANT_PAIR_GAP = 0.3f;

    /** Truck wheel radii, for turning the trucks with the recoil. */
    private static final double FRONT_R = 0.1625, REAR_R = 0.13125;

    /**
     * Barrel pivot in the carriage model's frame, in blocks; the barrel is moved here before it is
     * turned by its lay angle.
     */
    private static final double BARREL_PIVOT_Y = 0.6, BARREL_PIVOT_Z = 0.54375;

    /** Axle positions of the front and rear trucks. */
    private static final double FRONT_AXLE_Y = 10.4 / 64, FRONT_AXLE_Z = 0.08750000000000002;

    /**
     * Rear axle position, in the same carriage frame as the front axle.
     */
    private static final double REAR_AXLE_Y = 8.4 / 64, REAR_AXLE_Z = 78.8 / 64;

    private static void rectangle(com.mojang.blaze3d.vertex.VertexConsumer buffer, Matrix4f pose,
                                   float x1, float y1, float x2, float y2, int r, int g, int b, int a) {
        // Packs the four channels into one ARGB colour shared by all four corners.
        int color = ARGB.color(a, r, g, b);
        // Corners go bottom-left, bottom-right, top-right, top-left in bar coordinates, one quad
        // per call.
        quadVertex(buffer, pose, x1, y2, color);
        quadVertex(buffer, pose, x2, y2, color);
        quadVertex(buffer, pose, x2, y1, color);
        quadVertex(buffer, pose, x1, y1, color);
    }

    private static void quadVertex(com.mojang.blaze3d.vertex.VertexConsumer buffer, Matrix4f pose,
                                    float x, float y, int color) {
        // Every bar vertex is full-bright, so the bar reads the same in any light.
        buffer.addVertex(pose, x, y, 0f).setColor(color).setLight(FULL_BRIGHT);
    }
    private void drawFurniture(PirateShipRenderState state, PoseStack poseStack,
                                SubmitNodeCollector collector, int light) {
        // Walks the slot strings copied in extractRenderState; ghosts and furniture never share a
        // slot, since ghosts are only set on empty ones.
        for (int i = 0; i < state.furniture.length; i++) {
            String held = state.furniture[i];
            var box = ShipGeometry.FURNITURE_SLOTS[i];
            boolean ground = i < 2;

            if (held.isEmpty()) {
                // An empty slot draws its ghost preview, if any, at the position chosen in
                // extractRenderState.
                if (state.ghosts[i] != null && state.ghostAt[i] != null) {
                    poseStack.pushPose();
                    poseStack.translate(state.ghostAt[i].x, state.ghostAt[i].y, state.ghostAt[i].z);
                    drawBlock(state.ghosts[i], poseStack, collector, light);
                    poseStack.popPose();
                }
                continue;
            }

            // A trailing "|o" marks an open or lit slot; it is stripped before the id is parsed
            // and drives the door's OPEN and the furnace's LIT.
            boolean open = held.endsWith("|o");
            String blockId = open ? held.substring(0, held.length() - 2) : held;
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(blockId));

            // Doorway slots draw only doors; any other item there draws nothing.
            if (ground) {
                if (item instanceof net.minecraft.world.item.BlockItem bi
                        && bi.getBlock() instanceof DoorBlock) {
                    var door = bi.getBlock().defaultBlockState()
                            .setValue(DoorBlock.FACING, net.minecraft.core.Direction.SOUTH)
                            .setValue(DoorBlock.HINGE, i == 0
                                    ? net.minecraft.world.level.block.state.properties.DoorHingeSide.RIGHT
                                    : net.minecraft.world.level.block.state.properties.DoorHingeSide.LEFT)
                            .setValue(DoorBlock.OPEN, open);
                    poseStack.pushPose();
                    poseStack.translate(box.minX, box.minY, 5.06);
                    // The door is stretched 1.11 in height; since the upper half is moved one unit
                    // inside that scale, it sits 1.11 blocks up, meeting the lower half's top.
                    poseStack.scale(1, 1.11f, 1);
                    drawBlock(door, poseStack, collector, light);
                    poseStack.translate(0, 1, 0);
                    drawBlock(door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER),
                            poseStack, collector, light);
                    poseStack.popPose();
                }
            } else if (blockId.equals("minecraft:chest")) {
                // Chest, crafting table and furnace match by exact id, while anvils and beds match
                // by block class, so any anvil or bed variant is drawn.
                drawChest(box, state.chestLids[i], poseStack, collector, light);
            } else if (blockId.equals("minecraft:crafting_table")) {
                drawCabinFitting(box, Blocks.CRAFTING_TABLE.defaultBlockState(), poseStack, collector, light);
            } else if (blockId.equals("minecraft:furnace")) {
                drawCabinFitting(box, Blocks.FURNACE.defaultBlockState()
                        .setValue(net.minecraft.world.level.block.AbstractFurnaceBlock.FACING, net.minecraft.core.Direction.WEST)
                        .setValue(net.minecraft.world.level.block.AbstractFurnaceBlock.LIT, open),
                        poseStack, collector, light);
            } else if (item instanceof net.minecraft.world.item.BlockItem bi
                    && bi.getBlock() instanceof AnvilBlock) {
                drawCabinFitting(box, bi.getBlock().defaultBlockState()
                        .setValue(AnvilBlock.FACING, net.minecraft.core.Direction.NORTH),
                        poseStack, collector, light);
            } else if (item instanceof net.minecraft.world.item.BlockItem bi
                    && bi.getBlock() instanceof BedBlock bed) {
                drawBed(box, bed, poseStack, collector, light);
            }
        }
    }

    /** A cabin fitting standing on its cell. */
    private void drawCabinFitting(AABB box, BlockState state, PoseStack poseStack,
                                   SubmitNodeCollector collector, int light) {
        poseStack.pushPose();
        // A fitting's block is drawn with its corner at the slot box's minimum corner.
        poseStack.translate(box.minX, box.minY, box.minZ);
        drawBlock(state, poseStack, collector, light);
        poseStack.popPose();
    }

    private void drawGuns(PirateShipRenderState state, PoseStack poseStack,
                           SubmitNodeCollector collector, int light) {
        for (int i = 0; i < ShipGeometry.GUN_STATIONS.length; i++) {
            var station = ShipGeometry.GUN_STATIONS[i];
            var gun = state.guns[i];
            // A missing Gun entry skips the station entirely, lid included.
            if (gun == null) continue;

            // The closed port's lid.
            if (gun.portLid)
                drawBlock(com.garrilin.GarriLinMod.GUN_PORT_LIDS.get(i).get().defaultBlockState(),
                        poseStack, collector, light);
            // The port lid above is drawn at any range; the gun itself only within the station's
            // range.
            if (!state.gunInRange[i]) continue;

            poseStack.pushPose();
            poseStack.translate(station.mount().x, station.mount().y, station.mount().z);
            // Turned by the station's fixed yaw plus the gun's training, then pushed back along
            // its own Z by the recoil, so recoil follows the barrel's line.
            poseStack.mulPose(Axis.YP.rotationDegrees(station.renderYaw() + gun.trained));
            poseStack.translate(0, 0, gun.recoil);

            // Shifting by minus the pivot puts the model's pivot point on the mount, so the
            // training turn above happens about that pivot.
            poseStack.translate(-ShipGeometry.GUN_PIVOT.x, -ShipGeometry.GUN_PIVOT.y,
                    -ShipGeometry.GUN_PIVOT.z);

            if (gun.mounted) {
                drawMountedGun(poseStack, collector, light, gun.recoil, gun.laid, gun.loaded);
                // Serving props only appear on a mounted gun that is being loaded.
                if (gun.loading) drawServing(gun, poseStack, collector, light);
            } else if (gun.ghost) {
                // An empty station shows the cannon ghost only when the ghost flag was set;
                // otherwise nothing but the lid.
                drawBlock(com.garrilin.GarriLinMod.CANNON_GHOST.get().defaultBlockState(),
                        poseStack, collector, light);
            }

            poseStack.popPose();
        }
    }

    private void drawWants(PirateShipRenderState state, PoseStack poseStack,
                            SubmitNodeCollector collector) {
        // Wants are only drawn for the skipper, within range, as decided in extractRenderState.
        if (!state.wantsShown) return;

        for (int i = 0; i < ShipGeometry.FURNITURE_SLOTS.length; i++) {
            if (state.wantFirst[i] == null) continue;
            var box = ShipGeometry.FURNITURE_SLOTS[i];
            // Each want floats over the slot's centre in X and Z, WANT_LIFT above its floor plus
            // the shared bob.
            drawWant(state, poseStack, collector, (box.minX + box.maxX) / 2,
                    box.minY + WANT_LIFT + state.wantBob, (box.minZ + box.maxZ) / 2,
                    state.wantFirst[i], state.wantSecond[i]);
        }
        for (int i = 0; i < ShipGeometry.GUN_STATIONS.length; i++) {
            if (!state.gunWant[i]) continue;
            Vec3 mount = ShipGeometry.GUN_STATIONS[i].mount();
            // Station wants float over the mount and always show the cannon item.
            drawWant(state, poseStack, collector, mount.x, mount.y + WANT_LIFT + state.wantBob,
                    mount.z, com.garrilin.GarriLinMod.CANNON_ITEM.get(), null);
        }
    }

    /** A small spinning item over one wanted spot. When two are wanted they
     *  stand either side of the spot. */
    private void drawWant(PirateShipRenderState state, PoseStack poseStack,
                           SubmitNodeCollector collector, double x, double y, double z,
                           net.minecraft.world.item.Item first,
                           @org.jetbrains.annotations.Nullable net.minecraft.world.item.Item second) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        // Every want uses the same spin and bob values, so all of them turn in step.
        poseStack.mulPose(Axis.YP.rotationDegrees(state.wantSpin));
        poseStack.scale(WANT_SCALE, WANT_SCALE, WANT_SCALE);
        if (second == null)
            submitWant(first, poseStack, collector);
        else {
            poseStack.pushPose();
            // A pair sits 0.3 units either side of the spot, measured after the 0.8 scale, so 0.24
            // blocks apart from centre each.
            poseStack.translate(-WANT_PAIR_GAP, 0, 0);
            submitWant(first, poseStack, collector);
            poseStack.popPose();
            poseStack.pushPose();
            poseStack.translate(WANT_PAIR_GAP, 0, 0);
            submitWant(second, poseStack, collector);
            poseStack.popPose();
        }
        poseStack.popPose();
    }

    private static void submitWant(net.minecraft.world.item.Item item, PoseStack poseStack,
                                    SubmitNodeCollector collector) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        // A new item render state is built per call and resolved with the ground display context
        // before submitting.
        var resolved = new net.minecraft.client.renderer.item.ItemStackRenderState();
        mc.getItemModelResolver().updateForTopItem(resolved, new ItemStack(item),
                net.minecraft.world.item.ItemDisplayContext.GROUND, mc.level, null, 0);
        // Wants are full-bright so they stay visible in a dark hold.
        resolved.submit(poseStack, collector, FULL_BRIGHT,
                net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0);
    }

    /** What the crew handles in the current load stage: the rammer in the
     *  bore, a cannonball, or a gunpowder item. */
    private void drawServing(PirateShipRenderState.Gun gun, PoseStack poseStack,
                              SubmitNodeCollector collector, int light) {
        // With no current stage nothing is drawn.
        if (gun.loadStage == com.garrilin.ship.CannonBlockEntity.STAGE_NONE) return;
        // In the gun model's frame the muzzle points along -Z, and across is the side direction
        // derived from it.
        Vec3 muzzle = new Vec3(0, 0, -1);
        Vec3 across = com.garrilin.ship.CannonGeometry.sideOf(muzzle);
        Vec3 pivot = ShipGeometry.GUN_PIVOT;

        int kind = gun.stageKind;
        float progress = gun.stageProgress;

        // The rammer, the cannonball or gunpowder; any other kind draws nothing.
        if (kind == com.garrilin.ship.CannonBlockEntity.KIND_RAM) {
            // The rammer, placed along the bore and aligned with its axis.
            Vec3 mouth = com.garrilin.ship.CannonGeometry.bore(pivot, muzzle, gun.laid,
                    LoadPose.wadAt(progress));
            Vec3 axis = com.garrilin.ship.CannonGeometry.boreAxis(muzzle, gun.laid);
            // Yaw and pitch come from the bore axis: an axis of (0, 0, -1) gives yaw atan2(0, -1)
            // = 180 degrees and pitch 0, matching the unlaid barrel.
            float yaw = (float) Math.toDegrees(Math.atan2(axis.x, axis.z));
            float pitch = (float) Math.toDegrees(Math.asin(-axis.y));
            poseStack.pushPose();
            poseStack.translate(mouth.x, mouth.y, mouth.z);
            poseStack.mulPose(Axis.YP.rotationDegrees(yaw));
            poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
            drawBlock(com.garrilin.GarriLinMod.RAMMER.get().defaultBlockState(),
                    poseStack, collector, light);
            poseStack.popPose();
            return;
        }

        // Only powder and ball stages get a hand-held prop; other kinds return here.
        if (kind != com.garrilin.ship.CannonBlockEntity.KIND_POWDER
                && kind != com.garrilin.ship.CannonBlockEntity.KIND_BALL) return;
        var prop = LoadPose.propAt(progress);
        // propAt can return null at some progress values, and then no prop is drawn.
        if (prop == null) return;

        // The prop's three numbers are read as distance along the muzzle, distance to the side,
        // and height, all from the gun pivot.
        Vec3 at = pivot.add(muzzle.scale(prop[0])).add(across.scale(prop[1]))
                .add(0, prop[2], 0);
        poseStack.pushPose();
        poseStack.translate(at.x, at.y, at.z);
        if (kind == com.garrilin.ship.CannonBlockEntity.KIND_BALL)
            drawBlock(com.garrilin.GarriLinMod.CANNONBALL_SHOT.get().defaultBlockState(),
                    poseStack, collector, light);
        else {
            // Gunpowder is an item at 0.6 scale, lit by the ship's light rather than full-bright
            // like the wants.
            poseStack.scale(0.6f, 0.6f, 0.6f);
            var mc = net.minecraft.client.Minecraft.getInstance();
            var resolved = new net.minecraft.client.renderer.item.ItemStackRenderState();
            mc.getItemModelResolver().updateForTopItem(resolved,
                    new ItemStack(net.minecraft.world.item.Items.GUNPOWDER),
                    net.minecraft.world.item.ItemDisplayContext.GROUND, mc.level, null, 0);
            resolved.submit(poseStack, collector, light,
                    net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, 0);
        }
        poseStack.popPose();
    }

    private void drawMountedGun(PoseStack poseStack, SubmitNodeCollector collector, int light,
                                float recoil, float laid, boolean loaded) {
        drawBlock(com.garrilin.GarriLinMod.CANNON_CARRIAGE.get().defaultBlockState(),
                poseStack, collector, light);

        // The trucks roll with the recoil, each about its own axle.
        poseStack.pushPose();
        poseStack.translate(0.5, FRONT_AXLE_Y, FRONT_AXLE_Z);
        // Roll angle is recoil over wheel radius in radians: recoil 0.2 turns the front trucks 0.2
        // / 0.1625 ≈ 1.23 rad, about 70.5 degrees, and the smaller rear trucks about 87.3 degrees.
        poseStack.mulPose(Axis.XP.rotationDegrees((float) Math.toDegrees(recoil / FRONT_R)));
        drawBlock(com.garrilin.GarriLinMod.CANNON_TRUCKS_FRONT.get().defaultBlockState(),
                poseStack, collector, light);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(0.5, REAR_AXLE_Y, REAR_AXLE_Z);
        poseStack.mulPose(Axis.XP.rotationDegrees((float) Math.toDegrees(recoil / REAR_R)));
        drawBlock(com.garrilin.GarriLinMod.CANNON_TRUCKS_REAR.get().defaultBlockState(),
                poseStack, collector, light);
        poseStack.popPose();

        // The barrel, laid about its pivot; the loaded model when loaded.
        poseStack.pushPose();
        poseStack.translate(0.5, BARREL_PIVOT_Y, BARREL_PIVOT_Z);
        // The barrel tips about the X axis through its pivot by the lay angle; the loaded and
        // empty barrels are separate blocks.
        poseStack.mulPose(Axis.XP.rotationDegrees(laid));
        drawBlock((loaded ? com.garrilin.GarriLinMod.CANNON_BARREL_LOADED.get()
                        : com.garrilin.GarriLinMod.CANNON_BARREL.get()).defaultBlockState(),
                poseStack, collector, light);
        poseStack.popPose();
    }

    /**
     * A furniture chest, drawn with the vanilla chest model and its lid
     * opened by the given amount.
     */
    private void drawChest(AABB box, float lidAngle, PoseStack poseStack,
                           SubmitNodeCollector collector, int light) {
        // The chest is centred on the slot; cx is also the side test below, positive X turning it
        // -90 degrees and anything else 90.
        double cx = (box.minX + box.maxX) / 2, cz = (box.minZ + box.maxZ) / 2;

        poseStack.pushPose();
        poseStack.translate(cx - 0.5, box.minY, cz - 0.5);
        // Turned by which side of the ship the chest stands on.
        poseStack.translate(0.5, 0, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(cx > 0 ? -90 : 90));
        poseStack.translate(-0.5, 0, -0.5);

        var sprite = Sheets.chooseSprite(ChestRenderState.ChestMaterialType.REGULAR, ChestType.SINGLE);
        // The lid openness from the state is passed with the model, and the regular single chest
        // sprite is used for every furniture chest.
        collector.submitModel(chestModel, lidAngle, poseStack, light,
                net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, -1, sprite, this.sprites, 0, null);
        poseStack.popPose();
    }

    /** A bed facing south, its foot at the slot's minimum Z. */
    private void drawBed(AABB box, BedBlock bed, PoseStack poseStack,
                         SubmitNodeCollector collector, int light) {
        // The bed is centred on the slot in X, with its foot at the slot's minimum Z and its head
        // one block further along +Z.
        double cx = (box.minX + box.maxX) / 2;

        BlockState foot = bed.defaultBlockState()
                .setValue(BedBlock.FACING, net.minecraft.core.Direction.SOUTH)
                .setValue(BedBlock.PART, BedPart.FOOT);
        BlockState head = foot.setValue(BedBlock.PART, BedPart.HEAD);

        poseStack.pushPose();
        poseStack.translate(cx - 0.5, box.minY, box.minZ);
        drawBlock(foot, poseStack, collector, light);
        // The head is the block in +z.
        poseStack.translate(0, 0, 1);
        drawBlock(head, poseStack, collector, light);
        poseStack.popPose();
    }

    private void drawBlock(BlockState state, PoseStack poseStack,
                           SubmitNodeCollector collector, int light) {
        // Every ship part and ghost block goes through ShipMeshReplay with no overlay, using the
        // light passed in.
        ShipMeshReplay.submit(state, poseStack, collector, light,
                net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY);
    }
}
