package com.garrilin.client;

import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.ShipGeometry;
import com.garrilin.ship.ShipPartIndex;

import java.util.Arrays;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Finds the deck of a ship over a world column, so rain can land on the ship
 * rather than fall straight through it.
 *
 * The ship's solids are stamped once into a height mask in ship space; each query
 * turns the column into that space for every nearby ship and reads the roof height.
 */
public final class ShipRainRoof {
    private ShipRainRoof() {}

    /** Mask cell size in blocks. */
    private static final double CELL = 0.25;
    private static final double INV_CELL = 1.0 / CELL;
    private static final double STEP = 0.5 * CELL; // roof height unit: one eighth of a block
    private static final double MIN_X = -4.2;
    private static final double MIN_Z = -17.2;
    /** Mask cells across the hull's x extent (8.4 blocks) and z extent (31.5 blocks). */
    private static final int NX = (int) Math.ceil(33.6);
    private static final int NZ = (int) Math.ceil(126.0);
    /** Far edges of the mask grid. */
    private static final double MASK_MAX_X = MIN_X + NX * CELL;
    private static final double MASK_MAX_Z = MIN_Z + NZ * CELL;
    /** Half extents of the hull, used for the coarse cull before unrotating. */
    private static final double HALF_X = 4.3;
    private static final double HALF_Z = 17.3;

    /** Roof height per cell in eighths of a block, or 0 where there is open sea.
     *  Built lazily on first use. */
    private static volatile byte[] top;

    /** Roof heights at or below this (24/8 = 3 blocks) count as open sea where they
     *  connect to the edge of the mask. */
    private static final int SOLE = 24;
    private static Level lastLevel;

    private static byte[] mask() {
        byte[] built = top;
        // Double-checked lazy build: top is volatile, so a thread that sees it non-null also sees
        // the filled array. Two racing callers build at most once.
        if (built == null) {
            synchronized (ShipRainRoof.class) {
                built = top;
                if (built == null) top = built = build();
            }
        }
        return built;
    }

    /** Stamp the hull solids first, then the rigging over them, then fill the low
     *  cells the hull encloses. */
    private static byte[] build() {
        byte[] t = new byte[NX * NZ];
        stamp(t, false);
        stamp(t, true);
        closeHer(t);
        return t;
    }

    private static void stamp(byte[] t, boolean spars) {
        AABB[] solids = ShipGeometry.SOLIDS;
        for (int i = 0; i < solids.length; i++) {
            if (ShipGeometry.isRigging(i) != spars) continue;
            AABB b = solids[i];
            // Roof height in eighths, rounded up and capped at 255 so it fits an unsigned byte;
            // maxY of 2.3 gives ceil(18.4) = 19. Heights above 31.875 blocks are clamped.
            int v = Math.min(255, (int) Math.ceil(b.maxY / STEP));
            int x0 = Math.max(0, (int) Math.floor((b.minX - MIN_X) * INV_CELL));
            int x1 = Math.min(NX, (int) Math.ceil((b.maxX - MIN_X) * INV_CELL));
            int z0 = Math.max(0, (int) Math.floor((b.minZ - MIN_Z) * INV_CELL));
            int z1 = Math.min(NZ, (int) Math.ceil((b.maxZ - MIN_Z) * INV_CELL));
            for (int ix = x0; ix < x1; ix++) {
                double cx = MIN_X + (ix + 0.5) * CELL;
                // A cell is covered only if its centre lies inside the box, so a box thinner than
                // a cell may stamp nothing.
                if (cx < b.minX || cx > b.maxX) continue;
                for (int iz = z0; iz < z1; iz++) {
                    double cz = MIN_Z + (iz + 0.5) * CELL;
                    if (cz < b.minZ || cz > b.maxZ) continue;
                    // Hull solids claim any cell; rigging only raises cells that
                    // already have a roof.
                    int at = ix * NZ + iz;
                    // Cells only ever rise. Where boxes overlap, the highest top wins whatever
                    // order they come in.
                    if ((!spars || t[at] != 0) && (t[at] & 0xff) < v) t[at] = (byte) v;
                }
            }
        }
    }

    /** Flood open sea inward from the mask edge through low cells. Low cells the
     *  flood cannot reach are enclosed by the hull and are raised to their highest
     *  neighbour's roof. */
    private static void closeHer(byte[] t) {
        boolean[] open = new boolean[NX * NZ];
        int[] queue = new int[NX * NZ];
        int head = 0, tail = 0;
        for (int ix = 0; ix < NX; ix++)
            for (int iz = 0; iz < NZ; iz++) {
                // Only border cells seed the flood, so open sea always starts from outside the
                // hull.
                if (ix != 0 && iz != 0 && ix != NX - 1 && iz != NZ - 1) continue;
                int at = ix * NZ + iz;
                if ((t[at] & 0xff) > SOLE) continue;
                open[at] = true;
                queue[tail++] = at;
            }
        while (head < tail) {
            int at = queue[head++];
            int ix = at / NZ, iz = at % NZ;
            if (ix > 0)      tail = flood(t, open, queue, tail, at - NZ);
            if (ix < NX - 1) tail = flood(t, open, queue, tail, at + NZ);
            if (iz > 0)        tail = flood(t, open, queue, tail, at - 1);
            if (iz < NZ - 1) tail = flood(t, open, queue, tail, at + 1);
        }
        // Each pass spreads roofs one cell in place. NX + NZ passes bound the run, and it stops
        // early once nothing changes.
        for (int pass = 0; pass < NX + NZ; pass++) {
            boolean moved = false;
            for (int ix = 0; ix < NX; ix++)
                for (int iz = 0; iz < NZ; iz++) {
                    int at = ix * NZ + iz;
                    // Open-sea cells and cells already above SOLE are never raised; only enclosed
                    // low cells take a neighbour's roof.
                    if (open[at] || (t[at] & 0xff) > SOLE) continue;
                    int roof = 0;
                    if (ix > 0)      roof = Math.max(roof, t[at - NZ] & 0xff);
                    if (ix < NX - 1) roof = Math.max(roof, t[at + NZ] & 0xff);
                    if (iz > 0)        roof = Math.max(roof, t[at - 1] & 0xff);
                    if (iz < NZ - 1) roof = Math.max(roof, t[at + 1] & 0xff);
                    if (roof > (t[at] & 0xff)) { t[at] = (byte) roof; moved = true; }
                }
            if (!moved) return;
        }
    }

