package com.garrilin;

import com.garrilin.net.GarriLinNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The draw gate: a server-side timer that refuses blade attacks while a blade
 * is being drawn or sheathed.
 *
 * <p>It also tracks which blade each player carries in the hotbar and
 * broadcasts a {@link GarriLinNetwork.ScabbardSync} whenever that changes, so
 * other clients can render the scabbard.</p>
 */
@EventBusSubscriber(modid = "garrilin")
public final class DrawGuard {

    private DrawGuard() { }

    /** Ticks a freshly selected blade must wait before it may strike. */
    public static final int DRAW_TICKS = 10;

    /** Ticks a sheathe blocks strikes for. */
    public static final int SHEATHE_TICKS = 13;

    /** Sheathes within this many ticks of the last accepted one are refused — see {@link #noteSheathe}. */
    private static final int SHEATHE_THROTTLE = 6;

    /** Arc fraction at which a draw counts as complete, used by {@link #noteResume}. */
    private static final float LIVE_AT = 0.7f;

    /** One player's remembered state. */
    private static final class Held {
        /** The blade held last tick, so a swap reads as a fresh draw. */
        @Nullable Item last;
        /** The hotbar slot held last tick — a selection change is a swap too. */
        int lastSlot = -1;
        /** Server ticks left on the timer; a strike is refused while this is positive. */
        int timer;
        /** Game time of the last accepted sheathe. */
        long lastSheathe = Long.MIN_VALUE;
        /** The scabbard index last broadcast, so the broadcast only goes out on a change. */
        byte stowed = -1;
    }

    /** One entry per player, removed on logout. */
    private static final Map<UUID, Held> HELD = new HashMap<>();

    /** The blade in the main hand, or null. */
    @Nullable
    private static Item bladeOf(Player player) {
        return GarriLinMod.isBlade(player.getMainHandItem()) ? player.getMainHandItem().getItem() : null;
    }

    /**
     * Restart the draw timer if the held blade or the selected slot changed
     * since last seen, then return the player's state.
     */
    private static Held arm(Player player) {
        Held held = HELD.computeIfAbsent(player.getUUID(), u -> new Held());
        Item blade = bladeOf(player);
        int slot = player.getInventory().getSelectedSlot();
        // An empty or non-blade hand never starts the timer. It does reset last to null, though,
        // so taking a blade up again counts as a fresh draw.
        if (blade != null && (blade != held.last || slot != held.lastSlot)) {
            held.timer = DRAW_TICKS;
        }
        held.last = blade;
        held.lastSlot = slot;
        return held;
    }

    /** Count the timer down, re-check the hand, and broadcast the scabbard when it changed. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Held held = HELD.computeIfAbsent(player.getUUID(), u -> new Held());
        // The timer counts down before arm runs, so a swap seen on this tick starts at the full
        // DRAW_TICKS.
        if (held.timer > 0) held.timer--;
        // arm also records the hand when no attack happens, keeping the last-seen blade and slot
        // current.
        arm(player);

        // Broadcast only when the carried blade changed.
        byte stowed = stowedIndex(player);
        if (stowed != held.stowed) {
            held.stowed = stowed;
            PacketDistributor.sendToPlayersTrackingEntity(player,
                new GarriLinNetwork.ScabbardSync(player.getId(), stowed));
        }
    }

    /** Cancel a server-side attack with a blade while the timer is running. */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (bladeOf(player) != null) {
            // arm runs first, so a swap made just before the attack starts the timer and blocks
            // the hit.
            if (arm(player).timer > 0) event.setCanceled(true);
        }
    }

    /**
     * Start the sheathe timer. Returns {@code false}, leaving the timer
     * untouched, if the last accepted sheathe was less than
     * {@link #SHEATHE_THROTTLE} ticks ago.
     */
    public static boolean noteSheathe(ServerPlayer player) {
        Held held = HELD.computeIfAbsent(player.getUUID(), u -> new Held());
        long now = player.level().getGameTime();
        // MIN_VALUE marks "never sheathed". It is checked first because now minus MIN_VALUE would
        // overflow.
        if (held.lastSheathe != Long.MIN_VALUE && now - held.lastSheathe < SHEATHE_THROTTLE) return false;
        held.lastSheathe = now;
        // Max keeps a longer draw timer that is already running from being cut short.
        held.timer = Math.max(held.timer, SHEATHE_TICKS);
        return true;
    }

    /**
     * Shorten the timer according to how far along the arc the blade already
     * was. Never lengthens it.
     */
    public static void noteResume(ServerPlayer player, float arc) {
        Held held = HELD.get(player.getUUID());
        if (held == null) return;
        // NaN and infinity count as no progress, and any other value is clamped to 0..1.
        float clamped = Float.isFinite(arc) ? Math.min(Math.max(arc, 0f), 1f) : 0f;
        // Example: an arc of 0.35 gives 10 × (1 − 0.5) = 5 ticks. An arc of 0.7 or more gives 0 or
        // less, which becomes 0.
        int left = Math.round(DRAW_TICKS * (1f - clamped / LIVE_AT));
        // Min means a resume can only shorten the timer.
        held.timer = Math.min(held.timer, Math.max(0, left));
    }

    /** Send a new watcher the tracked player's current scabbard. */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof ServerPlayer tracked)) return;
        if (!(event.getEntity() instanceof ServerPlayer watcher)) return;
        Held held = HELD.get(tracked.getUUID());
        // A player with no blade in the hotbar (-1), or one not yet ticked, sends nothing to the
        // new watcher.
        if (held == null || held.stowed < 0) return;
        PacketDistributor.sendToPlayer(watcher,
            new GarriLinNetwork.ScabbardSync(tracked.getId(), held.stowed));
    }

    /**
     * The first blade in the hotbar: 0 cutlass, 1 sabre, 2 rapier, -1 if none.
     */
    private static byte stowedIndex(Player player) {
        // Only hotbar slots 0–8 are scanned, and the lowest slot holding a blade wins.
        for (int i = 0; i < Inventory.getSelectionSize(); i++) {
            ItemStack stack  = player.getInventory().getItem(i);
            if (stack.is(GarriLinMod.CUTLASS.get())) return 0;
            if (stack.is(GarriLinMod.SABRE.get())) return 1;
            if (stack.is(GarriLinMod.RAPIER.get())) return 2;
        }
        return -1;
    }

    /** Forget a leaver. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping the entry also clears the sheathe throttle and the last broadcast, so the next
        // login starts fresh.
        HELD.remove(event.getEntity().getUUID());
    }
}
