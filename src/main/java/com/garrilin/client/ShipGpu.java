package com.garrilin.client;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Queue of ship mesh draws captured during extraction and drawn on the GPU by {@link ShipGpuPass}, plus the
 * switches that fall back to the CPU path: a latch that disables the GPU path for the session on failure, and
 * {@link #standDown()}, a short pause that backs off each time it is used.
 */
public final class ShipGpu {
    private ShipGpu() {}

    private static final Logger LOG = LogUtils.getLogger();

    /** The system property garrilin.shipgpu=off keeps the CPU path. */
    private static final boolean ALLOWED =
            !"off".equalsIgnoreCase(System.getProperty("garrilin.shipgpu", "on"));

    /** One captured draw: the cached vertex buffer, its vertex count, its render type and the pose it was submitted at. */
    public record Draw(com.mojang.blaze3d.buffers.GpuBuffer vbo, int vertexCount,
            net.minecraft.client.renderer.rendertype.RenderType kind, org.joml.Matrix4f pose) {}

    /** Draws queued this frame, drained by {@link ShipGpuPass}. */
    private static final java.util.List<Draw> QUEUE = new java.util.ArrayList<>(256);

    /** Set once by {@link #fail} and kept for the rest of the session. */
    private static boolean disabled;

    /** Whether captures are accepted this frame; recomputed in {@link #frameStart()}. */
    private static boolean frameOk;

    /**
     * Frames left in the current pause, and the length of the last one, which sets the next.
     */
    private static int standDownFor;
    private static int standDownBackoff;
    private static boolean insideGraph;
    /** Consecutive frames whose queue was never drained; three in a row disable the GPU path. */
    private static int undrained;

    public static boolean allowed() { return ALLOWED; }
    public static boolean disabled() { return disabled; }

    public static boolean queueEmpty() { return QUEUE.isEmpty(); }

    public static java.util.List<Draw> queue() { return QUEUE; }

    /** Set while the frame graph is being set up; captures are refused then. */
    public static void insideGraph(boolean inside) { insideGraph = inside; }

    /** Called at the start of each frame: drops an undrained queue, counts down a pause, and otherwise accepts
     *  captures when the GPU path is allowed, not disabled and no shader pack is in use. */
    public static void frameStart() {
        // Anything still queued here was never drawn last frame; dropping it keeps stale poses
        // from being drawn a frame late.
        if (!QUEUE.isEmpty()) {
            QUEUE.clear();
            if (++undrained >= 3) {
                fail("the render stage never drained");
                return;
            }
        }
        // Cleared here as well, in case the after-opaque stage never ran last frame.
        insideGraph = false;
        // While paused, captures are refused and the count goes down by one each frame.
        if (standDownFor > 0) { standDownFor--; frameOk = false; return; }
        frameOk = ALLOWED && !disabled && !ShaderPacks.inUse();
    }

    /** Whether captures are accepted this frame. */
    public static boolean live() { return frameOk; }

    /** Queue one draw at its submitted pose. False means the caller draws it on the CPU path. */
    public static boolean capture(com.mojang.blaze3d.buffers.GpuBuffer vbo, int vertexCount,
            net.minecraft.client.renderer.rendertype.RenderType kind, org.joml.Matrix4f pose) {
        // A closed or empty buffer cannot be drawn, so the caller keeps it on the CPU path.
        if (!frameOk || insideGraph || vbo == null || vbo.isClosed() || vertexCount <= 0) return false;
        // Only a rigid pose can be split into a rotation and an offset for the GPU draw.
        if (!rigid(pose)) return false;
        // The pose is copied because the caller's matrix is reused after submission.
        QUEUE.add(new Draw(vbo, vertexCount, kind, new org.joml.Matrix4f(pose)));
        return true;
    }

    /** Rotation part unit-length (to 1e-3) and orthogonal, bottom row 0 0 0 1. Poses come from float
     *  arithmetic, so exact equality would be too strict. */
    public static boolean rigid(org.joml.Matrix4f m) {
        float e = 1.0e-3f;
        float ax = m.m00(), ay = m.m01(), az = m.m02();
        float bx = m.m10(), by = m.m11(), bz = m.m12();
        float cx = m.m20(), cy = m.m21(), cz = m.m22();
        return Math.abs(ax*ax + ay*ay + az*az - 1) < e
            && Math.abs(bx*bx + by*by + bz*bz - 1) < e
            && Math.abs(cx*cx + cy*cy + cz*cz - 1) < e
            && Math.abs(ax*bx + ay*by + az*bz) < e
            && Math.abs(ax*cx + ay*cy + az*cz) < e
            && Math.abs(bx*cx + by*cy + bz*cz) < e
            && m.m03() == 0 && m.m13() == 0 && m.m23() == 0 && m.m33() == 1;
    }

    /** The pose with its translation removed. */
    public static org.joml.Matrix4f rotationOf(org.joml.Matrix4f pose) {
        return new org.joml.Matrix4f(pose).setTranslation(0, 0, 0);
    }

    /** The offset that, added before applying {@link #rotationOf} the pose, reproduces the pose's translation. */
    public static org.joml.Vector3f modelOffset(org.joml.Matrix4f pose) {
        // For a rigid pose R*x + t equals R*(x + o) with o = R^-1 * t; the inverse maps the origin
        // to -o, hence the negate.
        return new org.joml.Matrix4f(pose).invert().transformPosition(new org.joml.Vector3f()).negate();
    }

    /** Called after a drain: resets the undrained count, and the pause backoff once queued draws were drawn
     *  (an empty queue during a pause leaves the backoff to double). */
    public static void drained() { undrained = 0; if (!QUEUE.isEmpty()) standDownBackoff = 0; }

    public static void clearQueue() { QUEUE.clear(); }

    /** Pause the GPU path for a few frames; the pause doubles on each use (up to 600 frames) until a drain succeeds. */
    public static void standDown() {
        frameOk = false;
        QUEUE.clear();
        // Pauses run 2, 4, 8 and so on frames, capped at 600, until drained() resets the backoff.
        standDownBackoff = standDownBackoff == 0 ? 2 : Math.min(standDownBackoff * 2, 600);
        standDownFor = standDownBackoff;
    }

    /** Disable the GPU path for the rest of the session, release its buffers and log the reason once. */
    public static void fail(String why) {
        // Guards against repeat calls, so buffers are released and the warning is logged only
        // once.
        if (disabled) return;
        disabled = true;
        frameOk = false;
        QUEUE.clear();
        ShipMeshReplay.releaseGpu();
        LOG.warn("ship GPU path off for this session ({}) - falling back to the processor path, which is "
                + "what this version shipped with", why);
    }

    public static void fail(Throwable why) {
        if (disabled) return;
        disabled = true;
        frameOk = false;
        QUEUE.clear();
        ShipMeshReplay.releaseGpu();
        LOG.warn("ship GPU path off for this session - falling back to the processor path", why);
    }

    /** Drops queued draws and refuses captures until the next frame start. */
    public static void onReload() {
        QUEUE.clear();
        frameOk = false;
    }
}
