package com.garrilin.client;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.quad.BakedNormals;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Draws ship blocks from recordings instead of going through the block-model path
 * every time.
 *
 * The first time a block state is seen at a given light value, its geometry is
 * recorded per render layer into flat arrays, already shaded and lit. After that
 * each draw replays those arrays through custom geometry. Solid and cutout layers
 * are additionally uploaded to the graphics card a few at a time, and once there
 * they are drawn from that buffer when {@link ShipGpu} accepts it.
 *
 * Blocks with an overlay, states that could not be recorded, and everything while
 * a shader pack is in use take the ordinary block-model path.
 *
 * Memory is bounded by both an entry cap and a byte budget; past either, the
 * least-recently-drawn recording is freed.
 */
public final class ShipMeshReplay {
    private ShipMeshReplay() {}

    /**
     * Light is part of the key because colour and light are baked in at recording time; the same
     * state under another light value needs its own recording.
     */
    private record Key(BlockState state, int light) {}

    /** One render layer of a recording, flattened into arrays. */
    private static final class Layer {
        final RenderType kind;
        final float[] positions; // xyz per vertex
        final float[] normals;   // xyz per vertex
        final float[] uvs;       // uv per vertex
        final int[] colors;
        final int[] lights;
        final int count;

        Layer(RenderType kind, float[] positions, float[] normals, float[] uvs, int[] colors, int[] lights) {
            this.kind = kind;
            this.positions = positions;
            this.normals = normals;
            this.uvs = uvs;
            this.colors = colors;
            this.lights = lights;
            // Every array is indexed by vertex and colors holds one int per vertex, so its length
            // is the vertex count; positions and normals are three times that, uvs twice.
            this.count = colors.length;
        }

        /**
         * 40 bytes per vertex is the in-memory cost: 3 position, 3 normal and 2 uv floats plus
         * colour and light ints, ten 4-byte values. A 24-vertex cube layer weighs 960.
         */
        long weight() { return count * 40L; }

        // Overlay is always NO_OVERLAY in here (anything with one is rejected
        // before recording), so it need not be kept.
    }

    private static final class Recording {
        final List<Layer> layers = new ArrayList<>(2);
        long lastUsed;

        /** Card buffer per layer, null where the layer has none. */
        GpuBuffer[] vbos;
        /** Every layer that can go on the card has had its upload attempted. */
        boolean uploaded;

        long weight() {
            long w = 0;
            for (Layer l : layers) w += l.weight();
            return w;
        }
    }

    private static final Map<Key, Recording> RECORDINGS = new HashMap<>();
    /** States whose recording failed or came out empty; they always take the ordinary path. */
    private static final Map<BlockState, Boolean> REFUSED = new HashMap<>();

    /** Entry cap; the byte budget below bounds memory as well. */
    private static final int CAP = 160;
    /**
     * 48 MiB. At 40 bytes per vertex that is about 1.26 million recorded vertices across every
     * recording.
     */
    private static final long BYTE_BUDGET = 48L << 20;
    private static long bytesHeld;
    private static long useClock;

    /** Submit one block from the replay path. */
    public static void submit(BlockState state, PoseStack pose, SubmitNodeCollector collector,
                              int light, int overlay) {
        // Any overlay, a refused state or an active shader pack takes the ordinary path before the
        // cache is touched, so none of these ever creates a recording.
        if (overlay != OverlayTexture.NO_OVERLAY || REFUSED.containsKey(state) || underAShaderPack()) {
            submitOrdinary(state, pose, collector, light, overlay);
            return;
        }
        Key key = new Key(state, light);
        Recording rec = RECORDINGS.get(key);
        if (rec == null) {
            rec = record(state, light);
            if (rec == null) {
                // A failed or empty recording refuses the state for every light value, not just
                // this one, until clear() runs.
                REFUSED.put(state, Boolean.TRUE);
                submitOrdinary(state, pose, collector, light, overlay);
                return;
            }
            RECORDINGS.put(key, rec);
            // The new entry is counted and stamped before trim(). Otherwise its lastUsed of 0
            // would make it the coldest entry, and it could be freed straight away.
            bytesHeld += rec.weight();
            rec.lastUsed = ++useClock;
            trim();
        }
        // A fresh recording is stamped a second time here, which is harmless; every draw moves the
        // entry to the warmest position.
        rec.lastUsed = ++useClock;

        // Queue it for uploadBudgeted until its uploads have been attempted.
        if (!rec.uploaded) WANTED.add(rec);

        for (int i = 0; i < rec.layers.size(); i++) {
            Layer layer = rec.layers.get(i);
            // A layer with a card buffer is drawn from it when the card accepts it;
            // otherwise it is replayed through custom geometry.
            if (rec.vbos != null && rec.vbos[i] != null
                    && ShipGpu.capture(rec.vbos[i], layer.count, layer.kind, pose.last().pose())) {
                continue;
            }
            collector.submitCustomGeometry(pose, layer.kind,
                    (posed, out) -> replay(layer, posed, out));
        }
    }

