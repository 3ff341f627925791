package com.garrilin;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemInstance;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

/**
 * A one-handed blade. Carries its own per-blade flags:
 *
 * <ul>
 *   <li>{@code sweeps} — whether the blade's sword sweep runs.</li>
 * </ul>
 */
public class BladeItem extends Item {

    /**
     * Fixed at construction, so every stack of this item shares one sweep setting.
     */
    private final boolean sweeps;

    public BladeItem(Properties properties, boolean sweeps) {
        super(properties);
        this.sweeps = sweeps;
    }

    @Override
    public boolean canPerformAction(ItemInstance stack, ItemAbility ability) {
        // Sweeping is decided per blade.
        if (ItemAbilities.SWORD_SWEEP.equals(ability)) {
            // Only the sword sweep is overridden; every other ability falls through to the base
            // item.
            return sweeps;
        }
        return super.canPerformAction(stack, ability);
    }
}
