/*
 * Fixed crafting recipes paid from the player's inventory together with a ship's holds. RECIPES is
 * built once into an unmodifiable list, and craft picks a recipe by its position in that list.
 * craft checks the index and count, checks that pockets and holds together cover every cost, takes
 * from the pockets first and the holds for the rest, then gives or drops the product. It finally
 * sends the client each inventory slot that changed.
 */
package com.garrilin.ship;

import com.garrilin.PirateArmorItem;
import com.garrilin.GarriLinMod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.protocol.game.ClientboundSetPlayerInventoryPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.registries.DeferredItem;

public final class ShipCrafting {

    /**
     * The one count, other than 1, at which a bulk recipe may be crafted.
     */
    public static final int BULK = 16;

    private ShipCrafting() {}

    /**
     * Ingredient kinds; one with a tag accepts any item in that tag, while one without a tag
     * accepts only its single item.
     */
    public enum Stuff {
        COBBLE(Items.COBBLESTONE),
        IRON(Items.IRON_INGOT),
        GUNPOWDER(Items.GUNPOWDER),
        DIAMOND(Items.DIAMOND),
        EMERALD(Items.EMERALD),
        IRON_BLOCK(Items.IRON_BLOCK),

        /**
         * Accepts any item tagged as a log; oak log is only the face item.
         */
        LOG(ItemTags.LOGS, Items.OAK_LOG);

        private final Item item;
        private final TagKey<Item> tag;

        Stuff(Item item) {
            this.item = item;
            this.tag = null;
        }

        Stuff(TagKey<Item> tag, Item face) {
            this.item = face;
            this.tag = tag;
        }

        public boolean matches(ItemStack stack) {
            // Example: LOG matches a spruce log through the tag, while IRON matches only an iron
            // ingot.
            return tag == null ? stack.is(item) : stack.is(tag);
        }

        public Item face() {
            return item;
        }
    }

    public record Cost(Stuff stuff, int amount) {}

    public enum Kind { WEAPONS, ARMOUR }

    /**
     * bulk is 0 for single-only recipes, or BULK for those that can be made 16 at once; count is
     * the output per craft.
     */
    public record Recipe(Supplier<Item> out, int count, Kind kind, int bulk, List<Cost> costs) {
        public ItemStack sample() {
            return new ItemStack(out.get(), count);
        }
    }

    private static Recipe one(Supplier<Item> out, Cost... costs) {
        return new Recipe(out, 1, Kind.WEAPONS, 0, List.of(costs));
    }

    private static Recipe suit(Supplier<Item> out, Cost cost) {
        return new Recipe(out, 1, Kind.ARMOUR, 0, List.of(cost));
    }

    private static Recipe many(Supplier<Item> out, Cost... costs) {
        return new Recipe(out, 1, Kind.WEAPONS, BULK, List.of(costs));
    }

    private static Cost iron(int n) {
        return new Cost(Stuff.IRON, n);
    }

    private static void outfit(List<Recipe> into,
                               List<DeferredItem<PirateArmorItem>> pieces,
                               Stuff of) {

        // Prices follow the order of the pieces list: 5, 8, 7 and then 4 of the given material.
        // The loop stops at the shorter of the list and the four prices.
        int[] price = { 5, 8, 7, 4 };
        for (int piece = 0; piece < pieces.size() && piece < price.length; piece++) {
            var handle = pieces.get(piece);
            into.add(suit(handle::get, new Cost(of, price[piece])));
        }
    }

    /**
     * Built when the class loads; a recipe's index depends on the order of the adds in build.
     */
    public static final List<Recipe> RECIPES = build();

    public static List<Recipe> shelf(Kind kind) {
        // The filtered list keeps RECIPES order.
        return RECIPES.stream().filter(r -> r.kind() == kind).toList();
    }

    public static int indexOf(Recipe recipe) {
        // Returns -1 when the recipe is not in the list.
        return RECIPES.indexOf(recipe);
    }

    private static List<Recipe> build() {
        ArrayList<Recipe> out = new ArrayList<>();

        out.add(many(GarriLinMod.CANNONBALL::get, new Cost(Stuff.COBBLE, 4), iron(1)));
        out.add(many(GarriLinMod.MUSKET_BALL::get, iron(1), new Cost(Stuff.GUNPOWDER, 1)));

        outfit(out, GarriLinMod.PIRATE_OUTFIT_1_ITEMS, Stuff.IRON);
        outfit(out, GarriLinMod.PIRATE_OUTFIT_2_ITEMS, Stuff.IRON);
        outfit(out, GarriLinMod.PIRATE_OUTFIT_3_ITEMS, Stuff.DIAMOND);
        outfit(out, GarriLinMod.PIRATE_OUTFIT_1_RED_ITEMS, Stuff.IRON);
        outfit(out, GarriLinMod.PIRATE_OUTFIT_2_RED_ITEMS, Stuff.IRON);
        outfit(out, GarriLinMod.PIRATE_OUTFIT_3_RED_ITEMS, Stuff.DIAMOND);

        out.add(one(GarriLinMod.RAPIER::get, new Cost(Stuff.EMERALD, 10), new Cost(Stuff.DIAMOND, 5)));
        out.add(one(GarriLinMod.SABRE::get, iron(2)));
        out.add(one(GarriLinMod.CUTLASS::get, iron(2)));
        out.add(one(GarriLinMod.FLINTLOCK_PISTOL::get, new Cost(Stuff.LOG, 5), iron(7)));
        out.add(one(GarriLinMod.PIRATE_MUSKET::get, new Cost(Stuff.LOG, 10), iron(20)));

        out.add(one(GarriLinMod.CANNON_ITEM::get, new Cost(Stuff.IRON_BLOCK, 3), new Cost(Stuff.LOG, 2)));
        return List.copyOf(out);
    }

