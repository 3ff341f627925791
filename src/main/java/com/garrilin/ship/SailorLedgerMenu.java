package com.garrilin.ship;

import com.garrilin.GarriLinMod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * The ship's ledger: a slotless menu showing the crew, the ship's rating and
 * stores, with buttons to sign on, recall, pack, craft and discharge.
 * <p>
 * Everything shown travels as container data; every action is a menu button
 * handled on the server.  It stays open while the player sits in a cabin
 * chair of the same ship.
 */
public class SailorLedgerMenu extends AbstractContainerMenu {

    /** Price of signing on a new hand. */
    public static final int PRICE = 20;

    /**
     * Example: at 20 ticks a second, 72000 ticks is one hour.
     */
    public static final int RECALL_COOLDOWN = 72000;

    /* ---------------------------------------------------------
     * Button ids and container data indices.
     * --------------------------------------------------------- */
    public static final int BUTTON_SIGN_ON = 0;
    public static final int BUTTON_RECALL = 1;
    public static final int BUTTON_PACK = 2;

    public static final int DATA_CREW = 0;
    public static final int DATA_BERTHS = 1;
    public static final int DATA_PURSE = 2;
    public static final int DATA_RECALL = 3;
    public static final int DATA_LEVEL = 4;
    public static final int DATA_XP = 5;
    public static final int DATA_PACK = 6;
    /**
     * Twenty hand slots fill indices 7..26, ending just below DATA_STORES; more berths would
     * overlap the stores.
     */
    public static final int DATA_HANDS = 7;             // one slot per berth, packed as read by levelOf and aboard
    public static final int DATA_STORES = 27;

    /** One data slot per kind of stores. */
    public static final int STORE_KINDS = ShipCrafting.Stuff.values().length;
    /**
     * Both sides size the data from this count, so adding a kind of stores grows the synced data.
     */
    public static final int DATA_COUNT = DATA_STORES + STORE_KINDS;

    /** First craft button; the recipe index is added to it. */
    public static final int BUTTON_CRAFT = 30;
    /** First discharge button; the berth index is added to it. */
    public static final int BUTTON_DISCHARGE = 100;

    private final Player captain;
    private final ContainerData page;
    private final int shipId;

    /** How much of the given stuff is stowed aboard. */
    public int stowed(ShipCrafting.Stuff stuff) {
        return this.page.get(DATA_STORES + stuff.ordinal());
    }

    /** Button id that crafts the recipe sixteen times over. */
    public static int bulkButton(int recipe) {
        // Example: recipe 0 gives -1 and recipe 4 gives -5, so bulk ids never clash with the
        // non-negative ones.
        return -(recipe + 1);
    }

    /** Client side: the ship's id comes over the wire, the data starts blank. */
    public SailorLedgerMenu(int id, Inventory reader, FriendlyByteBuf buf) {
        this(id, reader, buf.readInt(), new SimpleContainerData(DATA_COUNT));
    }

    public SailorLedgerMenu(int id, Inventory reader, int shipId, ContainerData page) {
        super(GarriLinMod.SAILOR_LEDGER.get(), id);
        this.captain = reader.player;
        this.shipId = shipId;
        this.page = page;
        this.addDataSlots(page);
    }

    /* ---------------------------------------------------------
     * Readers.
     * --------------------------------------------------------- */

    public int crew() {
        return this.page.get(DATA_CREW);
    }

    /** Berth count, 10 while no value has arrived. */
    public int berths() {
        int berths = this.page.get(DATA_BERTHS);
        // Container data starts at zero on the client, so zero or less shows 10 until the server's
        // value arrives.
        return berths <= 0 ? 10 : berths;
    }

    public int purse() {
        return this.page.get(DATA_PURSE);
    }

    public int recallIn() {
        return this.page.get(DATA_RECALL);
    }

    /** The ship's level, at least 1. */
    public int rating() {
        // A zero from not-yet-synced data still reads as level 1.
        return Math.max(1, this.page.get(DATA_LEVEL));
    }

    public int xp() {
        return this.page.get(DATA_XP);
    }

    public int xpNeeded() {
        return PirateShipEntity.xpToLeave(this.rating());
    }

