/*
 * Runs one broadside test in a game booted with both a client and a server. A ship is launched,
 * three guns are mounted, manned and loaded, and three sailors are signed on through the muster
 * book at 20 emeralds each. The player then takes the helm, gets her under way, lays the starboard
 * side by holding use and fires with the attack key. The launch, mounting, manning, sneaking,
 * clicking and helm helpers all come from SailingTest by static import. The asserts check which
 * guns train, the order in which they fire, and that letting go of use clears the laid side.
 */
package com.garrilin;

import static com.garrilin.SailingTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.garrilin.ship.CabinBookEntity;
import com.garrilin.ship.CabinChairEntity;
import com.garrilin.ship.CannonStationEntity;
import com.garrilin.ship.CannonballEntity;
import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.SailorEntity;
import com.garrilin.ship.SailorLedgerMenu;

import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.GameStart;

import org.junit.jupiter.api.Test;

/** Issue 12: the broadside laid and fired from the helm through the client's keys. */
class BroadsideTest {

    @Test
    void layToStarboardAndFire() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        // Gun 0 is the control case: the later asserts expect it to keep yaw 0 and stay loaded,
        // while guns 1 and 3 train and then fire in turn.
        int[] guns = {0, 1, 3};   // one port gun, two starboard
        mountGuns(game, ship, guns);
        for (int gun : guns) {
            manAndLoad(game, station(game, ship, gun));
            sneak(game);
        }
        // Three hands signed on at her muster book, from her cabin chair, 20 emeralds each.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.EMERALD, 60));
        // The chair is looked for inside her whole-ship box grown by 8 blocks, and get(0) throws
        // if none is found there.
        CabinChairEntity chair = game.level.getEntitiesOfClass(CabinChairEntity.class, ship.wholeShipBox().inflate(8)).get(0);
        game.player.setPos(chair.getX(), chair.getY(), chair.getZ());
        game.tick();
        click(game, chair);
        click(game, game.level.getEntitiesOfClass(CabinBookEntity.class, ship.wholeShipBox().inflate(8)).get(0));
        for (int i = 0; i < 3; i++) {
            // Three sign-ons at 20 emeralds each use up all 60 emeralds in hand, which matches the
            // three sailors counted below.
            game.client.gameMode.handleInventoryButtonClick(game.client.player.containerMenu.containerId, SailorLedgerMenu.BUTTON_SIGN_ON);
        }
        game.client.player.closeContainer();
        sneak(game);
        assertNull(game.player.getVehicle(), "sneaking gets him up from the chair");
        assertEquals(3, game.level.getEntitiesOfClass(SailorEntity.class, ship.wholeShipBox()).size(), "three hands aboard");

        takeTheHelm(game, ship);
        // Sixty ticks give the hands time to reach their guns before each station is checked as
        // crewed.
        game.tick(60);
        for (int gun : guns) assertTrue(station(game, ship, gun).crewed(), "a hand serves gun " + gun);
        game.client.options.keyUp.setDown(true);
        // Twenty ticks with forward held get her moving, and the way().z check after the first
        // shot relies on that.
        game.tick(20);

        // Laying: use held with the sight to starboard (yaw 0 heads +z, starboard is -x), 80 degrees off the bow.
        game.client.player.setYRot(80);
        game.client.options.keyUse.setDown(true);
        game.tick(10);
        assertEquals(1, ship.broadside(), "the sight to starboard lays the starboard broadside");
        assertEquals(10f, station(game, ship, 1).gunYawRaw(), 0.01f, "the starboard guns train toward the sight");
        assertEquals(10f, station(game, ship, 3).gunYawRaw(), 0.01f);
        assertEquals(0f, station(game, ship, 0).gunYawRaw(), "the port gun stays as it was");

        // click() is a single press, not a hold. Two ticks later the first starboard gun has fired
        // while gun 3 is still loaded, so the side fires one gun at a time.
        game.client.options.keyAttack.click();
        game.tick(2);
        assertFalse(station(game, ship, 1).isLoaded(), "the first starboard gun fires at once");
        assertTrue(station(game, ship, 3).isLoaded(), "the next waits its turn");
        List<CannonballEntity> first = game.level.getEntitiesOfClass(CannonballEntity.class, ship.wholeShipBox().inflate(64));
        assertEquals(1, first.size());
        assertTrue(ship.way().z > 0.2, "under way: " + ship.way());
        assertEquals(station(game, ship, 1).launch(0).velocity().z, first.get(0).getDeltaMovement().z, 0.1,
                "the ball leaves with the muzzle velocity plus her way, on the arc the ribbon draws");
        // Five more ticks are enough for gun 3's turn to come.
        game.tick(5);
        assertFalse(station(game, ship, 3).isLoaded(), "then the next starboard gun fires");
        assertEquals(2, game.level.getEntitiesOfClass(CannonballEntity.class, ship.wholeShipBox().inflate(64)).size(),
                "two balls fly");
        assertTrue(station(game, ship, 0).isLoaded(), "the port gun stays loaded");

        game.client.options.keyUse.setDown(false);
        game.client.options.keyUp.setDown(false);
        // Use and forward are both released before these two ticks, so the side is cleared once
        // the keys are up.
        game.tick(2);
        assertEquals(0, ship.broadside(), "letting go of laying clears the side");
    }
}
