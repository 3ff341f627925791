/*
 * Tests the client side of the mod in a game booted with a client. It covers the ledger screen's
 * tabs and buttons, the sailor status screen, the HUD's hull bar and gun readout, and the parts
 * renderers submit. It also covers cannon smoke particles that follow the ship, capstan input
 * filtering, and the OBJ model loader with its caches across reloads. Helpers launch a ship on a
 * built pool, snap both player copies together, and click entities, blocks and screen points
 * through the client. They then render a frame whose recorded strings, tooltip, part totals, drawn
 * models and render types the asserts read. Screen clicks are pixel offsets from a widget's
 * position, so they follow the screen layout.
 */
package com.garrilin;

import static org.junit.jupiter.api.Assertions.*;

import com.garrilin.client.FirearmPose;
import com.garrilin.client.MusketFireParticle;
import com.garrilin.client.MusketSmokeParticle;
import com.garrilin.client.PirateOutfitModel;
import com.garrilin.client.SailorLedgerScreen;
import com.garrilin.client.SailorStatusScreen;
import com.garrilin.client.SimpleObjLoader;
import com.garrilin.net.GarriLinNetwork;
import com.garrilin.ship.CabinBookEntity;
import com.garrilin.ship.CabinChairEntity;
import com.garrilin.ship.CapstanEntity;
import com.garrilin.ship.PirateEntity;
import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.SailorEntity;
import com.garrilin.ship.SailorLedgerMenu;
import com.garrilin.ship.ShipGeometry;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.GameStart;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredItem;

import org.junit.jupiter.api.Test;

/** Issue 11: the client side through the start booted as a client (screens, HUD, renderers, particles, models). */
class ClientTest {

    /**
     * Height of the water surface: the pool's plank floor is at SEA-4, and the player stands at
     * SEA+1 to launch.
     */
    static final int SEA = 62;

    /** 41 x 11 water over planks; the player stands over it looking down and uses the ship item. */
    static PirateShipEntity launch(GameStart game) {
        // Each column gets a plank floor at SEA-4 and water from SEA-3 up to SEA, four blocks
        // deep.
        for (int x = -5; x <= 5; x++) for (int z = -20; z <= 20; z++) {
            game.level.setBlock(new BlockPos(x, SEA - 4, z), Blocks.OAK_PLANKS.defaultBlockState(), 3);
            for (int y = SEA - 3; y <= SEA; y++) game.level.setBlock(new BlockPos(x, y, z), Blocks.WATER.defaultBlockState(), 3);
        }
        // Standing at (0.5, SEA+1, 0.5) with pitch 90 looks straight down at the water's middle.
        stand(game, 0.5, SEA + 1, 0.5, 0, 90);
        hold(game, new ItemStack(GarriLinMod.PIRATE_SHIP_ITEM.get()));
        game.client.gameMode.useItem(game.client.player, InteractionHand.MAIN_HAND);
        hold(game, ItemStack.EMPTY);
        // With an always-true filter, find returns the first live ship within 40 blocks of the
        // player.
        return find(game, PirateShipEntity.class, s -> true);
    }

    static Vec3 at(PirateShipEntity ship, double x, double y, double z) {
        // Rotates a ship-local offset by her yaw through toWorldOffset and adds her position,
        // giving a world point on her.
        return ship.position().add(ShipGeometry.toWorldOffset(new Vec3(x, y, z), ship.getYRot()));
    }

    static void stand(GameStart game, double x, double y, double z, float yaw, float pitch) {
        game.player.snapTo(x, y, z, yaw, pitch);
        game.client.player.snapTo(x, y, z, yaw, pitch);
        game.tick();
    }

    /**
     * Stands at the point with yaw and pitch 0.
     */
    static void stand(GameStart game, Vec3 spot) {
        stand(game, spot.x, spot.y, spot.z, 0, 0);
    }

    static void hold(GameStart game, ItemStack stack) {
        game.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        game.tick();
    }

    static <T extends Entity> T find(GameStart game, Class<T> type, Predicate<T> which) {
        // Searches a box 40 blocks out from the player's block for live entities of the type that
        // pass the filter, and takes the first. get(0) throws if nothing matches.
        return game.level.getEntitiesOfClass(type, new AABB(game.player.blockPosition()).inflate(40),
                e -> e.isAlive() && which.test(e)).get(0);
    }

