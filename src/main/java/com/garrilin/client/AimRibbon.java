package com.garrilin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.garrilin.CannonBlock;
import com.garrilin.ship.CannonBlockEntity;
import com.garrilin.ship.CannonStationEntity;
import com.garrilin.ship.CannonballEntity;
import com.garrilin.ship.GunHandle;
import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.ShipGeometry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

import org.joml.Matrix4f;

/**
 * While the player mans a loaded gun, the path the next shot would take is drawn as a ribbon:
 * a wide faint band with a brighter core down the middle. Aboard a ship with a broadside
 * selected, every loaded gun on that side gets its own ribbon.
 */
@EventBusSubscriber(modid = "garrilin", value = Dist.CLIENT)
public final class AimRibbon {
    private AimRibbon() {}

    private static final double BAND_HALF = 0.26;
    private static final double CORE_HALF = 0.075;
    private static final float BAND_ALPHA = 0.24f;
    private static final float CORE_ALPHA = 0.46f;

    private static final int MAX_TICKS = 90;
    private static final double MAX_RANGE = 220.0;

    private static Vec3[] flight;
    private static Vec3 tracedFrom = Vec3.ZERO;
    private static Vec3 tracedAlong = Vec3.ZERO;
    private static final double AIM_SLACK = 3.0e-4;

    private static long tracedAt = Long.MIN_VALUE;
    private static GunHandle tracedGun;

    @SubscribeEvent
    public static void onRenderLevel(final SubmitCustomGeometryEvent event) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        final float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        final Vec3 eye = event.getLevelRenderState().cameraRenderState.pos;

        // Riding a ship with a broadside selected: draw that side's guns instead of a single one.
        if (mc.player.getVehicle() instanceof PirateShipEntity ship && ship.broadside() != 0) {
            drawBroadside(event, mc, ship, partial, eye);
            return;
        }

