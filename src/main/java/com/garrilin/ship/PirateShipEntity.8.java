package com.garrilin.ship;
import com.garrilin.GarriLinMod;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public class PirateShipEntity extends Entity {
    private static final EntityDataAccessor<String> FURNITURE = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);
    /**
     * One "-" per furniture slot, joined by ";"; the loader pads and trims against this length.
     */
    private static final String EMPTY_FURNITURE = String.join(";", Collections.nCopies(ShipGeometry.FURNITURE_SLOTS.length, "-"));

    // Contents of each mounted chest, one per furniture slot.
    private final SimpleContainer[] chestInventories = new SimpleContainer[ShipGeometry.FURNITURE_SLOTS.length];

    private static final EntityDataAccessor<String> CANNONS = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);
    private static final String EMPTY_CANNONS = String.join(";", Collections.nCopies(ShipGeometry.GUN_STATIONS.length, "-"));
    private static final EntityDataAccessor<String> SAILORS = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);
    /**
     * Sailors always take 20 fields, independent of ship geometry.
     */
    private static final String EMPTY_SAILORS = String.join(";", Collections.nCopies(20, "-"));

    private static final EntityDataAccessor<Byte> ANCHOR_STATE = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> ANCHOR_PROGRESS = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> CAPSTAN_ANGLE = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
    // Whoever is turning the capstan; empty when nobody is.
    private static final EntityDataAccessor<String> CAPSTAN_PUSHER = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Float> PUSHER_PHASE = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ANCHOR_DEPTH = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);

    private float speed;


    private static final EntityDataAccessor<Boolean> CABIN_CHEST_OPEN = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BOOLEAN);
    @Nullable
    private SimpleContainer cabinChest;
    // Input, fuel and output slots of the stand's furnace.
    @Nullable
    private SimpleContainer furnaceItems;

    // Lit time, lit duration, cooking progress and total cook time.
    private final SimpleContainerData furnaceData = new SimpleContainerData(4);

    private float furnaceXp;
    // Gear on the cabin stand, one entry per equipment slot.
    private final NonNullList<ItemStack> standGear = NonNullList.withSize(EquipmentSlot.values().length, ItemStack.EMPTY);
    private boolean aground;
    private boolean afoulOfAShip;
    private static final EntityDataAccessor<String> SKIPPER = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Integer> SHOT_ABOARD = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.INT);
    // Game time of the last pack; Long.MIN_VALUE when never.
    private long lastPack = Long.MIN_VALUE;
    private static final EntityDataAccessor<Byte> BROADSIDE = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE);

    // One shooter's tally of the damage this ship has taken from them.
    private static final class Wound {
        float points;
        int shots;
        long firstBlow;
        long lastBlow;
        @Nullable
        UUID fromShip;

        /**
         * A new tally starts with its first and last blow at the same tick.
         */
        Wound(long now) {
            this.firstBlow = now;
            this.lastBlow = now;
        }
    }

    // shooter -> his tally on this ship.
    private final Map<UUID, Wound> damageBook = new LinkedHashMap<>();
    // Whether the prize has already been paid out.
    private boolean prizePaid;
    private static final EntityDataAccessor<Float> HULL = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SINK_FROM = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SINK_TO = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> GOING_DOWN = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.INT);
    // Ticks left at quarters; repairs wait until it runs out.
    private static final EntityDataAccessor<Integer> COMBAT = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> LEVEL = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> XP = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.INT);

    // Mends 5 hull points for 10 planks.
    InteractionResult repair(Player player, InteractionHand hand) {
        if (this.level().isClientSide()) return InteractionResult.SUCCESS;
        // Refused players are turned away before the hull check, so they get no message about the
        // hull's state.
        if (this.refuse(player)) return InteractionResult.CONSUME;
        if (this.hull() >= this.maxHull()) {
            GarriLinMod.actionBar(player, Component.translatable("message.garrilin.hull_sound"), true);
            return InteractionResult.CONSUME;
        }
        // No repairs while at quarters.
        if (this.atQuarters()) {
            // COMBAT counts ticks and the message shows whole seconds at 20 ticks per second, so
            // 59 ticks shows as 2.
            GarriLinMod.actionBar(player, Component.translatable("message.garrilin.hull_at_quarters", Integer.valueOf(entityData.get(COMBAT).intValue() / 20)), true);
            return InteractionResult.CONSUME;
        }
        // Planks spent; free in creative
        if (!player.getAbilities().instabuild && !this.spendPlanks(player)) {
            GarriLinMod.actionBar(player, Component.translatable("message.garrilin.hull_needs_planks", Integer.valueOf(10)), true);
            return InteractionResult.CONSUME;
        }
        // Capped at maxHull, so at 97 of 100 a repair only adds 3 but still costs the full 10
        // planks.
        entityData.set(HULL, Math.min(this.maxHull(), this.hull() + 5.0F));
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 1.0F, 0.9F);
        return InteractionResult.CONSUME;
    }

    // Takes 10 planks from anywhere in the inventory. False, taking nothing, if there aren't enough.
    private boolean spendPlanks(Player player) {
        int found = 0;
        // The count stops as soon as 10 planks are found, so a large first stack ends the scan
        // early.
        for (int slot = 0; slot < player.getInventory().getContainerSize() && found < 10; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(ItemTags.PLANKS)) {
                found += stack.getCount();
            }
        }
        // Checked before anything is removed, so a player who is short keeps every plank. With
        // stacks of 4 and 8, the second pass takes all 4, then 6 of the 8.
        if (found < 10) return false;
        int owed = 10;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && owed > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(ItemTags.PLANKS)) {
                int taken = Math.min(owed, stack.getCount());
                stack.shrink(taken);
                owed -= taken;
            }
        }
        return true;
    }

    // The player who dealt the damage directly, if any.
    @Nullable
    public static Player handBehind(DamageSource source) {
        return source.getDirectEntity() instanceof Player player ? player : null;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Only the server applies damage, and a removed ship takes none.
        if (this.isInvulnerableToBase(source) || this.level().isClientSide() || this.isRemoved()) return false;
        // Only round shot hurts the hull.
        if (source.getDirectEntity() instanceof CannonballEntity) return this.takeRoundShot(source);
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        for (EntityDataAccessor<Byte> sail : SAIL_COLORS) {
            builder.define(sail, (byte) DyeColor.WHITE.getId());
        }
        builder.define(ANCHOR_STATE, (byte) 0);
        builder.define(ANCHOR_PROGRESS, 0.0F);
        builder.define(CAPSTAN_ANGLE, 0.0F);
        builder.define(CAPSTAN_PUSHER, "");
        builder.define(PUSHER_PHASE, 0.0F);
        // The anchor depth defaults to 4.5, matching the fallback used when reading a save.
        builder.define(ANCHOR_DEPTH, 4.5F);
        builder.define(FURNITURE, EMPTY_FURNITURE);
        builder.define(CANNONS, EMPTY_CANNONS);
        builder.define(SAILORS, EMPTY_SAILORS);
        builder.define(SKIPPER, "");
        builder.define(SHOT_ABOARD, 0);
        builder.define(CABIN_CHEST_OPEN, false);
        // A newly defined ship starts with 100 hull points; a loaded one without a saved hull
        // falls back to maxHull().
        builder.define(HULL, 100.0F);
        builder.define(GOING_DOWN, 0);
        builder.define(COMBAT, 0);
        builder.define(SINK_FROM, 0.0F);
        builder.define(SINK_TO, 0.0F);
        builder.define(LEVEL, 1);
        builder.define(XP, 0);
        builder.define(BROADSIDE, (byte) 0);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
        speed = tag.getFloatOr("Speed", 0.0F);
        for (int i = 0; i < SAIL_COLORS.size(); i++) {
            String name = tag.getStringOr("SailColor" + i, "white");
            DyeColor color = DyeColor.byName(name, DyeColor.WHITE);
            entityData.set(SAIL_COLORS.get(i), (byte) color.getId());
        }
        entityData.set(ANCHOR_STATE, tag.getByteOr("AnchorState", (byte) 0));
        entityData.set(ANCHOR_PROGRESS, tag.getFloatOr("AnchorProgress", 0.0F));
        entityData.set(CAPSTAN_ANGLE, tag.getFloatOr("CapstanAngle", 0.0F));
        entityData.set(ANCHOR_DEPTH, tag.getFloatOr("AnchorDepth", 4.5F));
        // Saves without a hull value load whole.
        entityData.set(HULL, tag.getFloatOr("Hull", this.maxHull()));
        aground = tag.getBooleanOr("Aground", false);
        afoulOfAShip = tag.getBooleanOr("Afoul", false);
        entityData.set(GOING_DOWN, tag.getIntOr("GoingDown", 0));
        entityData.set(COMBAT, tag.getIntOr("Combat", 0));
        entityData.set(SINK_FROM, tag.getFloatOr("SinkFrom", 0.0F));
        entityData.set(SINK_TO, tag.getFloatOr("SinkTo", 0.0F));
        // The stored level is clamped to 1..25, and negative XP is read as 0.
        entityData.set(LEVEL, Mth.clamp(tag.getIntOr("Level", 1), 1, 25));
        entityData.set(XP, Math.max(0, tag.getIntOr("Xp", 0)));
        // A save with no LastPack reads as Long.MIN_VALUE, meaning never packed;
        // addAdditionalSaveData omits the key in that case to match.
        lastPack = tag.getLongOr("LastPack", Long.MIN_VALUE);
        prizePaid = tag.getBooleanOr("PrizePaid", false);
        damageBook.clear();
        boolean hadBook = false;
        for (ValueInput leaf : tag.childrenListOrEmpty("DamageBook")) {
            Optional<UUID> id = leaf.read("Id", UUIDUtil.CODEC);
            // An entry without a readable Id is skipped and does not count toward hadBook.
            if (id.isEmpty()) continue;
            hadBook = true;
            Wound line = new Wound(leaf.getLongOr("First", 0L));
            line.points = leaf.getFloatOr("Pts", 0.0F);
            line.shots = leaf.getIntOr("N", 0);
            line.lastBlow = leaf.getLongOr("Last", 0L);
            line.fromShip = leaf.read("Ship", UUIDUtil.CODEC).orElse(null);
            damageBook.put(id.get(), line);
        }
        // Older saves kept only a shot count per shooter: rebuild the points from it, counted from now.
        if (!hadBook) {
            long now = this.level().getGameTime();
            for (ValueInput leaf : tag.childrenListOrEmpty("HitsBy")) {
                Optional<UUID> id = leaf.read("Id", UUIDUtil.CODEC);
                if (id.isEmpty()) continue;
                Wound line = new Wound(now);
                line.shots = leaf.getIntOr("N", 0);
                line.points = line.shots * 5.0F;
                damageBook.put(id.get(), line);
            }
        }
        String furniture = tag.getStringOr("Furniture", EMPTY_FURNITURE);
        // The limit of -1 keeps trailing empty fields, so the split length matches the number of
        // fields written.
        String[] berths = furniture.split(";", -1);
        String[] slots = new String[ShipGeometry.FURNITURE_SLOTS.length];
        Arrays.fill(slots, "-");
        // Keeps the stored slots that fit and pads the rest with "-", so a save holding fewer or
        // more slots than FURNITURE_SLOTS still loads at the current length; anything past the end
        // is dropped.
        System.arraycopy(berths, 0, slots, 0, Math.min(berths.length, ShipGeometry.FURNITURE_SLOTS.length));
        // Drop any stored "|o" mark from slot 2 onward.
        for (int i = 2; i < slots.length; i++) {
            if (slots[i].endsWith("|o")) slots[i] = slots[i].substring(0, slots[i].length() - 2);
        }
        entityData.set(FURNITURE, String.join(";", slots));
        String guns = tag.getStringOr("Cannons", EMPTY_CANNONS);
        // The stored cannon string is only taken when it splits into exactly one field per gun
        // station; any other count leaves the synced value as it was.
        if (guns.split(";", -1).length == ShipGeometry.GUN_STATIONS.length) entityData.set(CANNONS, guns);
        String hands = tag.getStringOr("Sailors", EMPTY_SAILORS);
        String[] written = hands.split(";", -1);
        // Accepts one to 20 stored sailor fields and pads the rest with "-", so the synced value
        // always splits into 20 fields; more than 20 leaves the synced value as it was.
        if (written.length > 0 && written.length <= 20) {
            String[] full = new String[20];
            Arrays.fill(full, "-");
            System.arraycopy(written, 0, full, 0, written.length);
            entityData.set(SAILORS, String.join(";", full));
        }
        entityData.set(SKIPPER, tag.getStringOr("Skipper", ""));
        for (int i = 0; i < chestInventories.length; i++) {
            final int slot = i;
            // Chests are created only for slots that have saved contents, and at most 27 items are
            // loaded into each.
            tag.child("ChestInv" + i).ifPresent(chestIn -> {
                NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
                ContainerHelper.loadAllItems(chestIn, items);
                SimpleContainer chest = chestInventory(slot);
                for (int j = 0; j < items.size(); j++) chest.setItem(j, items.get(j));
            });
        }
        // The cabin chest always loads as closed, whatever state it was in when saved.
        entityData.set(CABIN_CHEST_OPEN, false);
        tag.child("CabinChest").ifPresent(chestIn -> {
            NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
            ContainerHelper.loadAllItems(chestIn, items);
            SimpleContainer chest = cabinChest();
            for (int j = 0; j < items.size(); j++) chest.setItem(j, items.get(j));
        });
        tag.child("CabinStand").ifPresent(standIn -> ContainerHelper.loadAllItems(standIn, standGear));
        tag.child("FurnaceItems").ifPresent(furnaceIn -> {
            NonNullList<ItemStack> cooking = NonNullList.withSize(3, ItemStack.EMPTY);
            ContainerHelper.loadAllItems(furnaceIn, cooking);
            SimpleContainer furnace = furnaceItems();
            for (int j = 0; j < cooking.size(); j++) furnace.setItem(j, cooking.get(j));
        });
        furnaceData.set(0, tag.getIntOr("FurnaceLit", 0));
        furnaceData.set(1, tag.getIntOr("FurnaceLitDuration", 0));
        furnaceData.set(2, tag.getIntOr("FurnaceCooking", 0));
        // With no saved value, the total cook time defaults to 200 ticks.
        furnaceData.set(3, tag.getIntOr("FurnaceCookTotal", 200));
        furnaceXp = tag.getFloatOr("FurnaceXp", 0.0F);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
        tag.putFloat("Speed", speed);
        for (int i = 0; i < SAIL_COLORS.size(); i++) {
            tag.putString("SailColor" + i, getSailColor(i).getSerializedName());
        }
        tag.putByte("AnchorState", entityData.get(ANCHOR_STATE));
        tag.putFloat("AnchorProgress", anchorProgress());
        tag.putFloat("CapstanAngle", capstanAngle());
        tag.putFloat("AnchorDepth", anchorDepth());
        tag.putFloat("Hull", hull());
        tag.putBoolean("Aground", aground);
        tag.putBoolean("Afoul", afoulOfAShip);
        tag.putInt("GoingDown", entityData.get(GOING_DOWN));
        tag.putInt("Combat", entityData.get(COMBAT));
        tag.putFloat("SinkFrom", entityData.get(SINK_FROM));
        tag.putFloat("SinkTo", entityData.get(SINK_TO));
        tag.putInt("Level", rating());
        tag.putInt("Xp", xp());
        tag.putBoolean("PrizePaid", prizePaid);
        if (!damageBook.isEmpty()) {
            long now = this.level().getGameTime();
            ValueOutput.ValueOutputList book = tag.childrenList("DamageBook");
            // Tallies that have bled out are not saved.
            for (Map.Entry<UUID, Wound> line : damageBook.entrySet()) {
                Wound his = line.getValue();
                // Entries whose weighed points come to zero or less at save time are not written.
                // They stay in memory until the map is next rebuilt.
                if (weigh(his.points, his.lastBlow, now) <= 0.0F) continue;
                ValueOutput leaf = book.addChild();
                leaf.store("Id", UUIDUtil.CODEC, line.getKey());
                leaf.putFloat("Pts", his.points);
                leaf.putInt("N", his.shots);
                leaf.putLong("First", his.firstBlow);
                leaf.putLong("Last", his.lastBlow);
                if (his.fromShip != null) leaf.store("Ship", UUIDUtil.CODEC, his.fromShip);
            }
        }
        // The key is omitted when never packed, and the reader's default restores Long.MIN_VALUE.
        if (lastPack != Long.MIN_VALUE) tag.putLong("LastPack", lastPack);
        tag.putString("Furniture", entityData.get(FURNITURE));
        tag.putString("Cannons", entityData.get(CANNONS));
        tag.putString("Sailors", entityData.get(SAILORS));
        tag.putString("Skipper", entityData.get(SKIPPER));
        for (int i = 0; i < chestInventories.length; i++) {
            // Slots whose chest was never created, or is empty, write nothing, and on load those
            // slots are left untouched.
            if (chestInventories[i] == null || chestInventories[i].isEmpty()) continue;
            NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
            for (int j = 0; j < 27; j++) items.set(j, chestInventories[i].getItem(j));
            ContainerHelper.saveAllItems(tag.child("ChestInv" + i), items);
        }
        if (cabinChest != null && !cabinChest.isEmpty()) {
            NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
            for (int j = 0; j < 27; j++) items.set(j, cabinChest.getItem(j));
            ContainerHelper.saveAllItems(tag.child("CabinChest"), items);
        }
        // The stand is only written when it holds at least one item.
        if (!standGear.stream().allMatch(ItemStack::isEmpty)) {
            ContainerHelper.saveAllItems(tag.child("CabinStand"), standGear);
        }
        if (furnaceItems != null && !furnaceItems.isEmpty()) {
            NonNullList<ItemStack> cooking = NonNullList.withSize(3, ItemStack.EMPTY);
            for (int j = 0; j < 3; j++) cooking.set(j, furnaceItems.getItem(j));
            ContainerHelper.saveAllItems(tag.child("FurnaceItems"), cooking);
        }
        tag.putInt("FurnaceLit", furnaceData.get(0));
        tag.putInt("FurnaceLitDuration", furnaceData.get(1));
        tag.putInt("FurnaceCooking", furnaceData.get(2));
        tag.putInt("FurnaceCookTotal", furnaceData.get(3));
        tag.putFloat("FurnaceXp", furnaceXp);
    }
}
