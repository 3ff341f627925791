package com.garrilin.ship;

import java.util.Arrays;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

/**
 * A ship's hull as a voxel grid, built once from {@link ShipGeometry}'s non-rigging solids.
 *
 * <p>{@link #FILLED} marks every cell the outside water cannot reach, layer by layer. {@link #SKIN}
 * holds a probe for every filled cell with an open horizontal neighbour: its position, pushed a
 * little outward, and its outward direction.
 */
final class ShipShell {
   private ShipShell() {}

   /** Horizontal cell size. */
   static final double CELL = 0.5;

   /** Vertical cell size. */
   static final double LAYER = 1;

   /** How far a probe sits outside its cell centre. */
   private static final double SKIN_PROUD = 1.0 / 4;

   /** The grid's origin, floored to the cell size. */
   private static final double FROM_X;

   private static final double FROM_Y;

   private static final double FROM_Z;

   private static final int COLUMNS;

   private static final int LAYERS;

   private static final int ROWS;

   /** {@code (layer * ROWS + row) * COLUMNS + column}: every cell not reached by water flooding in from the grid's edge. */
   private static final boolean[] FILLED;

   /** Five values per probe: x, y, z, outward x, outward z. */
   private static final double[] SKIN;

   /** How many probes there are. */
   static final int PROBES;

   /** The probes on layers above {@code y = 2}, by probe index. */
   static final int[] SWEEP;

   static final int SWEEP_PROBES;

