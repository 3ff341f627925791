/*
 * Tests the cannon in a booted game that has a server level and a client player. The first test
 * places a block cannon, mans it, trains it, reloads it, fires it and leaves it. The second mounts
 * a ship's gun at a station, loads it with a ball stowed in her cabin chest and fires it with her
 * way added. The third checks that a rival ship's round shot costs her hull and is entered in the
 * damage book read back from her save. Static helpers place both player copies, put items in hand,
 * click blocks and entities through the client's game mode, count chat keys and cannonballs, and
 * launch a ship on freshly laid water. Most helpers tick after acting, so the client action
 * reaches the server before the next assert.
 */
package com.garrilin;

import static org.junit.jupiter.api.Assertions.*;

import com.garrilin.client.GarriLinClient;
import com.garrilin.ship.CabinChestEntity;
import com.garrilin.ship.CannonBlockEntity;
import com.garrilin.ship.CannonStationEntity;
import com.garrilin.ship.CannonballEntity;
import com.garrilin.ship.PirateShipEntity;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameStart;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class CannonTest {

    /**
     * Box 120 blocks wide, from y 0 to 120, centred on the origin. Every search for ships and
     * balls uses it, so the launches at x 0 and x 40 both fall inside.
     */
    static final AABB AROUND = new AABB(-60, 0, -60, 60, 120, 60);

    /**
     * Snaps the server player and its client copy to the same place and look, then ticks. A later
     * client action therefore starts from where the server has him.
     */
    static void stand(GameStart game, double x, double y, double z, float yaw, float pitch) {
        game.player.snapTo(x, y, z, yaw, pitch);
        game.client.player.snapTo(x, y, z, yaw, pitch);
        game.tick();
    }

    /**
     * Changes only the server's main hand. The tick that follows gives the client copy a chance to
     * see the item before the next action.
     */
    static void hold(GameStart game, ItemStack stack) {
        game.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        game.tick();
    }

    /**
     * Counts chat messages whose translatable key is message.garrilin. followed by the given
     * suffix. Tests compare running totals, such as 1 and then 2 for cannon_left, rather than
     * looking only at the last message.
     */
    static long said(Player player, String key) {
        return player.messages.stream().filter(m -> m.getContents() instanceof TranslatableContents t
                && t.getKey().equals("message.garrilin." + key)).count();
    }

    /** Holds a key down for some ticks, then lets go and ticks once more. */
    static void press(GameStart game, KeyMapping key, int ticks) {
        // Ticking once more after the release means a held key's effect has stopped before the
        // next step. So press(..., 50) spans 51 ticks in all.
        key.setDown(true);
        game.tick(ticks);
        key.setDown(false);
        game.tick();
    }

    static void click(GameStart game, BlockPos pos, Direction face) {
        // Moves the hit half a block out from the block centre along the face, onto that face's
        // surface. For UP on (0, 63, 0) the hit is at (0.5, 64.0, 0.5). Unlike the ClientTest
        // version, this helper does not tick afterwards.
        Vec3 at = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        game.client.gameMode.useItemOn(game.client.player, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
    }

    static void interact(GameStart game, Entity serverEntity) {
        // The client copy is found by the server entity's id; the assert fails the test if the
        // client does not have it yet.
        Entity seen = game.client.level.getEntity(serverEntity.getId());
        assertNotNull(seen, "the client sees " + serverEntity);
        game.client.gameMode.interact(game.client.player, seen, new EntityHitResult(seen, seen.position()), InteractionHand.MAIN_HAND);
        game.tick();
    }

    static List<CannonballEntity> balls(GameStart game) {
        // Every cannonball entity inside AROUND in the server level. The overload below counts
        // balls held in an inventory instead.
        return game.level.getEntitiesOfClass(CannonballEntity.class, AROUND);
    }

    static int balls(Player player) {
        // Sums the counts over every inventory slot, so two stacks of one ball each give 2.
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(GarriLinMod.CANNONBALL.get())) n += s.getCount();
        }
        return n;
    }

    /** Floods a sea at y 62 and launches a ship there from the item, the player looking down at (x, 62, z). */
    static PirateShipEntity launch(GameStart game, Player by, int x, int z) {
        // Lays water 15 blocks wide in x (x-7 to x+7) and 45 long in z (z-22 to z+22) around the
        // target. Flag 3 makes the level update neighbours and send the change to clients.
        for (int i = x - 7; i <= x + 7; i++) {
            for (int k = z - 22; k <= z + 22; k++) game.level.setBlock(new BlockPos(i, 62, k), Blocks.WATER.defaultBlockState(), 3);
        }
        by.snapTo(x + 0.5, 63, z + 0.5, 0, 90);
        by.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GarriLinMod.PIRATE_SHIP_ITEM.get()));
        // Only the test's own player has a client copy. Any other ServerPlayer uses the item
        // directly on the server.
        if (by == game.player) {
            game.client.player.snapTo(x + 0.5, 63, z + 0.5, 0, 90);
            game.tick();
            game.client.gameMode.useItem(game.client.player, InteractionHand.MAIN_HAND);
        } else {
            by.getMainHandItem().getItem().use(game.level, by, InteractionHand.MAIN_HAND);
        }
        // Keeps ships whose position lies within Manhattan distance 1 of the block centre (x+0.5,
        // z+0.5). This tells the ships at x 0 and x 40 apart, and the assert requires exactly one.
        List<PirateShipEntity> ships = game.level.getEntitiesOfClass(PirateShipEntity.class, AROUND,
                s -> Math.abs(s.getX() - x - 0.5) + Math.abs(s.getZ() - z - 0.5) < 1);
        assertEquals(1, ships.size());
        return ships.get(0);
    }

    /** The block cannon: placed facing the player's way, not on a cannon; manned, aimed, reloaded, fired and left. */
    @Test
    void blockCannonIsPlacedMannedAimedLoadedFiredAndLeft() {
        GameStart game = GameStart.boot(true);
        BlockPos gunAt = new BlockPos(0, 64, 0);
        game.level.setBlock(gunAt.below(), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // Yaw -90 looks toward +x, which is why the placed cannon is expected to face EAST.
        stand(game, -3.5, 64, 0.5, -90, 30);
        hold(game, new ItemStack(GarriLinMod.CANNON_ITEM.get()));
        click(game, gunAt.below(), Direction.UP);
        assertTrue(game.level.getBlockState(gunAt).is(GarriLinMod.CANNON.get()));
        assertEquals(Direction.EAST, game.level.getBlockState(gunAt).getValue(HorizontalDirectionalBlock.FACING));
        // A freshly placed cannon starts unloaded.
        assertFalse(game.level.getBlockState(gunAt).getValue(CannonBlock.LOADED));

        // A second cannon set against a block beside the first would stand on it: refused.
        BlockPos beside = new BlockPos(1, 65, 0);
        // A cannon set against the west face of (1, 65, 0) would go to (0, 65, 0), right above the
        // gun. The asserts check that this cell stays air and that the item is not used up.
        game.level.setBlock(beside, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        hold(game, new ItemStack(GarriLinMod.CANNON_ITEM.get()));
        click(game, beside, Direction.WEST);
        assertTrue(game.level.getBlockState(gunAt.above()).isAir(), "no cannon on a cannon");
        assertTrue(game.player.getMainHandItem().is(GarriLinMod.CANNON_ITEM.get()));
        // The plank and the item are both cleared so the next click on the gun is an empty-handed
        // use, which mans it.
        game.level.setBlock(beside, Blocks.AIR.defaultBlockState(), 3);
        hold(game, ItemStack.EMPTY);

        click(game, gunAt, Direction.UP);
        CannonBlockEntity gun = (CannonBlockEntity) game.level.getBlockEntity(gunAt);
        assertTrue(gun.isGunner(game.player));
        assertEquals(1, said(game.player, "cannon_manned"));
        ServerPlayer rival = new ServerPlayer(game.server, game.level, "Rival");
        rival.snapTo(-3.5, 64, 3.5, 0, 0);
        game.level.addFreshEntity(rival);
        // The rival's use is called directly on the server block state because he has no client.
        // The assert then shows he is told the seat is taken.
        game.level.getBlockState(gunAt).useWithoutItem(game.level, rival,
                new BlockHitResult(Vec3.atCenterOf(gunAt), Direction.UP, gunAt, false));
        assertEquals(1, said(rival, "cannon_taken"));
        assertTrue(gun.isGunner(game.player), "the seat stays with its gunner");

        game.tick(5);
        // Fifty ticks of right and fifteen of up go past both stops. The asserts show that
        // training clamps at -YAW_LIMIT and elevation at PITCH_MAX.
        press(game, game.client.options.keyRight, 50);
        press(game, game.client.options.keyUp, 15);
        assertEquals(-CannonBlockEntity.YAW_LIMIT, gun.yaw(), 1e-4, "trained to its limit, no further");
        assertEquals(CannonBlockEntity.PITCH_MAX, gun.laidPitch(), 1e-4, "elevated to its limit, no further");

        // Standing on one plank: no flank for the crew.
        game.player.getInventory().add(new ItemStack(GarriLinMod.CANNONBALL.get(), 2));
        game.tick();
        // With only the single plank under the gun, the reload is refused with cannon_no_room and
        // no drill starts.
        press(game, GarriLinClient.CANNON_RELOAD, 1);
        assertEquals(1, said(game.player, "cannon_no_room"));
        assertFalse(gun.loading());

        // A 7 by 7 plank floor at y 63 around the gun gives the crew room, and the same reload
        // then starts.
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) game.level.setBlock(new BlockPos(x, 63, z), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        }
        press(game, GarriLinClient.CANNON_RELOAD, 1);
        assertTrue(gun.loading());
        // press spends two ticks, so the two LOADED checks fall about 76 and 84 ticks after the
        // key went down, one on each side of the 80-tick drill.
        game.tick(74);
        assertFalse(game.level.getBlockState(gunAt).getValue(CannonBlock.LOADED), "the drill runs 80 ticks");
        game.tick(8);
        assertTrue(game.level.getBlockState(gunAt).getValue(CannonBlock.LOADED));
        assertEquals(1, balls(game.player), "the drill took one ball");

        game.tick(12);
        // Records the number of packets already sent, so only the packets that follow the shot are
        // searched for the close fire sound.
        int sent = game.player.connection.sent.size();
        press(game, game.client.options.keyAttack, 1);
        List<CannonballEntity> shot = balls(game);
        assertEquals(1, shot.size());
        // aimOf gives the bore direction from the block state and the current yaw and pitch. A dot
        // product above 0.95 with the normalised velocity allows about 18 degrees between the two.
        Vec3 aim = CannonBlock.aimOf(game.level.getBlockState(gunAt), gun.yaw(), gun.laidPitch());
        assertTrue(shot.get(0).getDeltaMovement().normalize().dot(aim) > 0.95, "the ball flies along the bore");
        assertTrue(game.player.connection.sent.subList(sent, game.player.connection.sent.size()).stream()
                .anyMatch(p -> p instanceof ClientboundSoundPacket s && s.sound().value() == GarriLinMod.CANNON_FIRE_CLOSE.get()));
        assertFalse(game.level.getBlockState(gunAt).getValue(CannonBlock.LOADED));
        assertTrue(gun.runningOut(), "recoil");
        // The same reload key that worked before is now refused because the gun is running out
        // after the shot.
        press(game, GarriLinClient.CANNON_RELOAD, 1);
        assertFalse(gun.loading(), "no reload while the gun recoils and cools");

        game.tick(40);
        // After 40 ticks, two ticks of sneak leave the gun, so cannon_left reaches 1 and the seat
        // is empty.
        press(game, game.client.options.keyShift, 2);
        assertEquals(1, said(game.player, "cannon_left"));
        assertNull(gun.gunner());

        click(game, gunAt, Direction.UP);
        assertTrue(gun.isGunner(game.player));
        game.tick(3);
        // Snapping the player about 12 blocks from the gun while he still mans it releases the
        // seat, making cannon_left total 2.
        stand(game, -12.5, 64, 0.5, 0, 0);
        assertEquals(2, said(game.player, "cannon_left"), "walking off lets go too");
        assertNull(gun.gunner());
    }

    /** A ship's gun: mounted and taken, aimed by ShipGunInput, loaded from her holds, fired with her way on it. */
    @Test
    void shipsGunIsTakenAimedLoadedFromHerHoldsAndFired() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game, game.player, 0, 0);
        game.tick(3);

        // Stow two balls in her cabin chest, shift-clicking them in from the hotbar.
        CabinChestEntity chest = game.level.getEntitiesOfClass(CabinChestEntity.class, AROUND).get(0);
        // The two balls go into hotbar slot 0, which hold then puts in the main hand.
        game.player.getInventory().setItem(0, new ItemStack(GarriLinMod.CANNONBALL.get(), 2));
        hold(game, game.player.getInventory().getItem(0));
        interact(game, chest);
        assertNotNull(game.player.containerMenu);
        // QUICK_MOVE on menu slot 54. The asserts below show this moved both balls out of the
        // player and into her stores.
        game.player.containerMenu.clicked(54, 0, ClickType.QUICK_MOVE, game.player);
        // Closes the menu from the client side; the tick that follows lets the server see the
        // close before stowedAboard is read.
        game.client.player.connection.closeContainer();
        game.tick();
        assertEquals(2, ship.stowedAboard(GarriLinMod.CANNONBALL.get()));
        assertEquals(0, balls(game.player));

        CannonStationEntity station = game.level.getEntitiesOfClass(CannonStationEntity.class, AROUND).stream()
                .filter(s -> s.station() == 1).findFirst().orElseThrow();
        hold(game, new ItemStack(GarriLinMod.CANNON_ITEM.get()));
        // Used with the cannon item in hand, the station gets a gun mounted. The second use,
        // empty-handed, mans it.
        interact(game, station);
        assertTrue(ship.hasCannon(1));
        hold(game, ItemStack.EMPTY);
        interact(game, station);
        assertTrue(station.isGunner(game.player));
        assertEquals(1, said(game.player, "cannon_manned"));

        game.tick(3);
        // These are the same presses as on the block cannon; here the station's raw values stop at
        // -40 yaw and 7 pitch.
        press(game, game.client.options.keyRight, 50);
        press(game, game.client.options.keyUp, 15);
        assertEquals(-40f, station.gunYawRaw(), 1e-4);
        assertEquals(7f, station.laidPitchRaw(), 1e-4);

        // The gunner holds no ball, so loading draws one from her stores, 2 down to 1, and 85
        // ticks cover the drill.
        press(game, GarriLinClient.CANNON_RELOAD, 1);
        assertTrue(station.loading(), "loads from the holds with no ball on the gunner");
        game.tick(85);
        assertTrue(station.isLoaded());
        assertEquals(1, ship.stowedAboard(GarriLinMod.CANNONBALL.get()));

        game.tick(12);
        String smoke = "garrilin:cannon_smoke -> client";
        // Counts earlier deliveries of the cannon_smoke payload to the client, defaulting to 0, so
        // the shot must add exactly one.
        int smokes = NetworkRegistry.DELIVERED.getOrDefault(smoke, 0);
        // Attack is held for a single tick by hand here rather than through press, so no extra
        // tick follows before the balls are read.
        game.client.options.keyAttack.setDown(true);
        game.tick();
        game.client.options.keyAttack.setDown(false);
        List<CannonballEntity> shot = balls(game);
        assertEquals(1, shot.size());
        assertSame(ship, shot.get(0).firedFrom());
        assertFalse(station.isLoaded());
        assertEquals(smokes + 1, NetworkRegistry.DELIVERED.getOrDefault(smoke, 0));
        // Recomputes the launch from the station's origin, aim(0f), laid pitch and her way. The
        // ball's velocity must lie within 0.1 of that launch velocity.
        Vec3 muzzleVelocity = CannonBlock.launchFrom(station.origin(), station.aim(0f), station.laidPitch(), ship.way()).velocity();
        assertEquals(0, shot.get(0).getDeltaMovement().subtract(muzzleVelocity).length(), 0.1, "the ball carries her way");
    }

    /** Reads her damage book from her save: shooter id and the ship he fired from, per claim. */
    static List<ValueInput> book(GameStart game, PirateShipEntity ship) {
        // Saves the whole ship through saveWithoutId into a tag output and reads it back as input.
        // It collects the DamageBook children, and an absent list yields an empty result.
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, game.level.registryAccess());
        ship.saveWithoutId(out);
        ValueInput in = TagValueInput.create(ProblemReporter.DISCARDING, game.level.registryAccess(), out.buildResult());
        List<ValueInput> lines = new java.util.ArrayList<>();
        in.childrenListOrEmpty("DamageBook").forEach(lines::add);
        return lines;
    }

    /** A rival's ball from his ship costs her 5 hull and books him; a ball from her own guns passes her by. */
    @Test
    void roundShotFromAnotherShipIsBookedAgainstItsGunner() {
        GameStart game = GameStart.boot(true);
        ServerPlayer rival = new ServerPlayer(game.server, game.level, "Rival");
        game.level.addFreshEntity(rival);
        PirateShipEntity hers = launch(game, game.player, 0, 0);
        PirateShipEntity his = launch(game, rival, 40, 0);
        // Because the rival used the item at x 40, he is that ship's skipper.
        assertEquals(rival.getUUID(), his.skipper());
        game.tick(3);
        float hull = hers.hull();

        // The ball starts 15 blocks east of her and 3 up and heads due west. It carries no added
        // way (Vec3.ZERO) and is fired from his ship as its source.
        Vec3 from = hers.position().add(15, 3, 0);
        Vec3 toward = new Vec3(-1, 0, 0);
        CannonBlock.fireFrom(game.level, from, toward, 0, rival, Vec3.ZERO, his);
        game.tick(15);
        assertTrue(balls(game).isEmpty(), "the ball struck");
        // Fifteen ticks later the ball is gone and her hull is exactly 5 lower.
        assertEquals(hull - 5f, hers.hull(), 1e-4);
        List<ValueInput> lines = book(game, hers);
        assertEquals(1, lines.size());
        // Both ids are read with UUIDUtil.CODEC, and Optional.of only matches when the value is
        // present.
        assertEquals(Optional.of(rival.getUUID()), lines.get(0).read("Id", UUIDUtil.CODEC));
        assertEquals(Optional.of(his.getUUID()), lines.get(0).read("Ship", UUIDUtil.CODEC));

        // The same shot again, but now with her own ship as its source.
        CannonBlock.fireFrom(game.level, from, toward, 0, rival, Vec3.ZERO, hers);
        game.tick(15);
        assertEquals(hull - 5f, hers.hull(), 1e-4, "her own gun's ball does not hurt her");
        // The single entry's N stays 1, and getIntOr falls back to 0 if N is absent.
        assertEquals(1, book(game, hers).get(0).getIntOr("N", 0), "nor goes in her book");
    }
}
