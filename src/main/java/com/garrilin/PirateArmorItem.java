package com.garrilin;

import net.minecraft.world.item.Item;

/** An armour piece belonging to a named pirate outfit. */
public class PirateArmorItem extends Item {
    /**
     * Outfit name as given at registration; it is stored and returned unchanged.
     */
    private final String outfit;

    public PirateArmorItem(String outfit, Item.Properties props) {
        super(props);
        this.outfit = outfit;
    }

    public String outfit() { return outfit; }
}