    /** A right-click on the client copy of an entity, {@code up} above its feet; the server follows. */
    static void click(GameStart game, Entity target, double up) {
        // The client copy is looked up by the server entity's id. The hit point is raised by up,
        // so the same entity can be clicked at different heights.
        Entity mine = game.client.level.getEntity(target.getId());
        game.client.gameMode.interact(game.client.player, mine,
                new EntityHitResult(mine, mine.position().add(0, up, 0)), InteractionHand.MAIN_HAND);
        game.tick();
    }

    static void click(GameStart game, BlockPos pos, Direction face) {
        // Hits the face's surface at the block centre plus half a step along the face. Unlike the
        // CannonTest version, this one ticks afterwards.
        Vec3 at = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        game.client.gameMode.useItemOn(game.client.player, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
        game.tick();
    }

    static int balls(GameStart game) {
        // Sums cannonball counts over every slot of the server player's inventory.
        int n = 0;
        for (int i = 0; i < game.player.getInventory().getContainerSize(); i++) {
            ItemStack s = game.player.getInventory().getItem(i);
            if (s.is(GarriLinMod.CANNONBALL.get())) n += s.getCount();
        }
        return n;
    }

    /** One tick of both sides, then a rendered frame. */
    static GuiGraphicsExtractor frame(GameStart game) {
        game.tick();
        game.client.renderFrame();
        // lastGui keeps what this frame drew; drew, the tooltip checks and clickAt all read it.
        return game.client.lastGui;
    }

    static String text(String key, Object... args) {
        // Resolves a key with its arguments to the same text the screens draw, so drew can compare
        // plain strings.
        return Component.translatable(key, args).getString();
    }

    static boolean drew(GameStart game, String text) {
        // Compares against whole drawn strings held in lastGui.strings().
        return game.client.lastGui.strings().contains(text);
    }

    static boolean said(GameStart game, String key) {
        // Unlike CannonTest.said, this takes the full key and only answers whether any message
        // with it arrived.
        return game.player.messages.stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t && t.getKey().equals(key));
    }

    static void clickAt(GameStart game, int x, int y) {
        // Clicks the pixel's centre (x+0.5, y+0.5) and fails if nothing on the screen took it. It
        // then ticks and renders so the next check sees the result.
        assertTrue(game.client.clickScreen(x + 0.5, y + 0.5), "something on the screen takes a click at " + x + ", " + y);
        frame(game);
    }

    static AbstractWidget widget(Screen screen, String key) {
        // First child widget whose label is the given translation key; orElseThrow fails the test
        // if none has it.
        return screen.children().stream().filter(w -> w.getMessage().getContents() instanceof TranslatableContents t
                && t.getKey().equals(key)).findFirst().orElseThrow();
    }

    /** The player's ship afloat, the player seated in her cabin chair with her muster book open. */
    static PirateShipEntity openTheBook(GameStart game) {
        PirateShipEntity her = launch(game);
        // Local (0, 4.5, 10) on her puts the player aboard before the chair is found and clicked.
        stand(game, at(her, 0, 4.5, 10));
        hold(game, ItemStack.EMPTY);
        // The chair is clicked half a block up and the book 0.1 up. After the frame that follows,
        // the open screen must be the ledger.
        click(game, find(game, CabinChairEntity.class, c -> true), 0.5);
        click(game, find(game, CabinBookEntity.class, b -> true), 0.1);
        frame(game);
        assertInstanceOf(SailorLedgerScreen.class, game.client.gui.screen());
        return her;
    }

