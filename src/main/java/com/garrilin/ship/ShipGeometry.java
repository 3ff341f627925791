package com.garrilin.ship;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The pirate ship's layout in model space: -Z runs to the bow, +X to starboard, and y 0 is her
 * keel, which rides 1.75 below the water. Her hold floor is at 1.75, her main deck and the great
 * cabin's floor at 4.5, her quarterdeck at 8.5. She is 30.2 long over the hull (stem at -17.2,
 * transom at 13.0, the rudder to 14.3) and 8.4 across the rails.
 *
 * <p>Read during the mod's static init (one gun-port lid per gun station), so it touches no
 * registry.
 */
public final class ShipGeometry {
    private ShipGeometry() {}

    /** The hold floor, the main deck (also the cabin floor), and the quarterdeck. */
    private static final double HOLD = 1.75;
    private static final double DECK = 4.5;
    private static final double QUARTER = 8.5;
    /** The undersides of the two decks. */
    private static final double DECK_UNDER = 4.0;
    private static final double QUARTER_UNDER = 8.0;
    /** Tops of the rail round the main deck and of the cabin walls round the quarterdeck. */
    private static final double RAIL = 5.5;
    private static final double QUARTER_RAIL = 9.5;

    /** The cabin's front wall, 0.25 thick, with the double doorway in its middle. */
    private static final double CABIN_FRONT = 5.0;
    /** The doors stand 1.11 blocks to a half, so the doorway is 2.22 high. */
    private static final double DOOR_TOP = DECK + 2.22;
    /** The transom's fore face and the taffrail behind it. */
    private static final double STERN = 12.6;
    private static final double TAFFRAIL = 13.0;

    // The companionway: the stair comes down from the deck at STAIR_TOP, its treads end at
    // STAIR_LAST, and the slope it is walked on meets the hold floor at STAIR_FOOT.
    private static final double STAIR_TOP = -0.5;
    private static final double STAIR_LAST = 1.7;
    private static final double STAIR_FOOT = 2.25;
    /** The hatch stays open past the stairs' foot, with headroom to step off the last tread; aft
     *  of that it is closed: by a coaming to 2.4, then by the grating to 2.8. */
    private static final double HATCH_OPEN = 2.35;
    private static final double GRATING_FROM = 2.4;
    private static final double HATCH_END = 2.8;
    /** Rise and run of each of the four treads. */
    private static final double TREAD = 0.55;
    /** Half widths: the treads, the stairway with its stringers, and the lane walked down it. */
    private static final double HATCH_HALF = 1.0;
    private static final double STAIR_HALF = 1.1;
    private static final double LANE_HALF = 0.75;

    // ---- guns ----------------------------------------------------------------

    /**
     * One gun port: where the gun stands, its bearing in degrees from the bow (positive to
     * starboard), how far it trains either way of that, and whether it is on the main deck or
     * in the hold.
     */
    public record GunStation(Vec3 mount, float bearing, float yawLimit, boolean onDeck) {
        /** +1 for a starboard gun, -1 for a port gun. */
        public int side() {
            // A bearing of 0 would count as starboard, but every station here is at plus or minus
            // 90.
            return bearing >= 0 ? 1 : -1;
        }

        /** The turn the gun model takes; the model's muzzle points along -Z. */
        public float renderYaw() {
            return -bearing;
        }
    }

    /**
     * Her ten gun ports, port and starboard in pairs from the bow: three pairs on the main deck,
     * then two in the hold. A broadside fires them in this order.
     */
    public static final GunStation[] GUN_STATIONS = {
        gun(-1, true, -7.0), gun(1, true, -7.0),
        gun(-1, true, -3.0), gun(1, true, -3.0),
        gun(-1, true, 2.5), gun(1, true, 2.5),
        gun(-1, false, -5.0), gun(1, false, -5.0),
        gun(-1, false, 5.0), gun(1, false, 5.0)
    };

    private static GunStation gun(int side, boolean onDeck, double z) {
        // A deck gun stands 0.7 inside the rail, its muzzle out through the port; a hold gun
        // stands as far inside the hull's side, and trains less through the narrower port.
        return onDeck
            ? new GunStation(new Vec3(side * 3.1, DECK, z), side * 90f, 40f, true)
            : new GunStation(new Vec3(side * 2.6, HOLD, z), side * 90f, 30f, false);
    }

    /** The point of the gun model that stands on the mount: the middle of its block, at its foot. */
    public static final Vec3 GUN_PIVOT = new Vec3(0.5, 0.0, 0.5);

