package com.garrilin.ship;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A walking map of the ship's decks, separate from the solid geometry that a
 * body walks on.
 * <p>
 * The deck is laid out as a top-down grid of {@link #CELL}-sized squares, and on
 * every square the heights a body may stand at: tops of solids that hold a foot
 * and leave head room above them, with the stairway's treads added and the
 * floors around it adjusted. A Dijkstra sweep from one standing spot then says,
 * for every other, which neighbour leads toward it. One such flow field is kept
 * for every crew post and every ladder head; moving goals get theirs on demand.
 * <p>
 * {@link #wayTo} has a walker aim a few squares ahead along the route, as long as
 * the straight line there can be walked. {@link #wayToward} is the same thing
 * pointed at a moving goal, and {@link #walkable} tests whether a straight line
 * can be walked at all. The grid is built from {@link ShipGeometry#SOLIDS} on
 * first use.
 */
public final class ShipDeckMap {
    /** The model-space size of one map square. */
    public static final double CELL = 0.25;

    /** Head room a body needs above a floor. */
    private static final double STAND = 1.85;
    /** The tallest a body walks up without a hop. */
    private static final double STEP_UP = 0.6;
    /** The tallest a body hops up. */
    private static final double JUMP_UP = 1.15;
    /** A hop is work: the cost of a square climbed by a hop is multiplied by this. */
    private static final double HOP_COST = 3.0;
    /** The tallest drop a body steps off. */
    private static final double DROP = 3.0;
    /** The extra cost of a drop, per unit of height. */
    private static final double DROP_COST = 1.5;
    /** Spacing of the support samples around a standing point. */
    private static final double FOOT = 0.2;
    /** Half a body's width. */
    private static final double HALF_BODY = 0.3;

    /** How far below a floor a supporting top may sit and still hold a foot. */
    private static final double FOOT_SLACK = 0.35;

    private ShipDeckMap() {}

    private static final double DIAGONAL = Math.sqrt(2.0);
    /** The eight neighbour directions: the four straight ones first, then the diagonals. */
    private static final int[] STEP_X = {1, -1, 0, 0, 1, 1, -1, -1};
    private static final int[] STEP_Z = {0, 0, 1, -1, 1, -1, 1, -1};

    /** The deck grid, built once from the hull. */
    private record Grid(
        double minX, double minZ,
        int nx, int nz,
        // For each cell: where its nodes start. Cells in x-major order.
        int[] columnStart,
        // The nodes: standing heights; the cell a node belongs to.
        double[] nodeY,
        int[] nodeColumn,
        // The whole solid column at each cell: every span, for floorBetween.
        int[] spanStart,
        double[] spanLow,
        double[] spanHigh,
        // For each post and ladder head, the node a walker steps to next (-1 = none).
        int[][] flow
    ) {
    }

    private static volatile Grid map;

    private static Grid map() {
        if (map == null) {
            synchronized (ShipDeckMap.class) {
                // The second null check under the lock makes build run once even when several
                // threads arrive together. The field is volatile, so a finished grid is what other
                // threads see.
                if (map == null) map = build();
            }
        }
        return map;
    }

    /** The spot {@code ahead} squares along the route toward crew post {@code post}, or null if there is none. */
    @Nullable
    public static Vec3 wayTo(Vec3 model, int post, int ahead) {
        var grid = map();
        // Valid indices cover the crew posts, then the ladder heads.
        if (post < 0 || post >= grid.flow.length) return null;
        int at = nodeNear(grid, model);
        if (at < 0) return null;
        int[] flow = grid.flow[post];
        int step = flow[at];
        if (step < 0) return null;
        return centre(grid, alongTheRoute(grid, at, flow, step, ahead));
    }

    /**
     * The spot {@code ahead} squares along the route toward the ladder head on
     * {@code side}: the second head for a positive side, the first otherwise.
     */
    @Nullable
    public static Vec3 wayOut(Vec3 model, int side, int ahead) {
        // Indices from CREW_POSTS.length upward are the ladder heads, in LADDER_HEADS order.
        return wayTo(model, ShipGeometry.CREW_POSTS.length + (side > 0 ? 1 : 0), ahead);
    }

    /**
     * Flow fields toward the goal nodes most recently chased, so a moving goal is swept
     * again only when it changes node. Holds at most eight, dropping the least recently used.
     */
    private static final LinkedHashMap<Integer, int[]> CHASE =
        new LinkedHashMap<>(16, 0.75F, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, int[]> eldest) {
                // Because the map keeps access order, going past eight entries evicts the one read
                // least recently, not the one added first.
                return size() > 8;
            }
        };
    private static final double NEAR_REACH = 2.0;
    private static final double NEAR_RISE = 3.0;
    private static final double QUARTER_CLIMB = 4.5;
    private static final double LADDER_COST = 2.0;

    /** The tops of the ladders on either side; their flow fields come after the crew posts'. */
    private static final Vec3[] LADDER_HEADS = {
        new Vec3(-3.1, 4.5, 0.6),
        new Vec3(3.1, 4.5, 0.6)
    };

    /** The spacing of the samples along a walked line. */
    private static final double SAMPLE = 0.1875;

    /** Whether a body could walk the straight line from {@code fromModel} to {@code toModel}. */
    public static boolean walkable(Vec3 fromModel, Vec3 toModel) {
        var grid = map();
        return clearWalk(grid, fromModel, toModel, false);
    }

    /** Whether a standing square lies under {@code model}. */
    public static boolean onHerDecks(Vec3 model) {
        var grid = map();
        return nodeAt(grid, model) >= 0;
    }

    /**
     * Whether a body could walk from {@code from} to {@code to} over standing squares,
     * never climbing more than a hop or dropping more than {@link #DROP} between samples.
     * With {@code landOnIt}, it must also end within a step of {@code to}'s height.
     */
    private static boolean clearWalk(Grid grid, Vec3 from, Vec3 to, boolean landOnIt) {
        double dx = to.x - from.x;
        double dz = to.z - from.z;
        double flat = Math.sqrt(dx * dx + dz * dz);
        int steps = (int) Math.ceil(flat / SAMPLE);
        // When the two points share x and z, no samples are taken. Only the height check applies,
        // and only with landOnIt.
        if (steps <= 0) return !landOnIt || Math.abs(from.y - to.y) <= STEP_UP;
        double ground = from.y;
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            // Each sample is looked up at the height of the last node stood on, not at a height
            // taken along the line. That way nodeAt picks the level the walker is actually on when
            // a column holds several floors.
            int n = nodeAt(grid, new Vec3(from.x + dx * t, ground, from.z + dz * t));
            if (n < 0) return false;
            double y = grid.nodeY[n];
            // These are the same hop and drop limits the flow sweep allows for a single step.
            if (y - ground > JUMP_UP || ground - y > DROP) return false;
            ground = y;
        }
        return !landOnIt || Math.abs(ground - to.y) <= STEP_UP;
    }

    /**
     * The spot {@code ahead} squares along the route toward a moving goal, using a flow
     * field rooted at the goal's node. Null when both stand on the same node or there is
     * no route.
     */
    @Nullable
    public static Vec3 wayToward(Vec3 model, Vec3 goal, int ahead) {
        var grid = map();
        int at = nodeNear(grid, model);
        int to = nodeNear(grid, goal);
        if (at < 0 || to < 0 || at == to) return null;
        int[] flow;
        synchronized (CHASE) {
            // The sweep runs while the lock is held, so other chasers wait for it. The cache is in
            // access order, so this lookup also marks the entry as recently used. The returned
            // array is shared by every caller chasing the same node.
            flow = CHASE.computeIfAbsent(to, node -> sweepFrom(grid, node));
        }
        int step = flow[at];
        if (step < 0) return null;
        return centre(grid, alongTheRoute(grid, at, flow, step, ahead));
    }

    /** Whether a body standing at {@code model} can walk to crew post or ladder head {@code post}. */
    public static boolean canReach(Vec3 model, int post) {
        var grid = map();
        if (post < 0 || post >= grid.flow.length) return false;
        int at = nodeAt(grid, model);
        if (at < 0) return false;
        Vec3 goal = post < ShipGeometry.CREW_POSTS.length ? ShipGeometry.CREW_POSTS[post]
            : LADDER_HEADS[post - ShipGeometry.CREW_POSTS.length];
        // The goal's own node has no next step (-1), so standing on it is checked separately.
        return grid.flow[post][at] >= 0 || nodeAt(grid, goal) == at;
    }

    /** Follows the route up to {@code ahead} steps, stopping before the first one that cannot be walked straight from {@code from}. */
    private static int alongTheRoute(Grid grid, int from, int[] flow, int first, int ahead) {
        int step = first;
        // With ahead of 1 or less, the route's first step is returned unchanged. Each further step
        // is tested as one straight walk from the starting node, and the loop stops at the first
        // one that fails or where the route ends.
        for (int i = 1; i < ahead && flow[step] >= 0; i++) {
            int next = flow[step];
            if (!clearWalk(grid, centre(grid, from), centre(grid, next), true)) break;
            step = next;
        }
        return step;
    }

    /** The node under {@code model}, or else the nearest one within reach, or -1. */
    private static int nodeNear(Grid grid, Vec3 model) {
        int exact = nodeAt(grid, model);
        if (exact >= 0) return exact;
        // With NEAR_REACH 2.0 and CELL 0.25, the box scanned is 8 cells each way. It is then
        // trimmed to a circle of radius 2.0 around the point.
        int span = (int) Math.ceil(NEAR_REACH / CELL);
        int ix = (int) Math.floor((model.x - grid.minX) / CELL);
        int iz = (int) Math.floor((model.z - grid.minZ) / CELL);
        int best = -1;
        double bestGap = Double.MAX_VALUE;
        for (int jx = Math.max(0, ix - span); jx <= Math.min(grid.nx - 1, ix + span); jx++) {
            double x = grid.minX + (jx + 0.5) * CELL;
            for (int jz = Math.max(0, iz - span); jz <= Math.min(grid.nz - 1, iz + span); jz++) {
                double z = grid.minZ + (jz + 0.5) * CELL;
                double flat = (x - model.x) * (x - model.x) + (z - model.z) * (z - model.z);
                if (flat > NEAR_REACH * NEAR_REACH) continue;
                int column = jx * grid.nz + jz;
                for (int n = grid.columnStart[column]; n < grid.columnStart[column + 1]; n++) {
                    double rise = grid.nodeY[n] - model.y;
                    if (rise > DROP || rise < -DROP) continue;
                    // Flat distance and height are weighted alike. Levels more than DROP above or
                    // below the point were already skipped.
                    double gap = flat + rise * rise;
                    if (gap < bestGap) {
                        bestGap = gap;
                        best = n;
                    }
                }
            }
        }
        return best;
    }

    private static int nodeAt(Grid grid, Vec3 model) {
        // Over the stairway, the point is moved into the stair lane.
        double mx = ShipGeometry.onStairway(model.x, model.z)
            ? ShipGeometry.intoStairLane(model.x) : model.x;
        int ix = (int) Math.floor((mx - grid.minX) / CELL);
        int iz = (int) Math.floor((model.z - grid.minZ) / CELL);
        if (ix < 0 || ix >= grid.nx || iz < 0 || iz >= grid.nz) return -1;
        int column = ix * grid.nz + iz;
        int best = -1;
        double bestGap = Double.MAX_VALUE;
        for (int n = grid.columnStart[column]; n < grid.columnStart[column + 1]; n++) {
            double gap = Math.abs(grid.nodeY[n] - model.y);
            // A level more than 1.6 above or below the point never counts as under it.
            if (gap < bestGap && gap < 1.6) {
                bestGap = gap;
                best = n;
            }
        }
        return best;
    }

    private static Vec3 centre(Grid grid, int node) {
        int column = grid.nodeColumn[node];
        int ix = column / grid.nz;
        int iz = column % grid.nz;
        return new Vec3(grid.minX + (ix + 0.5) * CELL, grid.nodeY[node], grid.minZ + (iz + 0.5) * CELL);
    }

    private static Grid build() {
        var solids = ShipGeometry.SOLIDS;
        double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (var box : solids) {
            minX = Math.min(minX, box.minX);
            maxX = Math.max(maxX, box.maxX);
            minZ = Math.min(minZ, box.minZ);
            maxZ = Math.max(maxZ, box.maxZ);
        }
        // Snap the origin to the cell size, with one extra square past the far edge.
        minX = Math.floor(minX / CELL) * CELL;
        minZ = Math.floor(minZ / CELL) * CELL;
        int nx = (int) Math.ceil((maxX - minX) / CELL) + 1;
        int nz = (int) Math.ceil((maxZ - minZ) / CELL) + 1;

        int columns = nx * nz;
        int[] columnStart = new int[columns + 1];
        int[] spanStart = new int[columns + 1];
        var levels = new ArrayList<Double>();
        var owner = new ArrayList<Integer>();
        var spanLow = new ArrayList<Double>();
        var spanHigh = new ArrayList<Double>();

        // Columns are filled in x-major order, so column = ix * nz + iz, and each column's nodes
        // and spans are contiguous and ascending. The final columnStart and spanStart entries are
        // sentinels, which keeps column + 1 valid for the last column.
        for (int ix = 0; ix < nx; ix++) {
            for (int iz = 0; iz < nz; iz++) {
                int column = ix * nz + iz;
                columnStart[column] = levels.size();
                spanStart[column] = spanLow.size();
                double x = minX + (ix + 0.5) * CELL;
                double z = minZ + (iz + 0.5) * CELL;

                for (double top : floorsAt(solids, x, z)) {
                    levels.add(top);
                    owner.add(column);
                }
                // The column's spans are every solid covering the cell centre, edges included,
                // whether or not it yields a floor.
                for (var solid : solids) {
                    if (solid.minX > x || solid.maxX < x || solid.minZ > z || solid.maxZ < z) continue;
                    spanLow.add(solid.minY);
                    spanHigh.add(solid.maxY);
                }
            }
        }
        columnStart[columns] = levels.size();
        spanStart[columns] = spanLow.size();

        int count = levels.size();
        double[] nodeY = new double[count];
        int[] nodeColumn = new int[count];
        for (int i = 0; i < count; i++) {
            nodeY[i] = levels.get(i);
            nodeColumn[i] = owner.get(i);
        }
        double[] low = new double[spanLow.size()];
        double[] high = new double[spanHigh.size()];
        for (int i = 0; i < low.length; i++) {
            low[i] = spanLow.get(i);
            high[i] = spanHigh.get(i);
        }

        var grid = new Grid(minX, minZ, nx, nz, columnStart, nodeY, nodeColumn, spanStart, low, high,
            new int[ShipGeometry.CREW_POSTS.length + LADDER_HEADS.length][]);
        // One flow field per crew post, then one per ladder head.
        for (int post = 0; post < ShipGeometry.CREW_POSTS.length; post++) {
            grid.flow[post] = sweepTo(grid, ShipGeometry.CREW_POSTS[post]);
        }
        for (int side = 0; side < LADDER_HEADS.length; side++) {
            grid.flow[ShipGeometry.CREW_POSTS.length + side] = sweepTo(grid, LADDER_HEADS[side]);
        }
        return grid;
    }

    /** The standing heights of the column at {@code (x, z)}: tops that hold a body and leave head room, adjusted around the stairway. */
    private static List<Double> floorsAt(AABB[] solids, double x, double z) {
        var tops = new ArrayList<Double>(4);
        for (var box : solids) {
            if (box.minX > x || box.maxX < x || box.minZ > z || box.maxZ < z) continue;
            double top = box.maxY;
            boolean seen = false;
            for (double had : tops) {
                // Tops within 0.05 of one already listed are merged, and the first one found is
                // kept.
                if (Math.abs(had - top) < 0.05) {
                    seen = true;
                    break;
                }
            }
            if (!seen) tops.add(top);
        }
        var floors = new ArrayList<Double>(tops.size());
        for (double top : tops) {
            if (holds(solids, x, z, top) && headroom(solids, x, z, top)) floors.add(top);
        }
        // On the stairway, floors close to the stair surface but not on it are dropped.
        if (ShipGeometry.onStairway(x, z)) {
            double ramp = ShipGeometry.stairSurface(z);
            // Levels from 1.0 below to 0.7 above the stair surface go, unless they lie on it
            // within 0.05.
            floors.removeIf(level -> level > ramp - 1.0 && level < ramp + 0.7
                && Math.abs(level - ramp) > 0.05);
        }
        // Beside the stair stringer, nothing low is a floor.
        if (ShipGeometry.besideStairStringer(x, z)) {
            floors.removeIf(level -> level < 2.13);
        }
        // In the stair lane, the tread is always a floor.
        if (ShipGeometry.inStairLane(x, z)) {
            double treadTop = ShipGeometry.stairSurface(z);
            boolean had = false;
            for (double floor : floors) had |= Math.abs(floor - treadTop) < 0.05;
            if (!had) floors.add(treadTop);
        }
        // Each column's levels end up ascending.
        Collections.sort(floors);
        return floors;
    }

    /** Whether a body standing on {@code top} at ({@code x}, {@code z}) actually comes to rest on solid timber. */
    private static boolean holds(AABB[] solids, double x, double z, double top) {
        int supported = 0;
        boolean middle = false;
        // Sample a 3x3 patch around the point, FOOT apart.
        for (int sample = 0; sample < 9; sample++) {
            // The remainder and the quotient give offsets of -1, 0 and 1, so sample 4 is the
            // centre.
            double cx = x + ((sample % 3) - 1) * FOOT;
            double cz = z + ((sample / 3) - 1) * FOOT;
            boolean footSupported = false;
            for (var box : solids) {
                if (box.minX > cx || box.maxX < cx) continue;
                if (box.minZ > cz || box.maxZ < cz) continue;
                // A supporting top must sit no more than 0.05 above the floor and no more than
                // FOOT_SLACK below it.
                if (box.maxY > top + 0.05 || box.maxY < top - FOOT_SLACK) continue;
                footSupported = true;
                break;
            }
            if (footSupported) {
                supported++;
                middle |= sample == 4;
            }
        }
        // The centre and at least three samples must be supported.
        return middle && supported >= 3;
    }

    /** Whether a body could stand upright on {@code top} in column ({@code x}, {@code z}). */
    private static boolean headroom(AABB[] solids, double x, double z, double top) {
        for (var box : solids) {
            if (box.minX > x || box.maxX < x || box.minZ > z || box.maxZ < z) continue;
            // A box whose top is the floor itself (within 0.05) does not block; anything reaching
            // into the STAND band above it does.
            if (box.maxY > top + 0.05 && box.minY < top + STAND) return false;
        }
        return true;
    }

    /** The flow field toward the node at {@code post}; all -1 if no node stands there. */
    private static int[] sweepTo(Grid grid, Vec3 post) {
        int goal = nodeAt(grid, post);
        if (goal < 0) {
            int[] flow = new int[grid.nodeY.length];
            // With no node at the post, every entry stays -1, so wayTo returns null for every
            // start.
            Arrays.fill(flow, -1);
            return flow;
        }
        return sweepFrom(grid, goal);
    }

    /** Every node's best next step toward {@code goal}: one Dijkstra sweep rooted there. */
    private static int[] sweepFrom(Grid grid, int goal) {
        int count = grid.nodeY.length;
        int[] flow = new int[count];
        double[] cost = new double[count];
        boolean[] done = new boolean[count];
        Arrays.fill(flow, -1);
        Arrays.fill(cost, Double.MAX_VALUE);
        cost[goal] = 0.0;
        // Each queue entry packs the cost as the raw bits of a double in slot 0 and the node in
        // slot 1, and the comparator decodes the bits. A node can be queued several times; only
        // its cheapest entry counts, and the later ones are skipped by the done check.
        var queue = new PriorityQueue<long[]>((p, q) -> Double.compare(
            Double.longBitsToDouble(p[0]), Double.longBitsToDouble(q[0])));
        queue.add(new long[]{Double.doubleToRawLongBits(0.0), goal});
        while (!queue.isEmpty()) {
            long[] head = queue.poll();
            int at = (int) head[1];
            if (done[at]) continue;
            done[at] = true;
            // A route never leads over a square too tight for a body's width: he only steps off one.
            if (at != goal && !roomy(grid, at)) continue;
            int column = grid.nodeColumn[at];
            int ix = column / grid.nz;
            int iz = column % grid.nz;
            for (int dir = 0; dir < STEP_X.length; dir++) {
                int sx = ix + STEP_X[dir];
                int sz = iz + STEP_Z[dir];
                if (sx < 0 || sx >= grid.nx || sz < 0 || sz >= grid.nz) continue;
                int side = sx * grid.nz + sz;
                for (int from = grid.columnStart[side]; from < grid.columnStart[side + 1]; from++) {
                    if (done[from]) continue;
                    // The sweep runs backward from the goal, so the walker's move is from the
                    // neighbour onto the node being expanded. The legality test and the rise below
                    // both take that direction.
                    if (!stepIsLegal(grid, from, at)) continue;
                    double rise = grid.nodeY[at] - grid.nodeY[from];
                    double step = dir < 4 ? CELL : CELL * DIAGONAL;
                    // The ladder case is tested first so that a rung climb taller than a hop is
                    // charged by height and is not multiplied by HOP_COST. Costs for a straight
                    // step: flat 0.25, hop 0.75, a 2.0 drop 0.25 + 3.0 = 3.25, a 4.5 ladder rise
                    // 0.25 + 9.0 = 9.25. A diagonal starts at about 0.354.
                    if (Math.abs(rise) > STEP_UP && onLadderColumn(grid, from) && onLadderColumn(grid, at)) {
                        step += LADDER_COST * Math.abs(rise);  // climbing the ladder, hand over hand
                    } else if (onStairLane(grid, from) && onStairLane(grid, at)) {
                        step += 0.0;              // following the stairs
                    } else if (rise > STEP_UP) {
                        step *= HOP_COST;         // a hop up costs extra
                    } else if (rise < -STEP_UP) {
                        step += DROP_COST * -rise; // a drop costs by its height
                    }
                    double next = cost[at] + step;
                    // Strict less-than keeps the first neighbour found at an equal cost, so ties
                    // go to the earlier direction in STEP_X.
                    if (next < cost[from]) {
                        cost[from] = next;
                        flow[from] = at;
                        queue.add(new long[]{Double.doubleToRawLongBits(next), from});
                    }
                }
            }
        }
        return flow;
    }

    private static boolean stepIsLegal(Grid grid, int from, int onto) {
        double rise = grid.nodeY[onto] - grid.nodeY[from];
        if (onLadderColumn(grid, from) && onLadderColumn(grid, onto)) {
            // Between ladder squares, any rise within a quarter climb is allowed.
            return rise <= QUARTER_CLIMB && rise >= -QUARTER_CLIMB;
        }
        if (rise > JUMP_UP || rise < -DROP) return false;
        // A drop may not pass through a solid between the two heights.
        int fromColumn = grid.nodeColumn[from], ontoColumn = grid.nodeColumn[onto];
        int ax = fromColumn / grid.nz, az = fromColumn % grid.nz;
        int dx = ontoColumn / grid.nz - ax, dz = ontoColumn % grid.nz - az;
        // The drop-through test looks at the landing column, between the landing height and the
        // starting height.
        if (rise < -STEP_UP && floorBetween(grid, onto, grid.nodeY[onto], grid.nodeY[from])) return false;
        if (dx == 0 || dz == 0) return true;
        // A diagonal needs both adjacent straight squares open.
        return sideStep(grid, ax + dx, az, grid.nodeY[from])
            && sideStep(grid, ax, az + dz, grid.nodeY[from]);
    }

    /**
     * Whether nothing taller than a step stands within a body's width of node {@code node}; on
     * the stairs and at the quarter ladder he goes face to the timber.
     */
    private static boolean roomy(Grid grid, int node) {
        Vec3 at = centre(grid, node);
        // On the stairs and at the ladder, the width check is skipped.
        if (onStairLane(grid, node) || onLadderColumn(grid, node)) return true;
        // The capstan's bars, not among her solids, sweep a round about its drum.
        Vec3 capstan = ShipGeometry.CAPSTAN_CENTRE;
        // The capstan only blocks squares at its own deck height, within a step of its centre.
        if (Math.abs(at.y - capstan.y) < STEP_UP
            && Math.hypot(at.x - capstan.x, at.z - capstan.z) < ShipGeometry.BAR_REACH + HALF_BODY) return false;
        for (var box : ShipGeometry.SOLIDS) {
            if (box.minX > at.x + HALF_BODY || box.maxX < at.x - HALF_BODY
                || box.minZ > at.z + HALF_BODY || box.maxZ < at.z - HALF_BODY) continue;
            if (box.maxY > at.y + STEP_UP && box.minY < at.y + STAND) return false;
        }
        return true;
    }

    /** Whether node {@code node} stands in the stair lane. */
    private static boolean onStairLane(Grid grid, int node) {
        int column = grid.nodeColumn[node];
        double x = grid.minX + (column / grid.nz + 0.5) * CELL;
        double z = grid.minZ + (column % grid.nz + 0.5) * CELL;
        return ShipGeometry.inStairLane(x, z);
    }

    /** Whether node {@code node} stands at the quarter ladder. */
    private static boolean onLadderColumn(Grid grid, int node) {
        int column = grid.nodeColumn[node];
        double x = grid.minX + (column / grid.nz + 0.5) * CELL;
        double z = grid.minZ + (column % grid.nz + 0.5) * CELL;
        return ShipGeometry.atQuarterLadder(x, grid.nodeY[node], z);
    }

    /**
     * Whether something solid lies between {@code low} and {@code high} in the column
     * of {@code node}: the stairway above the lower height, or any span of the column.
     */
    private static boolean floorBetween(Grid grid, int node, double low, double high) {
        int column = grid.nodeColumn[node];
        double x = grid.minX + (column / grid.nz + 0.5) * CELL;
        double z = grid.minZ + (column % grid.nz + 0.5) * CELL;
        if (ShipGeometry.onStairway(x, z)) {
            double tread = ShipGeometry.stairSurface(z);
            if (tread > low + 0.05 && tread <= high + 0.05) return true;
            // Below the stairway's surface counts as under it.
            if (low < tread - 0.05) return true;
        }
        for (int s = grid.spanStart[column]; s < grid.spanStart[column + 1]; s++) {
            // A span counts only if it reaches more than 0.05 above low. The landing floor's own
            // top therefore does not block a drop onto it.
            if (grid.spanHigh[s] > low + 0.05 && grid.spanLow[s] <= high + 0.05) return true;
        }
        return false;
    }

    /** Whether column ({@code ix}, {@code iz}) holds a standing place within a step up or a drop of {@code here}. */
    private static boolean sideStep(Grid grid, int ix, int iz, double here) {
        if (ix < 0 || ix >= grid.nx || iz < 0 || iz >= grid.nz) return false;
        int column = ix * grid.nz + iz;
        for (int n = grid.columnStart[column]; n < grid.columnStart[column + 1]; n++) {
            double rise = grid.nodeY[n] - here;
            if (rise <= STEP_UP && rise >= -DROP) return true;
        }
        return false;
    }

    /** Standing spots on her, for the report. */
    private static final List<Object[]> HER_PLACES = List.of(
        new Object[]{"the hold", new Vec3(0.0, 1.75, -4.0)},
        new Object[]{"the after hold", new Vec3(0.5, 1.75, 4.5)},
        new Object[]{"the forecastle", new Vec3(-1.0, 4.5, -9.0)},
        new Object[]{"the bow", new Vec3(0.0, 4.5, -11.5)},
        new Object[]{"the great cabin", new Vec3(0.0, 4.5, 9.0)},
        new Object[]{"the quarterdeck", new Vec3(0.0, 8.5, 6.5)}
    );

    /**
     * The walking connectivity in words: which posts and standing spots are out of
     * reach of the muster, and which are out of reach only one way.
     */
    public static String report() {
        var grid = map();
        var out = new StringBuilder();
        out.append("deck map: ").append(grid.nodeY.length)
            .append(" squares over ").append(grid.nx).append('x').append(grid.nz).append(" columns");

        int home = nodeAt(grid, ShipGeometry.CREW_MUSTER);
        // Rooted at the muster, this sweep answers whether each node can walk back to the muster.
        int[] toTheWaist = home < 0 ? null : sweepFrom(grid, home);

        out.append("; posts out of reach of the waist:");
        int lost = 0;
        for (int post = 0; post < ShipGeometry.CREW_POSTS.length; post++) {
            // This uses the prebuilt field rooted at the post, so it answers whether the muster
            // can walk to the post.
            boolean there = canReach(ShipGeometry.CREW_MUSTER, post);   // muster -> post
            int stands = nodeAt(grid, ShipGeometry.CREW_POSTS[post]);
            boolean back = toTheWaist != null && stands >= 0
                && (toTheWaist[stands] >= 0 || stands == home);         // post -> muster
            if (!there || !back) {
                out.append(' ').append(post).append(there ? "(one way)" : "");
                lost++;
            }
        }
        if (lost == 0) out.append(" none");
        out.append("; ladder heads:");
        for (int side = 0; side < LADDER_HEADS.length; side++) {
            out.append(' ').append(canReach(ShipGeometry.CREW_MUSTER,
                ShipGeometry.CREW_POSTS.length + side));
        }

        out.append("; her decks:");
        for (var place : HER_PLACES) {
            var spot = (Vec3) place[1];
            int node = nodeNear(grid, spot);
            // Each place gets its own sweep rooted there, which answers whether the muster can
            // walk in to it; the report costs one full sweep per place.
            boolean there = node >= 0 && home >= 0 && (node == home || sweepFrom(grid, node)[home] >= 0);
            boolean back = node >= 0 && toTheWaist != null && toTheWaist[node] >= 0;
            out.append(' ').append(place[0]).append('=')
                .append(there && back ? "both ways" : there ? "ONE WAY IN" : back ? "ONE WAY OUT" : "CUT OFF");
        }
        return out.toString();
    }

}
