/*
 * Checks a launched pirate ship's fittings in a booted game. Each test acts through the client and
 * reads the ship and the player on the server. launch builds a water basin and uses the ship item
 * on it. at turns a point in the ship's own frame into a world position through her yaw, so stand
 * and the aiming helpers work however she lies. click and use interact with a fitting's client
 * copy, and put moves stacks in an open menu. reload saves the ship, unloads her and brings her
 * back, removing the old entity. Most furniture is found by slot number, and the ship reports each
 * slot's contents as a block id string, empty when nothing is there.
 */
package com.garrilin;

import static org.junit.jupiter.api.Assertions.*;

import com.garrilin.ship.CabinBookEntity;
import com.garrilin.ship.CabinChairEntity;
import com.garrilin.ship.CabinChestEntity;
import com.garrilin.ship.CabinStandEntity;
import com.garrilin.ship.CapstanEntity;
import com.garrilin.ship.FurnitureSlotEntity;
import com.garrilin.ship.LadderEntity;
import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.SailorLedgerMenu;
import com.garrilin.ship.ShipAnvilMenu;
import com.garrilin.ship.ShipCraftingMenu;
import com.garrilin.ship.ShipGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameStart;

import org.junit.jupiter.api.Test;

class FittingsTest {
    /**
     * Height of the water surface the ship is launched onto.
     */
    static final int SEA = 62;

