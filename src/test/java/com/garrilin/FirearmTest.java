/*
 * Runs the firearms end to end in a booted game: it presses the client's keys and reads the
 * server's world, entities and sent packets. Every test starts from boot, which puts the player at
 * a fixed spot facing +z, and arms him with gun, which sets the loaded flag before the stack
 * reaches the hand. aimAndFire and frames advance ticks with rendered frames, so the client-side
 * pose (raised, sighted) can follow the held keys before the trigger is clicked. Results come back
 * through the helpers: balls finds shot balls near the player, reports counts a listener's sound
 * packets, and the ServerPlayer form of balls counts ammunition.
 */
package com.garrilin;

import static org.junit.jupiter.api.Assertions.*;

import com.garrilin.client.FirearmPose;
import com.garrilin.client.FirearmReload;
import com.garrilin.client.GarriLinClient;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameStart;

import org.junit.jupiter.api.Test;

class FirearmTest {

    /** A fresh game with the player at (0.5, 64, 0.5) looking along +z and an empty-handed frame first (the gun poses are static). */
    private static GameStart boot() {
        GameStart game = GameStart.boot(true);
        game.player.setPos(0.5, 64, 0.5);
        // Yaw 0 faces +z and pitch 0 is level, so each muzzle offset asserted later is the eye
        // position plus a fixed step along +z.
        game.player.setYRot(0);
        game.player.setXRot(0);
        // FirearmPose and FirearmReload are read through static calls, so one empty-handed tick
        // and frame settle that state before any weapon is given.
        game.tick();
        game.client.renderFrame();
        return game;
    }

    /**
     * The tick lets the hand change take effect before the caller presses any key.
     */
    private static ItemStack gun(GameStart game, Item item, boolean loaded) {
        ItemStack stack = new ItemStack(item);
        FirearmItem.setLoaded(stack, loaded);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        game.tick();
        return stack;
    }

    /**
     * Gives the test a second server player as a listener or target; its connection's sent list is
     * what reports reads.
     */
    private static ServerPlayer another(GameStart game, String name, double x, double y, double z) {
        ServerPlayer other = new ServerPlayer(game.server, game.level, name);
        other.setPos(x, y, z);
        game.level.addFreshEntity(other);
        return other;
    }

    /** Ticks with a frame each, so the client's gun pose follows the keys. */
    private static void frames(GameStart game, int n) {
        for (int i = 0; i < n; i++) {
            game.tick();
            game.client.renderFrame();
        }
    }

    /** Holds the use key until the gun is sighted, then pulls the trigger. */
    private static void aimAndFire(GameStart game) {
        // The use key stays held after this returns, so later steps in the caller still aim until
        // they release it. Three frames let the pose reach sighted, and the final tick carries the
        // shot to the server.
        game.client.options.keyUse.setDown(true);
        frames(game, 3);
        game.client.click(game.client.options.keyAttack);
        game.tick();
    }

    private static List<MusketBallEntity> balls(GameStart game) {
        // The box is the player's block grown by 64 each way, so a ball that has flown past that
        // is not found.
        return game.level.getEntitiesOfClass(MusketBallEntity.class, new AABB(game.player.blockPosition()).inflate(64));
    }

    private static long reports(ServerPlayer ear, SoundEvent sound) {
        // Counts every packet of this sound the listener has received so far; the list is
        // cumulative, so assertions later in a test compare running totals, not per-shot counts.
        return ear.connection.sent.stream().filter(p -> p instanceof ClientboundSoundPacket s && s.sound().value() == sound).count();
    }

    private static long reports(ServerPlayer ear) {
        return ear.connection.sent.stream().filter(p -> p instanceof ClientboundSoundPacket).count();
    }

