package com.garrilin;

import static org.junit.jupiter.api.Assertions.*;

import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.ShipGeometry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameStart;

import org.junit.jupiter.api.Test;

class SailingTest {
    static final int SEA = 62;

    static void flood(GameStart game, int x0, int x1, int z0, int z1) {
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            game.level.setBlock(new BlockPos(x, SEA - 5, z), Blocks.STONE.defaultBlockState(), 3);
            for (int y = SEA - 4; y <= SEA; y++) game.level.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 3);
        }
    }

    static PirateShipEntity launch(GameStart game) {
        flood(game, -12, 12, -30, 30);
        game.player.setPos(0.5, SEA + 1, 0.5);
        game.player.setYRot(0);
        game.player.setXRot(90);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GarriLinMod.PIRATE_SHIP_ITEM.get()));
        game.tick();
        game.client.gameMode.useItem(game.client.player, InteractionHand.MAIN_HAND);
        List<PirateShipEntity> ships = game.level.getEntitiesOfClass(PirateShipEntity.class, new AABB(game.player.blockPosition()).inflate(40));
        assertEquals(1, ships.size(), "launched");
        return ships.get(0);
    }

    @Test
    void explore() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity ship = launch(game);
        System.out.println("ship at " + ship.position() + " yaw " + ship.getYRot() + " hull " + ship.hull());
        game.tick(20);
        System.out.println("ship at " + ship.position() + " yaw " + ship.getYRot());
        Vec3 post = ship.position().add(ShipGeometry.toWorldOffset(ShipGeometry.HELM_POST.getCenter(), ship.getYRot()));
        game.player.setPos(post.x, post.y - 0.5, post.z);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        game.tick();
        System.out.println("player " + game.player.position() + " client " + game.client.player.position() + " at post " + ship.atTheHelmPost(game.player));
        Entity clientShip = game.client.level.getEntity(ship.getId());
        System.out.println("client ship " + clientShip);
        game.client.gameMode.interact(game.client.player, clientShip, new EntityHitResult(clientShip, post), InteractionHand.MAIN_HAND);
        game.tick();
        System.out.println("vehicle " + game.player.getVehicle() + " client " + game.client.player.getVehicle());
        game.client.options.keyUp.setDown(true);
        for (int i = 0; i < 40; i++) {
            game.tick();
            if (i % 10 == 0) System.out.println("srv " + ship.position() + " cli " + clientShip.position() + " auth " + clientShip.isLocalInstanceAuthoritative());
        }
    }
}
