/*
 * Tests pirates, their captain and pirate raider ships in a booted game, driving it with server
 * ticks and client-side input, then checking targets, drops, spawns, gunfire and the ship's end.
 * Each test boots its own game and builds its scene with the helpers at the end: hatch uses a
 * spawn egg from the client's hand on a plank, spawn summons a mob at an exact spot, pool and
 * shipAt put a ship afloat on fresh water, and standOn puts the player on a ship's deck. The slay,
 * raiders, crewOf and count helpers gather what the assertions compare. Game time moves only
 * through game.tick, so every timing check counts ticks from those calls.
 */
package com.garrilin;

import static org.junit.jupiter.api.Assertions.*;

import com.garrilin.ship.CannonballEntity;
import com.garrilin.ship.LadderEntity;
import com.garrilin.ship.PirateCaptainEntity;
import com.garrilin.ship.PirateEntity;
import com.garrilin.ship.PirateRaiderShipEntity;
import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.SailorBoatEntity;
import com.garrilin.ship.SailorShips;
import com.garrilin.ship.ShipGeometry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameStart;
import net.neoforged.neoforge.registries.DeferredItem;

import org.junit.jupiter.api.Test;

class PirateTest {

    /** From his egg a pirate wears a red outfit and a cutlass or sabre; struck, he strikes back. */
    @Test
    void pirateFromHisEggDressesRedAndStrikesBack() {
        GameStart game = GameStart.boot(true);
        PirateEntity pirate = hatch(game, GarriLinMod.PIRATE_SPAWN_EGG.get(), PirateEntity.class);
        // The helmet decides which red outfit to expect: if it is not the first outfit's helmet,
        // the second outfit is assumed, so assertDressed fails when he wears neither set.
        List<? extends DeferredItem<?>> outfit = pirate.getItemBySlot(EquipmentSlot.HEAD).is(GarriLinMod.PIRATE_OUTFIT_1_RED_ITEMS.get(0).get())
                ? GarriLinMod.PIRATE_OUTFIT_1_RED_ITEMS : GarriLinMod.PIRATE_OUTFIT_2_RED_ITEMS;
        assertDressed(pirate, outfit);
        assertTrue(pirate.blade().is(GarriLinMod.CUTLASS.get()) || pirate.blade().is(GarriLinMod.SABRE.get()));
        assertTrue(pirate.blade().has(DataComponents.UNBREAKABLE));

        game.tick();
        // The blow goes through the client game mode against the client copy of the pirate, the
        // way a player's swing does. The tick before it lets the freshly hatched pirate reach the
        // client.
        game.client.gameMode.attack(game.client.player, game.client.player.connection.clientCopy(pirate));
        // Sixty ticks leave him time to take the player as target, draw his blade and land at
        // least one hit.
        game.tick(60);
        assertSame(game.player, pirate.getTarget());
        assertTrue(pirate.drawn());
        assertTrue(game.player.getHealth() < game.player.getMaxHealth(), "he struck back");
    }

    /** A pirate goes for hostile mobs about him, never for another pirate, even one who hit him. */
    @Test
    void huntsHostileMobsButNeverAnotherPirate() {
        GameStart game = GameStart.boot(true);
        // The player stands about 40 blocks from the pirates, who stand one block apart at z 0.5,
        // with the zombie later six blocks off.
        game.player.setPos(0.5, 64, -40.5);
        PirateEntity pirate = spawn(game, GarriLinMod.PIRATE.get(), 0.5, 0.5);
        PirateEntity mate = spawn(game, GarriLinMod.PIRATE.get(), 1.5, 0.5);
        // The mate's blow on the pirate is followed by 20 ticks in which the pirate must still
        // have no target, so being hit by a pirate does not turn him on that pirate.
        mate.doHurtTarget(game.level, pirate);
        game.tick(20);
        assertNull(pirate.getTarget());
        Zombie zombie = spawn(game, EntityTypes.ZOMBIE, 6.5, 0.5);
        game.tick(40);
        assertSame(zombie, pirate.getTarget());
    }

    /** Killed, a pirate drops an emerald and 5 XP; one gone down with his ship drops nothing. */
    @Test
    void dropsAnEmeraldAndFiveXpUnlessLostWithHisShip() {
        GameStart game = GameStart.boot(true);
        PirateEntity pirate = spawn(game, GarriLinMod.PIRATE.get(), 2.5, 0.5);
        // slay returns {emeralds, experience}, so the first pirate must leave one emerald and orbs
        // worth 5.
        assertArrayEquals(new int[] {1, 5}, slay(game, pirate));
        // This pirate stands 30 blocks from the first, well outside the 3-block box that slay
        // counts in, so the first pirate's drops are not counted again.
        PirateEntity drowned = spawn(game, GarriLinMod.PIRATE.get(), 2.5, 30.5);
        // Marked as lost with his ship before he dies, he must leave neither emeralds nor orbs.
        drowned.lostWithHer();
        assertArrayEquals(new int[] {0, 0}, slay(game, drowned));
    }