    /** 41 x 11 water with 8 clear above; the player stands over it looking down and uses the ship item. */
    static PirateShipEntity launch(GameStart game) {
        // Planks at SEA - 4 floor four water layers (SEA - 3 up to SEA) over x -5..5 and z
        // -20..20.
        for (int x = -5; x <= 5; x++) for (int z = -20; z <= 20; z++) {
            game.level.setBlock(new BlockPos(x, SEA - 4, z), Blocks.OAK_PLANKS.defaultBlockState(), 3);
            for (int y = SEA - 3; y <= SEA; y++) game.level.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 3);
        }
        // One block above the surface, with pitch 90 looking straight down, so using the ship item
        // aims at the water below.
        game.player.setPos(0.5, SEA + 1, 0.5);
        game.player.setYRot(0);
        game.player.setXRot(90);
        hold(game, new ItemStack(GarriLinMod.PIRATE_SHIP_ITEM.get()));
        // The item is used through the client's game mode, as a right-click would be; the ship
        // must then be the only one within 40 blocks.
        game.client.gameMode.useItem(game.client.player, InteractionHand.MAIN_HAND);
        List<PirateShipEntity> ships = game.level.getEntitiesOfClass(PirateShipEntity.class, new AABB(game.player.blockPosition()).inflate(40));
        assertEquals(1, ships.size(), "launched");
        // Two ticks settle the new ship before the test acts on her.
        game.tick(2);
        return ships.get(0);
    }

    static Vec3 at(PirateShipEntity ship, double x, double y, double z) {
        // The ship-frame point is rotated by her yaw and added to her position; the tests use y
        // 4.5 for the deck (the ladder test checks the player lands at her Y + 4.5) and 1.75 for
        // the lower berth spots.
        return ship.position().add(ShipGeometry.toWorldOffset(new Vec3(x, y, z), ship.getYRot()));
    }

    static void stand(GameStart game, Vec3 spot) {
        // The tick lets the server see the move before the next interaction.
        game.player.setPos(spot.x, spot.y, spot.z);
        game.tick();
    }

    static void hold(GameStart game, ItemStack stack) {
        game.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        game.tick();
    }

    static <T extends Entity> T find(GameStart game, Class<T> type, Predicate<T> which) {
        // Returns the first living match within 40 blocks of the player's block; with none, get(0)
        // throws and the test fails.
        return game.level.getEntitiesOfClass(type, new AABB(game.player.blockPosition()).inflate(40),
                e -> e.isAlive() && which.test(e)).get(0);
    }

    static FurnitureSlotEntity slot(GameStart game, int slot) {
        return find(game, FurnitureSlotEntity.class, s -> s.slot() == slot);
    }

    /** A right-click on the client copy of a fitting, at a point {@code up} above its feet; the server follows. */
    static void click(GameStart game, Entity target, double up) {
        // The client game mode takes the client's copy, found by the same id, and the hit point
        // sits up above that copy's feet.
        Entity mine = game.client.level.getEntity(target.getId());
        game.client.gameMode.interact(game.client.player, mine,
                new EntityHitResult(mine, mine.position().add(0, up, 0)), InteractionHand.MAIN_HAND);
        // One tick carries the interaction to the server.
        game.tick();
    }

    /** The player turns to the entity's axis {@code up} above its feet and presses the use key: the client picks what is under the crosshair. */
    static void use(GameStart game, Entity target, double up) {
        Vec3 to = target.position().add(0, up, 0).subtract(game.player.getEyePosition());
        // Yaw 0 faces +z and turns toward -x as it grows, hence atan2(-x, z): a target straight
        // along +z gives 0 degrees, one along +x gives -90.
        game.player.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        // Positive pitch looks down, so the rise angle is negated; a target level with the eye
        // gives 0.
        game.player.setXRot((float) Math.toDegrees(-Math.atan2(to.y, Math.sqrt(to.horizontalDistanceSqr()))));
        // This tick lets the new view reach the client before the key is pressed; the next tick
        // handles the use.
        game.tick();
        game.client.options.keyUse.click();
        game.tick();
    }

    /** Picks up the player's stack of {@code item} in the open menu and puts it into slot {@code to}. */
    static void put(AbstractContainerMenu menu, ServerPlayer player, Item item, int to) {
        // Takes the first slot backed by the player's Inventory holding the item; a PICKUP with
        // button 0 lifts the whole stack onto the cursor, and a second PICKUP on slot to sets it
        // down there.
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.slots.get(i).container instanceof Inventory && menu.slots.get(i).getItem().is(item)) {
                menu.clicked(i, 0, ClickType.PICKUP, player);
                menu.clicked(to, 0, ClickType.PICKUP, player);
                return;
            }
        }
        // fail throws, so the test stops here when the item is missing.
        fail("no " + item + " in the inventory");
    }

    /** The ship as a chunk save and load would bring her back. */
    static PirateShipEntity reload(GameStart game, PirateShipEntity ship) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, game.level.registryAccess());
        // save must return true, or no data was written to load back.
        assertTrue(ship.save(out));
        // She is removed as unloaded to her chunk, not killed, so what is checked is state kept
        // over a chunk unload.
        ship.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        game.tick(2);
        // loadEntityRecursive rebuilds the entity, with any passengers, from the saved tag under a
        // LOAD spawn request; the identity mapper passes it back unchanged, and the cast fails if
        // anything but a ship returns.
        Entity back = EntityType.loadEntityRecursive(out.buildResult(), game.level,
                new EntitySpawnRequest(EntitySpawnReason.LOAD, true), e -> e);
        game.tick(2);
        return (PirateShipEntity) back;
    }

    /** The capstan lets the anchor go, clearing bystanders off the bars' sweep; taken again it
     *  heaves her anchor up only while the pusher holds forward. */
    @Test
    void capstanDropsTheAnchorAndHeavesItUp() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        CapstanEntity capstan = find(game, CapstanEntity.class, c -> true);
        // The capstan's centre in the ship frame; the bystander stands one block along +x from it,
        // inside the bars' sweep, while the player at z -3.5 is 2.5 blocks from it, outside.
        Vec3 centre = at(ship, 0, 4.5, -6);
        ServerPlayer bystander = new ServerPlayer(game.server, game.level, "Bystander");
        bystander.setPos(centre.x + 1.0, centre.y, centre.z);
        game.level.addFreshEntity(bystander);
        // The hand is emptied so the click is a bare use of the fitting.
        hold(game, ItemStack.EMPTY);
        stand(game, at(ship, 0, 4.5, -3.5));

        click(game, capstan, 0.5);
        assertTrue(ship.isAnchored(), "let go");
        // The push carries the bystander further along +x, away from the centre he stood beside.
        assertTrue(bystander.getDeltaMovement().x > 0.5, "knocked out of the sweep: " + bystander.getDeltaMovement());
        assertTrue(bystander.getHealth() < bystander.getMaxHealth(), "struck by the bars");
        assertEquals(game.player.getMaxHealth(), game.player.getHealth(), "off the sweep, untouched");
        // Twenty ticks let the drop finish: progress 1.0 means fully down, with a depth over 1.
        game.tick(20);
        float depth = ship.anchorDepth();
        assertTrue(depth > 1 && ship.anchorProgress() == 1.0F, "on the bottom at " + depth);

        // A second click with the anchor down puts the player at the bars as pusher instead of
        // dropping again.
        click(game, capstan, 0.5);
        assertEquals(game.player.getUUID(), ship.capstanPusher().orElseThrow(), "at the bars");
        game.tick(10);
        assertEquals(1.0F, ship.anchorProgress(), "no heave without pushing");
        game.client.options.keyUp.setDown(true);
        // Forward must be held to heave; the loop stops as soon as she is unanchored, or after 400
        // ticks.
        for (int i = 0; i < 400 && ship.isAnchored(); i++) game.tick();
        game.client.options.keyUp.setDown(false);
        assertFalse(ship.isAnchored(), "anchor stowed, progress " + ship.anchorProgress());
        assertTrue(ship.capstanPusher().isEmpty(), "let go of the bars at the top");
    }

    /** From the water the ladder takes a climber up onto her deck; from the deck it lets him down into the water. */
    @Test
    void ladderClimbsUpAndDown() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        // Of the ladders, the one with a positive side.
        LadderEntity ladder = find(game, LadderEntity.class, l -> l.side() > 0);
        hold(game, ItemStack.EMPTY);
        // 1.5 blocks outward from the ladder: the direction from the ship's centre to the ladder,
        // its y zeroed by multiply(1, 0, 1), normalized and scaled.
        stand(game, ladder.position().add(ladder.position().subtract(ship.position()).multiply(1, 0, 1).normalize().scale(1.5)));

        // From the water the rungs are aimed at 1 above the ladder's feet; mounting makes the
        // ladder his vehicle.
        use(game, ladder, 1);
        assertSame(ladder, game.player.getVehicle(), "on the rungs");
        game.client.options.keyUp.setDown(true);
        // Sixty-five ticks of forward take him to the top, where he leaves the rungs onto the
        // deck.
        game.tick(65);
        game.client.options.keyUp.setDown(false);
        game.tick();
        assertNull(game.player.getVehicle(), "over the rail");
        assertEquals(ship.getY() + 4.5, game.player.getY(), 0.01, "on her deck");

        // From the deck the rungs are higher up, so the aim is 4 above the ladder's feet.
        use(game, ladder, 4);
        assertSame(ladder, game.player.getVehicle(), "back on the rungs");
        game.client.options.keyDown.setDown(true);
        // Eighty ticks of back carry him down, and he lets go at the ladder's own Y.
        game.tick(80);
        game.client.options.keyDown.setDown(false);
        game.tick();
        assertNull(game.player.getVehicle(), "let go at the foot");
        assertEquals(ladder.getY(), game.player.getY(), 0.01, "in the water at her side");
    }

    /** A door goes in a door slot, blocks while shut and toggles on each click. */
    @Test
    void doorToggles() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        // Slot 0 holds a door; the player stands at (-0.5, 4.5, 3.5) in the ship frame to reach
        // it.
        FurnitureSlotEntity door = slot(game, 0);
        stand(game, at(ship, -0.5, 4.5, 3.5));
        hold(game, new ItemStack(Items.OAK_DOOR));

        // The first click with a door in hand places it: the ship stores the block id and the held
        // door is used up.
        click(game, door, 1);
        assertEquals("minecraft:oak_door", ship.furniture(0));
        assertTrue(game.player.getMainHandItem().isEmpty(), "the door was used");
        assertTrue(door.canBeCollidedWith(game.player), "shut, it blocks");
        // Each later click toggles; open adds "|o" to the stored id and shutting removes it again.
        click(game, door, 1);
        assertEquals("minecraft:oak_door|o", ship.furniture(0));
        assertFalse(door.canBeCollidedWith(game.player), "open, it lets by");
        click(game, door, 1);
        assertEquals("minecraft:oak_door", ship.furniture(0));
    }

    /** A bed in a berth refuses sleep by day; by night it takes the sleeper, who wakes where he stood. */
    @Test
    void bedSleepsOnlyAtNightAndWakesWhereHeStood() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        // Slot 2 is the berth, reached from (-1.5, 1.75, -7) in the ship frame.
        FurnitureSlotEntity berth = slot(game, 2);
        stand(game, at(ship, -1.5, 1.75, -7));
        hold(game, new ItemStack(Items.RED_BED));
        click(game, berth, 0.5);
        assertEquals("minecraft:red_bed", ship.furniture(2));

        // By day the placed bed leaves him awake, and his latest message is the no-sleep key.
        click(game, berth, 0.5);
        assertFalse(game.player.isSleeping(), "no sleep by day");
        assertEquals("block.minecraft.bed.no_sleep", game.player.messages.get(game.player.messages.size() - 1).getString());

        // Time of day 13000 is night, when the bed takes a sleeper.
        game.level.setDayTime(13000);
        // The standing spot is kept in the ship's frame, so it can be turned back into a world
        // point from wherever she lies after the night.
        Vec3 stood = ShipGeometry.toModelOffset(game.player.position().subtract(ship.position()), ship.getYRot());
        click(game, berth, 0.5);
        assertTrue(game.player.isSleeping(), "asleep at night");
        // After three ticks the sleeper must lie within 0.6 of the slot's furniture spot.
        game.tick(3);
        assertTrue(game.player.position().distanceTo(ship.furnitureSpot(2)) < 0.6, "on the mattress");
        // Up to 200 ticks for the night to pass; isBrightOutside then confirms morning.
        for (int i = 0; i < 200 && game.player.isSleeping(); i++) game.tick();
        assertFalse(game.player.isSleeping(), "woke in the morning");
        assertTrue(game.level.isBrightOutside());
        Vec3 back = ship.position().add(ShipGeometry.toWorldOffset(stood, ship.getYRot()));
        assertEquals(0, game.player.position().distanceTo(back), 0.1, "back where he stood");
    }

    /** A berth's chest opens 27 slots and keeps what is put in, over a save; six blows take it
     *  down, five do not, and it drops with its contents. */
    @Test
    void chestKeepsItsItemsAndSixBlowsTakeItDown() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        // The berth of slot 9, reached from (1.5, 1.75, -1) in the ship frame.
        stand(game, at(ship, 1.5, 1.75, -1));
        hold(game, new ItemStack(Items.CHEST));
        click(game, slot(game, 9), 0.5);
        assertEquals("minecraft:chest", ship.furniture(9));

        game.player.getInventory().add(new ItemStack(Items.DIAMOND, 3));
        click(game, slot(game, 9), 0.5);
        ChestMenu menu = assertInstanceOf(ChestMenu.class, game.player.containerMenu);
        // Slots not backed by the player's inventory are the chest's own, and there must be 27.
        assertEquals(27, menu.slots.stream().filter(s -> !(s.container instanceof Inventory)).count());
        // Menu slot 5 is one of the chest's, which come before the player's slots in a ChestMenu.
        put(menu, game.player, Items.DIAMOND, 5);
        game.player.closeContainer();
        game.tick();

        // The returned ship stands in for the removed one, and slot 9 is looked up afresh.
        ship = reload(game, ship);
        click(game, slot(game, 9), 0.5);
        menu = assertInstanceOf(ChestMenu.class, game.player.containerMenu);
        assertEquals(3, menu.slots.get(5).getItem().getCount(), "kept over the save");
        assertTrue(menu.slots.get(5).getItem().is(Items.DIAMOND));
        game.player.closeContainer();

        // Each blow hits the client copy of slot 9, looked up again by id, and a tick passes.
        for (int blow = 1; blow <= 5; blow++) {
            game.client.gameMode.attack(game.client.player, game.client.level.getEntity(slot(game, 9).getId()));
            game.tick();
        }
        assertEquals("minecraft:chest", ship.furniture(9), "stands five blows");
        // The sixth blow takes the chest: its stored id becomes empty, and the chest and its three
        // diamonds drop within 8 of the ship's box.
        game.client.gameMode.attack(game.client.player, game.client.level.getEntity(slot(game, 9).getId()));
        game.tick();
        assertEquals("", ship.furniture(9), "down at the sixth");
        List<ItemStack> dropped = new ArrayList<>();
        for (ItemEntity drop : game.level.getEntitiesOfClass(ItemEntity.class, ship.getBoundingBox().inflate(8))) dropped.add(drop.getItem());
        assertTrue(dropped.stream().anyMatch(s -> s.is(Items.CHEST)), "the chest dropped: " + dropped);
        assertTrue(dropped.stream().anyMatch(s -> s.is(Items.DIAMOND) && s.getCount() == 3), "its contents dropped: " + dropped);
    }

    /** Slot 22 takes only a crafting table, which opens the ship's crafting menu. */
    @Test
    void craftingTableOpensTheShipCraftingMenu() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        // The bench spot of slot 22, at (-1.5, 4.5, 7) in the ship frame.
        stand(game, at(ship, -1.5, 4.5, 7));
        hold(game, new ItemStack(Items.FURNACE));
        // A furnace is refused here and the slot stays empty, so the crafting table can go in
        // after.
        click(game, slot(game, 22), 0.5);
        assertEquals("", ship.furniture(22), "no furnace in the bench's place");
        hold(game, new ItemStack(Items.CRAFTING_TABLE));
        click(game, slot(game, 22), 0.5);
        assertEquals("minecraft:crafting_table", ship.furniture(22));
        // With the table in place, a click opens the ship's crafting menu.
        click(game, slot(game, 22), 0.5);
        assertInstanceOf(ShipCraftingMenu.class, game.player.containerMenu);
    }

    /** The furnace in slot 23 smelts what it is given and pays out the experience when the output is taken. */
    @Test
    void furnaceSmeltsAndPaysXpOnTakingTheOutput() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        stand(game, at(ship, 1.5, 4.5, 7));
        hold(game, new ItemStack(Items.FURNACE));
        click(game, slot(game, 23), 0.5);
        assertEquals("minecraft:furnace", ship.furniture(23));

        // Two raw iron to smelt and one coal to burn.
        game.player.getInventory().add(new ItemStack(Items.RAW_IRON, 2));
        game.player.getInventory().add(new ItemStack(Items.COAL));
        click(game, slot(game, 23), 0.5);
        FurnaceMenu menu = assertInstanceOf(FurnaceMenu.class, game.player.containerMenu);
        // In a FurnaceMenu slot 0 is the input, 1 the fuel and 2 the result.
        put(menu, game.player, Items.RAW_IRON, 0);
        put(menu, game.player, Items.COAL, 1);
        // Both smelts must finish within 420 ticks.
        game.tick(420);
        ItemStack out = menu.slots.get(2).getItem();
        assertTrue(out.is(Items.IRON_INGOT) && out.getCount() == 2, "smelted: " + out);
        assertTrue(game.level.getEntitiesOfClass(ExperienceOrb.class, ship.getBoundingBox().inflate(8)).isEmpty(), "no pay before the take");

        // A PICKUP on the result slot takes the ingots and pays out, as a single orb.
        menu.clicked(2, 0, ClickType.PICKUP, game.player);
        List<ExperienceOrb> orbs = game.level.getEntitiesOfClass(ExperienceOrb.class, ship.getBoundingBox().inflate(8));
        assertEquals(1, orbs.size());
        assertEquals(1, orbs.get(0).getValue(), "1.4 earned pays 1");
    }

    /** The anvil opens the ship's anvil menu and wears with use: chipped, damaged, then gone, closing the menu. */
    @Test
    void anvilWearsFromChippedToDamagedToGone() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        stand(game, at(ship, 1.5, 4.5, 10));
        hold(game, new ItemStack(Items.ANVIL));
        click(game, slot(game, 24), 0.5);
        game.player.getInventory().add(new ItemStack(Items.DIAMOND));
        // The second click, with a diamond in the inventory, opens the anvil menu, and the diamond
        // goes into its first input.
        click(game, slot(game, 24), 0.5);
        ShipAnvilMenu menu = assertInstanceOf(ShipAnvilMenu.class, game.player.containerMenu);
        put(menu, game.player, Items.DIAMOND, 0);

        // worn starts with the anvil's id and gains each new id the slot takes.
        List<String> worn = new ArrayList<>(List.of(ship.furniture(24)));
        // Each pass renames the diamond and takes the result from slot 2; if the menu is still
        // open the carried stack goes back into input 0. The loop ends when the anvil is gone and
        // the menu closes, or after 300 uses.
        for (int use = 0; use < 300 && game.player.containerMenu == menu; use++) {
            menu.setItemName("Gem " + use);
            menu.clicked(2, 0, ClickType.PICKUP, game.player);
            if (!ship.furniture(24).equals(worn.get(worn.size() - 1))) worn.add(ship.furniture(24));
            if (game.player.containerMenu == menu) menu.clicked(0, 0, ClickType.PICKUP, game.player);
        }
        // Each stage appears once, in order; the last, "", is the empty slot.
        assertEquals(List.of("minecraft:anvil", "minecraft:chipped_anvil", "minecraft:damaged_anvil", ""), worn);
        assertNull(game.player.containerMenu, "the menu closed with the anvil");
        // The stack carried when the menu closed is back in the inventory.
        assertTrue(game.player.getInventory().hasAnyMatching(s -> s.is(Items.DIAMOND)), "the work came back");
    }

    /** Gear put on the cabin stand is remembered by the ship and back on the stand after a save. */
    @Test
    void cabinStandRemembersItsGear() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        stand(game, at(ship, 2.5, 4.5, 10));
        // The first item of the first pirate outfit, which must end up in the stand's head slot.
        Item hat = GarriLinMod.PIRATE_OUTFIT_1_ITEMS.get(0).get();
        hold(game, new ItemStack(hat));
        // The stand is clicked 1.8 above its feet with the hat in hand.
        click(game, find(game, CabinStandEntity.class, s -> true), 1.8);
        assertTrue(game.player.getMainHandItem().isEmpty(), "hat taken");

        // The reloaded ship is not needed here; the stand is looked up afresh afterwards.
        reload(game, ship);
        CabinStandEntity again = find(game, CabinStandEntity.class, s -> true);
        assertTrue(again.getItemBySlot(EquipmentSlot.HEAD).is(hat), "the stand wears it again");
    }

    /** A dye used on a sail paints it and is used up once; the same colour again takes none. */
    @Test
    void dyeingASailUsesOneDye() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        stand(game, at(ship, 0, 4.5, 0));
        Vec3 eye = game.player.getEyePosition();
        // The aim point on sail 2 in the ship frame, turned into yaw and pitch as use does, with
        // Math.hypot giving the horizontal length.
        Vec3 sail = at(ship, 1.5, 8.0, -2.95).subtract(eye);
        game.player.setYRot((float) Math.toDegrees(Math.atan2(-sail.x, sail.z)));
        game.player.setXRot((float) -Math.toDegrees(Math.atan2(sail.y, Math.hypot(sail.x, sail.z))));
        hold(game, new ItemStack(Items.RED_DYE, 2));

        // The dye is used as an item, not as an entity interaction, from the aim set above.
        game.client.gameMode.useItem(game.client.player, InteractionHand.MAIN_HAND);
        game.tick();
        assertEquals(DyeColor.RED, ship.getSailColor(2));
        assertEquals(1, game.player.getMainHandItem().getCount(), "one dye used");
        // Sail 2 is already red, so a second use leaves the stack at 1.
        game.client.gameMode.useItem(game.client.player, InteractionHand.MAIN_HAND);
        game.tick();
        assertEquals(1, game.player.getMainHandItem().getCount(), "already red: none used");
    }

    /** The muster book stays open only for a skipper seated in the cabin chair; the cabin chest opens its 27 slots. */
    @Test
    void cabinChairMusterBookAndChest() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        // On deck at (0, 4.5, 10) in the ship frame, within reach of the book, chair and cabin
        // chest.
        stand(game, at(ship, 0, 4.5, 10));
        hold(game, ItemStack.EMPTY);
        CabinBookEntity book = find(game, CabinBookEntity.class, b -> true);

        click(game, book, 0.1);
        assertNull(game.player.containerMenu, "standing, the book does not stay open");
        CabinChairEntity chair = find(game, CabinChairEntity.class, c -> true);
        // Clicking the chair seats the player, and the chair must report this ship as its own.
        click(game, chair, 0.5);
        assertSame(chair, game.player.getVehicle(), "seated");
        assertSame(ship, chair.shipOf());
        click(game, book, 0.1);
        // Twenty ticks pass to show the ledger stays open while he sits, on the server and on his
        // client.
        game.tick(20);
        assertInstanceOf(SailorLedgerMenu.class, game.player.containerMenu, "open while he sits");
        assertInstanceOf(SailorLedgerMenu.class, game.client.player.containerMenu, "and on his screen");

        // The menu is closed and he leaves the chair before the cabin chest is opened.
        game.player.closeContainer();
        game.player.stopRiding();
        game.tick();
        click(game, find(game, CabinChestEntity.class, c -> true), 0.5);
        ChestMenu chest = assertInstanceOf(ChestMenu.class, game.player.containerMenu);
        // As with the berth chest, the slots outside the player's inventory must number 27.
        assertEquals(27, chest.slots.stream().filter(s -> !(s.container instanceof Inventory)).count());
    }
}
