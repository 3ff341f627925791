package com.garrilin.ship;

import net.minecraft.world.phys.AABB;

/**
 * A ship frame's build pieces as collision boxes, six doubles a box (min x, y, z, max x, y, z),
 * in model space facing north and centred on the frame: the ship's own timber, piece by piece.
 * Pieces 0 to 9 are the hull, the starboard and port stairs, the stair trim, the companionway,
 * the grating, the cabin, and the fore, main and mizzen masts. Piece {@code p} owns boxes
 * {@code OFFSETS[p]} up to {@code OFFSETS[p + 1]}; the last offset is the count of boxes.
 */
public final class FrameStageHull {
    private FrameStageHull() {}

    /**
     * A copy, so writes to this public array leave ShipGeometry.FRAME_PIECES as it is.
     */
    public static final int[] OFFSETS = ShipGeometry.FRAME_PIECES.clone();

    /**
     * Declared after OFFSETS, which boxes() reads during static initialisation.
     */
    public static final double[] BOXES = boxes();

    private static double[] boxes() {
        // Only the boxes the pieces own are copied: box i fills out[6i] to out[6i + 5].
        int count = OFFSETS[OFFSETS.length - 1];
        double[] out = new double[count * 6];
        for (int i = 0; i < count; i++) {
            AABB box = ShipGeometry.FRAME_BOXES[i];
            int a = i * 6;
            out[a] = box.minX;
            out[a + 1] = box.minY;
            out[a + 2] = box.minZ;
            out[a + 3] = box.maxX;
            out[a + 4] = box.maxY;
            out[a + 5] = box.maxZ;
        }
        return out;
    }
}