    /** The box the station answers clicks in: the whole gun, muzzle to breech. */
    public static AABB gunClickBox(int station) {
        return gunBox(station, -0.85, 0.95, 0.55, 1.2);
    }

    /** The mounted gun's carriage, as a solid. */
    public static AABB gunSolidBox(int station) {
        return gunBox(station, -0.75, 0.5, 0.45, 0.9);
    }

    /** A box round the mount, {@code aft} to {@code ahead} along the gun and {@code half} either side. */
    private static AABB gunBox(int station, double aft, double ahead, double half, double tall) {
        GunStation st = GUN_STATIONS[station];
        Vec3 at = st.mount();
        // Every gun bears square off her side, so along the gun is along x.
        double a = at.x + st.side() * aft;
        // The two ends swap for a port gun, hence the min and max. A port gun at x -3.1, boxed
        // from -0.85 to 0.95, spans x -4.05 to -2.25.
        double b = at.x + st.side() * ahead;
        return new AABB(Math.min(a, b), at.y, at.z - half, Math.max(a, b), at.y + tall, at.z + half);
    }

    // ---- crew ------------------------------------------------------------------

    /** The capstan's shaft, at the deck. */
    public static final Vec3 CAPSTAN_CENTRE = new Vec3(0.0, DECK, -6.0);

    /**
     * Where the hands stand by: one post per gun station, in the same order, then the capstan's
     * port and starboard posts.
     */
    public static final Vec3[] CREW_POSTS = crewPosts();

    private static Vec3[] crewPosts() {
        Vec3[] posts = new Vec3[GUN_STATIONS.length + 2];
        // The starboard deck gun at (3.1, 4.5, -7.0) gets its post at (2.4, 4.5, -6.0).
        for (int i = 0; i < GUN_STATIONS.length; i++) {
            GunStation st = GUN_STATIONS[i];
            // Inboard of the breech and a block aft, out of the recoil's way.
            posts[i] = st.mount().add(-st.side() * 0.7, 0.0, 1.0);
        }
        // Either side of the capstan, clear of the sweep of its bars.
        posts[GUN_STATIONS.length] = new Vec3(-2.3, DECK, -4.8);
        posts[GUN_STATIONS.length + 1] = new Vec3(2.3, DECK, -4.8);
        return posts;
    }

    /** The bearing a hand at {@code post} faces: out along his gun, or in at the capstan. */
    public static float postBearing(int post) {
        if (post >= 0 && post < GUN_STATIONS.length) return GUN_STATIONS[post].bearing();
        // Post 10 is the port capstan post, facing 90, to starboard and in toward the shaft at x
        // 0. Post 11 faces -90, and so does any index outside 0 to 11.
        return post == GUN_STATIONS.length ? 90f : -90f;
    }

    /** The waist, between the main mast and the companionway, where new hands come aboard. */
    public static final Vec3 CREW_MUSTER = new Vec3(0.0, DECK, -1.3);

    // ---- the helm ----------------------------------------------------------------

    /** Her own box: the wheel, whose hub is at y 9.5315 and z 6.43 on the quarterdeck. */
    private static final AABB WHEEL = new AABB(-1.0, QUARTER, 6.2, 1.0, 10.55, 6.7);

    public static AABB helmBox() {
        return WHEEL;
    }

    /** Where a player must stand, behind the wheel, to take it. */
    public static final AABB HELM_POST = new AABB(-1.2, QUARTER - 0.5, 6.7, 1.2, QUARTER + 1.0, 8.2);

    /** The helmsman's place behind the wheel, 0.55 over the deck, which positionRider takes back off. */
    public static final Vec3 CAPTAIN_FEET = new Vec3(0.0, QUARTER + 0.55, 7.3);

    /** Where whoever leaves the wheel is set down: beside it, on the quarterdeck. */
    public static final Vec3 DISMOUNT_SPOT = new Vec3(1.5, QUARTER, 7.3);

    // ---- the anchor ----------------------------------------------------------------

    /** The anchor stowed at the port bow, clear of the hull: its arms and crown, shank and stock. */
    public static final AABB[] ANCHOR_PARTS = {
        new AABB(-3.3, 1.64, -10.6, -3.1, 2.0, -9.14),
        new AABB(-3.3, 2.0, -9.97, -3.1, 3.9, -9.77),
        new AABB(-3.3, 3.55, -10.55, -3.1, 3.75, -9.19)
    };

