package com.garrilin;

import static org.junit.jupiter.api.Assertions.*;

import com.garrilin.client.GarriLinClient;
import com.garrilin.ship.CannonStationEntity;
import com.garrilin.ship.CapstanEntity;
import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.ShipGeometry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameStart;

import org.junit.jupiter.api.Test;

/** Issue 3: a ship launched from PirateShipItem on the stand-in's water, sailed from her helm. */
class SailingTest {
    static final int SEA = 62;

    /** Open water four deep over a plank bed, x0..x1 by z0..z1. */
    static void flood(GameStart game, int x0, int x1, int z0, int z1) {
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            game.level.setBlock(new BlockPos(x, SEA - 5, z), Blocks.OAK_PLANKS.defaultBlockState(), 3);
            // The plank bed lies at SEA - 5, and water fills every block from there up to SEA.
            for (int y = SEA - 4; y <= SEA; y++) game.level.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 3);
        }
    }

    /** The player stands over the water at (x, z) facing yaw, and uses the ship item on it. */
    static PirateShipEntity launch(GameStart game, ItemStack item, double x, double z, float yaw) {
        // The player stands one block above the water. An x rotation of 90 looks straight down, so
        // the item aims below him.
        game.player.setPos(x, SEA + 1, z);
        game.player.setYRot(yaw);
        game.player.setXRot(90);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, item);
        game.tick();
        game.client.gameMode.useItem(game.client.player, InteractionHand.MAIN_HAND);
        List<PirateShipEntity> ships = game.level.getEntitiesOfClass(PirateShipEntity.class,
                new AABB(x, SEA, z, x, SEA, z).inflate(40), ship -> ship.position().closerThan(new Vec3(x, SEA - 0.75, z), 0.1));
        assertEquals(1, ships.size(), "the item launches one ship where the player looks");
        // His hand is emptied so later clicks do not use the item again.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.tick();
        return ships.get(0);
    }

    static PirateShipEntity launch(GameStart game) {
        flood(game, -12, 12, -30, 30);
        return launch(game, new ItemStack(GarriLinMod.PIRATE_SHIP_ITEM.get()), 0.5, 0.5, 0);
    }

    /** The client's copy of a server entity. */
    static <T extends Entity> T onClient(GameStart game, T server) {
        // Server and client share the entity id.
        @SuppressWarnings("unchecked") T copy = (T) game.client.level.getEntity(server.getId());
        assertNotNull(copy, "the client tracks " + server);
        return copy;
    }

    static void click(GameStart game, Entity server) {
        Entity target = onClient(game, server);
        game.client.gameMode.interact(game.client.player, target, new EntityHitResult(target, target.position()),
                InteractionHand.MAIN_HAND);
        game.tick();
    }

    /** The gun station entity of her mount {@code index}. */
    static CannonStationEntity station(GameStart game, PirateShipEntity ship, int index) {
        // She must be told apart from other ships near. get(0) throws if none matches.
        return game.level.getEntitiesOfClass(CannonStationEntity.class, ship.wholeShipBox().inflate(64),
                s -> s.shipIs(ship) && s.station() == index).get(0);
    }

    static CapstanEntity capstan(GameStart game, PirateShipEntity ship) {
        return game.level.getEntitiesOfClass(CapstanEntity.class, ship.wholeShipBox().inflate(8)).get(0);
    }

    /** Mounts a cannon from the player's hand on each of her stations given. */
    static void mountGuns(GameStart game, PirateShipEntity ship, int... guns) {
        // One stack holds one cannon for each station to arm.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GarriLinMod.CANNON_ITEM.get(), guns.length));
        for (int gun : guns) {
            CannonStationEntity station = station(game, ship, gun);
            game.player.setPos(station.getX(), station.getY(), station.getZ());
            game.tick();
            click(game, station);
            assertTrue(ship.hasCannon(gun), "a cannon mounts on station " + gun);
        }
    }

    /** Mans the gun (a click on it), loads a ball from the player's pack with the reload key. */
    static void manAndLoad(GameStart game, CannonStationEntity station) {
        // One ball for each load.
        game.player.getInventory().add(new ItemStack(GarriLinMod.CANNONBALL.get()));
        game.player.setPos(station.getX(), station.getY(), station.getZ());
        game.tick();
        click(game, station);
        game.tick(2);
        GarriLinClient.CANNON_RELOAD.setDown(true);
        game.tick(2);
        GarriLinClient.CANNON_RELOAD.setDown(false);
        // Loading takes time. Up to 150 ticks are allowed for it.
        for (int i = 0; i < 150 && !station.isLoaded(); i++) game.tick();
        assertTrue(station.isLoaded(), "gun " + station.station() + " loaded");
    }

    /** Sneaks off the gun or seat he is at, and stands a moment. */
    static void sneak(GameStart game) {
        game.client.options.keyShift.setDown(true);
        game.tick(3);
        game.client.options.keyShift.setDown(false);
        // The 25 ticks let him settle off the gun before the next step.
        game.tick(25);
    }

    /** Fires the manned gun with the attack key once it has settled from loading, and lets it run out. */
    static void fire(GameStart game) {
        // The 12 ticks let the gun settle after loading before it is fired.
        game.tick(12);
        game.client.options.keyAttack.setDown(true);
        game.tick();
        game.client.options.keyAttack.setDown(false);
        // The 40 ticks let the ball fly and land.
        game.tick(40);
    }

    /** Her ship launched abeam, 20 blocks to starboard of ours; ours anchored, her gun 1 manned, laid low at her and loaded. */
    static PirateShipEntity abeam(GameStart game, PirateShipEntity ours, CompoundTag hers) {
        // At yaw 0 she heads +z, so starboard is -x, and x -19.5 puts her 20 blocks off.
        PirateShipEntity target = launch(game, packed(hers), -19.5, 0.5, 0);
        Vec3 centre = ours.position().add(ShipGeometry.toWorldOffset(ShipGeometry.CAPSTAN_CENTRE, ours.getYRot()));
        game.player.setPos(centre.x + 2.5, centre.y, centre.z);
        game.tick();
        // Standing 2.5 blocks off the capstan and clicking it lets the anchor go, as
        // aSetAnchorHoldsHer checks.
        click(game, capstan(game, ours));
        mountGuns(game, ours, 1);
        manAndLoad(game, station(game, ours, 1));
        // Holding the down key for 7 ticks lays the gun low.
        game.client.options.keyDown.setDown(true);
        game.tick(7);
        game.client.options.keyDown.setDown(false);
        return target;
    }

    /** A packed ship item, as packing her leaves it, holding the given saved fields. */
    static ItemStack packed(CompoundTag ship) {
        CompoundTag packed = new CompoundTag();
        // The layout is PackedShip holding Ship for her saved fields and Hands for her crew. Here
        // the Hands list is left empty.
        packed.put("Ship", ship);
        packed.put("Hands", new ListTag());
        ItemStack item = new ItemStack(GarriLinMod.PIRATE_SHIP_ITEM.get());
        CustomData.update(DataComponents.CUSTOM_DATA, item, tag -> tag.put("PackedShip", packed));
        return item;
    }

    /** Walks to the helm post and takes the wheel as a player does: a click on her there. */
    static void takeTheHelm(GameStart game, PirateShipEntity ship) {
        Vec3 post = ship.position().add(ShipGeometry.toWorldOffset(ShipGeometry.HELM_POST.getCenter(), ship.getYRot()));
        // The player's feet are set half a block below the post's centre.
        game.player.setPos(post.x, post.y - 0.5, post.z);
        game.tick();
        click(game, ship);
        assertSame(ship, game.player.getVehicle(), "a click at the helm post puts the player at her wheel");
        assertSame(onClient(game, ship), game.client.player.getVehicle());
    }

    /** Forward makes way along her heading; right and left turn her, the wheel and rudder following. */
    @Test
    void theHelmSailsAndTurnsHer() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        takeTheHelm(game, ship);
        PirateShipEntity drawn = onClient(game, ship);
        Vec3 from = ship.position();

        game.client.options.keyUp.setDown(true);
        game.tick(40);
        // At yaw 0 her bow points +z. She must make more than 3 blocks in 40 ticks.
        assertTrue(ship.getZ() - from.z > 3, "forward makes way along her heading (+z at yaw 0): " + ship.position());
        assertEquals(0f, ship.getYRot(), 0.01f, "no helm, no turn");
        assertEquals(0f, drawn.wheelAngle(1), 0.01f);

        game.client.options.keyRight.setDown(true);
        game.tick(15);
        float yaw = ship.getYRot();
        // Right helm raises her yaw, while the wheel angle goes negative and the rudder angle
        // positive.
        assertTrue(yaw > 3, "right helm turns her to starboard: " + yaw);
        assertTrue(drawn.wheelAngle(1) < 0 && drawn.rudderAngle() > 0,
                "the wheel and rudder go over: " + drawn.wheelAngle(1) + " / " + drawn.rudderAngle());
        assertEquals(yaw, drawn.getYRot(), 0.01f, "the server has the helmsman's heading");

        game.client.options.keyRight.setDown(false);
        game.client.options.keyLeft.setDown(true);
        game.tick(30);
        assertTrue(ship.getYRot() < yaw, "left helm turns her back: " + ship.getYRot());
        assertTrue(drawn.wheelAngle(1) > 0 && drawn.rudderAngle() < 0,
                "the wheel and rudder go the other way: " + drawn.wheelAngle(1) + " / " + drawn.rudderAngle());

        // Off her wheel the client no longer sails her: the server's moves reach her copy through her interpolation.
        game.client.options.keyLeft.setDown(false);
        sneak(game);
        game.tick(20);
        // 20 ticks after he leaves the wheel, the client copy must be within a quarter block of
        // the server.
        assertEquals(0, ship.position().distanceTo(drawn.position()), 0.25, "her client copy follows the server's: " + drawn.position());
    }

    /** Sailed at land she stops short of it and loses 5 hull once; ten planks mend the 5. */
    @Test
    void landStopsHerForFiveHullAndPlanksMendIt() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        // A plank wall across the whole pool at z 26, from the bed to 6 above the sea.
        for (int x = -12; x <= 12; x++) for (int y = SEA - 4; y <= SEA + 6; y++) {
            game.level.setBlock(new BlockPos(x, y, 26), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        }
        takeTheHelm(game, ship);
        game.client.options.keyUp.setDown(true);
        game.tick(150);
        assertEquals(95f, ship.hull(), "a fresh strike costs 5 hull");
        double lying = ship.getZ();
        assertTrue(lying > 4 && lying + 16.7 < 26.5, "she stopped short of the land: " + lying);
        game.tick(100);
        // 100 more ticks pressed against the wall must cost no more hull.
        assertEquals(95f, ship.hull(), "lying against the land with the helm pressed is no fresh strike");
        assertEquals(lying, ship.getZ(), 1.0, "she does not sail through");

        game.client.options.keyUp.setDown(false);
        // There are 12 planks and a repair spends 10, so 2 must be left.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.OAK_PLANKS, 12));
        sneak(game);
        // Off the wheel, on her deck, looking down at her planking: the use key mends her.
        game.player.setPos(ship.getX() + 2, SEA + 1, ship.getZ());
        // Two blocks off her centre, looking 60 degrees down at her planking.
        game.player.setXRot(60);
        game.tick();
        game.client.options.keyUse.click();
        game.tick();
        assertEquals(100f, ship.hull(), "planks mend 5 hull");
        assertEquals(2, game.player.getMainHandItem().getCount(), "a repair spends ten planks");
    }

    /** Sailed at a ship lying ahead she stops short of her hull too, and only the one under way is charged. */
    @Test
    void aHullAheadStopsHerForFiveHull() {
        GameStart game = GameStart.boot(true);
        // The water reaches z 70 to hold the second ship at z 45.5.
        flood(game, -12, 12, -30, 70);
        PirateShipEntity ours = launch(game, new ItemStack(GarriLinMod.PIRATE_SHIP_ITEM.get()), 0.5, 0.5, 0);
        PirateShipEntity ahead = launch(game, new ItemStack(GarriLinMod.PIRATE_SHIP_ITEM.get()), 0.5, 45.5, 0);
        takeTheHelm(game, ours);
        game.client.options.keyUp.setDown(true);
        game.tick(200);
        assertEquals(95f, ours.hull(), "running onto her costs 5 hull once");
        assertEquals(100f, ahead.hull(), "the ship lying still is not charged");
        // Her position must stop more than 20 blocks short of the other ship's.
        assertTrue(ours.getZ() > 4 && ours.getZ() < ahead.getZ() - 20, "she stopped short of the other hull: " + ours.getZ());
    }

    /** Her anchor let go at the capstan holds her: she neither drifts nor makes way for the helm. */
    @Test
    void aSetAnchorHoldsHer() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        Vec3 centre = ship.position().add(ShipGeometry.toWorldOffset(ShipGeometry.CAPSTAN_CENTRE, ship.getYRot()));
        game.player.setPos(centre.x + 2.5, centre.y, centre.z);
        game.tick();
        click(game, capstan(game, ship));
        game.tick(40);
        assertTrue(ship.isAnchored() && ship.anchorDepth() > 1, "the anchor is down on the bed: " + ship.anchorDepth());
        Vec3 held = ship.position();
        game.tick(40);
        // Exact to 1e-9: at anchor she must not move at all.
        assertEquals(0, held.distanceTo(ship.position()), 1e-9, "no drift at anchor");

        takeTheHelm(game, ship);
        game.client.options.keyUp.setDown(true);
        game.tick(40);
        assertEquals(held.x, ship.getX(), 1e-9, "no way under the helm at anchor");
        assertEquals(held.z, ship.getZ(), 1e-9);
    }

    /** Her gun's balls hole the ship abeam 5 hull a hit; at quarters planks wait; at zero she founders, sinks and breaks up. */
    @Test
    void roundShotHolesHerAndAtZeroSheFounders() {
        GameStart game = GameStart.boot(true);
        // The water reaches x -32 so the target at x -19.5 floats.
        flood(game, -32, 12, -30, 30);
        PirateShipEntity ours = launch(game, new ItemStack(GarriLinMod.PIRATE_SHIP_ITEM.get()), 0.5, 0.5, 0);
        CompoundTag holed = new CompoundTag();
        // 10 hull is two hits at 5 each.
        holed.putFloat("Hull", 10f);
        holed.putString("Skipper", game.player.getUUID().toString());
        PirateShipEntity target = abeam(game, ours, holed);
        // The same gun is kept to reload it for the second shot.
        CannonStationEntity gun = station(game, ours, 1);
        fire(game);
        assertEquals(5f, target.hull(), "a ball on her hull costs 5");
        assertTrue(target.atQuarters(), "the hit calls her to quarters");

        sneak(game);
        game.player.setPos(target.getX() + 4, SEA + 1, target.getZ());
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.OAK_PLANKS, 10));
        game.tick();
        click(game, target);
        assertEquals(5f, target.hull(), "no repairs at quarters");
        // The refused repair spends no planks.
        assertEquals(10, game.player.getMainHandItem().getCount(), "the planks are kept");

        manAndLoad(game, gun);
        double afloat = target.getY();
        fire(game);
        assertEquals(0f, target.hull());
        assertTrue(target.foundering(), "at zero hull she founders");
        assertTrue(target.getY() < afloat - 1, "she goes down: " + target.getY());
        // She has up to 300 ticks to break up on the bottom.
        for (int i = 0; i < 300 && !target.isRemoved(); i++) game.tick();
        assertTrue(target.isRemoved(), "on the bottom she breaks up");
        assertFalse(ours.isRemoved());
    }

    /** The prize for sinking a ship is paid from her damage book to the ship whose gun holed her, and raises her rating. */
    @Test
    void thePrizeRaisesTheVictorsRating() {
        GameStart game = GameStart.boot(true);
        flood(game, -32, 12, -30, 30);
        CompoundTag ourBooks = new CompoundTag();
        // 80 banked experience leaves her at rating 1.
        ourBooks.putInt("Xp", 80);
        ourBooks.putString("Skipper", game.player.getUUID().toString());
        PirateShipEntity ours = launch(game, packed(ourBooks), 0.5, 0.5, 0);
        assertEquals(1, ours.rating());
        CompoundTag prize = new CompoundTag();
        // 15 hull is three hits.
        prize.putFloat("Hull", 15f);
        PirateShipEntity target = abeam(game, ours, prize);
        CannonStationEntity gun = station(game, ours, 1);
        for (int hit = 0; hit < 3; hit++) {
            // abeam already loaded the first ball.
            if (hit > 0) manAndLoad(game, gun);
            fire(game);
        }
        assertTrue(target.foundering(), "three balls sink her");
        assertEquals(2, ours.rating(), "25 prize experience on 80 banked lifts her to rating 2");
        // 80 + 25 = 105. The rise to rating 2 spends 100, which leaves 5.
        assertEquals(5, ours.xp(), "with 5 left over");
    }
}
