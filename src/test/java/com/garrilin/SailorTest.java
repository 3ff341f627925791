package com.garrilin;

import static org.junit.jupiter.api.Assertions.*;

import com.garrilin.ship.SailorEntity;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameStart;

import org.junit.jupiter.api.Test;

class SailorTest {

    /** The player's spawn egg signs the new sailor on; /pirate stop stands down his hands and says how many. */
    @Test
    void spawnEggSignsOnAndPirateStopStandsDown() {
        GameStart game = GameStart.boot(true);
        game.level.setBlock(new BlockPos(0, 63, 2), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        game.player.setPos(0.5, 64, 0.5);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GarriLinMod.SAILOR_SPAWN_EGG.get()));
        game.tick();
        BlockHitResult hit = new BlockHitResult(new Vec3(0.5, 64, 2.5), Direction.UP, new BlockPos(0, 63, 2), false);
        game.client.gameMode.useItemOn(game.client.player, InteractionHand.MAIN_HAND, hit);
        List<SailorEntity> hands = game.level.getEntitiesOfClass(SailorEntity.class, new AABB(game.player.blockPosition()).inflate(16));
        assertEquals(1, hands.size());
        assertTrue(hands.get(0).isOwnedBy(game.player));

        int stood = game.server.getCommands().performPrefixedCommand(
                new CommandSourceStack(game.level, game.player), "pirate stop");
        assertEquals(1, stood);
    }
}