    /** The ring at the head of the stowed anchor's shank, where the chain runs down from. */
    public static final Vec3 CHAIN_TOP = new Vec3(-3.2, 3.9, -9.87);

    /** The capstan bars: eight, 45 degrees apart, from the drum out to 1.92, waist high. */
    private static final double BAR_FROM = 0.55;
    /**
     * The outer edge of piece 7 is 0.55 + 7 x 0.18 + 0.11 = 1.92, which is BAR_REACH.
     */
    private static final double BAR_STEP = 0.18;
    private static final double BAR_HALF = 0.11;
    private static final double BAR_HEIGHT = 1.0;
    /** How far from the capstan's centre the bars reach. */
    public static final double BAR_REACH = BAR_FROM + 7 * BAR_STEP + BAR_HALF;

    /**
     * Piece {@code piece} (0 at the drum to 7 at the end) of bar {@code group}, with the capstan
     * turned {@code angle} degrees, as a box relative to her origin, turned to her {@code yaw}.
     */
    public static AABB capstanBarBox(int group, int piece, float angle, float yaw) {
        // At angle 0, bar 0 points aft along +Z and bar 2 points to starboard along +X.
        double along = Math.toRadians(group * 45.0 + angle);
        double r = BAR_FROM + piece * BAR_STEP;
        Vec3 at = toWorldOffset(new Vec3(CAPSTAN_CENTRE.x + r * Math.sin(along), CAPSTAN_CENTRE.y + BAR_HEIGHT,
            CAPSTAN_CENTRE.z + r * Math.cos(along)), yaw);
        // Only the piece's centre is turned; the box is 0.22 square and 0.15 deep around it.
        return new AABB(at.x - BAR_HALF, at.y - 0.075, at.z - BAR_HALF, at.x + BAR_HALF, at.y + 0.075, at.z + BAR_HALF);
    }

    /** The rudder hangs on a vertical axis at z 13 and reaches 1.3 aft of it. */
    private static final double RUDDER_Z = 13.0;

    /**
     * Piece {@code piece} (0 at the stock to 2 at the trailing edge) of the rudder put over
     * {@code rudder} degrees, as a box relative to her origin, turned to her {@code yaw}.
     */
    public static AABB rudderBox(int piece, float rudder, float yaw) {
        // The pieces are centred 0.22, 0.65 and 1.08 aft of the axis, each 0.22 either way, so the
        // last one ends at 1.3. Each stands from the keel up to the deck's underside.
        double aft = 0.22 + piece * 0.43;
        double a = Math.toRadians(rudder);
        Vec3 at = toWorldOffset(new Vec3(aft * Math.sin(a), 0.0, RUDDER_Z + aft * Math.cos(a)), yaw);
        return new AABB(at.x - 0.22, 0.0, at.z - 0.22, at.x + 0.22, DECK_UNDER, at.z + 0.22);
    }

    // ---- the ladders ----------------------------------------------------------------

    /**
     * The foot of the ladder on {@code side} (-1 port, +1 starboard), in the water beside the
     * entry port at z 0.6, in world space.
     */
    public static Vec3 ladderFoot(PirateShipEntity ship, int side) {
        // This is 4.6 out, 0.4 past her widest rail at 4.2.
        return ship.position().add(toWorldOffset(new Vec3(side < 0 ? -4.6 : 4.6, 1.35, 0.6), ship.getYRot()));
    }

    /**
     * Whether a standing spot is at one of the two ladders up to the quarterdeck, against the
     * cabin's front either side of the doors: on the main deck at their foot, or at their head.
     */
    public static boolean atQuarterLadder(double x, double y, double z) {
        double out = Math.abs(x);
        // x 2 to 3 is the ladder's width and the gap left in the breastwork. y above 4.2 takes in
        // both the main deck at 4.5 and the quarterdeck at 8.5.
        return out >= 2.0 && out <= 3.0 && z >= 4.5 && z <= 5.3 && y > DECK - 0.3;
    }

    // ---- the stairway ----------------------------------------------------------------

    /** Whether (x, z) is over the stairway down to the hold, stringers included. */
    public static boolean onStairway(double x, double z) {
        return Math.abs(x) <= STAIR_HALF && z >= STAIR_TOP && z <= STAIR_FOOT;
    }

    /** Whether (x, z) is in the lane walked up and down the stairs, between the stringers. */
    public static boolean inStairLane(double x, double z) {
        return Math.abs(x) <= LANE_HALF && z >= STAIR_TOP && z <= STAIR_FOOT;
    }

