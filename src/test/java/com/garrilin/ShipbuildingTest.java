/*
 * Boots a fresh game for each test and drives ship building through it: crafting the frame, laying
 * it, feeding it materials stage by stage, breaking it with hits and launching the finished ship.
 * Actions go through the client copy's game mode (useItemOn, useItem, interact, attack), while the
 * assertions read the server player, level and frame entity. The helpers set the hand on the
 * server player and tick before the client acts.
 */
package com.garrilin;

import static org.junit.jupiter.api.Assertions.*;

import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.ShipFrameEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameStart;

import org.junit.jupiter.api.Test;

class ShipbuildingTest {

    /** Stands the player (server and client copy) at a spot, looking yaw/pitch. */
    static void stand(GameStart game, double x, double y, double z, float yaw, float pitch) {
        // Both copies move because actions go through the client player while the checks read the
        // server player; the tick then runs one step after the move.
        game.player.snapTo(x, y, z, yaw, pitch);
        game.client.player.snapTo(x, y, z, yaw, pitch);
        game.tick();
    }

    /** Whether the player was told the message with this language key. */
    static boolean said(GameStart game, String key) {
        // Only translatable messages count, compared by key, so the check does not depend on the
        // message's wording.
        return game.player.messages.stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t && t.getKey().equals(key));
    }

    /** Right-clicks the top of a block with the main hand, as the client and then the server do. */
    static void useOnTop(GameStart game, BlockPos block) {
        // The hit point is the block centre raised half a block, the middle of the top face: (0.5,
        // 64.0, 0.5) for block (0, 63, 0).
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(block).add(0, 0.5, 0), Direction.UP, block, false);
        game.client.gameMode.useItemOn(game.client.player, InteractionHand.MAIN_HAND, hit);
    }

    /** Lays a frame on planks at (0, 64, 0), the player standing east of it looking west. */
    static ShipFrameEntity layFrame(GameStart game) {
        // The plank gives the frame a top face to be placed on, and standing at x 3.5 puts the
        // player east of the site, which the facing checks expect.
        game.level.setBlock(new BlockPos(0, 63, 0), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        stand(game, 3.5, 64, 0.5, 90, 30);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GarriLinMod.SHIP_FRAME_ITEM.get()));
        game.tick();
        useOnTop(game, new BlockPos(0, 63, 0));
        // Searches within two blocks of the site and demands exactly one frame.
        List<ShipFrameEntity> frames = game.level.getEntitiesOfClass(ShipFrameEntity.class, new AABB(new BlockPos(0, 64, 0)).inflate(2));
        assertEquals(1, frames.size());
        game.tick();
        return frames.get(0);
    }

    /** Right-clicks the frame with the stack in hand (client copy first, then the server). */
    static void handOver(GameStart game, ShipFrameEntity frame, ItemStack stack) {
        game.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        game.tick();
        // interact takes the client's copy of the frame, looked up by the server entity's id.
        Entity seen = game.client.level.getEntity(frame.getId());
        assertNotNull(seen, "the client sees the frame");
        game.client.gameMode.interact(game.client.player, seen,
                new EntityHitResult(seen, seen.position().add(2, 1, 0)), InteractionHand.MAIN_HAND);
        game.tick();
    }

    /** Five full plank stacks, top middle empty (the fifth topped up to 64): the frame, and the craft eats the whole stacks; four give nothing. */
    @Test
    void frameIsCraftedFromFiveFullPlankStacks() {
        GameStart game = GameStart.boot(true);
        BlockPos table = new BlockPos(0, 64, 1);
        game.level.setBlock(table, Blocks.CRAFTING_TABLE.defaultBlockState(), 3);
        game.player.openMenu(new SimpleMenuProvider((id, inv, p) -> new CraftingMenu(id, inv,
                ContainerLevelAccess.create(game.level, table)), Component.literal("crafting")));
        AbstractContainerMenu menu = game.player.containerMenu;
        // Menu slots: 0 is the result, 1 to 9 the grid, 10 to 36 the inventory and 37 to 45 the
        // hotbar, so 37 shows inventory slot 0.
        int hotbar0 = 37;
        // Grid slots 1..9 row by row: the top corners, then the whole middle row; slot 2 (top middle) stays empty.
        int[] grid = {1, 3, 4, 5, 6};
        for (int i = 0; i < grid.length; i++) {
            // This is checked before the last stack goes in: four full stacks must craft nothing.
            if (i == grid.length - 1) {
                assertTrue(menu.getSlot(0).getItem().isEmpty(), "one stack short gives nothing");
            }
            // The last stack is one short, 63, to show that a fifth stack that is not full is
            // refused.
            game.player.getInventory().setItem(0, new ItemStack(Items.OAK_PLANKS, i == grid.length - 1 ? 63 : 64));
            // Two PICKUP clicks: the first lifts the hotbar stack onto the cursor, and the second
            // drops all of it into the grid slot.
            menu.clicked(hotbar0, 0, ClickType.PICKUP, game.player);
            menu.clicked(grid[i], 0, ClickType.PICKUP, game.player);
        }
        assertTrue(menu.getSlot(0).getItem().isEmpty(), "a fifth stack of 63 gives nothing");
        // One more plank tops the fifth stack up to 64.
        game.player.getInventory().setItem(0, new ItemStack(Items.OAK_PLANKS, 1));
        menu.clicked(hotbar0, 0, ClickType.PICKUP, game.player);
        // Slot 6 is the right end of the middle row, grid[4], which holds 63; the single plank
        // merges there to make 64.
        menu.clicked(6, 0, ClickType.PICKUP, game.player);
        assertTrue(menu.getSlot(0).getItem().is(GarriLinMod.SHIP_FRAME_ITEM.get()));

        // Clicking the result takes the frame onto the cursor; all five stacks must then be fully
        // gone, not just one plank from each.
        menu.clicked(0, 0, ClickType.PICKUP, game.player);
        assertTrue(menu.getCarried().is(GarriLinMod.SHIP_FRAME_ITEM.get()));
        for (int slot = 1; slot <= 9; slot++) {
            assertTrue(menu.getSlot(slot).getItem().isEmpty(), "grid slot " + slot + " is used up");
        }
        assertTrue(menu.getSlot(0).getItem().isEmpty(), "nothing is left to craft");
    }

    /** The frame faces its builder, takes each stage's materials (nothing else), and turns into the ship item. */
    @Test
    void placedFrameIsBuiltStageByStageIntoAShip() {
        GameStart game = GameStart.boot(true);
        ShipFrameEntity frame = layFrame(game);
        BlockPos site = new BlockPos(0, 64, 0);
        assertTrue(game.level.getBlockState(site).is(GarriLinMod.SHIP_FRAME.get()));
        // The block and the entity both face EAST, back toward the builder standing east.
        assertEquals(Direction.EAST, game.level.getBlockState(site).getValue(HorizontalDirectionalBlock.FACING));
        assertEquals(Direction.EAST, frame.facing());

        // Iron is needed later but not at this stage, so this first offer must be refused whole:
        // the stage and first slot stay unchanged, and all 64 ingots stay in hand. The loop below
        // shows STAGE_HULL is stage 0.
        handOver(game, frame, new ItemStack(Items.IRON_INGOT, 64));
        assertEquals(ShipFrameEntity.STAGE_HULL, frame.stage());
        assertEquals(0, frame.count(0));
        assertEquals(64, game.player.getMainHandItem().getCount(), "the wrong item is kept");

        // One row per stage and one item per slot; repeated items fill separate slots, each
        // offered as its own fresh stack of 64, nine stages in all.
        Item[][] materials = {
            {Items.OAK_PLANKS}, {Items.OAK_STAIRS, Items.OAK_STAIRS}, {Items.OAK_PLANKS}, {Items.IRON_INGOT},
            {Items.OAK_PLANKS}, {Items.OAK_LOG, Items.OAK_LOG, Items.OAK_LOG},
            {Items.WHITE_WOOL, Items.WHITE_WOOL, Items.WHITE_WOOL, Items.WHITE_WOOL, Items.WHITE_WOOL},
            {Items.STRING, Items.STRING, Items.STRING, Items.STRING}, {Items.OAK_PLANKS, Items.IRON_INGOT},
        };
        for (int stage = 0; stage < materials.length; stage++) {
            assertEquals(stage, frame.stage());
            for (int slot = 0; slot < materials[stage].length; slot++) {
                handOver(game, frame, new ItemStack(materials[stage][slot], 64));
                // A stack of 64 shrinks by exactly that slot's need (a need of 20 leaves 44), so
                // no surplus is taken and the next repeat goes to the next slot. The stage check
                // above shows the stage moves on only after its row is full.
                assertEquals(64 - ShipFrameEntity.NEEDS[stage][slot], game.player.getMainHandItem().getCount(),
                        "stage " + stage + " slot " + slot + " takes what it owes");
            }
        }

        assertTrue(frame.isRemoved());
        assertTrue(game.level.getBlockState(site).isAir());
        assertTrue(game.player.getInventory().hasAnyMatching(s -> s.is(GarriLinMod.PIRATE_SHIP_ITEM.get())));
    }

    /** Four hits, a pause past 60 ticks, then five quick hits: only the last five break it and drop the frame. */
    @Test
    void fiveQuickHitsBreakTheFrame() {
        GameStart game = GameStart.boot(true);
        ShipFrameEntity frame = layFrame(game);
        Entity seen = game.client.level.getEntity(frame.getId());
        // Four hits in one tick, one short of breaking it.
        for (int i = 0; i < 4; i++) game.client.gameMode.attack(game.client.player, seen);
        // 61 ticks is past the 60-tick window, so the count restarts; had the count been kept, the
        // next four hits would have made eight and broken it already.
        game.tick(61);
        for (int i = 0; i < 4; i++) game.client.gameMode.attack(game.client.player, seen);
        assertFalse(frame.isRemoved(), "hits more than 60 ticks apart start the count again");
        game.client.gameMode.attack(game.client.player, seen);
        assertTrue(frame.isRemoved());
        assertTrue(game.level.getBlockState(new BlockPos(0, 64, 0)).isAir());
        List<ItemEntity> drops = game.level.getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(0, 64, 0)).inflate(3));
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(GarriLinMod.SHIP_FRAME_ITEM.get()));
    }

    /** The ship item launches on open water with the player as skipper; on dry land it is refused and kept. */
    @Test
    void shipItemLaunchesOnWaterOnly() {
        GameStart game = GameStart.boot(true);
        // A plank at y 62 under a player at y 63 looking straight down (pitch 90), so the use
        // targets dry land.
        game.level.setBlock(new BlockPos(0, 62, 0), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        stand(game, 0.5, 63, 0.5, 0, 90);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GarriLinMod.PIRATE_SHIP_ITEM.get()));
        game.tick();
        game.client.gameMode.useItem(game.client.player, InteractionHand.MAIN_HAND);
        // The search box spans x and z from -40 to 41 and y from 0 to 120.
        assertTrue(game.level.getEntitiesOfClass(PirateShipEntity.class, new AABB(0, 40, 0, 1, 80, 1).inflate(40)).isEmpty());
        assertTrue(game.player.getMainHandItem().is(GarriLinMod.PIRATE_SHIP_ITEM.get()), "refused on land, kept");
        assertTrue(said(game, "message.garrilin.water_only"));

        // A 15 by 45 sheet of water at y 62, x -7 to 7 and z -22 to 22, replaces the plank under
        // the player; the same kept item is then used again.
        for (int x = -7; x <= 7; x++) {
            for (int z = -22; z <= 22; z++) game.level.setBlock(new BlockPos(x, 62, z), Blocks.WATER.defaultBlockState(), 3);
        }
        game.tick();
        game.client.gameMode.useItem(game.client.player, InteractionHand.MAIN_HAND);
        List<PirateShipEntity> ships = game.level.getEntitiesOfClass(PirateShipEntity.class, new AABB(0, 40, 0, 1, 80, 1).inflate(40));
        assertEquals(1, ships.size());
        assertEquals(game.player.getUUID(), ships.get(0).skipper());
        assertTrue(game.player.getMainHandItem().isEmpty(), "the item is used up");
    }
}
