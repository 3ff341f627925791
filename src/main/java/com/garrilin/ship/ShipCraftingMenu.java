/*
 * A crafting-table menu opened from a ship's furniture slot. It stays valid only while the ship
 * lives, the slot still holds furniture and the player is within 8 blocks of that slot's spot.
 */
package com.garrilin.ship;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;

public class ShipCraftingMenu extends CraftingMenu {

    private final PirateShipEntity ship;
    private final int slot;

    public ShipCraftingMenu(int id, Inventory inventory, ContainerLevelAccess access,
                            PirateShipEntity ship, int slot) {
        super(id, inventory, access);
        this.ship = ship;
        this.slot = slot;
    }

    @Override
    public boolean stillValid(Player player) {
        return ship.isAlive()
                && !ship.furniture(slot).isEmpty()
                && player.distanceToSqr(ship.furnitureSpot(slot)) <= 8.0 * 8.0;
    }
}