    /** {@code x} brought into the stair lane. */
    public static double intoStairLane(double x) {
        return Mth.clamp(x, -LANE_HALF, LANE_HALF);
    }

    /**
     * The height the stairs are walked at: the line over the treads' nosings, from the deck at
     * the head of the stairs down to the hold floor at their foot.
     */
    public static double stairSurface(double z) {
        // The slope is one, because each tread rises as far as it runs. z -0.5 gives 4.5 and z
        // 2.25 gives 1.75, so the line meets the hold floor exactly at STAIR_FOOT. The clamp holds
        // it between the two floors beyond either end.
        return Mth.clamp(DECK - (z - STAIR_TOP), HOLD, DECK);
    }

    /** Whether (x, z) is in the hold just outside a stair stringer, where nobody stands. */
    public static boolean besideStairStringer(double x, double z) {
        double out = Math.abs(x);
        // This is a strip 0.5 wide, with |x| over 1.1 and up to 1.6.
        return out > STAIR_HALF && out <= STAIR_HALF + 0.5 && z >= STAIR_TOP && z <= STAIR_FOOT;
    }

    // ---- the solids ----------------------------------------------------------------

    /** The bow's solid sections, from the stem: {z from, z to, half beam}. */
    private static final double[][] FOREPEAK = {
        {-17.2, -16.3, 1.0}, {-16.3, -15.5, 1.4}, {-15.5, -14.5, 1.8},
        {-14.5, -13.5, 2.2}, {-13.5, -12.5, 2.6}, {-12.5, -11.0, 3.0}
    };

    /**
     * The hold's sections, bow to stern: {z from, z to, half beam at the rail, half beam of the
     * hull below the deck}. Each side steps in or out by no more than its 0.4 of planking.
     */
    private static final double[][] SECTIONS = {
        {-11.0, -9.5, 3.4, 2.9}, {-9.5, -8.0, 3.8, 3.3}, {-8.0, 9.0, 4.2, 3.7},
        {9.0, 11.0, 3.9, 3.5}, {11.0, STERN, 3.5, 3.1}
    };

    /** The waist: the longest section, with the companionway and the gun ports. */
    private static final int WAIST = 2;

    /** The waist's rail runs, between the gun ports (1 wide) and the entry ports at the ladders. */
    private static final double[][] WAIST_RAILS = {
        {-8.0, -7.5}, {-6.5, -3.5}, {-2.5, 0.1}, {1.1, 2.0}, {3.0, 9.0}
    };

    /**
     * Every solid of the hull and her fittings. Each one is a collision part, which takes the box
     * round it turned to her heading, so planking comes in pieces no longer than {@link #TIMBER}
     * and floors in tiles no bigger than {@link #FLOOR} square: turned, none reaches far past
     * where it really is. The capstan's drum comes last.
     */
    public static final AABB[] SOLIDS;

    /** The longest piece of wall, rail or stringer, and the widest tile of deck or floor. */
    private static final double TIMBER = 1.0;
    private static final double FLOOR = 2.0;

    /**
     * The same timber uncut, as the ship frame builds it, in its ten build pieces: hull,
     * starboard stairs, port stairs, stair trim, companionway, grating, cabin, and the fore, main
     * and mizzen masts. The frame only ever turns by quarters, so its boxes need no cutting.
     */
    static final AABB[] FRAME_BOXES;

    /** Where each build piece starts in {@link #FRAME_BOXES}, and where the last one ends. */
    static final int[] FRAME_PIECES = new int[11];

    /** Which solids are rigging, to be climbed: the masts and the quarterdeck ladders. */
    private static final boolean[] RIGGING;

