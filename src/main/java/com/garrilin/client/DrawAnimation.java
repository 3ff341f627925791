package com.garrilin.client;

import com.garrilin.GarriLinMod;
import com.garrilin.net.GarriLinNetwork;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side sword draw/sheathe timing for every player. The local player drives it from hotbar input and tells the server;
 * other players follow through {@link #remoteSheathe} and {@link #remoteResume}. Also plays the draw, sheathe and swing sounds.
 */
public final class DrawAnimation {
    public static final int DRAW_TICKS = 16;
    public static final int SHEATHE_TICKS = 14;
    /** Ticks after a throw during which swings make no sound. */
    private static final long THROW_QUIET = 3;

    public enum Mode { IDLE, DRAWING, SHEATHING }

    private static final class State {
        /** Held weakly: the map's values are strongly reachable, so a strong owner would keep its key alive. */
        @Nullable
        WeakReference<Object> owner;
        Mode mode = Mode.IDLE;
        int timer;
        /** The timer's value on the previous tick, for interpolation. */
        int timerO;
        /** Sword index of the current stroke, -1 if none. */
        int sword = -1;
        @Nullable
        Item lastHeld;
        boolean seeded;
        /** Ticks during which a change of held blade does not start a draw. */
        int grace;
        boolean wasSwinging;
        int lastSwingTime;
        /** Hotbar slot of the held blade, -1 if none. */
        int heldSlot = -1;
        /** Slot to switch to once the sheathe finishes, -1 if none. */
        int pendingSlot = -1;
    }

    private static final Map<AbstractClientPlayer, State> STATES = new WeakHashMap<>();

    private static State stateOf(AbstractClientPlayer player) {
        State s = STATES.computeIfAbsent(player, p -> new State());
        // WeakHashMap compares keys by equals, so an entity that equals an old player could
        // inherit that player's stroke; reset it in that case.
        if (s.owner == null || s.owner.get() != player) { // another player object under an equal key, or first sight: start fresh
            s.owner = new WeakReference<>(player);
            s.mode = Mode.IDLE;
            s.timer = 0;
            s.timerO = 0;
            s.sword = -1;
            s.lastHeld = null;
            s.seeded = false;
            s.grace = 0;
            s.heldSlot = -1;
            s.pendingSlot = -1;
        }
        return s;
    }

    // Sounds played when the arc crosses the given point.
    private record Cue(float at, Supplier<SoundEvent> sound, float pitch, float volume) {}

    private static final Cue[] DRAW_CUES = {
            new Cue(0.3f, GarriLinMod.SWORD_DRAW, 1f, 0.85f),
    };
    private static final Cue[] SHEATHE_CUES = {
            new Cue(0.74f, GarriLinMod.SWORD_SHEATHE, 1f, 0.85f),
    };

    // --- Local player: input ----------------------------------------------

    public static void tickInput() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused() || mc.player == null) return;
        // Only counts while unpaused, so the quiet window after a throw does not expire during a
        // pause.
        clientTick++;
        tickLocal(mc.player);
    }

    /** Counts input ticks while the game runs unpaused. */
    private static long clientTick;

    /** Input tick of the last throw; {@link Long#MIN_VALUE} before any. */
    private static long thrownAt = Long.MIN_VALUE;

    /** Records a throw, so the swing sound stays quiet for {@link #THROW_QUIET} ticks. */
    public static void aThrow() {
        thrownAt = clientTick;
    }

    /** Advances the animation clocks of every player in the level. */
    public static void tickClocks() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.isPaused()) return;
        for (AbstractClientPlayer player : mc.level.players()) tick(player);
    }

    private static void tick(AbstractClientPlayer player) {
        State s = stateOf(player);
        // The arc is taken before the decrement so that ring can see which cue points this tick
        // crossed.
        float before = arcOf(s, s.timer);
        s.timerO = s.timer;
        if (s.timer > 0) s.timer--;
        // A finished draw ends here; a finished sheathe too, except the local player's, which tickLocal ends.
        if (s.timer == 0 && s.timerO == 0 && (s.mode == Mode.DRAWING
                || (s.mode == Mode.SHEATHING && player != Minecraft.getInstance().player))) {
            s.mode = Mode.IDLE;
            s.sword = -1;
        }
        if (s.mode != Mode.IDLE) ring(player, s, before, arcOf(s, s.timer));
        if (s.grace > 0) s.grace--;

        Item held = bladeOf(player.getMainHandItem());
        // A switch from a blade to an empty hand or a non-blade is never a change, so only gaining
        // a blade starts a draw.
        boolean changed = held != null && held != s.lastHeld;
        // seeded stops the first tick from counting the blade already in hand as a newly drawn
        // one.
        if (changed && s.seeded && s.grace == 0 && s.mode != Mode.SHEATHING) {
            s.mode = Mode.DRAWING;
            s.timer = s.timerO = DRAW_TICKS;
            s.sword = swordIndex(player.getMainHandItem());
        }
        // While sheathing, a new blade is not recorded as held, so it still counts as a change once the sheathe ends.
        if (!changed || s.mode != Mode.SHEATHING) s.lastHeld = held;
        s.seeded = true;

        swing(player, s, held);
    }

    /** Plays the swing sound when a player holding a blade starts a swing. */
    private static void swing(AbstractClientPlayer player, State s, @Nullable Item held) {
        boolean now = player.swinging;
        // A swing starts when the flag rises, or when the swing time goes back while it stays set.
        boolean started = now && (!s.wasSwinging || player.swingTime < s.lastSwingTime);
        if (started && held != null && !busy(player) && aStroke()) {
            player.level().playLocalSound(
                    player.getX(), player.getY() + 1.1, player.getZ(),
                    GarriLinMod.SWORD_SWING.get(), SoundSource.PLAYERS, 0.8f,
                    0.94f + PITCH.nextFloat() * 0.12f, false);
        }
        s.wasSwinging = now;
        s.lastSwingTime = player.swingTime;
    }

    private static boolean aStroke() {
        Minecraft mc = Minecraft.getInstance();
        // No swing sound while a screen is open.
        if (mc.gui.screen() != null) return false;
        // Nor right after a throw.
        if (thrownAt != Long.MIN_VALUE && clientTick - thrownAt <= THROW_QUIET) return false;
        // Nor when the crosshair is on a block.
        return mc.hitResult == null || mc.hitResult.getType() != HitResult.Type.BLOCK;
    }

    /** Varies the swing sound's pitch. */
    private static final Random PITCH = new Random();

    private static void ring(AbstractClientPlayer player, State s, float before, float after) {
        Cue[] cues = s.mode == Mode.DRAWING ? DRAW_CUES : SHEATHE_CUES;
        boolean rising = s.mode == Mode.DRAWING;
        for (Cue cue : cues) {
            boolean crossed = rising
                    ? before < cue.at && after >= cue.at
                    : before > cue.at && after <= cue.at;
            if (crossed) {
                player.level().playLocalSound(
                        player.getX(), player.getY() + 1.1, player.getZ(),
                        cue.sound.get(), SoundSource.PLAYERS,
                        cue.volume, cue.pitch, false);
            }
        }
    }

    private static void tickLocal(LocalPlayer player) {
        State s = stateOf(player);
        Inventory inventory = player.getInventory();

        boolean holdingBlade = bladeOf(player.getMainHandItem()) != null;
        int pressed = -1;
        if (s.mode == Mode.SHEATHING || (holdingBlade && s.heldSlot >= 0)) {
            Minecraft mc = Minecraft.getInstance();
            for (int slot = 0; slot < Inventory.getSelectionSize(); slot++) {
                boolean any = false;
                while (mc.options.keyHotbarSlots[slot].consumeClick()) any = true;
                if (any) pressed = slot;
            }
        }

        if (s.mode == Mode.SHEATHING) {
            if (pressed == s.heldSlot && pressed >= 0) {
                // Pressing the blade's own slot turns the sheathe back into a draw.
                float arc = s.timer / (float) SHEATHE_TICKS;
                s.mode = Mode.DRAWING;
                // The draw resumes at the arc where the sheathe stopped; for example, timer 7
                // gives arc 0.5, and the draw gets 8 ticks left.
                s.timer = s.timerO = Math.max(1, Math.round(DRAW_TICKS * (1f - arc)));
                s.pendingSlot = -1;
                ClientPacketDistributor.sendToServer(new GarriLinNetwork.DrawResume(arc));
                return;
            }
            if (pressed >= 0) s.pendingSlot = pressed; // latest target wins
            // Keep the blade's slot selected until the sheathe ends; remember where the selection went.
            if (inventory.getSelectedSlot() != s.heldSlot) {
                s.pendingSlot = inventory.getSelectedSlot();
                inventory.setSelectedSlot(s.heldSlot);
            }
            if (s.timer == 0) {
                s.mode = Mode.IDLE;
                s.sword = -1;
                // The sheathe is done: switch to the chosen slot.
                if (s.pendingSlot >= 0 && s.pendingSlot != s.heldSlot) {
                    inventory.setSelectedSlot(s.pendingSlot);
                    if (bladeOf(inventory.getItem(s.pendingSlot)) != null) {
                        s.lastHeld = null; // straight into a draw of the new blade
                        ClientPacketDistributor.sendToServer(new GarriLinNetwork.DrawResume(0f));
                    }
                }
                s.pendingSlot = -1;
                s.heldSlot = -1;
            }
            return;
        }

        // Leaving the blade's slot, by key or otherwise, starts a sheathe and holds the slot until it ends.
        int target = pressed >= 0 && pressed != s.heldSlot ? pressed : -1;
        if (target < 0 && s.heldSlot >= 0 && inventory.getSelectedSlot() != s.heldSlot
                && bladeOf(inventory.getItem(s.heldSlot)) != null) {
            target = inventory.getSelectedSlot();
            inventory.setSelectedSlot(s.heldSlot);
        }
        if (target >= 0 && s.heldSlot >= 0 && bladeOf(inventory.getItem(s.heldSlot)) != null) {
            s.pendingSlot = target; // switched to once the sheathe ends
            // A sheathe started mid-draw begins from the draw's current arc.
            float arc = s.mode == Mode.DRAWING ? 1f - s.timer / (float) DRAW_TICKS : 1f;
            s.sword = swordIndex(inventory.getItem(s.heldSlot));
            s.mode = Mode.SHEATHING;
            // At least 1 tick, so a sheathe at arc 0 still passes through SHEATHING and tickLocal
            // can switch the slot.
            s.timer = s.timerO = Math.max(1, Math.round(SHEATHE_TICKS * arc));
            ClientPacketDistributor.sendToServer(new GarriLinNetwork.SheatheStart(arc));
            return;
        }

        if (holdingBlade) s.heldSlot = inventory.getSelectedSlot();
        else if (s.mode == Mode.IDLE) s.heldSlot = -1;
    }

    // --- Other players -------------------------------------------------------

    /** Another player started sheathing at {@code arc}. */
    public static void remoteSheathe(int entityId, float arc) {
        State s = remoteState(entityId);
        if (s == null) return;
        s.mode = Mode.SHEATHING;
        // The arc arrives from the network, so it is clamped before it sets the timer.
        s.timer = s.timerO = Math.max(1, Math.round(SHEATHE_TICKS * Mth.clamp(arc, 0f, 1f)));
    }

    /** Another player turned a sheathe back into a draw at {@code arc}. */
    public static void remoteResume(int entityId, float arc) {
        State s = remoteState(entityId);
        if (s == null) return;
        s.mode = Mode.DRAWING;
        s.timer = s.timerO = Math.max(1, Math.round(DRAW_TICKS * (1f - Mth.clamp(arc, 0f, 1f))));
        // Keep the held-item check from restarting a full draw right after.
        s.grace = 5;
    }

    @Nullable
    private static State remoteState(int entityId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !(mc.level.getEntity(entityId) instanceof AbstractClientPlayer player)
                || player == mc.player) return null;
        State s = stateOf(player);
        int sword = swordIndex(player.getMainHandItem());
        // The sword index is refreshed only when a known sword is held, so the stroke keeps the
        // last blade if the stack has already changed.
        if (sword >= 0) s.sword = sword;
        return s;
    }

    // --- Reads -----------------------------------------------------------------

    /** Position on the arc in [0,1]: 0 sheathed, 1 in hand; NaN when idle or riding. */
    public static float armTime(AbstractClientPlayer player, float partialTick) {
        State s = STATES.get(player);
        if (s == null || s.mode == Mode.IDLE) return Float.NaN;
        // Riding hides the stroke but does not stop its clock.
        if (player.getVehicle() != null) return Float.NaN;
        float remaining = Mth.lerp(partialTick, s.timerO, s.timer);
        return s.mode == Mode.DRAWING ? 1f - remaining / DRAW_TICKS : remaining / SHEATHE_TICKS;
    }

    /** The sword index of this player's current stroke, or -1 when idle. */
    public static int sword(AbstractClientPlayer player) {
        State s = STATES.get(player);
        return s != null && s.mode != Mode.IDLE ? s.sword : -1;
    }

    /** Whether the stroke still owns the arm: always while sheathing, and while drawing until the arc passes {@link #SPLIT_RELEASE}. */
    public static boolean busy(AbstractClientPlayer player) {
        State s = STATES.get(player);
        // While drawing, this is busy until the arc reaches 0.7, which is 11.2 of 16 ticks, so
        // about the first 12 ticks.
        return s != null && s.mode != Mode.IDLE && (s.mode == Mode.SHEATHING || arcOf(s, s.timer) < SPLIT_RELEASE);
    }

    private static float arcOf(State s, int remaining) {
        return switch (s.mode) {
            case IDLE -> Float.NaN;
            case DRAWING -> 1f - remaining / (float) DRAW_TICKS;
            case SHEATHING -> remaining / (float) SHEATHE_TICKS;
        };
    }

    /** Draw arc past which the arm is free again. */
    private static final float SPLIT_RELEASE = 0.7f;

    @Nullable
    public static Item bladeOf(ItemStack stack) {
        return GarriLinMod.isBlade(stack) ? stack.getItem() : null;
    }

    /** 0 for the cutlass, 1 for the sabre, 2 for the rapier, -1 for anything else. */
    public static int swordIndex(ItemStack stack) {
        return stack.is(GarriLinMod.CUTLASS.get()) ? 0 : stack.is(GarriLinMod.SABRE.get()) ? 1 : stack.is(GarriLinMod.RAPIER.get()) ? 2 : -1;
    }

    /** Smoothstep ease of {@code t}, clamped to [0,1]. */
    public static float smooth(float t) {
        t = Mth.clamp(t, 0f, 1f);
        // For example, t = 0.5 gives 0.5, and t = 0.25 gives 0.156.
        return t * t * (3f - 2f * t);
    }

    private DrawAnimation() {}
}
