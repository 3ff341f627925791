/*
 * Game tests for the sailor hand, run against a booted game in which a server player, his client
 * copy and a level are driven tick by tick. Each test boots its own game through GameStart and
 * talks to it the way a player would: client item use, attacks and clicks, prefixed commands and
 * menu button clicks. The assertions then read the server side: entities found by class in a box,
 * targets, follow spots, menus and ship counts. The helpers at the foot spawn mobs at exact
 * points, sign hands on to the player, run commands and lay down the water and ship that the
 * shipboard tests need.
 */
package com.garrilin;

import static org.junit.jupiter.api.Assertions.*;

import com.garrilin.client.SailorLedgerScreen;
import com.garrilin.client.SailorStatusScreen;
import com.garrilin.ship.CabinBookEntity;
import com.garrilin.ship.CabinChairEntity;
import com.garrilin.ship.CabinChestEntity;
import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.SailorBoatEntity;
import com.garrilin.ship.SailorEntity;
import com.garrilin.ship.SailorKitMenu;
import com.garrilin.ship.SailorLedgerMenu;
import com.garrilin.ship.SailorShips;
import com.garrilin.ship.ShipGeometry;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameStart;

import org.junit.jupiter.api.Test;

/**
 * The class holds no fields, so nothing carries over between tests except what GameStart.boot
 * itself shares.
 */
class SailorTest {

    /** The player's spawn egg signs the new sailor on; /pirate stop stands down his hands and says how many. */
    @Test
    void spawnEggSignsOnAndPirateStopStandsDown() {
        GameStart game = GameStart.boot(true);
        // The egg is used on the top face of this plank, so the hit vector sits at y 64, just
        // above it.
        game.level.setBlock(new BlockPos(0, 63, 2), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        game.player.setPos(0.5, 64, 0.5);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GarriLinMod.SAILOR_SPAWN_EGG.get()));
        game.tick();
        BlockHitResult hit = new BlockHitResult(new Vec3(0.5, 64, 2.5), Direction.UP, new BlockPos(0, 63, 2), false);
        game.client.gameMode.useItemOn(game.client.player, InteractionHand.MAIN_HAND, hit);
        // The search box is the player's block grown 16 each way, so it takes in the spot two
        // blocks off where the egg was used.
        List<SailorEntity> hands = game.level.getEntitiesOfClass(SailorEntity.class, new AABB(game.player.blockPosition()).inflate(16));
        assertEquals(1, hands.size());
        assertTrue(hands.get(0).isOwnedBy(game.player));