    static {
        // Each timber as {min x, y, z, max x, y, z, longest cut}, before it is cut.
        List<double[]> s = new ArrayList<>();
        List<Integer> rigging = new ArrayList<>();

        // The hull: the forepeak solid up to the deck, the hold's bottom and sides, the main deck
        // open over the companionway, the rail round it, and the transom.
        for (double[] f : FOREPEAK) {
            // The forepeak is solid from the keel to the deck, and its rail lies 0.4 thick inside
            // its half beam.
            box(s, FLOOR, -f[2], 0.0, f[0], f[2], DECK, f[1]);
            pair(s, TIMBER, f[2] - 0.4, DECK, f[0], f[2], RAIL, f[1]);
        }
        // This is the stem's short rail across the bow.
        box(s, TIMBER, -0.6, DECK, -17.2, 0.6, RAIL, -16.9);
        for (int i = 0; i < SECTIONS.length; i++) {
            double[] h = SECTIONS[i];
            // Each section gets its hold floor, then hull sides 0.4 thick up to the deck's
            // underside.
            box(s, FLOOR, -h[3], 0.0, h[0], h[3], HOLD, h[1]);
            pair(s, TIMBER, h[3] - 0.4, HOLD, h[0], h[3], DECK_UNDER, h[1]);
            if (i == WAIST) {
                // Round the hatch the deck is cut as small as the planking, so that, turned, it
                // does not close over the stairs.
                pair(s, TIMBER, HATCH_HALF, DECK_UNDER, h[0], 2.0, DECK, h[1]);
                pair(s, FLOOR, 2.0, DECK_UNDER, h[0], h[2], DECK, h[1]);
                // Forward of the stairs the deck tile stops 1.0 short of STAIR_TOP, and a 1.0
                // plank closes the gap. Aft, the deck starts again at HATCH_END, so the middle is
                // open from -0.5 to 2.8 for the stairs, coamings and grating.
                box(s, FLOOR, -HATCH_HALF, DECK_UNDER, h[0], HATCH_HALF, DECK, STAIR_TOP - 1.0);
                box(s, TIMBER, -HATCH_HALF, DECK_UNDER, STAIR_TOP - 1.0, HATCH_HALF, DECK, STAIR_TOP);
                box(s, FLOOR, -HATCH_HALF, DECK_UNDER, HATCH_END, HATCH_HALF, DECK, h[1]);
                // The gaps between runs are the gun ports at -7.5 to -6.5, -3.5 to -2.5 and 2.0 to
                // 3.0, and the entry port at 0.1 to 1.1 by the ladders at z 0.6.
                for (double[] run : WAIST_RAILS) pair(s, TIMBER, h[2] - 0.4, DECK, run[0], h[2], RAIL, run[1]);
            } else {
                box(s, FLOOR, -h[2], DECK_UNDER, h[0], h[2], DECK, h[1]);
                pair(s, TIMBER, h[2] - 0.4, DECK, h[0], h[2], RAIL, h[1]);
            }
        }
        // The transom is 0.4 thick, from 12.6 to 13.0, and stands from the keel to the rail.
        box(s, TIMBER, -3.5, 0.0, STERN, 3.5, RAIL, TAFFRAIL);

        // The stairs, one flight of four treads either side of the keel line.
        FRAME_PIECES[1] = s.size();
        treads(s, 0.0, HATCH_HALF);
        FRAME_PIECES[2] = s.size();
        treads(s, -HATCH_HALF, 0.0);
        // Their trim: the stringers under the edges of the hatch.
        FRAME_PIECES[3] = s.size();
        // The stringers run from x 1.0 to 1.1 each side and reach STAIR_LAST, where the last tread
        // ends.
        pair(s, TIMBER, HATCH_HALF, HOLD, STAIR_TOP, STAIR_HALF, DECK_UNDER, STAIR_LAST);
        // The companionway's coamings round the open hatch.
        FRAME_PIECES[4] = s.size();
        // The side coamings are 0.2 thick and 0.4 over the deck, running along the open hatch to
        // 2.35. The aft coaming then closes the gap to the grating.
        pair(s, TIMBER, HATCH_HALF, DECK, STAIR_TOP, 1.2, 4.9, HATCH_OPEN);
        box(s, TIMBER, -1.2, DECK_UNDER, HATCH_OPEN, 1.2, 4.9, GRATING_FROM);
        // The grating over the hatch behind them.
        FRAME_PIECES[5] = s.size();
        box(s, TIMBER, -HATCH_HALF, DECK_UNDER, GRATING_FROM, HATCH_HALF, DECK, HATCH_END);

        // The cabin: its walls up to the quarterdeck's rail, its front with the doorway, the
        // quarterdeck over it with the breastwork at its fore edge, the desk, and the two ladders
        // up from the main deck.
        FRAME_PIECES[6] = s.size();
        for (int i = WAIST; i < SECTIONS.length; i++) {
            double[] h = SECTIONS[i];
            // The waist section starts at -8.0, so its cabin wall starts at the cabin's front,
            // 5.0.
            double from = Math.max(h[0], CABIN_FRONT);
            pair(s, TIMBER, h[2] - 0.4, RAIL, from, h[2], QUARTER_RAIL, h[1]);
            box(s, FLOOR, -h[2], QUARTER_UNDER, from, h[2], QUARTER, h[1]);
        }
        box(s, TIMBER, -3.5, RAIL, STERN, 3.5, QUARTER_RAIL, TAFFRAIL);
        pair(s, TIMBER, 1.0, DECK, CABIN_FRONT, 3.8, QUARTER_UNDER, CABIN_FRONT + 0.25);
        // This is the lintel over the doorway, from 6.72 up to the quarterdeck's underside. The
        // front wall either side runs from x 1.0 to 3.8.
        box(s, TIMBER, -1.0, DOOR_TOP, CABIN_FRONT, 1.0, QUARTER_UNDER, CABIN_FRONT + 0.25);
        // The breastwork leaves x 2.0 to 3.0 open on each side for the heads of the ladders.
        box(s, TIMBER, -2.0, QUARTER, CABIN_FRONT, 2.0, 9.3, CABIN_FRONT + 0.2);
        pair(s, TIMBER, 3.0, QUARTER, CABIN_FRONT, 3.8, 9.3, CABIN_FRONT + 0.2);
        box(s, FLOOR, -0.8, DECK, 10.8, 0.8, 5.3, 11.5);
        // These indices are taken before pair adds the two ladders, so they are the ladders' own.
        rigging.add(s.size());
        rigging.add(s.size() + 1);
        pair(s, TIMBER, 2.0, DECK, 4.75, 3.0, QUARTER, CABIN_FRONT);

        // The masts, each stepped on the hold floor.
        FRAME_PIECES[7] = s.size();
        box(s, TIMBER, -0.35, HOLD, -10.85, 0.35, 17.0, -10.15);
        FRAME_PIECES[8] = s.size();
        box(s, TIMBER, -0.35, HOLD, -2.85, 0.35, 19.0, -2.15);
        FRAME_PIECES[9] = s.size();
        box(s, TIMBER, -0.35, HOLD, 9.6, 0.35, 16.0, 10.3);
        FRAME_PIECES[10] = s.size();
        for (int i = FRAME_PIECES[7]; i < FRAME_PIECES[10]; i++) rigging.add(i);

        // The capstan's drum, which the frame never gets.
        box(s, TIMBER, -0.45, DECK, CAPSTAN_CENTRE.z - 0.45, 0.45, 5.7, CAPSTAN_CENTRE.z + 0.45);

        FRAME_BOXES = new AABB[FRAME_PIECES[10]];
        List<AABB> cut = new ArrayList<>();
        List<Boolean> climbed = new ArrayList<>();
        for (int i = 0; i < s.size(); i++) {
            double[] b = s.get(i);
            // Only the first FRAME_PIECES[10] timbers are copied, so the capstan's drum is left
            // out.
            if (i < FRAME_BOXES.length) FRAME_BOXES[i] = new AABB(b[0], b[1], b[2], b[3], b[4], b[5]);
            // The small epsilon stops an exact multiple from gaining a piece through rounding: 2.0
            // by 1.0 gives 2. A deck 8.4 wide cut at FLOOR 2.0 gives 5 tiles of 1.68. Only x and z
            // are cut, and a timber of zero width yields no piece.
            int nx = (int) Math.ceil((b[3] - b[0]) / b[6] - 1.0E-9);
            int nz = (int) Math.ceil((b[5] - b[2]) / b[6] - 1.0E-9);
            for (int x = 0; x < nx; x++) {
                for (int z = 0; z < nz; z++) {
                    cut.add(new AABB(b[0] + (b[3] - b[0]) * x / nx, b[1], b[2] + (b[5] - b[2]) * z / nz,
                        b[0] + (b[3] - b[0]) * (x + 1) / nx, b[4], b[2] + (b[5] - b[2]) * (z + 1) / nz));
                    // The rigging mark follows the uncut index, so every piece of a climbed timber
                    // is climbed.
                    climbed.add(rigging.contains(i));
                }
            }
        }
        SOLIDS = cut.toArray(new AABB[0]);
        RIGGING = new boolean[SOLIDS.length];
        // RIGGING lines up with SOLIDS index for index.
        for (int i = 0; i < RIGGING.length; i++) RIGGING[i] = climbed.get(i);
    }