    /** The ledger's tabs turn its pages; sign on, recall, pack, craft, craft x16 and a face clicked twice ashore reach the ship; at anchor pack closes it. */
    @Test
    void ledgerScreenTabsAndButtonsReachTheShip() {
        GameStart game = GameStart.boot(true);
        // Forty emeralds pay for exactly the two sign-ons below, which leave none, so each costs
        // 20.
        game.player.getInventory().setItem(3, new ItemStack(Items.EMERALD, 40));
        PirateShipEntity her = openTheBook(game);
        Screen book = game.client.gui.screen();
        AbstractWidget signOn = widget(book, "gui.garrilin.sign_on");
        // Every later clickAt is relative to the ledger's corner, found from the sign-on button 96
        // pixels right of and 118 below it.
        int left = signOn.getX() - 96, top = signOn.getY() - 118;
        assertTrue(drew(game, text("gui.garrilin.on_her_books")), "the crew page is open first");

        clickAt(game, signOn.getX() + 5, signOn.getY() + 5);
        clickAt(game, signOn.getX() + 5, signOn.getY() + 5);
        assertEquals(2, her.crewAboard());
        assertEquals(0, SailorLedgerMenu.emeraldsOn(game.player));
        List<SailorEntity> hands = game.level.getEntitiesOfClass(SailorEntity.class, her.getBoundingBox().inflate(30));
        // Both sailors are moved 40 blocks along x, far outside the 11-wide pool, which the page
        // then shows as ashore.
        for (SailorEntity hand : hands) hand.setPos(her.getX() + 40, 62.2, her.getZ());

        // Shore leave: his face once asks, the same face again discharges him.
        clickAt(game, left + 50, top + 150);
        // Twenty-five frames, each a tick and a render, give the sailors' new place time to show
        // on the screen.
        for (int i = 0; i < 25; i++) frame(game);
        assertTrue(drew(game, text("gui.garrilin.ashore")));
        assertTrue(drew(game, "LVL 1"), "a green hand ashore shows with his level: " + game.client.lastGui.strings());
        // The first click on his face only asks: two stay aboard. The second click on the same
        // spot discharges him, and his entity is no longer alive.
        clickAt(game, left + 36, top + 58);
        assertEquals(2, her.crewAboard(), "one click only asks");
        clickAt(game, left + 36, top + 58);
        assertEquals(1, her.crewAboard());
        assertEquals(1, hands.stream().filter(SailorEntity::isAlive).count());
        clickAt(game, left + 208 - 40, top + 10);

        // The recall click sets every surviving sailor boarding. The pack click that follows is
        // refused at sea with the pack_anchor message.
        clickAt(game, left + 106, top + 152);
        assertTrue(hands.stream().filter(SailorEntity::isAlive).allMatch(SailorEntity::boarding), "recalled");
        clickAt(game, left + 186, top + 38);
        assertTrue(said(game, "message.garrilin.pack_anchor"), "packing asks for her anchor first");

        // The craft tab, the weapons plate, the cannonball bar: one, then sixteen.
        game.player.getInventory().setItem(4, new ItemStack(Items.COBBLESTONE, 64));
        game.player.getInventory().setItem(5, new ItemStack(Items.COBBLESTONE, 4));
        game.player.getInventory().setItem(6, new ItemStack(Items.IRON_INGOT, 17));
        frame(game);
        // Tabs sit 34 pixels apart from left+6 and are clicked 16 pixels in and 14 above top. Tab
        // 2 opens crafting, tab 0 the rating page and tab 1 the page with pack.
        clickAt(game, left + 6 + 2 * 34 + 16, top - 14);
        clickAt(game, left + 100, top + 60);
        clickAt(game, left + 150, top + 32);
        // One press on the cannonball bar makes one ball, and the button beside it makes sixteen
        // more, 17 in all.
        clickAt(game, left + 30, top + 152);
        assertEquals(1, balls(game));
        clickAt(game, left + 79, top + 152);
        assertEquals(17, balls(game));
        assertFalse(game.player.getInventory().contains(new ItemStack(Items.IRON_INGOT)));

        clickAt(game, left + 6 + 16, top - 14);
        // The rating page draws her level string and no longer the crew header, so the tab swapped
        // the page.
        assertTrue(drew(game, text("gui.garrilin.ship_level", her.rating())), "the rating page");
        assertFalse(drew(game, text("gui.garrilin.on_her_books")));

        // At anchor, the pack button starts the hold and closes the book.
        click(game, find(game, CapstanEntity.class, c -> true), 0.5);
        game.tick(40);
        clickAt(game, left + 6 + 34 + 16, top - 14);
        clickAt(game, left + 186, top + 38);
        // Packing at anchor both sends pack_hold and closes the screen.
        assertTrue(said(game, "message.garrilin.pack_hold") && game.client.gui.screen() == null, "packing closes the book");
    }

