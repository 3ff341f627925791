package com.garrilin.ship;

/**
 * A mob a ship's ladder can carry: it says which way it wants to climb, and hears when it is off
 * the ladder again.
 */
public interface LadderHand {

    /** Which way he wants to go on the ladder: 1 up, -1 down, 0 hold where he is. */
    int ladderWish();

    /**
     * He has left her ladder: {@code lost} when he was shaken or knocked off, rather than
     * stepping off at the top or the foot.
     */
    void offTheLadder(PirateShipEntity ship, boolean lost);
}