    /** A timber, to be cut into equal pieces no longer than {@code most} across x or along z. */
    private static void box(List<double[]> to, double most,
                            double x0, double y0, double z0, double x1, double y1, double z1) {
        to.add(new double[] {x0, y0, z0, x1, y1, z1, most});
    }

    /** A starboard timber given by its x span, and its port mirror before it. */
    private static void pair(List<double[]> to, double most,
                             double x0, double y0, double z0, double x1, double y1, double z1) {
        // The port mirror is added first, so every pair lies port then starboard.
        box(to, most, -x1, y0, z0, -x0, y1, z1);
        box(to, most, x0, y0, z0, x1, y1, z1);
    }

    /** Four treads, 0.15 thick, stepping down TREAD at a time from the deck to the hold floor. */
    private static void treads(List<double[]> to, double x0, double x1) {
        // k 1 gives a tread top at 3.95 starting at z -0.5. k 4 gives a top at 2.3 and ends at
        // 1.7, STAIR_LAST.
        for (int k = 1; k <= 4; k++) {
            double top = DECK - k * TREAD;
            double z = STAIR_TOP + (k - 1) * TREAD;
            box(to, TIMBER, x0, top - 0.15, z, x1, top, z + TREAD);
        }
    }

    /** Whether solid {@code solid} is rigging; any other index, a fitting's part for one, is not. */
    public static boolean isRigging(int solid) {
        return solid >= 0 && solid < RIGGING.length && RIGGING[solid];
    }

