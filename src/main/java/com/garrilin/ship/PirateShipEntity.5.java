package com.garrilin.ship;

import com.garrilin.GarriLinMod;
import com.garrilin.client.GarriLinClient;
import java.util.Collections;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

public class PirateShipEntity extends Entity {
    /** Chest inventories, one per furniture slot; null where none is fitted. */
    private final SimpleContainer[] chestInventories = new SimpleContainer[ShipGeometry.FURNITURE_SLOTS.length];
    /** The crew's UUIDs, ';'-joined, one slot per berth ("-" when the berth is empty). */
    private static final EntityDataAccessor<String> SAILORS = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);
    /** The crew roster with every berth empty: one placeholder per berth. */
    private static final String EMPTY_SAILORS = String.join(";", Collections.nCopies(20, "-"));
    /** Authoritative anchor state written by the server, synched to every client. */
    private static final EntityDataAccessor<Byte> ANCHOR_STATE = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE);
    /** The collider parts for precise collisions. */
    private final ShipCollisionPart[] parts;
    /** The storage in the cabin. */
    @Nullable private SimpleContainer cabinChest;
    private AABB reachBox;

    /** The whole ship box grown by two blocks, rebuilt at most once per game tick. */
    public AABB reachBox() {
        long now = level().getGameTime();
        // Rebuilt when the game time moves on, so every caller within one tick shares a single
        // box.
        if (reachBox == null || reachBoxTick != now) {
            reachBox = wholeShipBox().inflate(2.0);
            reachBoxTick = now;
        }
        return reachBox;
    }

    private long reachBoxTick = Long.MIN_VALUE;
    /** Reach handed to the client's sight check in {@link #hiddenBehindHer}. */
    private static final double SIGHT_REACH = 7.0;
    private static final double SIGHT_SLACK = 0.02;

    @Override
    protected net.minecraft.world.phys.AABB makeBoundingBox(net.minecraft.world.phys.Vec3 position) {
        // Her own box is the helm box, turned to her yaw.
        return com.garrilin.ship.ShipGeometry.toWorldBox(com.garrilin.ship.ShipGeometry.helmBox(), position(), getYRot());
    }

    /** The whole model footprint as a box. */
    public AABB wholeShipBox() {
        net.minecraft.world.phys.Vec3 p = position();
        // max radius from origin across all collision parts (square, valid at any yaw)
        double r = Math.max(Math.max(4.2, 4.2), Math.max(17.2, 14.3));
        // Vertically the box spans from 0.3 to 19.0 blocks above her position.
        return new AABB(p.x - r, p.y + 0.3, p.z - r, p.x + r, p.y + 19.0, p.z + r);
    }

    /** The whole ship box stretched down past the lowered anchor. */
    public AABB cullingBox() {
        // The box is stretched down by anchor progress times anchor depth plus 2 blocks. Example:
        // progress 0.5 and depth 10 stretch it down by 7.
        return wholeShipBox().expandTowards(0.0, -(anchorProgress() * anchorDepth() + 2.0), 0.0);
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return parts;
    }

    @Override
    public boolean canBeCollidedWith(@Nullable Entity other) {
        return false;
    }

    @Override
    public boolean isPickable() {
        // Always pickable on the server; on the client only while the player is at her helm post.
        return !level().isClientSide() || GarriLinClient.atHelmPost(this);
    }

    @Override public boolean isPushable() { return false; }

    /** Does any plank of her solid hull step across the segment between two world points? */
    public boolean plankingBetween(net.minecraft.world.phys.Vec3 a, net.minecraft.world.phys.Vec3 b) {
        // Segments shorter than 0.001 blocks count as open.
        if (a.distanceToSqr(b) < 1.0E-6) { return false; }
        // The segment's box is a cheap first test before clipping against each part.
        net.minecraft.world.phys.AABB span = new net.minecraft.world.phys.AABB(a, b);
        for (com.garrilin.ship.ShipCollisionPart part : parts) {
            net.minecraft.world.phys.AABB box = part.getBoundingBox();
            // Shrink by a sliver so a segment that only touches a face doesn't count.
            if (box.intersects(span) && box.deflate(SIGHT_SLACK).clip(a, b).isPresent()) { return true; }
        }
        return false;
    }

    /** Is the target hidden from her with the hull in the way? Only judged on the client;
     *  elsewhere the answer is always no. */
    static boolean hiddenBehindHer(@Nullable PirateShipEntity ship, Entity fitting, net.minecraft.world.phys.AABB target) {
        // Off the client, and with no ship, nothing is ever hidden.
        if (ship == null || !fitting.level().isClientSide()) { return false; }
        return GarriLinClient.sightBlocked(ship, target, SIGHT_REACH);
    }
    /** The skipper's UUID as a string; empty while she has none. */
    private static final EntityDataAccessor<String> SKIPPER = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);

    public boolean isRaider() { return false; }
    float topSpeed() { return 0.32F; }

    /** Hands the ship to a new skipper; null clears it. */
    public void setSkipper(@Nullable Player owner) {
        entityData.set(SKIPPER, owner == null ? "" : owner.getUUID().toString());
    }

    @Nullable public UUID skipper() {
        String id = entityData.get(SKIPPER);
        if (id.isEmpty()) { return null; }
        // A malformed stored id reads as no skipper, so the next player asked through commands
        // takes the ship.
        try { return UUID.fromString(id); } catch (IllegalArgumentException bad) { return null; }
    }

    /** May this player give her orders? While she has no skipper, the first player asked
     *  becomes hers (set on the server). */
    public boolean commands(Player player) {
        UUID hers = skipper();
        if (hers == null) {
            // Only the server writes the new skipper; the client answers yes without setting it.
            if (!level().isClientSide()) { setSkipper(player); }
            return true;
        }
        return hers.equals(player.getUUID());
    }

    /** True if the player may not command her; on the server they are told so. */
    public boolean refuse(Player player) {
        // commands may make this player skipper as a side effect when she has none.
        if (commands(player)) { return false; }
        if (!level().isClientSide()) {
            GarriLinMod.actionBar(player, Component.translatable("message.garrilin.not_your_ship"), true);
        }
        return true;
    }

    /** Every chest she carries, plus the cabin chest. */
    private java.util.List<net.minecraft.world.SimpleContainer> herHolds() {
        java.util.ArrayList<net.minecraft.world.SimpleContainer> holds = new java.util.ArrayList<>(chestInventories.length + 1);
        for (net.minecraft.world.SimpleContainer chest : chestInventories) { if (chest != null) { holds.add(chest); } }
        if (cabinChest != null) { holds.add(cabinChest); }
        return holds;
    }

    private static final EntityDataAccessor<Integer> SHOT_ABOARD =
            SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.INT);

    /** Cannonballs stowed in her holds, as last counted on the server. */
    public int shotAboard() { return entityData.get(SHOT_ABOARD); }

    /** Server-side count of the cannonballs in her holds, synced once every 20 ticks. */
    private void countTheShotLocker() {
        // Counted only on the server, once every 20 ticks; the synched value is written only when
        // the count changes.
        if (level().isClientSide() || tickCount % 20 != 0) { return; }
        int aboard = stowedAboard(GarriLinMod.CANNONBALL.get());
        if (aboard != entityData.get(SHOT_ABOARD)) { entityData.set(SHOT_ABOARD, aboard); }
    }

    /** Total of a material held aboard across every cabin and chest. */
    public int stowedAboard(com.garrilin.ship.ShipCrafting.Stuff stuff) {
        int found = 0;
        for (net.minecraft.world.SimpleContainer hold : herHolds()) {
            for (int slot = 0; slot < hold.getContainerSize(); slot++) {
                net.minecraft.world.item.ItemStack stack = hold.getItem(slot);
                if (stuff.matches(stack)) { found += stack.getCount(); }
            }
        }
        return found;
    }

    /** Draw up to {@code want} of a material from the holds; returns how many were actually had. */
    public int takeFromHolds(com.garrilin.ship.ShipCrafting.Stuff stuff, int want) {
        int taken = 0;
        for (net.minecraft.world.SimpleContainer hold : herHolds()) {
            // Stops mid-hold once want is reached; a want of zero or less takes nothing.
            for (int slot = 0; slot < hold.getContainerSize() && taken < want; slot++) {
                net.minecraft.world.item.ItemStack stack = hold.getItem(slot);
                if (!stuff.matches(stack)) { continue; }
                int off = Math.min(want - taken, stack.getCount());
                stack.shrink(off);
                // Emptied slots are reset to EMPTY instead of holding a zero-count stack.
                if (stack.isEmpty()) { hold.setItem(slot, net.minecraft.world.item.ItemStack.EMPTY); }
                hold.setChanged();
                taken += off;
            }
        }
        return taken;
    }

    /** Total of an item held aboard across every cabin and chest. */
    public int stowedAboard(net.minecraft.world.item.Item item) {
        int found = 0;
        for (net.minecraft.world.SimpleContainer hold : herHolds()) {
            for (int slot = 0; slot < hold.getContainerSize(); slot++) {
                net.minecraft.world.item.ItemStack stack = hold.getItem(slot);
                if (stack.is(item)) { found += stack.getCount(); }
            }
        }
        return found;
    }

    /** Stow a stack in the holds; whatever won't fit comes back. */
    public net.minecraft.world.item.ItemStack stowInHolds(net.minecraft.world.item.ItemStack stack) {
        // The caller's stack is copied, so it is left as it was.
        net.minecraft.world.item.ItemStack left = stack.copy();
        for (net.minecraft.world.SimpleContainer hold : herHolds()) {
            if (left.isEmpty()) { break; }
            net.minecraft.world.item.ItemStack over = hold.addItem(left);
            // A hold is marked changed only when it took at least part of the stack.
            if (over.getCount() != left.getCount()) { hold.setChanged(); }
            left = over;
        }
        return left;
    }

    /** Draw up to {@code want} of an item from the holds; returns how many were had. */
    public int takeFromHolds(net.minecraft.world.item.Item item, int want) {
        int taken = 0;
        for (net.minecraft.world.SimpleContainer hold : herHolds()) {
            for (int slot = 0; slot < hold.getContainerSize() && taken < want; slot++) {
                net.minecraft.world.item.ItemStack stack = hold.getItem(slot);
                if (!stack.is(item)) { continue; }
                int off = Math.min(want - taken, stack.getCount());
                stack.shrink(off);
                if (stack.isEmpty()) { hold.setItem(slot, net.minecraft.world.item.ItemStack.EMPTY); }
                hold.setChanged();
                taken += off;
            }
        }
        return taken;
    }

    /** The crew's treasury, as the captain's ledger sees it: personal emeralds plus stowage. */
    public int purse(net.minecraft.world.entity.player.Player captain) {
        return com.garrilin.ship.SailorLedgerMenu.emeraldsOn(captain) + stowedAboard(net.minecraft.world.item.Items.EMERALD);
    }

    /** Pay from the crew's treasury: emeralds in the holds go first, the rest comes from the
     *  captain's own. */
    public boolean spendHerPurse(net.minecraft.world.entity.player.Player captain, int price) {
        // Creative players pay nothing, whatever the purse holds.
        if (captain.getAbilities().instabuild) { return true; } // creative players pay nothing
        // The whole price is checked before anything is taken, so a short purse leaves the holds
        // and the captain untouched.
        if (purse(captain) < price) { return false; }
        // Holds pay first. Example: price 10 with 4 emeralds stowed takes those 4 and leaves 6
        // owed by the captain.
        int owing = price - takeFromHolds(net.minecraft.world.item.Items.EMERALD, price);
        return owing <= 0 || com.garrilin.ship.SailorLedgerMenu.spend(captain, owing);
    }

    /** Sign a hand into the first free berth she allows; true once they're signed on, or if they already were. */
    public boolean signOn(com.garrilin.ship.SailorEntity hand) {
        // The limit of -1 keeps trailing empty fields, so a roster ending in an empty string still
        // splits into 20 parts.
        String[] berths = entityData.get(SAILORS).split(";", -1);
        // A roster that does not split into exactly 20 fields is treated as all empty, so a
        // malformed value is overwritten by a fresh roster holding only this hand.
        if (berths.length != 20) { berths = EMPTY_SAILORS.split(";", -1); }
        String id = hand.getUUID().toString();
        int empty = -1;
        // Only berths below berths() may be filled; berths above it stay empty but are still
        // searched, so a hand already signed into one of them is reported as signed on.
        int allowed = Math.min(berths.length, berths());
        // The loop runs to the end even after a free berth is found, so a hand already signed on
        // anywhere returns true and is never signed on twice.
        for (int i = 0; i < berths.length; i++) {
            if (id.equals(berths[i])) { return true; }
            if (empty < 0 && i < allowed && "-".equals(berths[i])) { empty = i; }
        }
        if (empty < 0) { return false; }
        berths[empty] = id;
        entityData.set(SAILORS, String.join(";", berths));
        return true;
    }

    /** Packed berth read for the muster book: the hand's veteran level times two, plus one while
     *  he is on her decks. Vacant berths read 0; a hand who can't be found reads his last known
     *  level times two, or 1 if none is known. */
    public int handInBerth(int berth) {
        String[] berths = entityData.get(SAILORS).split(";", -1);
        if (berth < 0 || berth >= berths.length || "-".equals(berths[berth])) { return 0; }
        // rollRead starts at 0, so the first read of each berth always looks the hand up. Example:
        // read at game time 100, the next lookup happens at 120 or later.
        if (level().getGameTime() - rollRead[berth] >= 20) {
            // Looked up again at most once every 20 ticks per berth.
            rollRead[berth] = level().getGameTime();
            com.garrilin.ship.SailorEntity hand = findHand(berths[berth]);
            if (hand != null) {
                rollLevel[berth] = hand.veteran();
                // Example: a veteran level of 3 on her decks packs to 3 * 2 + 1 = 7; off her decks
                // it packs to 6.
                rollPacked[berth] = hand.veteran() * 2 + (com.garrilin.ship.SailorShips.onDecksOf(this, hand) ? 1 : 0);
            } else {
                // A hand who cannot be found keeps his last known level with the on-decks bit
                // cleared; with no known level the result is 1, which still reads as non-vacant,
                // unlike the 0 of an empty berth.
                rollPacked[berth] = rollLevel[berth] > 0 ? rollLevel[berth] * 2 : 1;
            }
        }
        return rollPacked[berth];
    }

    private final long[] rollRead = new long[20];
    private final int[] rollPacked = new int[20];
    private final int[] rollLevel = new int[20];

    @Nullable private CabinBookEntity cabinBook;

    /** Find a hand by signed-on id across every loaded level of this server. */
    @Nullable
    private com.garrilin.ship.SailorEntity findHand(String id) {
        UUID uuid;
        try { uuid = UUID.fromString(id); } catch (IllegalArgumentException notAnId) { return null; }
        MinecraftServer server = level().getServer();
        // Clients and levels without a server never resolve a hand, so on the client every filled
        // berth falls back to its cached or default value.
        if (level().isClientSide() || server == null) { return null; }
        for (ServerLevel world : server.getAllLevels()) {
            if (world.getEntity(uuid) instanceof com.garrilin.ship.SailorEntity found) { return found; }
        }
        return null;
    }

    /** Strike a hand from her books and kill him. False when the player is refused or the
     *  berth is empty. */
    public boolean dischargeHand(int berth, net.minecraft.world.entity.player.Player captain) {
        if (refuse(captain)) { return false; }
        String[] berths = entityData.get(SAILORS).split(";", -1);
        if (berth < 0 || berth >= berths.length || "-".equals(berths[berth])) { return false; }
        com.garrilin.ship.SailorEntity hand = findHand(berths[berth]);
        if (hand != null) {
            // Float.MAX_VALUE damage is meant to outlast any health; if the hand still lives,
            // discard removes him without death handling.
            hand.hurt(damageSources().genericKill(), Float.MAX_VALUE);
            if (hand.isAlive()) { hand.discard(); } // a hand who survives the kill is removed outright
        }
        // The berth is cleared even when the hand cannot be found in any loaded level, so a berth
        // whose hand cannot be located can still be freed.
        berths[berth] = "-";
        entityData.set(SAILORS, String.join(";", berths));
        return true;
    }

    /** Strike a hand from every berth he holds. */
    public void signOff(com.garrilin.ship.SailorEntity hand) {
        String[] berths = entityData.get(SAILORS).split(";", -1);
        // Unlike signOn, a malformed roster is left alone here rather than reset.
        if (berths.length != 20) { return; }
        String id = hand.getUUID().toString();
        boolean struck = false;
        for (int i = 0; i < berths.length; i++) {
            // Every matching berth is cleared, not just the first, and the synched value is
            // written only when something changed.
            if (id.equals(berths[i])) { berths[i] = "-"; struck = true; }
        }
        if (struck) { entityData.set(SAILORS, String.join(";", berths)); }
    }

    /** Is this hand one of hers - mustered to her books rather than merely aboard? */
    public boolean onHerBooks(com.garrilin.ship.SailorEntity hand) {
        String id = hand.getUUID().toString();
        for (String berth : entityData.get(SAILORS).split(";", -1)) {
            if (id.equals(berth)) { return true; }
        }
        return false;
    }

    public int crewAboard() {
        int count = 0;
        for (String berth : entityData.get(SAILORS).split(";", -1)) {
            if (!"-".equals(berth)) { count++; }
        }
        return count;
    }
    /** Game time she was last (re)called; MIN_VALUE = never since load, so a fresh ship calls
     *  for free. */
    private long lastRecall = Long.MIN_VALUE;
    public static final int PACK_COOLDOWN = 72000;

    public static final int PACK_HOLD = 200;  // ticks the skipper must hold still to pack her (10s)

    /** Open the captain's muster book; the menu itself is only opened on the server. */
    public InteractionResult openMusterBook(net.minecraft.world.entity.player.Player captain) {
        if (refuse(captain)) { return InteractionResult.CONSUME; }
        if (captain instanceof net.minecraft.server.level.ServerPlayer skipper) {
            net.minecraft.world.inventory.ContainerData page = new net.minecraft.world.inventory.ContainerData() {
                @Override public int get(int index) { return switch (index) {
                    case 0 -> crewAboard();
                    case 1 -> PirateShipEntity.this.berths();
                    case 2 -> purse(captain);
                    case 3 -> recallIn();
                    case 4 -> PirateShipEntity.this.rating();
                    case 5 -> PirateShipEntity.this.xp();
                    case 6 -> packIn();
                    // Indices 7 to 26 carry the 20 berths; indices from 27 carry one Stuff count
                    // each, in the order of Stuff.values(). The count of Stuff values must fit
                    // below SailorLedgerMenu.DATA_COUNT, or index - 27 runs past the end of the
                    // array.
                    default -> index >= 27 ? stowedAboard(com.garrilin.ship.ShipCrafting.Stuff.values()[index - 27])
                            : index >= 7 ? handInBerth(index - 7) : 0;
                }; }
                // The page is read-only; values written from the client side are dropped.
                @Override public void set(int index, int value) {}
                @Override public int getCount() { return com.garrilin.ship.SailorLedgerMenu.DATA_COUNT; }
            };
            skipper.openMenu(new net.minecraft.world.SimpleMenuProvider(
                    (id, inventory, player) -> new com.garrilin.ship.SailorLedgerMenu(id, inventory, getId(), page),
                    Component.translatable("gui.garrilin.muster_book")),
                    buffer -> buffer.writeInt(getId()));
            return InteractionResult.CONSUME;
        }
        // Clients report success without opening anything; the server opens the menu.
        return InteractionResult.SUCCESS;
    }
    /** Ticks until she may be called again; 0 = ready. Never-called ships are always ready. */
    public int recallIn() {
        // MIN_VALUE marks a ship never called since load, and avoids the subtraction overflowing.
        if (lastRecall == Long.MIN_VALUE) { return 0; }
        long since = level().getGameTime() - lastRecall;
        // Example: called 60000 ticks ago gives 72000 - 60000 = 12000 ticks left; once 72000 have
        // passed this clamps to 0.
        return (int) Math.max(0, PACK_COOLDOWN - since);
    }
    /** Game time she was last packed; MIN_VALUE = never. */
    private long lastPack = Long.MIN_VALUE;
    /** Who's mid-pack (server truth) and where they stood when they started, in model coords. */
    @Nullable private UUID packingBy;
    @Nullable private Vec3 packingSpot;
    private int packingTicks;
    private static final double RECALL_REACH = 512.0;
    private static final int WATCH_TURN = 2400;
    private static final int RELIEVED_AT_A_TIME = 2;
    private int watchClock;
    private static boolean deckMapReported;

    /** Ticks until she may be packed again; 0 = ready. Never-packed ships are always ready. */
    public int packIn() {
        if (lastPack == Long.MIN_VALUE) { return 0; }
        long since = level().getGameTime() - lastPack;
        return (int) Math.max(0, PACK_COOLDOWN - since);
    }

    /** Server: begin the hold-to-confirm - only once her cooldown is over, while she is not at
     *  quarters and lies at anchor. The countdown runs on the server; moving off the spot or a
     *  change of state cancels it. */
    public boolean startPacking(net.minecraft.world.entity.player.Player captain) {
        if (level().isClientSide() || refuse(captain) || packingBy != null) { return false; }
        if (packIn() > 0) {
            // Ticks become whole minutes rounded up: 1200 ticks per minute, so 1 to 1200 ticks
            // left reads as 1.
            GarriLinMod.actionBar(captain, Component.translatable("message.garrilin.pack_wait", packIn() / 1200 + 1), false);
            return false;
        }
        if (atQuarters()) {
            GarriLinMod.actionBar(captain, Component.translatable("message.garrilin.pack_fight"), false);
            return false;
        }
        // Anchor state 2 is the only state in which packing may start or continue.
        if (entityData.get(ANCHOR_STATE) != 2) {
            GarriLinMod.actionBar(captain, Component.translatable("message.garrilin.pack_anchor"), false);
            return false;
        }
        packingBy = captain.getUUID();
        // Where the captain stands, in her model frame, so her turning doesn't count as him moving.
        packingSpot = com.garrilin.ship.ShipGeometry.toModelOffset(captain.position().subtract(position()), getYRot());
        packingTicks = PACK_HOLD;
        // Close any open menu before the hold starts.
        if (captain instanceof net.minecraft.server.level.ServerPlayer skipper) { skipper.closeContainer(); }
        GarriLinMod.actionBar(captain, Component.translatable("message.garrilin.pack_hold", PACK_HOLD / 20), true);
        return true;
    }

    /** Server tick: count the hold down. The captain dying or leaving, her foundering, leaving
     *  anchor, going to quarters or the captain moving off his spot cancels it. */
    private void tickPacking() {
        if (packingBy == null || level().isClientSide()) { return; }
        net.minecraft.world.entity.player.Player captain = level().getPlayerByUUID(packingBy);
        // Losing the captain, her foundering or her leaving anchor state 2 cancels quietly, with
        // no message.
        if (captain == null || !captain.isAlive() || foundering() || entityData.get(ANCHOR_STATE) != 2) {
            stopPacking(null, null);
            return;
        }
        if (atQuarters()) { stopPacking(captain, "message.garrilin.pack_fight"); return; }
        Vec3 stood = com.garrilin.ship.ShipGeometry.toModelOffset(captain.position().subtract(position()), getYRot());
        // 0.5625 is 0.75 squared, so the captain may drift up to 0.75 blocks from where he
        // started.
        if (packingSpot != null && stood.distanceToSqr(packingSpot) > 0.5625) {  // ~0.75 block
            stopPacking(captain, "message.garrilin.pack_moved");
            return;
        }
        // The countdown reaches packHer after PACK_HOLD server ticks; with PACK_HOLD at 200 that
        // is 10 seconds at 20 ticks per second.
        if (--packingTicks <= 0) { packHer(captain); return; }
        if (packingTicks % 20 == 0) { // countdown on the HUD, once a second
            GarriLinMod.actionBar(captain, Component.translatable("message.garrilin.pack_hold", packingTicks / 20), true);
        }
    }

    private void stopPacking(@Nullable net.minecraft.world.entity.player.Player captain, @Nullable String reason) {
        packingBy = null;
        packingSpot = null;
        packingTicks = 0;
        if (captain != null && reason != null) { GarriLinMod.actionBar(captain, Component.translatable(reason), true); }
    }

    /** Server: pack her into a ship item that carries her save data and the hands that go with
     *  her, give it to the captain and remove her from the world. */
    private void packHer(net.minecraft.world.entity.player.Player captain) {
        // Pack state is cleared first so a later tick cannot run packHer a second time.
        stopPacking(null, null);
        if (!(level() instanceof ServerLevel)) { return; }
        // The cooldown time is set before saving, so the saved data and the "PackedAt" field both
        // carry this game time.
        lastPack = level().getGameTime();
        net.minecraft.nbt.ListTag hands = new net.minecraft.nbt.ListTag();
        net.minecraft.nbt.CompoundTag shipTag;
        try (net.minecraft.util.ProblemReporter.ScopedCollector reporter =
                     new net.minecraft.util.ProblemReporter.ScopedCollector(com.mojang.logging.LogUtils.getLogger())) {
            net.minecraft.world.level.storage.TagValueOutput shipOut =
                    net.minecraft.world.level.storage.TagValueOutput.createWithContext(reporter, registryAccess());
            addAdditionalSaveData(shipOut);
            shipTag = shipOut.buildResult();
            // The damage book is not packed.
            shipTag.remove("DamageBook");
            // The packed ship is always stored at rest.
            shipTag.putByte("AnchorState", (byte) 0);
            shipTag.putFloat("AnchorProgress", 0f);
            shipTag.putFloat("CapstanAngle", 0f);
            // Her own living hands go with her if they are on her decks, serving a gun or on the bars.
            for (com.garrilin.ship.SailorEntity hand
                    : level().getEntitiesOfClass(com.garrilin.ship.SailorEntity.class, wholeShipBox().inflate(4))) {
                if (!hand.isAlive() || hand.ship() != this) { continue; }
                if (!(com.garrilin.ship.SailorShips.onDecksOf(this, hand) || hand.gunHeIsServing() >= 0 || hand.onTheBars())) { continue; }
                net.minecraft.world.level.storage.TagValueOutput his =
                        net.minecraft.world.level.storage.TagValueOutput.createWithContext(reporter, registryAccess());
                // A hand is discarded only when his save succeeded, so a hand who cannot be saved
                // stays in the world.
                if (hand.save(his)) {
                    hands.add(his.buildResult());
                    hand.discard();
                }
            }
        }
        net.minecraft.nbt.CompoundTag packed = new net.minecraft.nbt.CompoundTag();
        packed.put("Ship", shipTag);
        packed.put("Hands", hands);
        packed.store("Uuid", net.minecraft.core.UUIDUtil.CODEC, getUUID());
        packed.putLong("PackedAt", lastPack);
        net.minecraft.world.item.ItemStack boxed = new net.minecraft.world.item.ItemStack(GarriLinMod.PIRATE_SHIP_ITEM.get());
        net.minecraft.world.item.component.CustomData.update(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                boxed, tag -> tag.put("PackedShip", packed));
        // When the inventory cannot take the item it is dropped at the captain, so the packed ship
        // is not lost.
        if (!captain.getInventory().add(boxed)) {
            captain.drop(boxed, false);
        }
        GarriLinMod.actionBar(captain, Component.translatable("message.garrilin.pack_done"), true);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.BOAT_PADDLE_WATER, SoundSource.BLOCKS, 1.0F, 1.2F);
        // Passengers are set down before the ship is discarded.
        ejectPassengers();
        discard();
    }
}