    /** Hull points at the current level, with a bonus from level 25. */
    public float maxHull() {
        // Example: level 25 gives 100+48+2=150 hull points.
        return PirateShipEntity.BASE_HULL
                + PirateShipEntity.HULL_PER_LEVEL * (this.rating() - 1)
                + (this.rating() >= PirateShipEntity.MAX_LEVEL ? 2.0f : 0.0f);
    }

    /** Gun count: 14 from level 15, 6 below. */
    public int guns() {
        return this.rating() >= PirateShipEntity.HOLD_GUNS_AT
                ? 14 : 6;
    }

    /** The packed value of the hand at a berth, 0 outside the 20 berths. */
    public int handAt(int berth) {
        return berth >= 0 && berth < PirateShipEntity.MAX_BERTHS
                ? this.page.get(DATA_HANDS + berth) : 0;
    }

    /** The level in a packed hand value. */
    public static int levelOf(int packed) {
        // Packed as level times two plus an aboard bit; 0 and 1 mean no hand. Example: 7 is level
        // 3 aboard, 6 is level 3 ashore.
        return packed <= 1 ? 0 : packed / 2;
    }

    /** Whether a packed hand value marks the hand as aboard. */
    public static boolean aboard(int packed) {
        return packed > 1 && (packed & 1) == 1;
    }

    public boolean canSignOn() {
        return this.crew() < this.berths()
                && (this.purse() >= PRICE || this.captain.getAbilities().instabuild);
    }

    public boolean canRecall() {
        return this.recallIn() <= 0 && this.crew() > 0;
    }

    public int packIn() {
        return this.page.get(DATA_PACK);
    }

    public boolean canPack() {
        return this.packIn() <= 0;
    }

    /* ---------------------------------------------------------
     * The buttons.
     * --------------------------------------------------------- */

    private @Nullable PirateShipEntity ship() {
        return this.captain.level().getEntity(this.shipId) instanceof PirateShipEntity her ? her : null;
    }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        PirateShipEntity her = this.ship();
        // Buttons act only on the server and only while the ship can be found.
        if (her == null || player.level().isClientSide()) return false;

        if (button < 0) {
            // Negative ids craft a recipe sixteen times, see bulkButton.
            int recipe = -button - 1;
            // Negative ids are checked first, since they would otherwise fall through to the
            // switch as unknown.
            return recipe < ShipCrafting.RECIPES.size() && ShipCrafting.craft(player, her, recipe, ShipCrafting.BULK);
        }
        if (button >= BUTTON_CRAFT && button < BUTTON_CRAFT + ShipCrafting.RECIPES.size()) {
            return ShipCrafting.craft(player, her, button - BUTTON_CRAFT);
        }
        // Any id from 100 up is a discharge; the berth index is not range-checked here.
        if (button >= BUTTON_DISCHARGE) {
            return her.dischargeHand(button - BUTTON_DISCHARGE, player);
        }

        return switch (button) {
            case BUTTON_SIGN_ON -> her.signOnANewHand(player);
            case BUTTON_RECALL -> her.recallTheCrew(player);
            case BUTTON_PACK -> her.startPacking(player);
            default -> false;
        };
    }

    /** Emeralds in the player's inventory. */
    public static int emeraldsOn(Player player) {
        int found = 0;
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (stack.is(Items.EMERALD)) found += stack.getCount();
        }
        return found;
    }

    /** Takes the price in emeralds; free in creative mode. */
    public static boolean spend(Player player, int price) {
        if (player.getAbilities().instabuild) return true;
        // The total is checked first so a short purse takes nothing, rather than part of the
        // price.
        if (emeraldsOn(player) < price) return false;

        int owing = price;
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            // Stacks are emptied in inventory order until the price is met.
            if (owing <= 0) break;
            if (stack.is(Items.EMERALD)) {
                int taken = Math.min(owing, stack.getCount());
                stack.shrink(taken);
                owing -= taken;
            }
        }
        return owing <= 0;
    }

    /* ---------------------------------------------------------
     * No slots.
     * --------------------------------------------------------- */

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        PirateShipEntity her = this.ship();
        // The ledger closes once the ship is gone or the player leaves a chair belonging to this
        // ship.
        return her != null && !her.isRemoved()
                && player.getVehicle() instanceof CabinChairEntity chair
                && chair.shipOf() == her;
    }
}
