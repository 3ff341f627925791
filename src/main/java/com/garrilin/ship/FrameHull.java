package com.garrilin.ship;

/**
 * The bare frame a ship is built on, there from the start: keel, stem and sternpost, five ribs
 * (a floor timber and two side frames each, inside where her planking will go), and the cradle,
 * a sole timber down either side with three shores from it to the hull. Six doubles a box (min
 * x, y, z, max x, y, z), in the ship's model space facing north, centred on the frame.
 */
public final class FrameHull {
    private FrameHull() {}

    /**
     * 32 boxes, 192 doubles; the length must stay a multiple of six. The keel runs 28.6 long from
     * z -16 to 12.6, and the ribs are 0.3 thick. Ribs at z -10 and 10 are narrower than the three
     * amidships, where the shore beams end at x 3.7, the ribs' outer face.
     */
    public static final double[] BOXES = {
        // keel, stem, sternpost
        -0.3, 0.0, -16.0, 0.3, 0.6, 12.6,
        -0.3, 0.0, -17.2, 0.3, 5.5, -16.0,
        -0.3, 0.0, 12.6, 0.3, 9.5, 13.0,
        // ribs at z -10, -5, 0, 5 and 10
        -2.9, 0.0, -10.15, 2.9, 0.6, -9.85,
        -2.9, 0.6, -10.15, -2.6, 4.5, -9.85,
        2.6, 0.6, -10.15, 2.9, 4.5, -9.85,
        -3.7, 0.0, -5.15, 3.7, 0.6, -4.85,
        -3.7, 0.6, -5.15, -3.4, 4.5, -4.85,
        3.4, 0.6, -5.15, 3.7, 4.5, -4.85,
        -3.7, 0.0, -0.15, 3.7, 0.6, 0.15,
        -3.7, 0.6, -0.15, -3.4, 4.5, 0.15,
        3.4, 0.6, -0.15, 3.7, 4.5, 0.15,
        -3.7, 0.0, 4.85, 3.7, 0.6, 5.15,
        -3.7, 0.6, 4.85, -3.4, 4.5, 5.15,
        3.4, 0.6, 4.85, 3.7, 4.5, 5.15,
        -3.5, 0.0, 9.85, 3.5, 0.6, 10.15,
        -3.5, 0.6, 9.85, -3.2, 4.5, 10.15,
        3.2, 0.6, 9.85, 3.5, 4.5, 10.15,
        // the cradle's soles
        -6.2, 0.0, -13.6, -5.6, 0.4, 13.6,
        5.6, 0.0, -13.6, 6.2, 0.4, 13.6,
        // shores at z -8, 0 and 8: a post on the sole and a beam in to the hull
        -6.1, 0.4, -8.2, -5.7, 2.0, -7.8,
        -5.7, 1.6, -8.2, -3.7, 2.0, -7.8,
        5.7, 0.4, -8.2, 6.1, 2.0, -7.8,
        3.7, 1.6, -8.2, 5.7, 2.0, -7.8,
        -6.1, 0.4, -0.2, -5.7, 2.0, 0.2,
        -5.7, 1.6, -0.2, -3.7, 2.0, 0.2,
        5.7, 0.4, -0.2, 6.1, 2.0, 0.2,
        3.7, 1.6, -0.2, 5.7, 2.0, 0.2,
        -6.1, 0.4, 7.8, -5.7, 2.0, 8.2,
        -5.7, 1.6, 7.8, -3.7, 2.0, 8.2,
        5.7, 0.4, 7.8, 6.1, 2.0, 8.2,
        3.7, 1.6, 7.8, 5.7, 2.0, 8.2
    };
}
