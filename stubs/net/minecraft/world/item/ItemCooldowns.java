// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns: which items a player may not use again yet, counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endsAt = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(ItemStack stack) {
        Integer end = endsAt.get(stack.getItem());
        // Always false: nothing here adds cooldowns.
        return end != null && end > tickCount;
    }

    /** One game tick (the player's tick calls it); spent cooldowns are dropped. */
    public void tick() {
        tickCount++;
        endsAt.values().removeIf(end -> end <= tickCount);
    }
}
