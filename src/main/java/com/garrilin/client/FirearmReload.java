package com.garrilin.client;

import com.garrilin.FirearmItem;
import com.garrilin.GarriLinMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

/**
 * The reload drill of the local player's gun, run on the client alongside the server's drill
 * ({@link FirearmItem.Drill}) so the poses, the ramrod and the hammer can follow it.
 *
 * <p>The drill runs over {@link FirearmItem#DRILL_TICKS} ticks: the gun comes into the loading
 * pose, the hammer is set at half cock and the pan primed, the charge is poured down the muzzle,
 * the ramrod is drawn, lifted onto the bore and rammed home twice, withdrawn and returned to its
 * pipes, the hammer is drawn to full cock and the gun leaves the loading pose. The {@code ...At}
 * forms take a drill tick (a sailor's load clock plus the partial tick); the others read the local
 * drill at a partial tick and give the resting values while no drill runs.
 *
 * <p>Grip points are in the gun model's own units: the bore along +X, butt at 0, muzzle near 1.
 */
@EventBusSubscriber(modid = "garrilin", value = Dist.CLIENT)
public final class FirearmReload {
    private FirearmReload() {}

    /** Hammer angles, degrees: down after a shot, half cock while loading, full cock when ready. */
    private static final float HALF_COCK = 8f;
    private static final float FULL_COCK = 15f;
    /** Ticks justLoaded() stays true after a drill ends, covering the wait for the loaded stack. */
    private static final int JUST_LOADED_TICKS = 20;

    // Drill timeline, in drill ticks, shared by both guns.
    private static final float[] POSE_CUTS = {0f, 5f, 79f, 84f};
    /**
     * Pose: up over ticks 0 to 5, held until 79, down again by 84.
     */
    private static final float[] POSE_STOPS = {0f, 1f, 1f, 0f};
    /** The working hand joins once the gun is up and lets go before it comes down. */
    private static final float[] WORK_CUTS = {0f, 2f, 8f, 76f, 82f, 84f};
    /**
     * Hand weight: 0 until tick 2, 1 from 8 to 76, back to 0 by 82.
     */
    private static final float[] WORK_STOPS = {0f, 0f, 1f, 1f, 0f, 0f};
    /** Half cock while priming, full cock at the end. */
    private static final float[] COCK_CUTS = {0f, 7f, 10f, 76f, 79f, 84f};
    private static final float[] COCK_STOPS = {0f, 0f, HALF_COCK, HALF_COCK, FULL_COCK, FULL_COCK};
    /** Rod: drawn out, held, rammed in, a second stroke, withdrawn, held, returned. */
    private static final float[] ROD_CUTS = {0f, 30f, 36f, 40f, 48f, 52f, 56f, 62f, 65f, 72f, 84f};
    /** Rod lift: onto the bore line once drawn, back down before it is returned. */
    private static final float[] LIFT_CUTS = {0f, 36f, 40f, 62f, 65f, 84f};
    /** Hand: wrist to the pan, to the muzzle, to the rod (held until 72), back to the pan, to the wrist. */
    private static final float TO_PAN = 6f;
    private static final float LEAVE_PAN = 12f;
    private static final float AT_MUZZLE = 18f;
    private static final float LEAVE_MUZZLE = 26f;
    private static final float ON_ROD = 30f;
    private static final float LEAVE_ROD = 72f;
    private static final float BACK_AT_PAN = 76f;
    private static final float LEAVE_PAN_AGAIN = 80f;

    /** Where the working hand goes, and how the rod moves, for one gun. */
    private record Gun(Vector3f wrist, Vector3f pan, Vector3f muzzle, Vector3f rodTip,
                       float rodOut, float rodIn, float stroke, float lift) {
        float[] rodStops() {
            // One stop per ROD_CUTS entry, 11 in all. For the musket: drawn to 0.7 over 30 to 36,
            // held to 40, rammed to 0.4 by 48, pulled back to 0.52 and in again by 56, withdrawn
            // to 0.7 by 62, returned to 0 by 72.
            return new float[] {0f, 0f, rodOut, rodOut, rodIn, rodIn + stroke, rodIn, rodOut, rodOut, 0f, 0f};
        }
    }

