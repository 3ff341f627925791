/*
 * An anvil menu opened from a ship's furniture slot instead of a placed anvil. It stays open only
 * while the ship is alive, the slot still holds furniture and the player is within 8 blocks of
 * that slot's spot. Each taken result also calls the ship's anvilUsed with a 0.12 break chance.
 */
package com.garrilin.ship;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ShipAnvilMenu extends AnvilMenu {

    private static final float BREAK_CHANCE = 0.12f;

    private final PirateShipEntity ship;
    private final int slot;

    public ShipAnvilMenu(int id, Inventory inventory, ContainerLevelAccess access,
                         PirateShipEntity ship, int slot) {
        super(id, inventory, access);
        this.ship = ship;
        this.slot = slot;
    }

    protected boolean isValidBlock(BlockState state) {
        return true;
    }

    public boolean stillValid(Player player) {
        return ship.isAlive()
                && !ship.furniture(slot).isEmpty()
                && player.distanceToSqr(ship.furnitureSpot(slot)) <= 8.0 * 8.0;
    }

    @Override
    protected void onTake(Player player, ItemStack stack) {
        // The normal take runs first, so the ship's wear step follows the vanilla handling of the
        // result.
        super.onTake(player, stack);
        ship.anvilUsed(slot, player, BREAK_CHANCE);
    }
}