        final GunHandle gun = manned(mc);
        if (gun == null || !gun.isLoaded()) {
            // Clearing the cache here means a gun that is manned again, or reloaded, is always
            // traced afresh rather than showing an old path.
            flight = null;
            tracedGun = null;
            return;
        }
        final CannonBlock.Launch launch = gun.launch(partial);
        final Vec3[] line = trace(mc, gun, launch);
        if (line == null || line.length < 2) return;
        // The path is cached with the muzzle it was traced from, so drawing it shifted by the
        // current muzzle keeps the ribbon on the gun as it moves between ticks without tracing
        // again.
        draw(event, line, launch.muzzle().subtract(tracedFrom), eye);
    }

    // Every loaded gun on the selected side of the ship.
    private static void drawBroadside(
            final SubmitCustomGeometryEvent event,
            final Minecraft mc,
            final PirateShipEntity ship,
            final float partial,
            final Vec3 eye
    ) {
        final int side = ship.broadside();
        final long now = mc.level.getGameTime();
        for (final CannonStationEntity station : mc.level.getEntitiesOfClass(
                CannonStationEntity.class,
                ship.wholeShipBox().inflate(8.0)
        )) {
            final int i = station.station();
            // Stations of other ships, or with an index outside GUN_STATIONS, are skipped before
            // the index is used to look up the layout.
            if (!station.shipIs(ship) || i < 0 || i >= ShipGeometry.GUN_STATIONS.length) continue;
            if (ShipGeometry.GUN_STATIONS[i].side() != side || !ship.hasCannon(i) || !station.isLoaded()) continue;

            final CannonBlock.Launch launch = station.launch(partial);
            Trace had = BROADSIDE.get(i);
            // A path is reused only within the same game tick and while the aim direction has
            // moved less than AIM_SLACK; anything else walks the arc again.
            if (had == null || had.at != now || !sameAim(had.along, launch.along())) {
                final Vec3[] line = walk(mc, launch);
                // A failed trace is not stored, so the next frame tries that gun again.
                if (line == null || line.length < 2) continue;

                had = new Trace(line, launch.muzzle(), launch.along(), now);
                BROADSIDE.put(i, had);
            }
            // Each gun's ribbon is moved by how far its muzzle has shifted since the trace, as for
            // a single gun.
            draw(event, had.line, launch.muzzle().subtract(had.from), eye);
        }
    }

    // One gun's traced path, reused for the rest of the tick while its aim does not change.
    private record Trace(Vec3[] line, Vec3 from, Vec3 along, long at) {}

    /**
     * Keyed by station index and never cleared, so entries of an earlier ship or side stay until
     * that index is traced again.
     */
    private static final Map<Integer, Trace> BROADSIDE = new HashMap<>();

    // Whatever gun the player is manning — aboard or ashore — or null.
    private static GunHandle manned(final Minecraft mc) {
        final CannonStationEntity aboard = ShipGunControl.manned();
        if (aboard != null && aboard.isGunner(mc.player)) return aboard;

        final BlockPos ashore = CannonControl.manned();
        if (ashore != null && mc.level.getBlockEntity(ashore) instanceof CannonBlockEntity gun
                && gun.isGunner(mc.player)) {
            return gun;
        }
        return null;
    }

    // The same gun, the same tick, the same aim: reuse the last path instead of walking it again.
    private static Vec3[] trace(final Minecraft mc, final GunHandle gun, final CannonBlock.Launch launch) {
        final long now = mc.level.getGameTime();

        if (flight != null && tracedGun == gun && tracedAt == now && sameAim(tracedAlong, launch.along())) {
            return flight;
        }
        tracedGun = gun;
        tracedAt = now;
        tracedFrom = launch.muzzle();
        tracedAlong = launch.along();
        return flight = walk(mc, launch);
    }

    private static boolean sameAim(final Vec3 was, final Vec3 now) {
        // Compares squared distance against the squared slack to avoid a square root, so two aims
        // within 0.0003 of each other count as the same.
        return was.distanceToSqr(now) < AIM_SLACK * AIM_SLACK;
    }

    /** The arc, stepped tick by tick as the shot flies, until it hits a block or runs out of ticks or range. */
    private static Vec3[] walk(final Minecraft mc, final CannonBlock.Launch launch) {
        final List<Vec3> points = new ArrayList<>(MAX_TICKS + 1);
        Vec3 at = launch.muzzle();
        Vec3 motion = launch.velocity();
        points.add(at);

        double flown = 0.0;
        // Ends after 90 steps or once 220 blocks have been flown, whichever comes first, so a shot
        // fired upward or over open water still stops.
        for (int tick = 0; tick < MAX_TICKS && flown < MAX_RANGE; tick++) {
            final Vec3 next = at.add(motion);
            // Fluids count as hits, so the ribbon ends at the water surface rather than at the
            // seabed.
            final HitResult hit = mc.level.clip(new ClipContext(
                    at, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, mc.player
            ));
            if (hit.getType() != HitResult.Type.MISS) {
                // The end point is where the step meets the block, not the full step, so the
                // ribbon stops on the surface it strikes.
                points.add(hit.getLocation());
                break;
            }
            points.add(next);
            flown += motion.length();
            at = next;
            // The motion is advanced by the cannonball's own rule, so the drawn arc matches the
            // shot's flight step by step.
            motion = CannonballEntity.carryOn(motion);
        }
        return points.toArray(Vec3[]::new);
    }

    private static void draw(final SubmitCustomGeometryEvent event, final Vec3[] line, final Vec3 shift, final Vec3 camera) {
        final int n = line.length;
        // Per point, the unit sideways direction that keeps the ribbon facing the camera.
        final Vec3[] flat = new Vec3[n];
        for (int i = 0; i < n; i++) {
            final Vec3 here = line[i].add(shift);
            // The ends use one-sided differences, since they lack a neighbour on one side.
            final Vec3 tangent = line[Math.min(i + 1, n - 1)].subtract(line[Math.max(i - 1, 0)]);
            final Vec3 across = tangent.cross(here.subtract(camera));
            // When the path points straight at the camera the cross product vanishes; a zero width
            // is used there instead of normalising a near-zero vector.
            flat[i] = across.lengthSqr() < 1.0e-9 ? Vec3.ZERO : across.normalize();
        }

        final PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Vertices are in world coordinates, so the pose is moved by minus the camera to make them
        // camera-relative.
        pose.translate(-camera.x, -camera.y, -camera.z);
        final boolean shaded = ShaderPacks.inUse();
        event.getSubmitNodeCollector().submitCustomGeometry(pose, ribbon(shaded), (last, out) -> {
            final Matrix4f matrix = last.pose();
            band(out, matrix, line, flat, shift, BAND_HALF, BAND_ALPHA, shaded);
            // The core is drawn after the band so that it is laid over it.
            band(out, matrix, line, flat, shift, CORE_HALF, CORE_ALPHA, shaded);
        });
        pose.popPose();
    }

    private static void band(
            final VertexConsumer out,
            final Matrix4f matrix,
            final Vec3[] line,
            final Vec3[] flat,
            final Vec3 shift,
            final double half,
            final float alpha,
            final boolean shaded
    ) {
        final int n = line.length;
        for (int i = 0; i + 1 < n; i++) {
            final Vec3 a = line[i].add(shift);
            final Vec3 b = line[i + 1].add(shift);
            final Vec3 wa = flat[i].scale(half);
            final Vec3 wb = flat[i + 1].scale(half);
            final float fa = fade(i, n) * alpha;
            final float fb = fade(i + 1, n) * alpha;
            // The four corners go around the quad in order, so each segment forms one quad without
            // crossing.
            vertex(out, matrix, a.subtract(wa), fa, shaded);
            vertex(out, matrix, a.add(wa), fa, shaded);
            vertex(out, matrix, b.add(wb), fb, shaded);
            vertex(out, matrix, b.subtract(wb), fb, shaded);
        }
    }

    // Fades in over the first points at the muzzle and out over the last ones.
    private static float fade(final int i, final int n) {
        // Example with n = 20: point 0 is invisible, point 1 at half, point 2 onward full; the
        // last 8 points ramp down to 0 at point 19.
        final float in = Math.min(1f, i / 2f);
        final float out = Math.min(1f, (n - 1 - i) / 8f);
        return in * out;
    }

    // With a shader pack in use the render type is an entity one, which also needs UV, overlay,
    // light and normal on every vertex.
    private static void vertex(final VertexConsumer out, final Matrix4f matrix, final Vec3 at, final float alpha, final boolean shaded) {
        final VertexConsumer wrote = out.addVertex(matrix, (float) at.x, (float) at.y, (float) at.z)
                .setColor(1f, 1f, 1f, alpha);
        if (shaded) {
            wrote.setUv(0.5f, 0.5f)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(15728880)
                    .setNormal(0f, 1f, 0f);
        }
    }

    private static RenderType ribbon(final boolean shaded) {
        return shaded ? SHADED_RIBBON : RenderTypes.debugQuads();
    }

    private static final RenderType SHADED_RIBBON =
            RenderTypes.entityTranslucentEmissive(Identifier.fromNamespaceAndPath("garrilin", "textures/misc/aim.png"));
}