    /** The captain's egg gives the captain: third red outfit, rapier, his armour, health and purse. */
    @Test
    void captainsEggGivesTheCaptainAsHisHooksSay() {
        GameStart game = GameStart.boot(true);
        PirateCaptainEntity captain = hatch(game, GarriLinMod.PIRATE_CAPTAIN_SPAWN_EGG.get(), PirateCaptainEntity.class);
        assertDressed(captain, GarriLinMod.PIRATE_OUTFIT_3_RED_ITEMS);
        assertTrue(captain.blade().is(GarriLinMod.RAPIER.get()));
        assertEquals(20, captain.getArmorValue());
        assertEquals(40.0F, captain.getMaxHealth());
        // The captain leaves five emeralds and orbs worth 25.
        assertArrayEquals(new int[] {5, 25}, slay(game, captain));
    }

    /** Raids roll every 600 ticks: a crewed raider on open sea, none over land, none near another raider. */
    @Test
    void raidLaunchesACrewedRaiderOnOpenSeaOnly() {
        GameStart game = GameStart.boot(true);
        // Open sea to the south-east of the player, enough for spots 120-219 out with 50 of sea about them.
        for (int x = -20; x <= 270; x++)
            for (int z = -20; z <= 270; z++) game.level.setBlock(new BlockPos(x, 62, z), Blocks.WATER.defaultBlockState(), 2);
        // Two thousand blocks west of the flooded square the player is over land, so a direct roll
        // must launch nothing.
        game.player.setPos(-2000.5, 64, 0.5);
        PirateRaids.trySpawnNear(game.level, game.player);
        assertTrue(raiders(game).isEmpty(), "none over land");

        // Back at the origin the player stands on the north-west edge of the water, and the raid
        // rolls are left to game ticks.
        game.player.setPos(0.5, 64, 0.5);
        long launched = -1;
        // Up to 12000 ticks (600 × 20, twenty roll periods); the loop stops on the first tick a
        // raider exists within 400 blocks and records that game time.
        for (int t = 0; t < 600 * 20 && launched < 0; t++) {
            game.tick();
            if (!raiders(game).isEmpty()) launched = game.level.getGameTime();
        }
        // The check launched > 0 rules out -1, which means no raider appeared. The modulo check
        // needs a launch time on a 600-tick boundary, so a time of 1200 passes and 1201 fails.
        assertTrue(launched > 0 && launched % 600 == 0, "launched on a roll: " + launched);
        PirateRaiderShipEntity her = raiders(game).get(0);
        assertTrue(her.getPassengers().stream().anyMatch(p -> p instanceof PirateCaptainEntity), "captain at the helm");
        List<PirateEntity> crew = game.level.getEntitiesOfClass(PirateEntity.class, her.getBoundingBox().inflate(48),
                p -> p.crewOf(her.getUUID()) && !(p instanceof PirateCaptainEntity));
        // Posts at gun stations count only when a cannon is mounted there. With 10 crew posts, 4
        // gun stations and 2 guns mounted, posts is 10 − 4 + 2 = 8, and the crew must number the
        // smaller of that and her berths.
        int posts = ShipGeometry.CREW_POSTS.length - ShipGeometry.GUN_STATIONS.length;
        for (int gun = 0; gun < ShipGeometry.GUN_STATIONS.length; gun++) if (her.hasCannon(gun)) posts++;
        assertEquals(Math.min(her.berths(), posts), crew.size());
        for (PirateEntity hand : crew) {
            // raiderPost indexes CREW_POSTS; the post is rotated by her yaw and added to her
            // position, and each hand must be within one block of it.
            Vec3 post = her.position().add(ShipGeometry.toWorldOffset(ShipGeometry.CREW_POSTS[hand.raiderPost()], her.getYRot()));
            assertTrue(hand.position().distanceTo(post) < 1.0, "at his post: " + hand.position() + " / " + post);
        }

        // With one raider already within reach, five more direct rolls must not add another.
        for (int roll = 0; roll < 5; roll++) PirateRaids.trySpawnNear(game.level, game.player);
        assertEquals(1, raiders(game).size(), "one raider to a stretch of sea");
    }