   static {
      final AABB[] solids = ShipGeometry.SOLIDS;
      // Bounds of the hull, rigging left out.
      double minX = Double.MAX_VALUE;
      double minY = Double.MAX_VALUE;
      double minZ = Double.MAX_VALUE;
      double maxX = -Double.MAX_VALUE;
      double maxY = -Double.MAX_VALUE;
      double maxZ = -Double.MAX_VALUE;
      for (int i = 0; i < solids.length; i++) {
         if (ShipGeometry.isRigging(i)) { continue; }
         final AABB box = solids[i];
         minX = Math.min(minX, box.minX); minY = Math.min(minY, box.minY); minZ = Math.min(minZ, box.minZ);
         maxX = Math.max(maxX, box.maxX); maxY = Math.max(maxY, box.maxY); maxZ = Math.max(maxZ, box.maxZ);
      }
      // One spare cell below the minimum on x and z, plus two extra columns and rows past the
      // maximum, leaves a ring of open cells so the flood always has a dry-free edge to start
      // from.
      FROM_X = Math.floor(minX / CELL) * CELL - CELL;   // free cells around the hull for the water to start from
      FROM_Z = Math.floor(minZ / CELL) * CELL - CELL;
      // The vertical origin gets no spare layer: flooding runs per layer, only horizontally.
      FROM_Y = Math.floor(minY / LAYER) * LAYER;
      COLUMNS = (int) Math.ceil((maxX - FROM_X) / CELL) + 2;
      ROWS = (int) Math.ceil((maxZ - FROM_Z) / CELL) + 2;
      // At least one layer, so the arrays and the clamps in layer() stay valid for a flat hull.
      LAYERS = Math.max(1, (int) Math.ceil((maxY - FROM_Y) / LAYER));
      // Mark every cell the timber touches.
      final int cells = COLUMNS * LAYERS * ROWS;
      final boolean[] timber = new boolean[cells];
      for (int i = 0; i < solids.length; i++) {
         if (ShipGeometry.isRigging(i)) { continue; }
         final AABB box = solids[i];
         // Subtracting a tiny epsilon keeps a box ending exactly on a cell boundary from marking
         // the next cell; e.g. maxX at 1.0 with cell 0.5 and origin 0 gives column 1, not 2.
         final int c0 = column(box.minX), c1 = column(box.maxX - 1.0E-9);   // a face on a cell's seam
         final int r0 = row(box.minZ), r1 = row(box.maxZ - 1.0E-9);         // is not inside the next
         final int l0 = layer(box.minY), l1 = layer(box.maxY - 1.0E-9);
         for (int layer = l0; layer <= l1; layer++) {
            for (int row = r0; row <= r1; row++) {
               final int k = (layer * ROWS + row) * COLUMNS;
               for (int column = c0; column <= c1; column++) { timber[k + column] = true; }
            }
         }
      }
      final boolean[] filled = new boolean[cells];
      final boolean[] sea = new boolean[COLUMNS * ROWS];
      // Each cell enters the queue at most once, since wet marks it before queueing, so one
      // layer's worth of slots is enough.
      final int[] queue = new int[COLUMNS * ROWS];
      // Each layer is flooded separately from its four edges, so a cell counts as filled when
      // timber walls it off horizontally on its own layer, even if open above.
      for (int layer = 0; layer < LAYERS; layer++) {
         Arrays.fill(sea, false);
         int tail = 0;
         for (int column = 0; column < COLUMNS; column++) {
            tail = wet(timber, sea, queue, tail, layer, column, 0);
            tail = wet(timber, sea, queue, tail, layer, column, ROWS - 1);
         }
         for (int row = 0; row < ROWS; row++) {
            tail = wet(timber, sea, queue, tail, layer, 0, row);
            tail = wet(timber, sea, queue, tail, layer, COLUMNS - 1, row);
         }
         for (int head = 0; head < tail; head++) {
            final int k = queue[head];
            // Queue entries are row * COLUMNS + column within the layer, so they index the
            // per-layer sea array directly.
            final int column = k % COLUMNS, row = k / COLUMNS;
            if (column > 0) { tail = wet(timber, sea, queue, tail, layer, column - 1, row); }
            if (column + 1 < COLUMNS) { tail = wet(timber, sea, queue, tail, layer, column + 1, row); }
            if (row > 0) { tail = wet(timber, sea, queue, tail, layer, column, row - 1); }
            if (row + 1 < ROWS) { tail = wet(timber, sea, queue, tail, layer, column, row + 1); }
         }
         for (int row = 0; row < ROWS; row++) {
            final int k = row * COLUMNS, base = (layer * ROWS + row) * COLUMNS;
            // Whatever the water did not reach counts as hull.
            for (int column = 0; column < COLUMNS; column++) {
               // Timber cells and enclosed open cells alike become filled.
               filled[base + column] = !sea[k + column];
            }
         }
      }
      FILLED = filled;
      double[] faces = new double[5120];
      int count = 0;
      int parts = 0;
      int[] above = new int[1024];
      for (int layer = 0; layer < LAYERS; layer++) {
         final double y = FROM_Y + (layer + 0.5) * LAYER;
         // Tested on the layer centre: with whole-block layers and FROM_Y at 0, layer 2 (centre
         // 2.5) is the first to sweep.
         final boolean sweeping = y > 2.0;
         for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
               if (!filled[(layer * ROWS + row) * COLUMNS + column]) { continue; }
               // Which horizontal neighbours are open.
               final boolean w = column > 0 && !filled[(layer * ROWS + row) * COLUMNS + column - 1];
               final boolean e = column + 1 < COLUMNS && !filled[(layer * ROWS + row) * COLUMNS + column + 1];
               final boolean n = row > 0 && !filled[(layer * ROWS + row - 1) * COLUMNS + column];
               final boolean s = row + 1 < ROWS && !filled[(layer * ROWS + row + 1) * COLUMNS + column];
               // Only cells with an open horizontal side get a probe; enclosed interior cells are
               // skipped.
               if (!(w || e || n || s)) { continue; }
               final double x = FROM_X + (column + 0.5) * CELL;
               final double z = FROM_Z + (row + 0.5) * CELL;
               // Outward direction sums open sides; e.g. open east and north gives (1, -1),
               // normalised to about (0.707, -0.707).
               double rx = (e ? 1 : 0) - (w ? 1 : 0);
               double rz = (s ? 1 : 0) - (n ? 1 : 0);
               // Open on both opposite sides: face away from the centre line.
               if (w && e) { rx = x >= 0 ? 1 : -1; }
               // Only when rx is also zero; a cell open on all four sides already faces along x
               // from the line above.
               if (n && s && rx == 0) { rz = z >= 0 ? 1 : -1; }
               final double len = Math.sqrt(rx * rx + rz * rz);
               final int base = count * 5;
               // Five doubles per probe; the buffer doubles as needed and is trimmed to count * 5
               // afterwards.
               if (base + 5 > faces.length) { faces = Arrays.copyOf(faces, faces.length * 2); }
               faces[base] = x + rx / len * SKIN_PROUD;
               faces[base + 1] = y;
               faces[base + 2] = z + rz / len * SKIN_PROUD;
               faces[base + 3] = rx / len;
               faces[base + 4] = rz / len;
               if (sweeping) {
                  if (parts == above.length) { above = Arrays.copyOf(above, above.length * 2); }
                  above[parts++] = count;
               }
               count++;
            }
         }
      }
      SKIN = Arrays.copyOf(faces, count * 5);
      PROBES = count;
      SWEEP = Arrays.copyOf(above, parts);
      SWEEP_PROBES = parts;
   }

   private static int firstLayerOver() {
      // Clamped into the grid, so a hull lower or higher than y 2.5 still yields a valid layer
      // index.
      return Mth.clamp((int) Math.floor((2.5 - FROM_Y) / LAYER), 0, LAYERS - 1);
   }

   private static int wet(final boolean[] solid, final boolean[] sea, final int[] queue, int tail,
         final int layer, final int column, final int row) {
      final int k = row * COLUMNS + column;
      // solid here is the timber grid, not the filled one, so water stops only at timber.
      if (!sea[k] && !solid[(layer * ROWS + row) * COLUMNS + column]) {
         sea[k] = true;
         queue[tail++] = k;
      }
      return tail;
   }

   private static int column(final double x) { return Mth.clamp((int) Math.floor((x - FROM_X) / CELL), 0, COLUMNS - 1); }

   private static int row(final double z) { return Mth.clamp((int) Math.floor((z - FROM_Z) / CELL), 0, ROWS - 1); }

   private static int layer(final double y) { return Mth.clamp((int) Math.floor((y - FROM_Y) / LAYER), 0, LAYERS - 1); }

   /**
    * Unlike column(), row() and layer(), points outside the grid are not clamped and count as
    * empty.
    */
   static boolean fills(final double x, final double y, final double z) {
      final int column = (int) Math.floor((x - FROM_X) / CELL);
      if (column < 0 || column >= COLUMNS) { return false; }
      final int row = (int) Math.floor((z - FROM_Z) / CELL);
      if (row < 0 || row >= ROWS) { return false; }
      final int layer = (int) Math.floor((y - FROM_Y) / LAYER);
      return layer >= 0 && layer < LAYERS && FILLED[(layer * ROWS + row) * COLUMNS + column];
   }

   static double probeX(final int i) { return SKIN[i * 5]; }

   static double probeY(final int i) { return SKIN[i * 5 + 1]; }

   static double probeZ(final int i) { return SKIN[i * 5 + 2]; }

   static double probeOutX(final int i) { return SKIN[i * 5 + 3]; }

   static double probeOutZ(final int i) { return SKIN[i * 5 + 4]; }

   /**
    * Top of the highest layer, which can sit above the hull's real top since layers are whole
    * units.
    */
   static double topOfHer() { return FROM_Y + LAYERS * LAYER; }

   static double keel() { return FROM_Y; }
}