        // The command's return value is the number of hands stood down: one here, the sailor the
        // egg just made.
        int stood = game.server.getCommands().performPrefixedCommand(
                new CommandSourceStack(game.level, game.player), "pirate stop");
        assertEquals(1, stood);
    }

    /** The egg will not go into a spawner; another player's orders leave a man who is not his alone. */
    @Test
    void eggRefusesSpawnersAndOthersCommandsLeaveHimBe() {
        GameStart game = GameStart.boot(true);
        BlockPos spawner = new BlockPos(0, 63, 2);
        game.level.setBlock(spawner, Blocks.SPAWNER.defaultBlockState(), 3);
        game.player.setPos(0.5, 64, 0.5);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GarriLinMod.SAILOR_SPAWN_EGG.get()));
        game.tick();
        game.client.gameMode.useItemOn(game.client.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0.5, 64, 2.5), Direction.UP, spawner, false));
        // The box is grown around the spawner itself, so an empty result means no sailor came of
        // the egg anywhere near it.
        assertTrue(game.level.getEntitiesOfClass(SailorEntity.class, new AABB(spawner).inflate(16)).isEmpty());

        SailorEntity hand = signOn(game, 2.5, 0.5);
        Zombie foe = spawn(game, EntityTypes.ZOMBIE, 6.5, 0.5);
        hand.setTarget(foe);
        ServerPlayer other = new ServerPlayer(game.server, game.level, "Other");
        other.setPos(1.5, 64, 1.5);
        game.level.addFreshEntity(other);
        // Both commands count nothing for the other player, and the checks below show neither
        // reached this hand.
        assertEquals(0, command(game, other, "pirate stop"));
        assertEquals(0, command(game, other, "sailor track 2"));
        assertSame(foe, hand.getTarget());
        // A follow spot equal to the owner's own position means no track offset was ever set for
        // him.
        assertEquals(game.player.position(), hand.followSpot(game.player));
    }

    /** /sailor track 1|2 sets his own hands' track on alternate quarters; 3 is out of range; /pirate stop reaches 96 blocks. */
    @Test
    void trackAlternatesQuartersAndStopReachesHisHandsNearby() {
        GameStart game = GameStart.boot(true);
        game.player.setPos(0.5, 64, 0.5);
        // Yaw 0 faces positive z, so the offsets asserted below read as behind (negative z) and
        // abeam (x).
        game.player.setYRot(0.0F);
        SailorEntity a = signOn(game, 2.5, 0.5);
        SailorEntity b = signOn(game, -1.5, 0.5);
        // This hand stands 150 blocks off, beyond the reach of /pirate stop, and so keeps his
        // target and gets no track.
        SailorEntity far = signOn(game, 150.5, 0.5);
        Zombie foe = spawn(game, EntityTypes.ZOMBIE, 6.5, 0.5);
        for (SailorEntity hand : List.of(a, b, far)) hand.setTarget(foe);

        // Of the three who share a target, only a and b are near enough; the count of 2 agrees
        // with the message text checked next.
        assertEquals(2, command(game, game.player, "pirate stop"));
        assertTrue(game.player.messages.stream().anyMatch(m -> m.getString().equals("2 sailors stand down")));
        assertNull(a.getTarget());
        assertNull(b.getTarget());
        assertSame(foe, far.getTarget());

        Vec3 me = game.player.position();
        assertEquals(2, command(game, game.player, "sailor track 1"));
        Vec3 offA = a.followSpot(game.player).subtract(me), offB = b.followSpot(game.player).subtract(me);
        assertEquals(-2.0, offA.z, 1e-6);
        assertEquals(-2.0, offB.z, 1e-6);
        // Track 1 puts both hands two blocks astern, one each side: x offsets summing to 0 and 2
        // apart means plus and minus 1.
        assertEquals(0.0, offA.x + offB.x, 1e-6);
        assertEquals(2.0, Math.abs(offA.x - offB.x), 1e-6);

        assertEquals(2, command(game, game.player, "sailor track 2"));
        offA = a.followSpot(game.player).subtract(me);
        offB = b.followSpot(game.player).subtract(me);
        assertEquals(0.0, offA.z, 1e-6);
        // Track 2 brings them abreast of the officer at z 0, four blocks apart across him.
        assertEquals(4.0, Math.abs(offA.x - offB.x), 1e-6);
        assertEquals(me, far.followSpot(game.player));

        // Out of range, the command counts nobody and leaves a's offset as track 2 set it.
        assertEquals(0, command(game, game.player, "sailor track 3"));
        assertEquals(offA, a.followSpot(game.player).subtract(me));
    }

    /** Ashore he walks after his officer, and leaps to him once left far behind. */
    @Test
    void followsHisOwnerAshore() {
        GameStart game = GameStart.boot(true);
        game.player.setPos(0.5, 64, 0.5);
        SailorEntity hand = signOn(game, 0.5, 0.5);
        // The officer moves 12 blocks in one step and the hand is left to walk the gap over 60
        // ticks.
        game.player.setPos(12.5, 64, 0.5);
        game.tick(60);
        assertTrue(hand.distanceTo(game.player) < 4.0, "walked after him: " + hand.position());

        // A plank under the far spot gives the hand ground to land on when he leaps the 60 blocks.
        game.level.setBlock(new BlockPos(60, 63, 0), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        game.player.setPos(60.5, 64, 0.5);
        // Three ticks are too few to walk 60 blocks, so being within one block means he was put
        // beside his officer.
        game.tick(3);
        assertTrue(hand.distanceTo(game.player) < 1.0, "leapt to him: " + hand.position());
    }

    /** Posted from her muster to the gun deck, he goes down the companionway to his station and
     *  keeps to it when his officer walks away. */
    @Test
    void holdsHisStationAboard() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity her = shipAt(game, 0.5, 0.5);
        // Ship-local points become world points by rotating them with the ship's yaw and adding
        // her position; the same sum is used below for the stations.
        Vec3 muster = her.position().add(ShipGeometry.toWorldOffset(ShipGeometry.CREW_MUSTER, her.getYRot()));
        game.player.setPos(muster.x, muster.y, muster.z);
        SailorEntity hand = signOn(game, muster.x, muster.z);
        // spawn always sets y 64, so the hand is moved to the muster's true height on deck.
        hand.setPos(muster.x, muster.y, muster.z);
        hand.postAtShip(her, muster);
        game.tick();
        // takePost follows postAtShip and a tick, so by then the hand is already mustered aboard.
        hand.takePost(her, 6);
        Vec3 post = ShipGeometry.CREW_POSTS[6];
        assertFalse(ShipGeometry.GUN_STATIONS[6].onDeck(), "post 6 is on the gun deck");

        // The officer walks eight blocks off to show that the station, not the officer, governs
        // where the hand goes.
        game.player.setPos(muster.x, muster.y, muster.z + 8);
        game.tick(160);
        Vec3 station = her.position().add(ShipGeometry.toWorldOffset(post, her.getYRot()));
        assertTrue(hand.position().distanceTo(station) < 0.6, "at his station: " + hand.position() + " / " + station);
        // Besides standing at his station he must still be reckoned aboard her, not stood on some
        // other footing.
        assertSame(her, SailorShips.shipUnder(hand));

        // Set down abaft the mainmast, a body's width from its side, he works round it to gun 1.
        Vec3 byTheMast = her.position().add(ShipGeometry.toWorldOffset(new Vec3(-0.375, 4.5, -1.86), her.getYRot()));
        // He is set down at the local point in the comment above, and then posted to gun 1 with
        // 300 ticks to get round.
        hand.setPos(byTheMast.x, byTheMast.y, byTheMast.z);
        hand.takePost(her, 1);
        game.tick(300);
        station = her.position().add(ShipGeometry.toWorldOffset(ShipGeometry.CREW_POSTS[1], her.getYRot()));
        assertTrue(hand.position().distanceTo(station) < 0.6, "round the mast to gun 1: " + hand.position() + " / " + station);
    }

    /** He takes on whoever strikes his officer, and whatever his officer strikes. */
    @Test
    void backsHisOfficerInAFight() {
        GameStart game = GameStart.boot(true);
        game.player.setPos(0.5, 64, 0.5);
        SailorEntity hand = signOn(game, 1.5, 0.5);
        Zombie striker = spawn(game, EntityTypes.ZOMBIE, -2.5, 0.5);
        // One tick lets the new zombie settle in the world before it strikes.
        game.tick();
        // The zombie's blow lands on the officer; four ticks later the hand must have taken the
        // striker as his own target.
        assertTrue(striker.doHurtTarget(game.level, game.player));
        game.tick(4);
        assertSame(striker, hand.getTarget());

        // The first zombie is discarded so the hand's next target can only come from the officer's
        // own blow.
        striker.discard();
        Zombie struck = spawn(game, EntityTypes.ZOMBIE, 3.5, 0.5);
        game.tick();
        // The blow goes through the client game mode on the client copy, as a real click would.
        game.client.gameMode.attack(game.client.player, game.client.player.connection.clientCopy(struck));
        game.tick(40);
        // Only the officer's first blow comes from him; a loss of more than one point from full
        // health is taken as the hand's work.
        assertTrue(struck.getHealth() < struck.getMaxHealth() - 1.0F, "he joined in");
    }

    /** Left ashore as his officer goes aboard and stands off, he never leaps onto her deck but makes
     *  for the water and rows after her; no blow lands on his boat. */
    @Test
    void followsByBoatWhenHisOwnerSailsOff() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity her = shipAt(game, 0.5, 0.5);
        // A dry plank floor at y 61 with air above, inside the pool that shipAt lays, gives
        // officer and hand shore ground to stand on apart from the ship.
        for (int x = 34; x <= 40; x++) for (int z = -4; z <= 4; z++) {
            game.level.setBlock(new BlockPos(x, 61, z), Blocks.OAK_PLANKS.defaultBlockState(), 2);
            game.level.setBlock(new BlockPos(x, 62, z), Blocks.AIR.defaultBlockState(), 2);
        }
        game.player.setPos(36.5, 62, 0.5);
        SailorEntity hand = signOn(game, 36.5, 0.5);
        // Set to y 62 so he stands on the planks rather than at spawn's fixed y 64.
        hand.setPos(36.5, 62, 0.5);
        game.player.setPos(39.5, 62, 3.5);
        game.tick(40);
        assertTrue(hand.distanceTo(game.player) < 4.0, "followed him ashore: " + hand.position());

        Vec3 muster = her.position().add(ShipGeometry.toWorldOffset(ShipGeometry.CREW_MUSTER, her.getYRot()));
        game.player.setPos(muster.x, muster.y, muster.z);
        // The loop ends at 120 ticks or once he rides something, and every tick it checks he was
        // never put on her deck.
        for (int i = 0; i < 120 && !hand.isPassenger(); i++) {
            game.tick();
            assertNotSame(her, SailorShips.shipUnder(hand), "never put on her deck: " + hand.position());
        }
        // The boat he took must be one he owns, which is what the refused blow below relies on.
        SailorBoatEntity boat = assertInstanceOf(SailorBoatEntity.class, hand.getVehicle(), "took to a boat");
        assertTrue(hand.owns(boat));
        game.client.gameMode.attack(game.client.player, game.client.player.connection.clientCopy(boat));
        // A swing that stays false shows the attack was turned away before the player struck.
        assertFalse(game.player.swinging, "a blow at a boat carrying the sailor who launched it is refused");

        // The distance is taken once he is afloat; after 100 ticks it must have shrunk by more
        // than five blocks.
        double was = hand.distanceTo(her);
        game.tick(100);
        assertTrue(hand.distanceTo(her) < was - 5.0, "rowed after her: " + hand.position());
    }

    /** His officer's right-click opens his kit; locked wells take nothing, open ones only what fits them. */
    @Test
    void ownersClickOpensTheKitAndItsWellsKeepTheRules() {
        GameStart game = GameStart.boot(true);
        game.player.setPos(0.5, 64, 0.5);
        SailorEntity hand = signOn(game, 1.5, 0.5);
        game.tick();
        Entity mine = game.client.player.connection.clientCopy(hand);
        // The owner's right-click goes through the client on the hand's client copy; a tick later
        // the server menu and client screen are both checked.
        game.client.gameMode.interact(game.client.player, mine, new EntityHitResult(mine, mine.position()), InteractionHand.MAIN_HAND);
        game.tick();
        SailorKitMenu kit = assertInstanceOf(SailorKitMenu.class, game.player.containerMenu);
        assertInstanceOf(SailorStatusScreen.class, game.client.gui.screen());

        game.player.getInventory().setItem(0, new ItemStack(GarriLinMod.PIRATE_MUSKET.get()));
        game.player.getInventory().setItem(1, new ItemStack(GarriLinMod.CUTLASS.get()));
        // By the moves below, menu index 31 holds the musket from hotbar slot 0 and index 32 the
        // cutlass from slot 1.
        int belt = 31;
        kit.quickMoveStack(game.player, belt);
        kit.quickMoveStack(game.player, belt + 1);
        // The first move was the musket, and it did not land in well 1 while the hand is green.
        assertTrue(kit.getSlot(1).getItem().isEmpty(), "the firearm well is locked for a green hand");
        assertTrue(kit.getSlot(0).getItem().is(GarriLinMod.CUTLASS.get()));
        // Well 0 took the cutlass, but musket balls may not go in it.
        assertFalse(kit.getSlot(0).mayPlace(new ItemStack(GarriLinMod.MUSKET_BALL.get())));

        // Logging 90 in one go lifts him to veteran rank 4, which unlocks the firearm well.
        hand.logAKill(90);
        assertEquals(4, hand.veteran());
        assertTrue(kit.getSlot(1).mayPlace(new ItemStack(GarriLinMod.PIRATE_MUSKET.get())));
        kit.quickMoveStack(game.player, belt);
        assertTrue(kit.getSlot(1).getItem().is(GarriLinMod.PIRATE_MUSKET.get()));

        ServerPlayer other = new ServerPlayer(game.server, game.level, "Other");
        game.level.addFreshEntity(other);
        // A stranger's right-click opens no menu for him at all.
        other.interactOn(hand, InteractionHand.MAIN_HAND, hand.position());
        assertNull(other.containerMenu);
    }

    /** A pirate is worth 10, a captain 50, another hostile 1; a spawner's mob nothing. */
    @Test
    void killsLogByKindAndSpawnerMobsNothing() {
        GameStart game = GameStart.boot(true);
        game.player.setPos(0.5, 64, 0.5);
        SailorEntity hand = signOn(game, 1.5, 0.5);
        // Each slain kind adds its own worth: pirate 10, then a zombie 1, for 11 in all.
        slay(game, hand, spawn(game, GarriLinMod.PIRATE.get(), 2.5, 0.5));
        assertEquals(10, hand.xp());
        slay(game, hand, spawn(game, EntityTypes.ZOMBIE, 2.5, 0.5));
        assertEquals(11, hand.xp());
        // A zombie spawned with SPAWNER as its reason counts nothing, so xp stays at 11.
        slay(game, hand, EntityTypes.ZOMBIE.spawn(game.level, new BlockPos(2, 64, 0), EntitySpawnReason.SPAWNER));
        assertEquals(11, hand.xp());
        slay(game, hand, spawn(game, GarriLinMod.PIRATE_CAPTAIN.get(), 2.5, 0.5));
        // The captain's 50 brings the count to 61, and reaching rank 3 leaves 61 - 20 - 30 = 11 as
        // the assertion writes it.
        assertEquals(3, hand.veteran());
        assertEquals(61 - 20 - 30, hand.xp());
    }

    /** Seated in her cabin chair, the skipper's muster book signs on, recalls, discharges and crafts. */
    @Test
    void musterBookSignsOnRecallsDischargesAndCrafts() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity her = shipAt(game, 0.5, 0.5);
        // The officer is set 4.5 above the ship's origin, and two ticks pass before her cabin
        // chair, book and chest are looked for within 20 blocks of her.
        game.player.setPos(her.getX(), her.getY() + 4.5, her.getZ());
        game.tick(2);
        CabinChairEntity chair = game.level.getEntitiesOfClass(CabinChairEntity.class, her.getBoundingBox().inflate(20)).get(0);
        CabinBookEntity book = game.level.getEntitiesOfClass(CabinBookEntity.class, her.getBoundingBox().inflate(20)).get(0);
        click(game, game.level.getEntitiesOfClass(CabinChestEntity.class, her.getBoundingBox().inflate(20)).get(0));
        // Ten cobblestone go into the cabin chest's first slot; the craft at the end draws these
        // ship's stores down to 8.
        game.player.containerMenu.getSlot(0).set(new ItemStack(Items.COBBLESTONE, 10));
        game.player.closeContainer();
        game.tick();
        click(game, chair);
        // He must be riding the chair before the book is clicked, since the book is meant to work
        // for the seated skipper.
        assertSame(chair, game.player.getVehicle());
        click(game, book);
        game.tick();
        SailorLedgerMenu ledger = assertInstanceOf(SailorLedgerMenu.class, game.player.containerMenu);
        assertInstanceOf(SailorLedgerScreen.class, game.client.gui.screen());
        int id = ledger.containerId;

        game.client.gameMode.handleInventoryButtonClick(id, SailorLedgerMenu.BUTTON_SIGN_ON);
        // With no emeralds on him, signing on adds no crew.
        assertEquals(0, her.crewAboard());
        game.player.getInventory().setItem(3, new ItemStack(Items.EMERALD, 20));
        game.client.gameMode.handleInventoryButtonClick(id, SailorLedgerMenu.BUTTON_SIGN_ON);
        assertEquals(1, her.crewAboard());
        // With 20 emeralds the sign-on succeeds and uses every one of them.
        assertEquals(0, SailorLedgerMenu.emeraldsOn(game.player));
        SailorEntity hand = game.level.getEntitiesOfClass(SailorEntity.class, her.getBoundingBox().inflate(20)).get(0);
        assertTrue(hand.isOwnedBy(game.player) && her.onHerBooks(hand));

        // The hand is moved 30 blocks off her at y 62.2, so the recall has distance to close and
        // he must be boarding.
        hand.setPos(her.getX() + 30, 62.2, her.getZ());
        game.client.gameMode.handleInventoryButtonClick(id, SailorLedgerMenu.BUTTON_RECALL);
        assertTrue(hand.boarding());

        // Discharging removes the hand from the world and from her crew count.
        game.client.gameMode.handleInventoryButtonClick(id, SailorLedgerMenu.BUTTON_DISCHARGE);
        assertFalse(hand.isAlive());
        assertEquals(0, her.crewAboard());

        game.player.getInventory().setItem(4, new ItemStack(Items.COBBLESTONE, 2));
        game.player.getInventory().setItem(5, new ItemStack(Items.IRON_INGOT, 1));
        game.client.gameMode.handleInventoryButtonClick(id, SailorLedgerMenu.BUTTON_CRAFT);
        assertTrue(game.player.getInventory().getItem(4).isEmpty());
        assertTrue(game.player.getInventory().getItem(5).isEmpty());
        // After the craft, slots 4 and 5 (cobblestone and iron) are empty, the stores have gone
        // from 10 cobblestone to 8, and a cannonball is in his inventory.
        assertEquals(8, her.stowedAboard(Items.COBBLESTONE));
        assertTrue(game.player.getInventory().contains(new ItemStack(GarriLinMod.CANNONBALL.get())));
    }

    // ---- the world the jobs need

    private static int command(GameStart game, ServerPlayer who, String line) {
        // Runs the line as the given player in the test level and returns the command's count.
        return game.server.getCommands().performPrefixedCommand(new CommandSourceStack(game.level, who), line);
    }

    private static <T extends net.minecraft.world.entity.Mob> T spawn(GameStart game,
            net.minecraft.world.entity.EntityType<T> type, double x, double z) {
        // MOB_SUMMONED is used rather than SPAWNER, so these mobs still count for kills, and the
        // exact x and z are set afterwards because spawn works to a block position.
        T mob = type.spawn(game.level, BlockPos.containing(x, 64, z), EntitySpawnReason.MOB_SUMMONED);
        mob.setPos(x, 64, z);
        return mob;
    }

    private static SailorEntity signOn(GameStart game, double x, double z) {
        // Every hand here is made through spawn at y 64 and then signed on to the booted player.
        SailorEntity hand = spawn(game, GarriLinMod.SAILOR.get(), x, z);
        hand.signOnWith(game.player);
        return hand;
    }

    private static void slay(GameStart game, SailorEntity hand, LivingEntity victim) {
        // At 0.1 health any landed blow kills, so one doHurtTarget is enough, and the assertion
        // fails if the blow does not land.
        victim.setHealth(0.1F);
        hand.doHurtTarget(game.level, victim);
        assertFalse(victim.isAlive());
    }

    private static void click(GameStart game, Entity target) {
        // Clicks go through the client's copy of the entity, so the interaction travels the client
        // to server path as a player's would.
        Entity copy = game.client.player.connection.clientCopy(target);
        game.client.gameMode.interact(game.client.player, copy, new EntityHitResult(copy, copy.position()), InteractionHand.MAIN_HAND);
    }

    /** Water from y 60 to 62 over a square of half-width {@code half} around the origin. */
    private static void pool(GameStart game, int half) {
        // With half 45 this fills x and z from -45 to 45, three layers deep; flag 2 sets each
        // block without the neighbour updates that flag 3 in the tests also makes.
        for (int x = -half; x <= half; x++)
            for (int z = -half; z <= half; z++)
                for (int y = 60; y <= 62; y++) game.level.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 2);
    }

    /** The player's ship, afloat on a pool, as his ship item puts her in the water. */
    private static PirateShipEntity shipAt(GameStart game, double x, double z) {
        pool(game, 45);
        PirateShipEntity her = GarriLinMod.PIRATE_SHIP_ENTITY.get().create(game.level, EntitySpawnReason.SPAWN_ITEM_USE);
        // Her origin at 63 - 1.75 = 61.25 sits below the water's top at y 63, so she floats in the
        // pool just laid.
        her.setPos(x, 63 - 1.75, z);
        // She is given her skipper before she is added to the level.
        her.setSkipper(game.player);
        game.level.addFreshEntity(her);
        return her;
    }
}