    /** Struck from the player's ship beyond her guns' reach, the raider closes, lays her guns on that ship and fires. */
    @Test
    void raiderFiresAtThePlayersShip() {
        GameStart game = GameStart.boot(true);
        pool(game, -30, 130, 200);
        PirateShipEntity mine = shipAt(game, GarriLinMod.PIRATE_SHIP_ENTITY.get(), 0.5);
        standOn(game, mine);
        // The raider starts 60 blocks east of the player's ship, which is farther than her guns'
        // reach.
        PirateRaiderShipEntity her = shipAt(game, GarriLinMod.PIRATE_RAIDER_SHIP.get(), 60.5);
        game.tick(2);
        PirateEntity hand = crewOf(game, her).get(0);
        // The player strikes one of her hands from his own deck, which is what sets her on his
        // ship.
        game.client.gameMode.attack(game.client.player, game.client.player.connection.clientCopy(hand));
        CannonballEntity shot = null;
        for (int t = 0; t < 600 && shot == null; t++) {
            game.tick();
            // A ball counts only when firedFrom is her, so shots from any other gun do not end the
            // wait; the search box reaches 80 blocks around her.
            shot = game.level.getEntitiesOfClass(CannonballEntity.class, her.getBoundingBox().inflate(80),
                    ball -> ball.firedFrom() == her).stream().findFirst().orElse(null);
        }
        assertNotNull(shot, "she fired");
        // Her ball must head toward lower x, where the player's ship lies (x 0.5 against her
        // 60.5).
        assertTrue(shot.getDeltaMovement().x < 0, "at the player's ship");
    }

    /** A pirate in the water after a man on a ship swims to her ladder and climbs aboard. */
    @Test
    void piratesSwimToHerLadderAndClimbAboard() {
        GameStart game = GameStart.boot(true);
        pool(game, -45, 45, 45);
        PirateShipEntity mine = shipAt(game, GarriLinMod.PIRATE_SHIP_ENTITY.get(), 0.5);
        standOn(game, mine);
        Vec3 foot = ShipGeometry.ladderFoot(mine, 1);
        // The start point is 8 blocks out from ladder foot 1, along the flat line from the ship's
        // centre through that foot. multiply(1, 0, 1) drops the height before normalizing, so the
        // step is purely horizontal.
        Vec3 out = foot.add(foot.subtract(mine.position()).multiply(1, 0, 1).normalize().scale(8));
        PirateEntity pirate = spawn(game, GarriLinMod.PIRATE.get(), out.x, out.z);
        // At y 62.2 he is inside the top layer of the pool, which fills blocks 60 to 62.
        pirate.setPos(out.x, 62.2, out.z);
        pirate.setTarget(game.player);
        boolean climbed = false;
        // The loop ends as soon as he is on her deck. climbed stays true once any tick found him
        // riding a LadderEntity, even after he has left the ladder.
        for (int t = 0; t < 600 && SailorShips.shipUnder(pirate) != mine; t++) {
            game.tick();
            climbed |= pirate.getVehicle() instanceof LadderEntity;
        }
        assertTrue(climbed, "went up her ladder");
        assertSame(mine, SailorShips.shipUnder(pirate), "aboard: " + pirate.position());
    }

    /** Three empty musters in a row and she founders. */
    @Test
    void foundersAfterThreeEmptyMusters() {
        GameStart game = GameStart.boot(true);
        pool(game, -45, 45, 45);
        PirateRaiderShipEntity her = shipAt(game, GarriLinMod.PIRATE_RAIDER_SHIP.get(), 0.5);
        // The player stays 60 blocks south, near enough that this test is not about her melting
        // away unwatched.
        game.player.setPos(0.5, 64, 60.5);
        game.tick();
        // Every pirate of her crew is killed, the captain included, since this filter does not
        // exclude him.
        for (PirateEntity p : game.level.getEntitiesOfClass(PirateEntity.class, her.getBoundingBox().inflate(48), p -> p.crewOf(her.getUUID()))) {
            p.kill(game.level);
        }
        // She must still be afloat 40 ticks after the killing and foundering by 60, which fixes
        // the third empty muster inside that 20-tick window.
        game.tick(40);
        assertFalse(her.foundering());
        game.tick(20);
        assertTrue(her.foundering());
    }

