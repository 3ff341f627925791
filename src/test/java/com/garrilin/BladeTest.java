package com.garrilin;

import static org.junit.jupiter.api.Assertions.*;

import com.garrilin.client.ScabbardLayer;
import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.ShipPartIndex;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.GameStart;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class BladeTest {

    private static GameStart boot() {
        GameStart game = GameStart.boot(true);
        // Yaw 0 faces +Z, toward the foes placed at z 2.5.
        game.player.setPos(0.5, 64, 0.5);
        game.player.setYRot(0);
        game.tick();
        return game;
    }

    private static ServerPlayer another(GameStart game, String name, double x, double y, double z) {
        ServerPlayer other = new ServerPlayer(game.server, game.level, name);
        other.setPos(x, y, z);
        game.level.addFreshEntity(other);
        return other;
    }

    /** Strikes the target as the client does: its copy of the target, then the server. Returns whether it was hurt. */
    private static boolean strike(GameStart game, ServerPlayer target) {
        // Full health and no shield left from an earlier hit, so the hit can land and any damage
        // shows as health below 20.
        target.setHealth(20f);
        target.invulnerableTime = 0;
        game.client.gameMode.attack(game.client.player, game.client.level.getEntity(target.getId()));
        return target.getHealth() < 20f;
    }

    private static void wield(GameStart game, Item blade) {
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(blade));
        // Waits out the draw so the next strike isn't refused.
        game.tick(DrawGuard.DRAW_TICKS + 1);
    }

    /** Presses a hotbar key for one tick. */
    private static void press(GameStart game, int slot) {
        game.client.click(game.client.options.keyHotbarSlots[slot]);
        game.tick();
    }

    private static int delivered(String path, String to) {
        return NetworkRegistry.DELIVERED.getOrDefault("garrilin:" + path + " -> " + to, 0);
    }

    /** The cutlass and sabre sweep the foe's neighbour; the rapier strikes the foe alone. */
    @Test
    void cutlassAndSabreSweepRapierDoesNot() {
        GameStart game = boot();
        ServerPlayer foe = another(game, "Foe", 0.5, 64, 2.5);
        // Stands 1.2 to the side of the foe, close enough to be caught by a sweep.
        ServerPlayer beside = another(game, "Beside", 1.7, 64, 2.5);
        game.tick();
        Item[] blades = {GarriLinMod.CUTLASS.get(), GarriLinMod.SABRE.get(), GarriLinMod.RAPIER.get()};
        boolean[] sweeps = {true, true, false};
        for (int i = 0; i < 3; i++) {
            wield(game, blades[i]);
            // Reset each round, so a sweep or shield from the previous blade can't decide this
            // one.
            beside.setHealth(20f);
            beside.invulnerableTime = 0;
            assertTrue(strike(game, foe), blades[i].toString());
            assertEquals(sweeps[i], beside.getHealth() < 20f, blades[i] + " sweeps");
        }
    }

    /** A blade hit leaves the target ceil(20 / attack speed) - 1 ticks of shield when that is 11 or less: the rapier 9, the cutlass the usual 20. */
    @Test
    void bladeSpeedSetsTheTargetsShield() {
        GameStart game = boot();
        ServerPlayer foe = another(game, "Foe", 0.5, 64, 2.5);
        wield(game, GarriLinMod.RAPIER.get());
        assertTrue(strike(game, foe));
        // 4.0 - 1.8 is the rapier's attack speed, 2.2. Then 20 / 2.2 = 9.09, which rounds up to
        // 10, and minus 1 gives 9 ticks.
        assertEquals((int) Math.ceil(20 / (4.0 - 1.8)) - 1, foe.invulnerableTime);
        wield(game, GarriLinMod.CUTLASS.get());
        assertTrue(strike(game, foe));
        // The cutlass's value comes out above 11, so the usual 20-tick shield stays.
        assertEquals(20, foe.invulnerableTime);
    }

    /** Drawing from the hotbar holds the blade 10 ticks, a sheathe 13; watchers get the carried blade when it changes and on tracking, and let his copy go when he leaves. */
    @Test
    void drawGuardAndScabbardSync() {
        GameStart game = boot();
        ServerPlayer foe = another(game, "Foe", 0.5, 64, 2.5);
        game.player.getInventory().setItem(1, new ItemStack(GarriLinMod.CUTLASS.get()));
        game.tick(2);

        press(game, 1);
        // The press tick plus DRAW_TICKS is still inside the draw; one more tick ends it.
        game.tick(DrawGuard.DRAW_TICKS);
        assertFalse(strike(game, foe), "10 ticks after the draw");
        game.tick();
        assertTrue(strike(game, foe), "the draw is done");

        game.tick(30);
        press(game, 0);
        // The hotbar switch waits for the sheathe, so the blade stays in the main hand until it
        // ends.
        game.tick(DrawGuard.SHEATHE_TICKS - 1);
        assertTrue(GarriLinMod.isBlade(game.player.getMainHandItem()), "the blade is still in hand while it is sheathed");
        assertFalse(strike(game, foe), "12 ticks into the sheathe");
        game.tick();
        assertTrue(GarriLinMod.isBlade(game.player.getMainHandItem()));
        assertTrue(strike(game, foe), "13 ticks after the sheathe");

        // At 300 blocks the server doesn't track him for this client; moving him close must send
        // his carried blade.
        ServerPlayer bosun = another(game, "Bosun", 300.5, 64, 0.5);
        bosun.getInventory().setItem(4, new ItemStack(GarriLinMod.CUTLASS.get()));
        game.tick(3);
        assertNull(game.client.level.getEntity(bosun.getId()), "out of range, not on the client");
        bosun.setPos(3.5, 64, 0.5);
        game.tick();
        AbstractClientPlayer seen = (AbstractClientPlayer) game.client.level.getEntity(bosun.getId());
        assertEquals(0, ScabbardLayer.remoteStowed(seen), "told the cutlass on tracking");
        bosun.getInventory().setItem(4, new ItemStack(GarriLinMod.RAPIER.get()));
        game.tick();
        assertEquals(2, ScabbardLayer.remoteStowed(seen), "told the change");

        WeakReference<AbstractClientPlayer> left = new WeakReference<>(seen);
        // Only the weak reference is left, so the collection shows nothing on the client still
        // holds his copy.
        seen = null;
        bosun.setPos(300.5, 64, 0.5);
        game.tick(3);
        System.gc();
        assertNull(left.get(), "his client copy is let go once he is out of sight");
    }

    /** Leaving the blade's slot sheathes it and the server plays it to watchers; its slot again resumes the draw; a second sheathe within 6 ticks is refused. */
    @Test
    void sheatheAndResumeOverTheNetwork() {
        GameStart game = boot();
        another(game, "Mate", 2.5, 64, 0.5);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GarriLinMod.CUTLASS.get()));
        game.tick(20);
        // The counters add up across tests, so each check is against the count read here.
        int starts = delivered("sheathe_start", "server");
        int plays = delivered("sheathe_play", "client");
        int resumes = delivered("draw_resume", "server");
        int resumePlays = delivered("draw_resume_play", "client");

        press(game, 1);
        assertEquals(starts + 1, delivered("sheathe_start", "server"));
        assertEquals(plays + 1, delivered("sheathe_play", "client"));
        game.tick(3);
        press(game, 0);
        assertEquals(resumes + 1, delivered("draw_resume", "server"));
        assertEquals(resumePlays + 1, delivered("draw_resume_play", "client"));

        press(game, 1);
        assertEquals(starts + 2, delivered("sheathe_start", "server"));
        // The request still reaches the server; only the broadcast to watchers is held back.
        assertEquals(plays + 1, delivered("sheathe_play", "client"), "5 ticks after the last: refused");
        press(game, 0);
        press(game, 1);
        assertEquals(plays + 2, delivered("sheathe_play", "client"), "7 ticks after: played");
        press(game, 0);
        game.tick(4);
        press(game, 1);
        // Exactly 6 ticks is allowed; only fewer are refused.
        assertEquals(plays + 3, delivered("sheathe_play", "client"), "6 ticks after: played");
    }

    /** A melee hit is cancelled when her planking stands between the striker's eye and the target's head, chest and feet; an exposed head takes it; leaving the game forgets his draw state and her level's parts. */
    @Test
    void planksCoverFromTheBlade() {
        GameStart game = boot();
        ServerPlayer foe = another(game, "Foe", 0.5, 64, 2.5);
        PirateShipEntity ship = new PirateShipEntity(GarriLinMod.PIRATE_SHIP_ENTITY.get(), game.level);
        ship.setPos(0.5, 64, 20.5);
        game.level.addFreshEntity(ship);
        game.tick();
        // the broadest flat timber, a piece of her deck: the striker stands on it, the foe below it, then half through it
        AABB deck = Arrays.stream(ship.getParts()).map(Entity::getBoundingBox).filter(b -> b.maxY - b.minY < 0.6)
                .max(Comparator.comparingDouble(b -> (b.maxX - b.minX) * (b.maxZ - b.minZ))).orElseThrow();
        double z = (deck.minZ + deck.maxZ) / 2;
        game.player.setPos(deck.minX + 0.3, deck.maxY, z);
        // 1.9 below the underside keeps a 1.8-tall player wholly under the timber.
        foe.setPos(deck.maxX - 0.3, deck.minY - 1.9, z);
        assertFalse(strike(game, foe), "under the deck");
        // Feet 1.0 below the top leave chest and feet covered but the head above the deck.
        foe.setPos(deck.maxX - 0.3, deck.maxY - 1.0, z);
        assertTrue(strike(game, foe), "head above the deck");

        // Leaving the game: the player logs out (his sheathe throttle goes), then her level unloads (its part index goes).
        assertTrue(DrawGuard.noteSheathe(game.player) && ShipPartIndex.afloat(game.level).contains(ship));
        game.stop();
        assertTrue(DrawGuard.noteSheathe(game.player), "the leaver's draw state is forgotten");
        assertNull(ShipPartIndex.afloat(game.level), "the level's part index is forgotten");
    }
}