    private static final Gun MUSKET = new Gun(
            new Vector3f(0.2151f, 0.5096f, 0.4977f),
            new Vector3f(0.30f, 0.535f, 0.53f),
            new Vector3f(1.02f, 0.54f, 0.4977f),
            new Vector3f(0.95f, 0.47f, 0.4977f),
            0.7f, 0.4f, 0.12f, 0.045f);
    private static final Gun PISTOL = new Gun(
            new Vector3f(0.33f, 0.50f, 0.55f),
            new Vector3f(0.37f, 0.56f, 0.56f),
            new Vector3f(0.98f, 0.56f, 0.492f),
            new Vector3f(0.90f, 0.45f, 0.492f),
            0.45f, 0.25f, 0.08f, 0.04f);
    /**
     * Built once here; rodStops makes a new array on every call.
     */
    private static final float[] MUSKET_ROD = MUSKET.rodStops();
    private static final float[] PISTOL_ROD = PISTOL.rodStops();
    /**
     * One stop per LIFT_CUTS entry: raised by 40, held until 62, lowered by 65.
     */
    private static final float[] MUSKET_LIFT = {0f, 0f, MUSKET.lift, MUSKET.lift, 0f, 0f};
    private static final float[] PISTOL_LIFT = {0f, 0f, PISTOL.lift, PISTOL.lift, 0f, 0f};

    // The local drill.
    private static boolean active;
    private static boolean pistol;
    /** Drill ticks done, resumed from the count saved on the stack. */
    private static int clock;
    private static Item gunItem;
    /**
     * -1 while no drill runs.
     */
    private static int gunSlot = -1;
    /**
     * Client ticks left in the just-loaded window; counts down to 0.
     */
    private static int justLoaded;