    /** Recordings with layers still waiting to be uploaded. */
    private static final Set<Recording> WANTED =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /** Buffers retired from recordings, closed later by {@link #closeRetiredBuffers}. */
    private static final List<GpuBuffer> PENDING_CLOSE = new ArrayList<>();

    /**
     * Upload layers of recordings that are waiting, at most {@link #UPLOADS_PER_FRAME}
     * per call. Until a layer is on the card it is drawn through the software path.
     */
    private static final int UPLOADS_PER_FRAME = 2;

    public static void uploadBudgeted() {
        if (!ShipGpu.allowed() || ShipGpu.disabled() || WANTED.isEmpty()) return;
        int done = 0;
        Iterator<Recording> it = WANTED.iterator();
        // done counts uploads made, not recordings visited. A recording with nothing left to
        // upload costs no budget and is still marked uploaded and removed.
        while (it.hasNext() && done < UPLOADS_PER_FRAME) {
            Recording rec = it.next();
            // The array is created once per recording. Slots filled on earlier frames are kept,
            // and they are skipped below.
            if (rec.vbos == null) rec.vbos = new GpuBuffer[rec.layers.size()];
            boolean wholly = true;
            for (int i = 0; i < rec.layers.size(); i++) {
                Layer layer = rec.layers.get(i);
                if (rec.vbos[i] != null) continue;
                // Only solid and cutout layers go on the card. Anything else keeps
                // the software path, and its recording must not wait here forever
                // on something that will never upload.
                if (!onTheCard(layer.kind)) continue;
                // The budget check sits inside the layer loop, so a recording with three card
                // layers and a budget of 2 leaves with wholly false and stays in WANTED.
                if (done >= UPLOADS_PER_FRAME) {
                    wholly = false;
                    break; // come back for the rest of it, next frame
                }
                // A failed upload stores null and still counts toward the budget. A later call
                // sees the null slot and tries that layer again, unless ShipGpu.disabled() then
                // stops all uploads.
                rec.vbos[i] = upload(layer);
                done++;
            }
            if (wholly) {
                rec.uploaded = true;
                it.remove();
            }
        }
    }

    /** The layers that can be drawn from a card buffer. */
    private static boolean onTheCard(RenderType kind) {
        return kind == RenderTypes.solidMovingBlock()
                || kind == RenderTypes.cutoutMovingBlock();
    }

    /** Hand the card the vertices in the block vertex format. A failure to make the
     *  buffer returns null: the software path keeps drawing the layer, and it is not
     *  asked again. */
    private static GpuBuffer upload(Layer layer) {
        try {
            // 28 bytes per vertex is the size of the block vertex format the card buffer is built
            // in. That is smaller than the 40-byte in-memory weight because normals and overlay
            // are not carried here.
            try (ByteBufferBuilder scratch = new ByteBufferBuilder(layer.count * 28)) {
                BufferBuilder out = new BufferBuilder(scratch, PrimitiveTopology.QUADS,
                        DefaultVertexFormat.BLOCK);
                // The recording is replayed through an identity pose, so the buffer holds
                // block-local positions; the real pose is given to ShipGpu.capture at draw time.
                replay(layer, IDENTITY.last(), out);
                try (MeshData mesh = out.buildOrThrow()) {
                    return RenderSystem.getDevice().createBuffer(
                            () -> "garrilin ship mesh",
                            GpuBuffer.USAGE_VERTEX,
                            mesh.vertexBuffer());
                }
            }
        } catch (Throwable t) {
            // Hand the failure to ShipGpu; the software path keeps drawing the ship.
            ShipGpu.fail(t);
            return null;
        }
    }

    /**
     * Never pushed or popped, so last() is always the identity. It is only read from upload.
     */
    private static final PoseStack IDENTITY = new PoseStack();

    /** Close the buffers retired since the last call. */
    public static void closeRetiredBuffers() {
        // Buffers are closed here, not in retire(), so a buffer already handed to ShipGpu during
        // this frame is not closed under it. The caller picks when it is safe.
        if (PENDING_CLOSE.isEmpty()) return;
        for (GpuBuffer buffer : PENDING_CLOSE) {
            try {
                buffer.close();
            } catch (Throwable ignored) {
            }
        }
        PENDING_CLOSE.clear();
    }

