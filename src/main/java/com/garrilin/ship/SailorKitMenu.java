package com.garrilin.ship;

import com.garrilin.GarriLinMod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A sailor's kit: four kit slots in a row, above the player's 27 inventory
 * slots and the hotbar.
 */
public class SailorKitMenu extends AbstractContainerMenu {

    /* ---------------------------------------------------------
     * Layout, in screen pixels.
     * --------------------------------------------------------- */
    public static final int KIT_X = 10;
    public static final int KIT_Y = 146;
    public static final int PACK_X = 14;
    public static final int PACK_Y = 172;
    public static final int BELT_Y = 232;
    public static final int SLOT = 18;

    /** The player viewing the menu. */
    private final Player reader;
    private final int sailorId;
    private final Container kit;

    /** Slot range of the player's inventory and hotbar. */
    private static final int PACK_FIRST = 4;
    /**
     * Kit slots take indices 0-3, then 27 inventory slots and 9 hotbar slots make 4..39; PACK_END
     * is exclusive.
     */
    private static final int PACK_END = 40;

    /** Client side: the sailor's id comes over the wire, the kit is a blank container. */
    public SailorKitMenu(int id, Inventory reader, FriendlyByteBuf buf) {
        // The four-slot blank container matches the server kit's slot count, so slot indices line
        // up on both sides.
        this(id, reader, buf.readVarInt(), new SimpleContainer(4));
    }

    public SailorKitMenu(int id, Inventory reader, int sailorId, Container kit) {
        super(GarriLinMod.SAILOR_KIT.get(), id);
        this.reader = reader.player;
        this.sailorId = sailorId;
        this.kit = kit;

        // ---- The four kit slots, in a row.
        for (int slot = 0; slot < 4; slot++) {
            // The extra pixel insets the item inside its 18-pixel slot frame.
            this.addSlot(new KitSlot(kit, slot, KIT_X + 1 + slot * SLOT, KIT_Y + 1));
        }

        // ---- The player's inventory.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9..35 are the main grid; 0..8 are the hotbar added
                // below.
                this.addSlot(new Slot(reader, col + row * 9 + 9, PACK_X + 1 + col * SLOT, PACK_Y + 1 + row * SLOT));
            }
        }

        // ---- The hotbar.
        for (int col = 0; col < 9; col++) {
            this.addSlot(new Slot(reader, col, PACK_X + 1 + col * SLOT, BELT_Y + 1));
        }
    }

    public SailorEntity hand() {
        // Null when the entity is gone, unloaded or not a sailor; every caller must handle that.
        return this.reader.level().getEntity(this.sailorId) instanceof SailorEntity hand ? hand : null;
    }

    /** A kit slot, usable only while the sailor has it open. */
    private final class KitSlot extends Slot {

        private final int kitIndex;

        private KitSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
            this.kitIndex = index;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // A closed slot takes nothing, whatever kitAccepts would say.
            return this.isActive() && SailorEntity.kitAccepts(this.kitIndex, stack);
        }

        @Override
        public int getMaxStackSize() {
            // The first kit slot holds a single item, the others up to 16.
            return this.kitIndex == 0 ? 1 : 16;
        }

        @Override
        public boolean isActive() {
            SailorEntity hand = SailorKitMenu.this.hand();
            // While the sailor cannot be found every kit slot is inactive.
            return hand != null && hand.kitOpen(this.kitIndex);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;

        ItemStack held = slot.getItem();
        // The copy is what is returned; the loop stops only when the returned stack is empty.
        ItemStack copy = held.copy();

        if (index < PACK_FIRST) {
            // From the kit into the player's inventory.
            if (!this.moveItemStackTo(held, PACK_FIRST, PACK_END, true)) return ItemStack.EMPTY;
        } else {
            // Into the first kit slot that accepts it.
            boolean landed = false;
            for (int slotIndex = 0; slotIndex < PACK_FIRST && !landed; slotIndex++) {
                if (this.slots.get(slotIndex).mayPlace(held)) {
                    // Each kit slot is tried alone so per-slot placement rules and limits hold;
                    // after the first slot that takes anything no further slot is tried.
                    landed = this.moveItemStackTo(held, slotIndex, slotIndex + 1, false);
                }
            }
            // Nothing moved returns empty, ending the shift-click loop.
            if (!landed) return ItemStack.EMPTY;
        }

        if (held.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        SailorEntity hand = this.hand();
        // 64 is a squared distance: the menu closes beyond 8 blocks, or once the sailor dies or
        // cannot be found.
        return hand != null && hand.isAlive() && hand.distanceToSqr(player) <= 64.0;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Tells the kit container the player closed it, after base cleanup has run.
        this.kit.stopOpen(player);
    }
}
