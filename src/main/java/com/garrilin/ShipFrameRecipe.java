/*
 * Defines a custom crafting recipe that turns a 3 by 2 arrangement into a ship frame: five slots
 * must each hold a full plank stack and the top-middle slot must be empty. The recipe has no
 * fields, so its codecs carry no data. Normal crafting would use up one plank per slot. A nested
 * listener therefore cuts each plank stack in the crafting grid down to one plank when a ship
 * frame is crafted, so all the planks are spent.
 */
package com.garrilin;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Ship frame: two rows of full plank stacks with the middle of the top
 * row left empty.
 */
public class ShipFrameRecipe extends CustomRecipe {
    /**
     * Both codecs write nothing and read back a fresh instance, since every ship frame recipe is
     * identical.
     */
    public static final MapCodec<ShipFrameRecipe> MAP_CODEC = MapCodec.unit(ShipFrameRecipe::new);
    public static final StreamCodec<RegistryFriendlyByteBuf, ShipFrameRecipe> STREAM_CODEC =
        StreamCodec.unit(new ShipFrameRecipe());
    public static final RecipeSerializer<ShipFrameRecipe> SERIALIZER =
        new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

    private static final int WIDTH = 3;
    private static final int HEIGHT = 2;

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // The input's size is that of its occupied area, so only a pattern exactly three wide and
        // two tall can match.
        if (input.width() != WIDTH || input.height() != HEIGHT) {
            return false;
        }
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                ItemStack stack = input.getItem(x, y);
                // Position (1,0) is the top-middle slot; any item there, even a plank, makes the
                // match fail.
                boolean bow = x == 1 && y == 0;
                if (bow) {
                    if (!stack.isEmpty()) {
                        return false;
                    }
                } else if (!isFullPlankStack(stack)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return new ItemStack(GarriLinMod.SHIP_FRAME_ITEM.get());
    }

    @Override
    public RecipeSerializer<ShipFrameRecipe> getSerializer() {
        return SERIALIZER;
    }

    private static boolean isFullPlankStack(ItemStack stack) {
        // Only a stack at its maximum size passes, for example 64 oak planks; 63 fail.
        return stack.is(ItemTags.PLANKS) && stack.getCount() >= stack.getMaxStackSize();
    }

    /**
     * The normal craft takes only one plank per slot; this shrinks each
     * plank stack down to that last plank so the whole stack is spent.
     */
    @EventBusSubscriber(modid = "garrilin")
    public static final class Consume {
        private Consume() {
        }

        @SubscribeEvent
        public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
            // Crafts of any other result leave the grid untouched.
            if (!event.getCrafting().is(GarriLinMod.SHIP_FRAME_ITEM.get())) {
                return;
            }
            Container grid = event.getInventory();
            for (int slot = 0; slot < grid.getContainerSize(); slot++) {
                ItemStack stack = grid.getItem(slot);
                if (stack.is(ItemTags.PLANKS)) {
                    // For a 64-plank stack, min(63, 63) = 63 leaves one plank for the craft itself
                    // to take; a stack of one shrinks by zero, so no stack is shrunk past empty.
                    stack.shrink(Math.min(stack.getCount() - 1, stack.getMaxStackSize() - 1));
                }
            }
        }
    }
}