    private static boolean underAShaderPack() {
        return ShaderPacks.inUse();
    }

    private static CardinalLighting cardinalLighting() {
        ClientLevel level = Minecraft.getInstance().level;
        return level == null ? CardinalLighting.DEFAULT : level.dimensionType().cardinalLightType().get();
    }

    /** Submit the block through the ordinary block-model path, one submission per layer. */
    private static void submitOrdinary(BlockState state, PoseStack pose, SubmitNodeCollector collector,
                                       int light, int overlay) {
        BlockStateModelSet models = Minecraft.getInstance().getModelManager().getBlockStateModelSet();
        List<BlockStateModelPart> parts = new ArrayList<>();
        // The fixed seed 42 gives the same random model variant every time. This matches record(),
        // so both paths draw the same parts.
        models.get(state).collectParts(RandomSource.create(42), parts);
        for (ChunkSectionLayer layer : ChunkSectionLayer.values()) {
            List<BlockStateModelPart> here = new ArrayList<>();
            for (BlockStateModelPart part : parts) {
                if (dominantLayer(part) == layer) here.add(part);
            }
            if (here.isEmpty()) continue;
            // No tints are passed, so tint indices on the model are not applied here.
            collector.submitBlockModel(pose, movingBlockType(layer), here, NO_TINTS, light, overlay, 0);
        }
    }

    private static final int[] NO_TINTS = new int[0];

    /**
     * A part goes wholly into the layer of its first quad, looking at unculled quads first and
     * then each face in Direction order. A part with no quads counts as SOLID.
     */
    private static ChunkSectionLayer dominantLayer(BlockStateModelPart part) {
        for (BakedQuad quad : part.getQuads(null)) {
            return quad.materialInfo().layer();
        }
        for (Direction direction : Direction.values()) {
            for (BakedQuad quad : part.getQuads(direction)) {
                return quad.materialInfo().layer();
            }
        }
        return ChunkSectionLayer.SOLID;
    }

    private static RenderType movingBlockType(ChunkSectionLayer layer) {
        // The switch has no default; a new ChunkSectionLayer constant would make it fail to
        // compile until it is handled here.
        return switch (layer) {
            case SOLID -> RenderTypes.solidMovingBlock();
            case CUTOUT -> RenderTypes.cutoutMovingBlock();
            case TRANSLUCENT -> RenderTypes.translucentMovingBlock();
        };
    }

    private static void replay(Layer layer, PoseStack.Pose pose, VertexConsumer out) {
        Matrix4f m = pose.pose();
        float m00 = m.m00(), m10 = m.m10(), m20 = m.m20(), m30 = m.m30();
        float m01 = m.m01(), m11 = m.m11(), m21 = m.m21(), m31 = m.m31();
        float m02 = m.m02(), m12 = m.m12(), m22 = m.m22(), m32 = m.m32();
        float[] p = layer.positions, uv = layer.uvs;
        int[] col = layer.colors, lit = layer.lights;
        // i indexes per-vertex ints and v indexes xyz triples; uv uses i*2. All three strides must
        // match how record() fills the sinks.
        for (int i = 0, v = 0; i < layer.count; i++, v += 3) {
            float x = p[v], y = p[v + 1], z = p[v + 2];
            // JOML mXY is column X, row Y, so this is the affine transform of the local point:
            // m30..m32 are the translation.
            float wx = m00 * x + m10 * y + m20 * z + m30;
            float wy = m01 * x + m11 * y + m21 * z + m31;
            float wz = m02 * x + m12 * y + m22 * z + m32;
            // Every vertex gets a fixed up normal; the recorded normals are not replayed.
            out.addVertex(wx, wy, wz, col[i], uv[i * 2], uv[i * 2 + 1],
                    OverlayTexture.NO_OVERLAY, lit[i], 0f, 1f, 0f);
        }
    }