    /** His kit screen shows his level, XP, health and armour; his locked wells name the level that opens them. */
    @Test
    void statusScreenShowsLevelXpStatsAndKitWells() {
        GameStart game = GameStart.boot(true);
        // A plank at (0, 63, 2) gives the spawn egg a top face to be used on, at (0.5, 64, 2.5).
        game.level.setBlock(new BlockPos(0, 63, 2), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        game.player.setPos(0.5, 64, 0.5);
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(GarriLinMod.SAILOR_SPAWN_EGG.get()));
        game.tick();
        game.client.gameMode.useItemOn(game.client.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(0.5, 64, 2.5), Direction.UP, new BlockPos(0, 63, 2), false));
        SailorEntity hand = game.level.getEntitiesOfClass(SailorEntity.class, new AABB(0, 60, 0, 1, 68, 4).inflate(2)).get(0);
        hold(game, ItemStack.EMPTY);
        click(game, hand, 1.0);
        Screen screen = game.client.gui.screen();
        assertInstanceOf(SailorStatusScreen.class, screen);
        // The 190 by 256 panel is centred, so left and top are half of the leftover width and
        // height.
        int left = (screen.width - 190) / 2, top = (screen.height - 256) / 2;
        // Puts the mouse 9 pixels into an 18-pixel well at left+28, top+146. The tooltip assert
        // shows this is the firearm well, locked until level 3.
        game.client.mouseX = left + 10 + 18 + 9;
        game.client.mouseY = top + 146 + 9;
        frame(game);
        assertTrue(drew(game, text("gui.garrilin.sailor_level", 1)), game.client.lastGui.strings().toString());
        // A level 1 sailor starts at 0 of 20 XP.
        assertTrue(drew(game, "0 / 20 XP"));
        assertTrue(drew(game, String.format("%.0f", hand.getMaxHealth())));
        assertTrue(drew(game, String.valueOf(hand.getArmorValue())));
        assertEquals(text("gui.garrilin.kit_locked", 3), game.client.lastGui.tooltip.getString(), "the firearm well is shut");