    private static int flood(byte[] t, boolean[] open, int[] queue, int tail, int at) {
        if (open[at] || (t[at] & 0xff) > SOLE) return tail;
        open[at] = true;
        queue[tail++] = at;
        return tail;
    }

    // ---- the ships near the camera, rebuilt only when level, game time or partial tick change
    private static float lastPartial = Float.NaN; // NaN never matches, so the first call always refreshes
    private static long lastStamp = -1;
    private static double[] ox = new double[8], oz = new double[8], oy = new double[8];
    /** Cosine and sine of each ship's yaw, and its rotated half extents. */
    private static double[] cs = new double[8], sn = new double[8];
    private static double[] hx = new double[8], hz = new double[8];
    private static int n;

    /** Drop the cached ships if they belong to this level. */
    public static void forget(Level level) {
        if (lastLevel == level) {
            lastLevel = null;
            lastPartial = Float.NaN;
            lastStamp = -1;
            n = 0;
        }
    }

    private static void refresh(Level level, float partial, double camX, double camZ) {
        long stamp = level.getGameTime();
        // Exact float compare on partial: any new frame's partial tick or a new game tick rebuilds
        // the list, while repeated queries in one frame reuse it.
        if (level == lastLevel && partial == lastPartial && stamp == lastStamp) return; // unchanged, stay warm
        lastLevel = level;
        lastPartial = partial;
        lastStamp = stamp;
        n = 0;
        List<PirateShipEntity> fleet = ShipPartIndex.afloat(level);
        // A null fleet leaves n at 0, so deckTop answers -1 for every column.
        if (fleet == null) return;
        for (PirateShipEntity ship : fleet) {
            Vec3 at = ship.renderPos(partial);
            float yaw = ship.renderYaw(partial);
            double c = Mth.cos(yaw * Mth.DEG_TO_RAD), s = Mth.sin(yaw * Mth.DEG_TO_RAD);
            // Skip ships whose bounds stay more than 11 blocks from the camera.
            double ehx = HALF_X * Math.abs(c) + HALF_Z * Math.abs(s);
            double ehz = HALF_X * Math.abs(s) + HALF_Z * Math.abs(c);
            // The 11-block cull is around the camera, not the queried column, so columns farther
            // out can miss a ship that is there.
            if (at.x + ehx < camX - 11 || at.x - ehx > camX + 11
                    || at.z + ehz < camZ - 11 || at.z - ehz > camZ + 11) continue;
            if (n == ox.length) grow();
            ox[n] = at.x;
            oz[n] = at.z;
            oy[n] = at.y;
            cs[n] = c;
            sn[n] = s;
            hx[n] = ehx;
            hz[n] = ehz;
            n++;
        }
    }

    private static void grow() {
        int m = ox.length * 2;
        ox = Arrays.copyOf(ox, m);
        oz = Arrays.copyOf(oz, m);
        oy = Arrays.copyOf(oy, m);
        cs = Arrays.copyOf(cs, m);
        sn = Arrays.copyOf(sn, m);
        hx = Arrays.copyOf(hx, m);
        hz = Arrays.copyOf(hz, m);
    }

    /** The block y just above the roof of the first nearby ship found over the column
     *  at (x, z), or -1 where no ship roofs it. {@code camX/camZ} centre the cull of
     *  ships. */
    public static int deckTop(Level level, int x, int z, float partial, double camX, double camZ) {
        refresh(level, partial, camX, camZ);
        if (n == 0) return -1;
        byte[] t = mask();
        for (int i = 0; i < n; i++) {
            // Sampled at the column centre, so a column counts as roofed by whichever mask cell
            // holds its middle.
            double wx = x + 0.5 - ox[i], wz = z + 0.5 - oz[i];
            if (wx < -hx[i] || wx > hx[i]) continue;
            if (wz < -hz[i] || wz > hz[i]) continue;
            // Unrotate: mx = -(wx*c + wz*s), mz = wx*s - wz*c against the ShipGeometry basis.
            double mx = -(wx * cs[i] + wz * sn[i]);
            double mz = wx * sn[i] - wz * cs[i];
            // The mask's far x edge is 4.3, not the hull's x extent of 4.2. Out-of-range points
            // are skipped before indexing, so the array index stays in bounds.
            if (mx < MIN_X || mx >= MASK_MAX_X || mz < MIN_Z || mz >= MASK_MAX_Z) continue;
            int v = t[(int) ((mx - MIN_X) * INV_CELL) * NZ + (int) ((mz - MIN_Z) * INV_CELL)] & 0xff;
            if (v == 0) continue;
            // Set on the first hit and never cleared here, including by forget.
            installed = true;
            // oy plus the roof height, rounded down to a block, plus one: with oy 62.0 and v 19
            // (2.375 blocks), 64 + 1 = 65.
            return Mth.floor(oy[i] + v * STEP) + 1;
        }
        return -1;
    }

    /** Set once a roof has been found under any column. */
    public static volatile boolean installed;
}