    private static Recording record(BlockState state, int light) {
        try {
            BlockStateModelSet models = Minecraft.getInstance().getModelManager().getBlockStateModelSet();
            List<BlockStateModelPart> parts = new ArrayList<>();
            models.get(state).collectParts(RandomSource.create(42), parts);

            // Accumulate vertices per render type, then flatten each into arrays.
            record Sink(List<Float> positions, List<Float> normals, List<Float> uvs,
                        List<Integer> colors, List<Integer> lights) {}
            // LinkedHashMap keeps layer order as first met in the quads, and the per-layer vbos
            // index depends on that order.
            Map<RenderType, Sink> sinks = new LinkedHashMap<>();
            Vector3f normal = new Vector3f();

            for (BlockStateModelPart part : parts) {
                List<BakedQuad> quads = new ArrayList<>(part.getQuads(null));
                for (Direction d : Direction.values()) quads.addAll(part.getQuads(d));
                for (BakedQuad quad : quads) {
                    RenderType type = movingBlockType(quad.materialInfo().layer());
                    Sink sink = sinks.computeIfAbsent(type,
                            t -> new Sink(new ArrayList<>(), new ArrayList<>(),
                                    new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
                    Vector3fc face = quad.direction().getUnitVec3f();
                    int emission = quad.materialInfo().lightEmission();
                    // Face shading is baked into the vertex colour here, using the current level's
                    // lighting. A recording made with no level uses the default and keeps that
                    // shade.
                    int grey = ARGB.gray(quad.materialInfo().shade()
                            ? cardinalLighting().byFace(quad.direction())
                            : cardinalLighting().up());
                    for (int i = 0; i < 4; i++) {
                        Vector3fc pos = quad.position(i);
                        long packedUv = quad.packedUV(i);
                        int color = ARGB.multiply(grey, quad.bakedColors().color(i));
                        // Emission is folded into the stored light, so replay passes lit[i]
                        // through unchanged.
                        int lit = LightCoordsUtil.lightCoordsWithEmission(light, emission);

                        normal.set(face);
                        int bakedNormal = quad.bakedNormals().normal(i);
                        if (!BakedNormals.isUnspecified(bakedNormal)) BakedNormals.unpack(bakedNormal, normal);

                        sink.positions().add(pos.x());
                        sink.positions().add(pos.y());
                        sink.positions().add(pos.z());
                        sink.normals().add(normal.x());
                        sink.normals().add(normal.y());
                        sink.normals().add(normal.z());
                        sink.uvs().add(UVPair.unpackU(packedUv));
                        sink.uvs().add(UVPair.unpackV(packedUv));
                        sink.colors().add(color);
                        sink.lights().add(lit);
                    }
                }
            }
            // A model with no quads returns null, and submit then refuses the state.
            if (sinks.isEmpty()) return null;
            Recording rec = new Recording();
            for (Map.Entry<RenderType, Sink> e : sinks.entrySet()) {
                Sink s = e.getValue();
                rec.layers.add(new Layer(e.getKey(), toFloats(s.positions()), toFloats(s.normals()),
                        toFloats(s.uvs()), toInts(s.colors()), toInts(s.lights())));
            }
            return rec;
        } catch (Exception e) {
            return null;
        }
    }

    private static float[] toFloats(List<Float> l) {
        float[] a = new float[l.size()];
        for (int i = 0; i < a.length; i++) a[i] = l.get(i);
        return a;
    }

    private static int[] toInts(List<Integer> l) {
        int[] a = new int[l.size()];
        for (int i = 0; i < a.length; i++) a[i] = l.get(i);
        return a;
    }

    private static void trim() {
        // Each pass scans every entry for the smallest lastUsed, so freeing k entries costs k
        // times the map size; the cap of 160 keeps that small.
        while (RECORDINGS.size() > CAP || bytesHeld > BYTE_BUDGET) {
            Map.Entry<Key, Recording> coldest = null;
            for (Map.Entry<Key, Recording> e : RECORDINGS.entrySet()) {
                if (coldest == null || e.getValue().lastUsed < coldest.getValue().lastUsed) {
                    coldest = e;
                }
            }
            if (coldest == null) break;
            bytesHeld -= coldest.getValue().weight();
            // The entry leaves WANTED before its buffers are retired, so uploadBudgeted never
            // refills vbos on a recording that is no longer cached.
            WANTED.remove(coldest.getValue());
            retire(coldest.getValue());
            RECORDINGS.remove(coldest.getKey());
        }
    }

    /** Retire a recording's buffers. Closed later — see {@link #closeRetiredBuffers}. */
    private static void retire(Recording recording) {
        if (recording.vbos == null) return;
        for (int i = 0; i < recording.vbos.length; i++) {
            if (recording.vbos[i] != null) {
                PENDING_CLOSE.add(recording.vbos[i]);
                recording.vbos[i] = null;
            }
        }
        recording.vbos = null;
        // Resetting uploaded lets a recording kept by releaseGpu queue itself again on its next
        // draw and upload afresh.
        recording.uploaded = false;
    }

    /** Let go of every card buffer and pending upload. CPU-side recordings are kept. */
    public static void releaseGpu() {
        for (Recording recording : RECORDINGS.values()) retire(recording);
        WANTED.clear();
    }

    public static void clear() {
        releaseGpu();
        RECORDINGS.clear();
        REFUSED.clear();
        bytesHeld = 0;
        // The recording cache empties, so ShipGpu is told its buffers and state are stale as well.
        ShipGpu.onReload();
    }
}