    /** Beaten by the player's guns, she loses most hands, sets the rest adrift and pays spoils the HUD lists. */
    @Test
    void beatenSheAbandonsShipAndPaysSpoils() {
        GameStart game = GameStart.boot(true);
        pool(game, -30, 75, 30);
        PirateShipEntity mine = shipAt(game, GarriLinMod.PIRATE_SHIP_ENTITY.get(), 0.5);
        standOn(game, mine);
        PirateRaiderShipEntity her = shipAt(game, GarriLinMod.PIRATE_RAIDER_SHIP.get(), 40.5);
        game.tick(2);
        // The count adds one for the captain, whom crewOf leaves out.
        int hands = crewOf(game, her).size() + 1;
        for (int shot = 0; shot < 60 && !her.foundering(); shot++) {
            // Each shot starts 12 blocks west of her and 3 above her origin and flies east along
            // +x. The player is the shooter and his ship is the ship it was fired from, so the
            // damage is credited to that ship.
            Vec3 muzzle = new Vec3(her.getX() - 12, her.getY() + 3, her.getZ());
            CannonBlock.fireFrom(game.level, muzzle, new Vec3(1, 0, 0), 0.0F, game.player, Vec3.ZERO, mine);
            game.tick(4);
        }
        assertTrue(her.foundering(), "beaten");
        List<PirateEntity> adrift = game.level.getEntitiesOfClass(PirateEntity.class, her.getBoundingBox().inflate(60), PirateEntity::adrift);
        // A fifth of the hands survive, rounded: with 9 hands, Math.round(7.2) is 7 lost, so 2
        // must be adrift.
        assertEquals(hands - Math.round(hands * 0.8F), adrift.size());
        assertTrue(adrift.stream().allMatch(p -> p.getVehicle() instanceof SailorBoatEntity), "in boats");

        // Spoils may be stowed aboard the player's ship or handed to the player, so both are added
        // before the checks.
        int emeralds = mine.stowedAboard(Items.EMERALD) + count(game, Items.EMERALD);
        assertTrue(emeralds >= 1 && mine.stowedAboard(GarriLinMod.CANNONBALL.get()) + count(game, GarriLinMod.CANNONBALL.get()) >= 3);
        game.tick();
        game.client.renderFrame();
        // The frame is rendered so the HUD strings exist; one must read "+N " followed by text
        // ending in EMERALD, where N is the emerald total counted above.
        assertTrue(game.client.lastGui.strings().stream().anyMatch(s -> s.startsWith("+" + emeralds + " ") && s.endsWith("EMERALD")),
                "spoils on the HUD: " + game.client.lastGui.strings());
    }

    /** Unwatched for three minutes she melts away with her crew; with nobody within 1500 blocks at once. */
    @Test
    void unwatchedOrAloneSheMeltsAway() {
        GameStart game = GameStart.boot(true);
        pool(game, -45, 45, 45);
        PirateRaiderShipEntity her = shipAt(game, GarriLinMod.PIRATE_RAIDER_SHIP.get(), 0.5);
        // At 400 blocks the player is within 1500 but, per this test, not watching her.
        game.player.setPos(400.5, 64, 0.5);
        // 3600 ticks is three minutes at 20 ticks a second; she must survive that long and be gone
        // within 40 ticks more.
        game.tick(3600);
        assertFalse(her.isRemoved());
        game.tick(40);
        assertTrue(her.isRemoved(), "melted away unwatched");
        assertTrue(game.level.getEntitiesOfClass(PirateEntity.class, new AABB(her.blockPosition()).inflate(60)).isEmpty());

        PirateRaiderShipEntity next = shipAt(game, GarriLinMod.PIRATE_RAIDER_SHIP.get(), 0.5);
        // At 1600 blocks nobody is within 1500, and 21 ticks must be enough for her to be removed.
        game.player.setPos(1600.5, 64, 0.5);
        game.tick(21);
        assertTrue(next.isRemoved(), "melted away with nobody near");
    }

    // ---- the world the jobs need