    /**
     * The six sails as boxes to paint, in the order of the sail blocks: fore course and topsail,
     * main course and topsail, the mizzen's gaff sail, and the flag at the main truck.
     */
    public static final AABB[] SAIL_BOXES = {
        new AABB(-3.4, 6.5, -11.05, 3.4, 9.8, -10.85),
        new AABB(-2.6, 10.3, -11.05, 2.6, 14.8, -10.85),
        new AABB(-3.8, 6.5, -3.05, 3.8, 10.8, -2.85),
        new AABB(-3.0, 11.3, -3.05, 3.0, 16.0, -2.85),
        new AABB(-0.1, 10.9, 10.35, 0.1, 14.0, 12.8),
        new AABB(-0.05, 17.6, -2.15, 0.05, 18.9, -0.25)
    };

    // ---- furniture ----------------------------------------------------------------

    /** The first floor slot in the hold, the first bunk (each over the floor slot ten before it),
     *  and the first cabin slot. */
    private static final int FLOOR_FROM = 2;
    private static final int BUNK_FROM = 12;
    private static final int CABIN_FROM = 22;
    /** How far a bunk stands over its floor slot. */
    private static final double BUNK_RISE = 1.2;
    /** Where each pair of berths along the hold's sides begins; each takes a bed, head aft. */
    private static final double[] BERTHS = {-8.0, -4.0, -2.0, 0.0, 2.0};

    /**
     * The furniture slots: 0 and 1 the cabin's double doors; 2 to 11 the hold's berths, port
     * then starboard, bow to stern, each taking a bed or a chest; 12 to 21 the bunks over them;
     * 22 the cabin's crafting table, 23 its furnace, 24 its anvil.
     */
    public static final AABB[] FURNITURE_SLOTS = furnitureSlots();

    private static AABB[] furnitureSlots() {
        // There are 25 slots, 0 to 24.
        AABB[] slots = new AABB[CABIN_FROM + 3];
        slots[0] = new AABB(-1.0, DECK, CABIN_FRONT, 0.0, DOOR_TOP, CABIN_FRONT + 0.25);
        slots[1] = new AABB(0.0, DECK, CABIN_FRONT, 1.0, DOOR_TOP, CABIN_FRONT + 0.25);
        for (int i = 0; i < BERTHS.length; i++) {
            double z = BERTHS[i];
            slots[FLOOR_FROM + i] = new AABB(-3.3, HOLD, z, -2.3, HOLD + 1.0, z + 2.0);
            slots[FLOOR_FROM + BERTHS.length + i] = new AABB(2.3, HOLD, z, 3.3, HOLD + 1.0, z + 2.0);
        }
        for (int i = FLOOR_FROM; i < BUNK_FROM; i++) {
            // A bunk stands 1.2 over its slot, from 2.95 to 3.95, just under the deck's underside
            // at 4.0.
            slots[i - FLOOR_FROM + BUNK_FROM] = slots[i].move(0.0, BUNK_RISE, 0.0);
        }
        // The crafting table to port, the furnace facing it from starboard, the anvil aft of that.
        slots[CABIN_FROM] = new AABB(-3.8, DECK, 6.5, -2.8, DECK + 1.0, 7.5);
        slots[CABIN_FROM + 1] = new AABB(2.8, DECK, 6.5, 3.8, DECK + 1.0, 7.5);
        slots[CABIN_FROM + 2] = new AABB(2.5, DECK, 9.6, 3.5, DECK + 1.0, 10.6);
        return slots;
    }