    /**
     * Sums every slot, so balls split over several stacks all count.
     */
    private static int balls(ServerPlayer player) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(GarriLinMod.MUSKET_BALL.get())) n += stack.getCount();
        }
        return n;
    }

    /** R starts the drill on both sides: it takes a ball and loads on its 84th tick; no ball or sprinting starts nothing. */
    @Test
    void reloadKeyRunsTheDrill() {
        GameStart game = boot();
        ItemStack musket = gun(game, GarriLinMod.PIRATE_MUSKET.get(), false);

        // No ball is held yet, so the key must do nothing, even after a full drill's length of
        // ticks.
        game.client.click(GarriLinClient.CANNON_RELOAD);
        game.tick(FirearmItem.DRILL_TICKS + 5);
        assertFalse(FirearmItem.isLoaded(musket), "no ball, no load");
        assertFalse(musket.has(GarriLinMod.GUN_LOAD_TICKS.get()), "no ball, no drill");

        game.player.getInventory().add(new ItemStack(GarriLinMod.MUSKET_BALL.get(), 2));
        // Sprint plus forward for two ticks puts the player into a sprint before R is pressed.
        game.client.options.keySprint.setDown(true);
        game.client.options.keyUp.setDown(true);
        game.tick(2);
        assertTrue(game.player.isSprinting());
        game.client.click(GarriLinClient.CANNON_RELOAD);
        // The run ends right after the click; a drill started as the sprint stops would still show
        // within the next 10 ticks, and none may.
        game.client.options.keySprint.setDown(false);
        game.client.options.keyUp.setDown(false);
        game.tick(10);
        assertFalse(FirearmReload.active(), "sprinting, no local drill");
        assertFalse(musket.has(GarriLinMod.GUN_LOAD_TICKS.get()), "R while sprinting starts nothing, even when the run ends there");

        game.client.click(GarriLinClient.CANNON_RELOAD);
        game.tick();
        assertTrue(FirearmReload.active(), "the local drill runs");
        game.tick(20);
        assertTrue(FirearmReload.poseWeight(0f) > 0.99f, "in the loading pose");
        // Trace: 1 + 20 + (DRILL_TICKS - 21) makes DRILL_TICKS ticks since the click with the gun
        // still empty and both balls held; the next tick loads it and takes one ball.
        game.tick(FirearmItem.DRILL_TICKS - 21);
        assertFalse(FirearmItem.isLoaded(musket));
        assertEquals(2, balls(game.player));
        game.tick();
        assertTrue(FirearmItem.isLoaded(musket));
        assertEquals(1, balls(game.player));
        assertFalse(FirearmReload.active());
    }

    /** A shot: ball from the muzzle, gun empty, report by distance, a brief muzzle light, smoke; an empty gun and a sprinting musket stay silent. */
    @Test
    void loadedGunFires() {
        GameStart game = boot();
        // Listeners along +x at 66, 74, 690 and 710 blocks: the first is in close-report range,
        // the second just beyond it, and the last two bracket the distance past which nothing is
        // sent.
        ServerPlayer near = another(game, "Near", 66.5, 64, 0.5);
        ServerPlayer farther = another(game, "Farther", 74.5, 64, 0.5);
        ServerPlayer far = another(game, "Far", 690.5, 64, 0.5);
        ServerPlayer deaf = another(game, "Deaf", 710.5, 64, 0.5);
        ItemStack musket = gun(game, GarriLinMod.PIRATE_MUSKET.get(), true);
        Vec3 eye = game.player.getEyePosition();

        aimAndFire(game);
        List<MusketBallEntity> shot = balls(game);
        assertEquals(1, shot.size());
        // Sighted, the ball appears 2.3 ahead of the eye along +z and 0.05 below it.
        assertEquals(0.0, shot.get(0).position().distanceTo(eye.add(0, -0.05, 2.3)), 1e-6, "from the aimed muzzle");
        assertEquals(game.player, shot.get(0).getOwner());
        assertFalse(FirearmItem.isLoaded(musket));
        // For this single shot each listener in range expects two packets of the matching sound.
        assertEquals(2, reports(near, GarriLinMod.GUN_FIRE_CLOSE.get()), "close report within 70");
        assertEquals(2, reports(farther, GarriLinMod.GUN_FIRE.get()));
        assertEquals(2, reports(far, GarriLinMod.GUN_FIRE.get()));
        assertEquals(2, reports(farther), "only the dull report past 70");
        assertEquals(0, reports(deaf));
        // BlockPos.containing floors the vent point, 1.55 ahead and 0.035 below the eye, to the
        // block that must hold the light.
        BlockPos vent = BlockPos.containing(eye.add(0, -0.035, 1.55));
        assertTrue(game.level.getBlockState(vent).is(Blocks.LIGHT));
        assertEquals(20, game.level.particles.stream().filter(p -> p.options() == GarriLinMod.MUSKET_SMOKE.get()).count());
        assertEquals(4, game.level.particles.stream().filter(p -> p.options() == GarriLinMod.MUSKET_FIRE.get()).count());
        game.tick();
        assertTrue(game.level.getBlockState(vent).isAir(), "the light goes out");

        // The gun is now empty and use is still held from aimAndFire; the near total must stay at
        // 2.
        game.client.click(game.client.options.keyAttack);
        game.tick(2);
        assertEquals(2, reports(near), "an empty gun does not fire");

        // The musket is loaded again by flag, and the player drops the aim and runs.
        FirearmItem.setLoaded(musket, true);
        game.client.options.keyUse.setDown(false);
        game.client.options.keySprint.setDown(true);
        game.client.options.keyUp.setDown(true);
        frames(game, 3);
        game.client.click(game.client.options.keyAttack);
        game.tick();
        assertTrue(game.player.isSprinting());
        assertEquals(2, reports(near), "no musket shot while sprinting");
        assertTrue(FirearmItem.isLoaded(musket));

        // Still sprinting, the pistol does fire: the near total goes from 2 to 4, one more shot's
        // pair.
        gun(game, GarriLinMod.FLINTLOCK_PISTOL.get(), true);
        game.client.click(game.client.options.keyAttack);
        game.tick();
        assertEquals(4, reports(near), "the pistol fires on the run");
    }

    /** Use held sights the gun and the trigger sends aimed; without it the trigger first raises the gun, then fires from the hip. */
    @Test
    void triggerFiresAimedOrFromTheHip() {
        GameStart game = boot();
        ItemStack musket = gun(game, GarriLinMod.PIRATE_MUSKET.get(), true);
        Vec3 eye = game.player.getEyePosition();

        // Use is not held and the gun starts lowered, so this first click only raises it.
        game.client.click(game.client.options.keyAttack);
        frames(game, 3);
        assertTrue(balls(game).isEmpty(), "the lowered gun only comes up");
        assertTrue(FirearmPose.raised());
        assertFalse(FirearmPose.sighted());
        game.client.click(game.client.options.keyAttack);
        game.tick();
        assertEquals(1, balls(game).size());
        // From the hip the ball starts 0.25 toward -x, 0.33 below the eye and 3.3 ahead, not at
        // the sighted 2.3 ahead and 0.05 below.
        assertEquals(0.0, balls(game).get(0).position().distanceTo(eye.add(-0.25, -0.33, 3.3)), 1e-6, "from the hip");
        game.tick(5);

        // The same stack is loaded again and use is held for three frames to reach the sighted
        // pose.
        FirearmItem.setLoaded(musket, true);
        game.client.options.keyUse.setDown(true);
        frames(game, 3);
        assertTrue(FirearmPose.sighted());
        game.client.click(game.client.options.keyAttack);
        game.tick();
        assertEquals(0.0, balls(game).get(0).position().distanceTo(eye.add(0, -0.05, 2.3)), 1e-6, "aimed");
        game.client.options.keyUse.setDown(false);
        // With use released, ten frames bring the sights down again.
        frames(game, 10);
        assertFalse(FirearmPose.sighted());
    }

    /** The ball deals body damage below 78% of the target's height and head damage above; it breaks one window and stops at the second. */
    @Test
    void musketBallHeadBodyAndGlass() {
        GameStart game = boot();
        ServerPlayer mark = another(game, "Mark", 0.5, 64, 8.5);
        // Damage indexed [gun][head]: musket 12 to the body and 16 to the head, pistol 8 and 12.
        float[][] expected = {{12f, 16f}, {8f, 12f}};
        Item[] guns = {GarriLinMod.PIRATE_MUSKET.get(), GarriLinMod.FLINTLOCK_PISTOL.get()};
        for (int g = 0; g < 2; g++) {
            ItemStack stack = gun(game, guns[g], true);
            for (int head = 0; head < 2; head++) {
                // The ball leaves at about eye height (64 + 1.62 - 0.05 = 65.57), so moving the
                // 1.8-high mark sets the 78% line: with feet at 63.8 it lies at 65.204 and the
                // ball hits the head; at 64.6 it lies at 66.004 and the ball hits the body.
                mark.setPos(0.5, head == 1 ? 63.8 : 64.6, 8.5);
                mark.setHealth(20f);
                // Zeroing invulnerableTime keeps the hurt cooldown from the last hit from
                // swallowing this one.
                mark.invulnerableTime = 0;
                FirearmItem.setLoaded(stack, true);
                aimAndFire(game);
                // Two more ticks let the ball reach the mark before its health is read.
                game.tick(2);
                assertEquals(20f - expected[g][head], mark.getHealth(), 1e-4, guns[g] + (head == 1 ? " head" : " body"));
            }
        }

        ItemStack musket = gun(game, GarriLinMod.PIRATE_MUSKET.get(), true);
        mark.setPos(0.5, 63.8, 8.5);
        for (int panes = 1; panes <= 2; panes++) {
            mark.setHealth(20f);
            mark.invulnerableTime = 0;
            // Panes stand at y 65 in the ball's path, at z 4 and, in the second round, also at z
            // 6; the first round broke the z 4 pane, so it is set again.
            for (int i = 0; i < panes; i++) game.level.setBlock(new BlockPos(0, 65, 4 + 2 * i), Blocks.GLASS.defaultBlockState(), 3);
            FirearmItem.setLoaded(musket, true);
            aimAndFire(game);
            game.tick(2);
            assertTrue(game.level.getBlockState(new BlockPos(0, 65, 4)).isAir(), "the first pane breaks");
            // 20 - 4 = 16, the musket's full head damage, so one pane takes nothing from the hit.
            if (panes == 1) assertEquals(4f, mark.getHealth(), 1e-4, "through one pane");
            else {
                assertTrue(game.level.getBlockState(new BlockPos(0, 65, 6)).is(Blocks.GLASS), "the second pane holds");
                assertEquals(20f, mark.getHealth(), "stopped by the second");
            }
        }
    }
}