        // logAKill(90) takes him to level 4 with 0 of 50 XP, and the +6% bonus shows. The well
        // needing level 3 is now open, so no tooltip is drawn.
        hand.logAKill(90);
        frame(game);
        assertTrue(drew(game, text("gui.garrilin.sailor_level", 4)));
        assertTrue(drew(game, "0 / 50 XP"));
        assertTrue(drew(game, "+6%"), "his level bonus");
        assertNull(game.client.lastGui.tooltip, "open at level 4");
    }

    /** The hull bar shows while she is steered and goes when he leaves the wheel; at a gun the shot to hand and its state show. */
    @Test
    void hudShowsHullBarAtTheHelmAndShotAtAGun() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity her = launch(game);
        // World position of the helm post's centre, using her yaw.
        Vec3 post = her.position().add(ShipGeometry.toWorldOffset(ShipGeometry.HELM_POST.getCenter(), her.getYRot()));
        hold(game, ItemStack.EMPTY);
        // Standing half a block below the post centre and clicking her puts him at the wheel, as
        // the vehicle check shows.
        stand(game, new Vec3(post.x, post.y - 0.5, post.z));
        click(game, her, 1.0);
        assertSame(her, game.player.getVehicle());
        frame(game);
        // The bar text is the hull rounded up over the max hull truncated, so a hull of 99.2 out
        // of 100 reads 100/100.
        String tally = (int) Math.ceil(her.hull()) + "/" + (int) her.maxHull();
        assertTrue(drew(game, tally), tally + " in " + game.client.lastGui.strings());
        assertTrue(drew(game, "Ship LVL " + her.rating()));
        game.player.stopRiding();
        frame(game);
        assertFalse(drew(game, tally), "no bar off her wheel");

        // The gun goes at x 100, away from the ship launched near the origin.
        BlockPos gunAt = new BlockPos(100, 64, 0);
        game.level.setBlock(gunAt.below(), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        stand(game, 96.5, 64, 0.5, -90, 30);
        hold(game, new ItemStack(GarriLinMod.CANNON_ITEM.get()));
        click(game, gunAt.below(), Direction.UP);
        // Slot 0 is emptied and two balls go in slot 5, so the x2 shown after manning counts balls
        // that are not in hand.
        game.player.getInventory().setItem(0, ItemStack.EMPTY);
        game.player.getInventory().setItem(5, new ItemStack(GarriLinMod.CANNONBALL.get(), 2));
        hold(game, ItemStack.EMPTY);
        frame(game);
        // Before he mans the gun, no shot count is drawn.
        assertFalse(drew(game, "x2"));
        click(game, gunAt, Direction.UP);
        frame(game);
        assertTrue(drew(game, "x2") && drew(game, text("gui.garrilin.gun_empty")), game.client.lastGui.strings().toString());
    }

    /** What the level submitted for one frame, with only the entities and blocks set up so far. */
    static int drawn(GameStart game) {
        // Renders one frame and returns how many parts the level submitted in it.
        frame(game);
        return game.client.lastFrame.total();
    }

    /** Ship, cannon, frame and its ghost, sailor, pirate and his outfit each submit parts when in view. */
    @Test
    void renderersSubmitTheirParts() {
        GameStart game = GameStart.boot(true);
        hold(game, ItemStack.EMPTY);
        // An empty world draws nothing, so every later total can be put down to the one thing set
        // up just before it.
        assertEquals(0, drawn(game), "an empty world draws nothing");
        PirateShipEntity her = launch(game);
        hold(game, ItemStack.EMPTY);
        assertTrue(drawn(game) > 0, "the ship");
        // After discard, two ticks let the client drop its copy before the total is back to 0.
        her.discard();
        game.tick(2);
        assertEquals(0, drawn(game));

        game.level.setBlock(new BlockPos(100, 63, 0), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // Looking down at the plank with the frame item in hand draws a ghost before anything is
        // placed.
        stand(game, 103.5, 64, 0.5, 90, 30);
        hold(game, new ItemStack(GarriLinMod.SHIP_FRAME_ITEM.get()));
        assertTrue(drawn(game) > 0, "the frame's ghost where it would go");
        click(game, new BlockPos(100, 63, 0), Direction.UP);
        hold(game, ItemStack.EMPTY);
        assertTrue(drawn(game) > 0, "the laid frame");
        // Every frame entity near x 100 is discarded, so the total after two ticks must be 0
        // again.
        game.level.getEntitiesOfClass(com.garrilin.ship.ShipFrameEntity.class, new AABB(90, 50, -10, 110, 80, 10)).forEach(e -> e.discard());
        game.tick(2);
        assertEquals(0, drawn(game));

        // The cannon block is set straight into the level, not placed from the item.
        game.level.setBlock(new BlockPos(100, 64, 3), GarriLinMod.CANNON.get().defaultBlockState(), 3);
        assertTrue(drawn(game) > 0, "the cannon");
        game.level.setBlock(new BlockPos(100, 64, 3), Blocks.AIR.defaultBlockState(), 3);
        assertEquals(0, drawn(game));

        SailorEntity sailor = GarriLinMod.SAILOR.get().spawn(game.level, new BlockPos(100, 64, 3), EntitySpawnReason.MOB_SUMMONED);
        assertTrue(drawn(game) > 0, "the sailor");
        sailor.discard();
        PirateEntity pirate = GarriLinMod.PIRATE.get().spawn(game.level, new BlockPos(100, 64, 3), EntitySpawnReason.MOB_SUMMONED);
        // A spawned pirate comes wearing an outfit chest piece. Stripping all four slots must
        // lower the total while leaving the pirate himself drawn.
        assertTrue(pirate.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof PirateArmorItem, "he wears an outfit");
        int dressed = drawn(game);
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            pirate.setItemSlot(slot, ItemStack.EMPTY);
        }
        int bare = drawn(game);
        assertTrue(bare > 0 && dressed > bare, "the pirate " + bare + ", his outfit " + (dressed - bare));

        ServerPlayer mate = new ServerPlayer(game.server, game.level, "Mate");
        mate.setPos(100.5, 64, 5.5);
        game.level.addFreshEntity(mate);
        // A second player and the pirate are dressed in different outfits, so the frame's drawn
        // models must hold each outfit's own pieces and not outfit 1's.
        dress(mate, GarriLinMod.PIRATE_OUTFIT_3_ITEMS);
        dress(pirate, GarriLinMod.PIRATE_OUTFIT_2_RED_ITEMS);
        frame(game);
        List<?> worn = game.client.lastFrame.drawnModels;
        assertTrue(worn.contains(PirateOutfitModel.forSlot("pirate_outfit_3", EquipmentSlot.HEAD))
                && worn.contains(PirateOutfitModel.forSlot("pirate_outfit_2_red", EquipmentSlot.CHEST))
                && !worn.contains(PirateOutfitModel.forSlot("pirate_outfit_1", EquipmentSlot.HEAD))
                && !worn.contains(PirateOutfitModel.forSlot("pirate_outfit_1", EquipmentSlot.CHEST))
                && game.client.lastFrame.renderTypes.contains(RenderTypes.armorCutoutNoCull(
                        Identifier.fromNamespaceAndPath("garrilin", "textures/entity/equipment/humanoid/pirate_outfit_3.png"))),
                "a player in outfit 3 wears its shape and hat, a pirate in outfit 2 red outfit 2's shape");
    }

    static void dress(LivingEntity who, List<DeferredItem<PirateArmorItem>> outfit) {
        // The outfit list is read in the order head, chest, legs, feet, and must hold at least
        // four items.
        List<EquipmentSlot> slots = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
        for (int i = 0; i < 4; i++) who.setItemSlot(slots.get(i), new ItemStack(outfit.get(i).get()));
    }

    /** CannonSmoke from the server makes 12 flames and 50 puffs on the client that move with her. */
    @Test
    void cannonSmokeFromTheServerRidesTheShip() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity her = launch(game);
        // The particles are read straight after the send, with no tick between, so the client must
        // spawn them as the payload arrives.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(her, new GarriLinNetwork.CannonSmoke(her.getId(), 6, 3, 0, 1, 0, 0));
        List<Particle> fx = game.client.particleEngine.particles();
        assertEquals(12, fx.stream().filter(p -> p instanceof MusketFireParticle).count());
        assertEquals(50, fx.stream().filter(p -> p instanceof MusketSmokeParticle).count());
        Particle flame = fx.stream().filter(p -> p instanceof MusketFireParticle).findFirst().orElseThrow();
        Particle puff = fx.stream().filter(p -> p instanceof MusketSmokeParticle).findFirst().orElseThrow();
        frame(game);
        Entity seen = game.client.level.getEntity(her.getId());
        // Records where the flame, the puff and her client copy stand before the server moves her
        // 10 blocks along x.
        double flameX = flame.getX(), puffX = puff.getX(), seenX = seen.getX();
        her.setPos(her.getX() + 10, her.getY(), her.getZ());
        frame(game);
        frame(game);
        // Her client copy eases after the server's move; the flame and smoke ride the copy.
        double moved = seen.getX() - seenX;
        assertTrue(moved > 3, "her client copy follows the server's: " + moved);
        // Each particle must have moved by the same distance as her client copy, within 1.5
        // blocks.
        assertEquals(moved, flame.getX() - flameX, 1.5, "the flame rides her");
        assertEquals(moved, puff.getX() - puffX, 1.5, "the smoke rides her");
    }

    /** Holding W, A, jump and sprint at the capstan bars, only forward (and sneak) is kept. */
    @Test
    void atTheCapstanOnlyForwardIsKept() {
        GameStart game = GameStart.boot(true);
        PirateShipEntity her = launch(game);
        hold(game, ItemStack.EMPTY);
        // The capstan centre in world space; the player stands 2.5 blocks east of it.
        Vec3 centre = her.position().add(ShipGeometry.toWorldOffset(ShipGeometry.CAPSTAN_CENTRE, her.getYRot()));
        stand(game, centre.add(2.5, 0, 0));
        CapstanEntity capstan = find(game, CapstanEntity.class, c -> true);
        // The first click lets the anchor go. After 40 ticks, the second click puts him at the
        // bars.
        click(game, capstan, 0.5);
        assertTrue(her.isAnchored(), "the first click lets the anchor go");
        game.tick(40);
        click(game, capstan, 0.5);
        assertTrue(her.capstanPusher().isPresent(), "at the bars");
        var keys = game.client.options;
        for (var key : List.of(keys.keyUp, keys.keyLeft, keys.keyJump, keys.keySprint)) key.setDown(true);
        game.tick();
        // The Input holds seven flags; only the first, forward, is true, so left, jump and sprint
        // were dropped.
        assertEquals(new Input(true, false, false, false, false, false, false), game.client.player.input.keyPresses);
        for (var key : List.of(keys.keyUp, keys.keyLeft, keys.keyJump, keys.keySprint)) key.setDown(false);
    }

    /** A model JSON with the garrilin:obj loader reads its OBJ; the cache holds it until a reload starts, and models baked in that reload read the new files. */
    @Test
    void objLoaderReadsTheObjAndReloadsClearTheCaches() {
        GameStart game = GameStart.boot(true);
        Map<String, String> pack = new HashMap<>();
        // One four-corner face in a group named front. OBJ face indices count from 1.
        pack.put("models/test/block.obj", "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\ng front\nf 1 2 3 4\n");
        ResourceManager classPath = game.client.getResourceManager();
        // Serves garrilin files from the map, opening a fresh stream on each read, and hands every
        // other id to the classpath manager.
        ResourceManager withPack = id -> id.getNamespace().equals("garrilin") && pack.containsKey(id.getPath())
                ? Optional.of(new Resource(() -> new ByteArrayInputStream(pack.get(id.getPath()).getBytes(StandardCharsets.UTF_8))))
                : classPath.getResource(id);
        String model = "{\"loader\": \"garrilin:obj\", \"model\": \"garrilin:models/test/block.obj\", \"double_sided\": false,"
                + " \"textures\": {\"particle\": \"minecraft:block/stone\"}}";
        // Putting this JSON at the ramrod item's model path makes FirearmPose.ROD_MODEL bake from
        // the test OBJ.
        pack.put("models/item/pirate_musket_ramrod.json", model);
        game.client.reloadResources(withPack);
        assertEquals(1, game.client.getModelManager().getStandaloneModel(FirearmPose.ROD_MODEL).getAll().size(),
                "the rod baked as the reload prepares reads the new pack's OBJ");
        assertEquals(1, quads(game, model));

        // Adds a fifth vertex and a triangle, so the file now has two faces. The cached read still
        // gives 1 until the next reload.
        pack.put("models/test/block.obj", pack.get("models/test/block.obj") + "v 0 0 1\nf 1 2 5\n");
        assertEquals(1, quads(game, model), "read from the cache");
        PirateOutfitModel hat = PirateOutfitModel.forSlot("pirate_outfit_1", EquipmentSlot.HEAD);
        // forSlot hands back the same instance until a reload.
        assertSame(hat, PirateOutfitModel.forSlot("pirate_outfit_1", EquipmentSlot.HEAD));
        game.client.reloadResources(withPack);
        assertEquals(2, game.client.getModelManager().getStandaloneModel(FirearmPose.ROD_MODEL).getAll().size(),
                "the rod is baked from the changed OBJ");
        assertEquals(2, quads(game, model), "read again after the reload");
        assertNotSame(hat, PirateOutfitModel.forSlot("pirate_outfit_1", EquipmentSlot.HEAD), "worn models are rebuilt after the reload");
    }

    static int quads(GameStart game, String modelJson) {
        // Reads the model JSON through SimpleObjLoader directly, with a context that hands nested
        // values to Gson. It bakes the geometry with a stone particle texture and the identity
        // state, and counts the baked parts.
        Gson gson = new Gson();
        JsonDeserializationContext context = new JsonDeserializationContext() {
            @Override
            public <T> T deserialize(JsonElement json, Type type) {
                return gson.fromJson(json, type);
            }
        };
        var loader = game.client.getModelManager().loaders().get(Identifier.fromNamespaceAndPath("garrilin", "obj"));
        // Confirms the loader registered under garrilin:obj is this same instance.
        assertSame(SimpleObjLoader.INSTANCE, loader);
        var unbaked = SimpleObjLoader.INSTANCE.read(JsonParser.parseString(modelJson).getAsJsonObject(), context);
        return unbaked.geometry().bake(new TextureSlots(Map.of("particle", "minecraft:block/stone")), new ModelBaker(),
                ModelState.IDENTITY, () -> "test").getAll().size();
    }
}