    /** The hold's slots, bunks included. */
    public static boolean isHoldSlot(int slot) {
        // Slots 2 to 21.
        return slot >= FLOOR_FROM && slot < CABIN_FROM;
    }

    public static boolean isBunkSlot(int slot) {
        return slot >= BUNK_FROM && slot < CABIN_FROM;
    }

    public static boolean isCabinSlot(int slot) {
        // Every slot from 22 up, so an index past the last slot counts too.
        return slot >= CABIN_FROM;
    }

    /** The bunk over a hold floor slot. */
    public static int bunkSlotOf(int floor) {
        // There is no range check; the floor slot of slot 2 gives bunk 12.
        return floor - FLOOR_FROM + BUNK_FROM;
    }

    /** The floor slot under a bunk. */
    public static int floorSlotOf(int bunk) {
        return bunk - BUNK_FROM + FLOOR_FROM;
    }

    // ---- the great cabin ----------------------------------------------------------------

    /** The captain's chest against the port side aft, its lid opening inboard. */
    public static final AABB CABIN_CHEST_BOX = new AABB(-3.1, DECK, 11.3, -2.1, DECK + 0.875, 12.3);

    /** The chest lid's hinge, along its back edge. */
    public static final Vec3 CHEST_HINGE = new Vec3(-3.0375, DECK + 0.5625, 11.8);

    /** The muster book on the desk. */
    public static final AABB CABIN_BOOK_BOX = new AABB(-0.3, 5.3, 10.9, 0.3, 5.5, 11.4);

    /** The chair behind the desk, facing forward. */
    public static final AABB CABIN_CHAIR_BOX = new AABB(-0.5, DECK, 11.5, 0.5, DECK + 2.0, 12.5);

    /** The armour stand in the starboard corner aft. */
    public static final Vec3 CABIN_STAND_FEET = new Vec3(2.5, DECK, 11.8);

    // ---- model and world ----------------------------------------------------------------

    public static float headingCos(float yaw) {
        return Mth.cos(yaw * Mth.DEG_TO_RAD);
    }

    public static float headingSin(float yaw) {
        return Mth.sin(yaw * Mth.DEG_TO_RAD);
    }

    /**
     * A model-space offset turned into the world for a ship facing {@code yaw}: the model is
     * turned 180 - yaw about Y, so at yaw 0 her bow, -Z, points south along +Z.
     */
    public static Vec3 toWorldOffset(Vec3 model, float yaw) {
        float c = headingCos(yaw);
        float s = headingSin(yaw);
        // At yaw 0 this is (-x, y, -z), so the bow (0, 0, -1) goes to +Z. At yaw 90 it is (z, y,
        // -x), so the bow points to -X.
        return new Vec3(-c * model.x + s * model.z, model.y, -s * model.x - c * model.z);
    }

    /** The inverse of {@link #toWorldOffset}; the same as turning by -yaw. */
    public static Vec3 toModelOffset(Vec3 world, float yaw) {
        float c = headingCos(yaw);
        float s = headingSin(yaw);
        // At yaw 0 it is (-x, y, -z), which is its own inverse.
        return new Vec3(-(world.x * c + world.z * s), world.y, world.x * s - world.z * c);
    }

    /** A model box turned to {@code yaw} and set at {@code origin}: the box round its turned corners. */
    public static AABB toWorldBox(AABB model, Vec3 origin, float yaw) {
        return toWorldBox(model, origin, headingCos(yaw), headingSin(yaw));
    }

    public static AABB toWorldBox(AABB model, Vec3 origin, float cos, float sin) {
        // x' = -cos x + sin z and z' = -sin x - cos z are each a sum of one term in x and one in
        // z, so their extremes come from the extremes of the terms.
        double ax = -cos * model.minX, bx = -cos * model.maxX;
        double az = sin * model.minZ, bz = sin * model.maxZ;
        double cx = -sin * model.minX, dx = -sin * model.maxX;
        double cz = -cos * model.minZ, dz = -cos * model.maxZ;
        return new AABB(
            origin.x + Math.min(ax, bx) + Math.min(az, bz), origin.y + model.minY,
            origin.z + Math.min(cx, dx) + Math.min(cz, dz),
            origin.x + Math.max(ax, bx) + Math.max(az, bz), origin.y + model.maxY,
            origin.z + Math.max(cx, dx) + Math.max(cz, dz));
    }
}