    public static int inHisPockets(Player captain, Stuff stuff) {
        int found = 0;
        var pack = captain.getInventory();
        for (int slot = 0; slot < pack.getContainerSize(); slot++) {
            ItemStack stack = pack.getItem(slot);
            // Counts matching items in every inventory slot, wherever they sit.
            if (stuff.matches(stack)) found += stack.getCount();
        }
        return found;
    }

    public static int between(Player captain, PirateShipEntity her, Stuff stuff) {
        return inHisPockets(captain, stuff) + her.stowedAboard(stuff);
    }

    public static boolean affordable(Player captain, PirateShipEntity her, Recipe recipe) {
        return affordable(captain, her, recipe, 1);
    }

    public static boolean affordable(Player captain, PirateShipEntity her, Recipe recipe, int times) {
        for (Cost cost : recipe.costs()) {
            // Costs scale with times; for example, a bulk musket-ball craft needs 16 iron and 16
            // gunpowder across pockets and holds.
            if (between(captain, her, cost.stuff()) < cost.amount() * times) return false;
        }
        return true;
    }

    public static boolean craft(Player captain, PirateShipEntity her, int index) {
        return craft(captain, her, index, 1);
    }

    public static boolean craft(Player captain, PirateShipEntity her, int index, int times) {
        if (index < 0 || index >= RECIPES.size() || times < 1) return false;
        Recipe recipe = RECIPES.get(index);
        // Multi-crafts must equal the recipe's bulk exactly: a cannonball craft with times 16
        // passes, times 2 fails, and a recipe with bulk 0 only ever crafts once.
        if (times > 1 && recipe.bulk() != times) return false;
        if (!affordable(captain, her, recipe, times)) return false;

        // Taken before any spending, so tellHim can compare against the inventory as it was.
        List<ItemStack> before = snapshot(captain);

        // Pockets pay first, the ship's holds cover the rest.
        for (Cost cost : recipe.costs()) {
            int owed = cost.amount() * times;
            // Example: 5 logs owed with 3 in the pockets takes 3 here, and the holds supply the
            // remaining 2.
            owed -= fromHisPockets(captain, cost.stuff(), owed);
            if (owed > 0) her.takeFromHolds(cost.stuff(), owed);
        }

        ItemStack made = new ItemStack(recipe.out().get(), recipe.count() * times);
        // Whatever add could not fit stays in made and is dropped at the player.
        if (!captain.getInventory().add(made) && !made.isEmpty()) {
            captain.drop(made, false);
        }
        tellHim(captain, before);
        return true;
    }

    private static List<ItemStack> snapshot(Player captain) {
        var pack = captain.getInventory();
        ArrayList<ItemStack> out = new ArrayList<>(pack.getContainerSize());
        for (int slot = 0; slot < pack.getContainerSize(); slot++) out.add(pack.getItem(slot).copy());
        return out;
    }

    // Sends the client every inventory slot that changed since the snapshot.
    private static void tellHim(Player captain, List<ItemStack> before) {
        // Only a server player has a connection to notify.
        if (!(captain instanceof ServerPlayer skipper)) {
            return;
        }
        var pack = skipper.getInventory();
        for (int slot = 0; slot < pack.getContainerSize() && slot < before.size(); slot++) {
            ItemStack now = pack.getItem(slot);
            // Each slot that differs from its snapshot copy is sent, and unchanged slots are left
            // out.
            if (!ItemStack.matches(before.get(slot), now))
                skipper.connection.send(new ClientboundSetPlayerInventoryPacket(slot, now.copy()));
        }
    }

    private static int fromHisPockets(Player captain, Stuff stuff, int want) {
        int taken = 0;
        var pack = captain.getInventory();
        // Stops as soon as the wanted amount is reached, so later matching stacks stay untouched.
        for (int slot = 0; slot < pack.getContainerSize() && taken < want; slot++) {
            ItemStack stack = pack.getItem(slot);
            if (stuff.matches(stack)) {
                int off = Math.min(want - taken, stack.getCount());
                stack.shrink(off);
                // Emptied stacks are replaced with ItemStack.EMPTY.
                if (stack.isEmpty()) pack.setItem(slot, ItemStack.EMPTY);
                taken += off;
            }
        }
        if (taken > 0) pack.setChanged();
        return taken;
    }
}
