package com.garrilin.ship;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Broad-phase index from ship hull box to collision part entity.
 *
 * <p>Built once at class load: each {@link AABB} in {@link ShipGeometry#SOLIDS},
 * grown sideways by its turn slack, is bucketed into every cell it overlaps.
 * {@link #collect} maps a world query to model space, walks the overlapping
 * cells and dedupes part indices with a stamp array.
 *
 * <p>Geometry-only, so one shared grid serves every instance.
 */
final class ShipPartGrid {
    /** Horizontal cell edge in blocks. */
    private static final double CELL = 2.0;
    /** Vertical cell edge in blocks. */
    private static final double CELL_Y = 3.0;
    /** Cell padding. */
    private static final double PAD = 1.0;
    /** Pad added around a queried box. */
    private static final double READ_PAD = 1.0;

    private ShipPartGrid() {
    }

    /** How far a box may reach past its own edges once the ship turns: half its larger horizontal side. */
    private static double turnSlack(AABB box) {
        // A 4 by 2 box gets 2 of slack: turned about its own centre, a side may reach that far
        // past the unturned edges.
        return Math.max(box.getXsize(), box.getZsize()) * 0.5;
    }

    /** The largest turn slack of any solid. */
    private static final double MAX_SLACK = widestSlack();

    private static double widestSlack() {
        double worst = 0.0;
        for (AABB box : ShipGeometry.SOLIDS) worst = Math.max(worst, turnSlack(box));
        return worst;
    }

    // Grid corner in model space, and cell counts covering the hull's span plus one.
    private static final double ORIGIN_X = -6.2;
    private static final double ORIGIN_Y = -2.7;
    private static final double ORIGIN_Z = -19.2;
    private static final int COLUMNS = cells(12.4, CELL);
    private static final int LAYERS = cells(24.7, CELL_Y);
    private static final int ROWS = cells(35.5, CELL);

    private static int cells(double span, double size) {
        // The extra cell covers a box edge that lands exactly on the span's end; at least one cell
        // exists even for a zero span.
        return Math.max(1, (int) Math.ceil(span / size) + 1);
    }

    // Per cell: indices of the solids whose box, grown sideways by its turn slack, meets that cell.
    private static final int[] EMPTY = new int[0];
    private static final int[][] CELLS = build();

    private static int[][] build() {
        AABB[] solids = ShipGeometry.SOLIDS;
        // One list per cell, left null until a solid lands in it.
        final int count = COLUMNS * LAYERS * ROWS;
        List<List<Integer>> filling = new ArrayList<>(count);
        // Null entries avoid making a list for every cell that stays empty.
        for (int i = 0; i < count; i++) filling.add(null);
        for (int i = 0; i < solids.length; i++) {
            AABB box = solids[i];
            double slack = turnSlack(box);
            // Slack widens only x and z, since turns happen about the vertical axis.
            int fromColumn = column(box.minX - slack);
            int toColumn = column(box.maxX + slack);
            int fromLayer = layer(box.minY);
            int toLayer = layer(box.maxY);
            int fromRow = row(box.minZ - slack);
            int toRow = row(box.maxZ + slack);
            for (int c = fromColumn; c <= toColumn; c++) {
                for (int l = fromLayer; l <= toLayer; l++) {
                    for (int r = fromRow; r <= toRow; r++) {
                        int cell = at(c, l, r);
                        List<Integer> here = filling.get(cell);
                        if (here == null) {
                            here = new ArrayList<>(4);
                            filling.set(cell, here);
                        }
                        here.add(i);
                    }
                }
            }
        }
        int[][] out = new int[count][];
        for (int cell = 0; cell < count; cell++) {
            List<Integer> here = filling.get(cell);
            if (here == null) {
                out[cell] = EMPTY;
            } else {
                int[] packed = new int[here.size()];
                for (int i = 0; i < packed.length; i++) packed[i] = here.get(i);
                // Solids were added in index order, so each cell's list is ascending.
                out[cell] = packed;
            }
        }
        return out;
    }

    private static int at(int column, int layer, int row) {
        // Row-major index: column changes fastest, then layer, then row.
        return (row * LAYERS + layer) * COLUMNS + column;
    }

    private static int column(double x) {
        // Clamping puts anything outside the grid into the nearest edge cell, so no index runs out
        // of range.
        return Mth.clamp((int) Math.floor((x - ORIGIN_X) / CELL), 0, COLUMNS - 1);
    }

    private static int layer(double y) {
        return Mth.clamp((int) Math.floor((y - ORIGIN_Y) / CELL_Y), 0, LAYERS - 1);
    }

    private static int row(double z) {
        return Mth.clamp((int) Math.floor((z - ORIGIN_Z) / CELL), 0, ROWS - 1);
    }

    /**
     * Adds the parts whose cells a world box touches: the box's corners are
     * mapped to model space and padded, then gated by the hull's reach before
     * any cell work. Each part is added once per {@code generation}, as
     * tracked in {@code stamp}.
     *
     * @return {@code into}, or a new list if it was null and something was found
     */
    static List<PartEntity<?>> collect(AABB worldBox, Vec3 origin, float yRot,
                                       PartEntity<?>[] parts, int[] stamp, int generation,
                                       List<PartEntity<?>> into) {
        double minX = worldBox.minX - origin.x;
        double maxX = worldBox.maxX - origin.x;
        double minZ = worldBox.minZ - origin.z;
        double maxZ = worldBox.maxZ - origin.z;
        // All four corners are mapped, since a rotated box's model-space bounds can come from any
        // of them.
        Vec3 a = ShipGeometry.toModelOffset(new Vec3(minX, 0, minZ), yRot);
        Vec3 b = ShipGeometry.toModelOffset(new Vec3(maxX, 0, maxZ), yRot);
        Vec3 c = ShipGeometry.toModelOffset(new Vec3(minX, 0, maxZ), yRot);
        Vec3 d = ShipGeometry.toModelOffset(new Vec3(maxX, 0, minZ), yRot);
        double mx1 = Math.min(Math.min(a.x, b.x), Math.min(c.x, d.x)) - READ_PAD;
        double mx2 = Math.max(Math.max(a.x, b.x), Math.max(c.x, d.x)) + READ_PAD;
        double mz1 = Math.min(Math.min(a.z, b.z), Math.min(c.z, d.z)) - READ_PAD;
        double mz2 = Math.max(Math.max(a.z, b.z), Math.max(c.z, d.z)) + READ_PAD;
        double my1 = worldBox.minY - origin.y - READ_PAD;
        double my2 = worldBox.maxY - origin.y + READ_PAD;

        // The box lies beyond the hull's reach (turn slack included), so skip
        // column, layer, row, and cell work.
        if (mx2 < ORIGIN_X - MAX_SLACK || mx1 > 6.2 + MAX_SLACK
                || mz2 < ORIGIN_Z - MAX_SLACK || mz1 > 16.3 + MAX_SLACK
                || my2 < ORIGIN_Y || my1 > 22.0) {
            return into;
        }

        int fromColumn = column(mx1);
        int toColumn = column(mx2);
        int fromLayer = layer(my1);
        int toLayer = layer(my2);
        int fromRow = row(mz1);
        int toRow = row(mz2);
        List<PartEntity<?>> out = into;
        for (int col = fromColumn; col <= toColumn; col++) {
            for (int l = fromLayer; l <= toLayer; l++) {
                for (int r = fromRow; r <= toRow; r++) {
                    for (int part : CELLS[at(col, l, r)]) {
                        // A part lying in several of the walked cells is added only once for this
                        // generation.
                        if (stamp[part] != generation) {
                            stamp[part] = generation;
                            // The list is made only when something is found, so empty queries
                            // allocate nothing.
                            if (out == null) out = new ArrayList<>();
                            out.add(parts[part]);
                        }
                    }
                }
            }
        }
        return out;
    }
}