    private static <T extends PirateEntity> T hatch(GameStart game, Item egg, Class<T> kind) {
        // The egg is used on the top face of this plank, three blocks south of the player.
        game.level.setBlock(new BlockPos(0, 63, 3), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        game.player.setPos(0.5, 64, 0.5);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(egg));
        game.tick();
        game.client.gameMode.useItemOn(game.client.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0.5, 64, 3.5), Direction.UP, new BlockPos(0, 63, 3), false));
        // The search box takes in the spot above the plank with 4 blocks of slack, and exactly one
        // creature of the given kind must be there.
        List<T> hatched = game.level.getEntitiesOfClass(kind, new AABB(0, 60, 0, 1, 70, 6).inflate(4));
        assertEquals(1, hatched.size());
        return hatched.get(0);
    }

    /**
     * The outfit list must run head, chest, legs, feet, because index i is matched against
     * worn[i].
     */
    private static void assertDressed(PirateEntity pirate, List<? extends DeferredItem<?>> outfit) {
        EquipmentSlot[] worn = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < worn.length; i++) {
            assertTrue(pirate.getItemBySlot(worn[i]).is((Item) outfit.get(i).get()), worn[i] + " of the outfit");
        }
    }

    private static <T extends net.minecraft.world.entity.Mob> T spawn(GameStart game,
            net.minecraft.world.entity.EntityType<T> type, double x, double z) {
        // EntityType.spawn places the mob at the block position; setPos then moves him to the
        // exact x and z asked for, at y 64.
        T mob = type.spawn(game.level, BlockPos.containing(x, 64, z), EntitySpawnReason.MOB_SUMMONED);
        mob.setPos(x, 64, z);
        return mob;
    }

    /** The player kills him; returns the emeralds and the experience he left. */
    private static int[] slay(GameStart game, PirateEntity pirate) {
        // A pirate already dead, such as one lost with his ship, is not attacked again; only what
        // lies around him is counted.
        if (pirate.isAlive()) {
            // The player stands 1.5 blocks west at the pirate's height, close enough for the
            // client attack to land.
            game.player.setPos(pirate.getX() - 1.5, pirate.getY(), pirate.getZ());
            // At 0.1 health a single blow kills him, and the assertion below confirms it.
            pirate.setHealth(0.1F);
            game.tick();
            game.client.gameMode.attack(game.client.player, game.client.player.connection.clientCopy(pirate));
            assertFalse(pirate.isAlive());
        }
        // Drops and orbs are counted only within 3 blocks of his body, which keeps pirates placed
        // farther apart from sharing a count.
        AABB about = pirate.getBoundingBox().inflate(3);
        int emeralds = 0, xp = 0;
        for (ItemEntity item : game.level.getEntitiesOfClass(ItemEntity.class, about)) {
            if (item.getItem().is(Items.EMERALD)) emeralds += item.getItem().getCount();
        }
        for (ExperienceOrb orb : game.level.getEntitiesOfClass(ExperienceOrb.class, about)) xp += orb.getValue();
        return new int[] {emeralds, xp};
    }

    private static List<PirateRaiderShipEntity> raiders(GameStart game) {
        // Raiders are looked for within 400 blocks of the player's block position.
        return game.level.getEntitiesOfClass(PirateRaiderShipEntity.class, new AABB(game.player.blockPosition()).inflate(400));
    }

    private static List<PirateEntity> crewOf(GameStart game, PirateRaiderShipEntity her) {
        // The captain is left out, so this gives only the ordinary hands tied to her by UUID.
        return game.level.getEntitiesOfClass(PirateEntity.class, her.getBoundingBox().inflate(48),
                p -> p.crewOf(her.getUUID()) && !(p instanceof PirateCaptainEntity));
    }

    private static int count(GameStart game, Item item) {
        int n = 0;
        // Only non-equipment slots are summed, so armour and offhand items are not counted.
        for (ItemStack stack : game.player.getInventory().getNonEquipmentItems()) if (stack.is(item)) n += stack.getCount();
        return n;
    }

    private static void pool(GameStart game, int fromX, int toX, int halfZ) {
        for (int x = fromX; x <= toX; x++)
            for (int z = -halfZ; z <= halfZ; z++)
                for (int y = 60; y <= 62; y++) game.level.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 2);
    }

    /** A ship afloat at (x, 0.5), heading south; the player's when she is not a raider. */
    private static <T extends PirateShipEntity> T shipAt(GameStart game, net.minecraft.world.entity.EntityType<T> type, double x) {
        T her = type.create(game.level, EntitySpawnReason.SPAWN_ITEM_USE);
        // Her origin is set at y 61.25 (63 − 1.75), and adding her as a fresh entity puts her in
        // the world.
        her.setPos(x, 63 - 1.75, 0.5);
        if (!her.isRaider()) her.setSkipper(game.player);
        game.level.addFreshEntity(her);
        return her;
    }

    private static void standOn(GameStart game, PirateShipEntity her) {
        // The muster offset is rotated by her yaw, so the player lands on her deck whichever way
        // she faces.
        Vec3 deck = her.position().add(ShipGeometry.toWorldOffset(ShipGeometry.CREW_MUSTER, her.getYRot()));
        game.player.setPos(deck.x, deck.y, deck.z);
    }
}