    /**
     * Starts the local drill for the gun in the main hand; call it when sending GunReload. Nothing
     * starts (and false is returned) without an empty gun in hand, while sprinting, with no ball
     * to load (outside creative) or while a drill already runs.
     */
    public static boolean start() {
        LocalPlayer player = Minecraft.getInstance().player;
        // A drill already running is never restarted, so its clock is never reset partway.
        if (player == null || active) return false;
        ItemStack held = player.getMainHandItem();
        if (!FirearmItem.isFirearm(held) || FirearmItem.isLoaded(held)) return false;
        if (player.isSprinting() || !FirearmItem.hasBall(player)) return false;
        active = true;
        // Any firearm other than the musket takes the pistol's timings.
        pistol = !held.is(GarriLinMod.PIRATE_MUSKET.get());
        // The server resumes from the ticks saved on the stack, so the local drill does too.
        clock = FirearmItem.loadTicks(held);
        gunItem = held.getItem();
        // Recorded so that a slot change ends the drill even if the same gun item sits in the new
        // slot.
        gunSlot = player.getInventory().getSelectedSlot();
        // A new drill clears any window left from the previous one.
        justLoaded = 0;
        return true;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Counts down even with no drill running, so the window closes by itself.
        if (justLoaded > 0) justLoaded--;
        if (!active) return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            // No player: the drill ends without opening the just-loaded window.
            stop(false);
            return;
        }
        ItemStack held = player.getMainHandItem();
        // Another item or another slot ends the drill, as does sprinting; the server keeps the
        // progress on the stack for the next one.
        if (held.getItem() != gunItem || player.getInventory().getSelectedSlot() != gunSlot
                || player.isSprinting()) {
            stop(false);
            return;
        }
        // Loaded already (the server finished first) or the drill has run its course.
        if (FirearmItem.isLoaded(held) || ++clock >= FirearmItem.DRILL_TICKS) {
            stop(true);
        }
    }

    private static void stop(boolean loaded) {
        active = false;
        clock = 0;
        gunItem = null;
        gunSlot = -1;
        // Only a finished drill opens the 20-tick window; a broken one closes it.
        justLoaded = loaded ? JUST_LOADED_TICKS : 0;
    }

    /** Whether the local player's drill is running. */
    public static boolean active() {
        return active;
    }

    /** Whether the running drill is a pistol's. */
    public static boolean pistolDrill() {
        return active && pistol;
    }

    /** True for a short while after a drill ran to its end. */
    public static boolean justLoaded() {
        return !active && justLoaded > 0;
    }

    /** The local drill tick at the partial tick. */
    private static float now(float partial) {
        // Never past DRILL_TICKS: clock 83 at partial 0.6 gives 83.6.
        return Math.min(FirearmItem.DRILL_TICKS, clock + partial);
    }

    /** How far the body is in the loading pose, 0 to 1. */
    public static float poseWeight(float partial) {
        return active ? poseWeightAt(now(partial)) : 0f;
    }

    /**
     * Drill tick to pose weight; before tick 0 or after 84 the end stops hold.
     */
    public static float poseWeightAt(float t) {
        return leg(t, POSE_CUTS, POSE_STOPS);
    }

    /** How far the working hand is on the gun, 0 to 1. */
    public static float workWeight(float partial) {
        return active ? workWeightAt(now(partial)) : 0f;
    }

    public static float workWeightAt(float t) {
        return leg(t, WORK_CUTS, WORK_STOPS);
    }

    /** How far the ramrod is drawn along the bore, gun model units. */
    public static float rodOffset(float partial) {
        return active ? rodOffsetAt(now(partial), pistol) : 0f;
    }

    public static float rodOffsetAt(float t, boolean pistol) {
        return leg(t, ROD_CUTS, pistol ? PISTOL_ROD : MUSKET_ROD);
    }

    /** How far the ramrod is lifted off its pipes toward the bore, gun model units. */
    public static float rodLift(float partial) {
        return active ? rodLiftAt(now(partial), pistol) : 0f;
    }

    public static float rodLiftAt(float t, boolean pistol) {
        return leg(t, LIFT_CUTS, pistol ? PISTOL_LIFT : MUSKET_LIFT);
    }

    /** The hammer's angle, degrees; 0 while no drill runs. */
    public static float hammerAngle(float partial) {
        return active ? hammerAngleAt(now(partial)) : 0f;
    }

    public static float hammerAngleAt(float t) {
        return leg(t, COCK_CUTS, COCK_STOPS);
    }

    /** Where the working hand is on the gun; at the wrist while no drill runs. */
    public static Vector3f rightGrip(float partial) {
        // With no drill the grip is the musket's wrist, even when a pistol is held.
        return active ? rightGripAt(now(partial), pistol) : new Vector3f(MUSKET.wrist);
    }

    public static Vector3f rightGripAt(float t, boolean pistol) {
        Gun gun = pistol ? PISTOL : MUSKET;
        // Each step either eases between two points over its span or holds one; the thresholds
        // must stay ascending.
        if (t < TO_PAN) return blend(gun.wrist, gun.pan, t, 0f, TO_PAN);
        if (t < LEAVE_PAN) return new Vector3f(gun.pan);
        if (t < AT_MUZZLE) return blend(gun.pan, gun.muzzle, t, LEAVE_PAN, AT_MUZZLE);
        if (t < LEAVE_MUZZLE) return new Vector3f(gun.muzzle);
        // The rod tip moves during this blend, so the hand follows the rod while reaching for it.
        if (t < ON_ROD) return blend(gun.muzzle, rodTip(gun, t, pistol), t, LEAVE_MUZZLE, ON_ROD);
        if (t < LEAVE_ROD) return rodTip(gun, t, pistol);
        if (t < BACK_AT_PAN) return blend(rodTip(gun, t, pistol), gun.pan, t, LEAVE_ROD, BACK_AT_PAN);
        if (t < LEAVE_PAN_AGAIN) return new Vector3f(gun.pan);
        // The last leg runs to DRILL_TICKS; before that, the hand holds at the pan.
        return blend(gun.pan, gun.wrist, t, LEAVE_PAN_AGAIN, FirearmItem.DRILL_TICKS);
    }

    /** The rod's tip as the drill has moved it: the hand holds it there. */
    private static Vector3f rodTip(Gun gun, float t, boolean pistol) {
        // Offset is along X, the bore; lift is along Y. Z stays the rod's own line.
        return new Vector3f(gun.rodTip).add(rodOffsetAt(t, pistol), rodLiftAt(t, pistol), 0f);
    }

    private static Vector3f blend(Vector3f from, Vector3f to, float t, float start, float end) {
        // start and end must differ, or the fraction divides by zero.
        return new Vector3f(from).lerp(to, smooth((t - start) / (end - start)));
    }

    /** Smoothstep of a clamped fraction. */
    private static float smooth(float u) {
        u = Mth.clamp(u, 0f, 1f);
        // Smoothstep: 0.5 stays 0.5, and 0.25 gives 0.15625.
        return u * u * (3f - 2f * u);
    }

    /**
     * Walks a timeline: ascending cuts, one stop per cut, each span eased from the previous stop
     * to the next. Before the first cut the first stop holds, past the last the last stop.
     */
    private static float leg(float t, float[] cuts, float[] stops) {
        // A t at or before the first cut gives the first stop.
        if (t <= cuts[0]) return stops[0];
        for (int i = 1; i < cuts.length; i++) {
            if (t <= cuts[i]) {
                // In the pose timeline, t = 2.5 is halfway through 0 to 5, so the weight is 0.5.
                return Mth.lerp(smooth((t - cuts[i - 1]) / (cuts[i] - cuts[i - 1])), stops[i - 1], stops[i]);
            }
        }
        return stops[stops.length - 1];
    }
}
