package com.garrilin.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;
import com.garrilin.FirearmItem;
import com.garrilin.PirateArmorItem;
import com.garrilin.net.GarriLinNetwork;
import com.garrilin.ship.GunHandle;
import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.ShipGeometry;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Client bootstrap: screens, entity renderers, particle factories, GUI overlays, key
 * mappings and the pose modifiers for players at the helm, the capstan, the guns and
 * the sword draw.
 */
@net.neoforged.fml.common.EventBusSubscriber(
        modid = "garrilin", value = net.neoforged.api.distmarker.Dist.CLIENT)
public final class GarriLinClient {

    private GarriLinClient() {}

    public static net.minecraft.client.KeyMapping CANNON_RELOAD;

    /** Build every declared pose template once, before the first frame carries one. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onClientSetup(net.neoforged.fml.event.lifecycle.FMLClientSetupEvent event) {
        // Touching every pose getter during setup makes each template exist before any
        // render-state modifier reads it.
        Objects.requireNonNull(CaptainPose.AT_THE_HELM());
        Objects.requireNonNull(PusherPose.ON_THE_BARS());
        Objects.requireNonNull(DrawPose.DRAWING());
        Objects.requireNonNull(GunnerPose.AT_THE_GUN());
        Objects.requireNonNull(FirearmPose.CARRYING());
    }

    /** The firearm parts drawn on their own: rod, hammer and body of musket and pistol. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onRegisterStandaloneModels(net.neoforged.neoforge.client.event.ModelEvent.RegisterStandalone event) {
        event.register(FirearmPose.ROD_MODEL,
                net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel.quadCollection(FirearmPose.ROD_MODEL_ID));
        event.register(FirearmPose.HAMMER_MODEL,
                net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel.quadCollection(FirearmPose.HAMMER_MODEL_ID));
        // The pistol's rod and hammer.
        event.register(FirearmPose.P_ROD_MODEL,
                net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel.quadCollection(FirearmPose.P_ROD_MODEL_ID));
        event.register(FirearmPose.P_HAMMER_MODEL,
                net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel.quadCollection(FirearmPose.P_HAMMER_MODEL_ID));
        // The gun bodies.
        event.register(FirearmPose.MUSKET_BODY_MODEL,
                net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel.quadCollection(FirearmPose.MUSKET_BODY_MODEL_ID));
        event.register(FirearmPose.PISTOL_BODY_MODEL,
                net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel.quadCollection(FirearmPose.PISTOL_BODY_MODEL_ID));
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(com.garrilin.GarriLinMod.MUSKET_FIRE.get(), MusketFireParticle::smallArms);
        event.registerSpriteSet(com.garrilin.GarriLinMod.MUSKET_SMOKE.get(), MusketSmokeParticle::smallArms);
        // The cannon's flash and smoke use the same particles in their great-gun form.
        event.registerSpriteSet(com.garrilin.GarriLinMod.CANNON_FLAME.get(), MusketFireParticle::greatGun);
        event.registerSpriteSet(com.garrilin.GarriLinMod.CANNON_CLOUD.get(), MusketSmokeParticle::greatGun);
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onRegisterKeys(net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent event) {
        var category = new net.minecraft.client.KeyMapping.Category(
                net.minecraft.resources.Identifier.fromNamespaceAndPath("garrilin", "garrilin"));
        event.registerCategory(category);
        // Cannon reload, bound to R by default.
        CANNON_RELOAD = new net.minecraft.client.KeyMapping(
                "key.garrilin.cannon_reload", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM,
                com.mojang.blaze3d.platform.InputConstants.KEY_R, category);
        event.register(CANNON_RELOAD);
    }

    /** Our own loader for .obj model geometry. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onRegisterGeometryLoaders(net.neoforged.neoforge.client.event.ModelEvent.RegisterLoaders event) {
        event.register(Identifier.fromNamespaceAndPath("garrilin", "obj"),
                SimpleObjLoader.INSTANCE);
    }

    /** The obj cache reloads with the other client resources. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onRegisterReloadListeners(net.neoforged.neoforge.client.event.AddClientReloadListenersEvent event) {
        event.addListener(Identifier.fromNamespaceAndPath("garrilin", "obj_cache"),
                SimpleObjLoader.INSTANCE);
        // The caches kept for worn gear and ship meshes are dropped on the same reload.
        event.addListener(Identifier.fromNamespaceAndPath("garrilin", "worn_caches"),
                (net.minecraft.server.packs.resources.ResourceManagerReloadListener) manager -> {
                    // These caches are filled from client resources, so they are emptied on every
                    // resource reload to drop meshes built from the old resources.
                    PirateOutfitModel.clear();
                    ScabbardLayer.clear();
                    ShipMeshReplay.clear();
                });
    }

    /** Player renderers get the draw-aware hand layer, the scabbard and the outfit meshes. */
    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        for (PlayerModelType skin : event.getSkins()) {
            AvatarRenderer<AbstractClientPlayer> renderer = event.getPlayerRenderer(skin);
            if (renderer == null) {
                continue;
            }
            installDrawItemLayer(renderer);
            renderer.addLayer(new ScabbardLayer(renderer));
            renderer.addLayer(new OutfitMeshLayer<>(renderer));
        }
    }

    /** Swaps the renderer's vanilla held-item layer for the one that hides the blade during a draw. */
    @SuppressWarnings("unchecked")
    private static void installDrawItemLayer(AvatarRenderer<AbstractClientPlayer> renderer) {
        // The layer list on LivingEntityRenderer is private, so it is found as the first declared
        // field whose type is a List. If another List field is ever declared before it, the wrong
        // field is taken; the cast then fails or no ItemInHandLayer is found, and both cases end
        // in the warning below.
        try {
            Field found = null;
            for (Field field : LivingEntityRenderer.class.getDeclaredFields()) {
                if (List.class.isAssignableFrom(field.getType())) {
                    found = field;
                    break;
                }
            }
            if (found == null) {
                throw new NoSuchFieldException("no layer list on LivingEntityRenderer");
            }
            found.setAccessible(true);
            List<Object> layers = (List<Object>) found.get(renderer);
            for (int i = 0; i < layers.size(); i++) {
                Object layer = layers.get(i);
                // The DrawItemLayer check makes this a no-op on a renderer that already has one,
                // so a repeated AddLayers does not wrap the layer again. Only the first vanilla
                // held-item layer is replaced.
                if (layer instanceof ItemInHandLayer && !(layer instanceof DrawItemLayer)) {
                    layers.set(i, new DrawItemLayer(renderer));
                    return;
                }
            }
            throw new IllegalStateException("no ItemInHandLayer to replace");
        } catch (ReflectiveOperationException | RuntimeException e) {
            LogUtils.getLogger()
                    .warn("[garrilin] could not install the draw hand layer - blades will show in the hand for the whole of the draw",
                            e);
        }
    }

    /** Layer definitions for every piece of every pirate outfit. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onRegisterLayerDefinitions(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterLayerDefinitions event) {
        for (var outfit : PirateOutfitModel.ALL) {
            event.registerLayerDefinition(outfit.helmetLayer, outfit::helmetDefinition);
            event.registerLayerDefinition(outfit.chestplateLayer, outfit::chestplateDefinition);
            event.registerLayerDefinition(outfit.leggingsLayer, outfit::leggingsDefinition);
            event.registerLayerDefinition(outfit.bootsLayer, outfit::bootsDefinition);
        }
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onRegisterRenderers(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(com.garrilin.GarriLinMod.PIRATE_SHIP_ENTITY.get(), c -> new PirateShipRenderer(c));
        event.registerEntityRenderer(com.garrilin.GarriLinMod.PIRATE_RAIDER_SHIP.get(), c -> new PirateShipRenderer(c));
        // Invisible helper entities: the ship draws them itself, but each still needs a renderer.
        event.registerEntityRenderer(com.garrilin.GarriLinMod.CAPSTAN_ENTITY.get(),
                net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(com.garrilin.GarriLinMod.LADDER_ENTITY.get(),
                net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(com.garrilin.GarriLinMod.FURNITURE_SLOT.get(),
                net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(com.garrilin.GarriLinMod.CABIN_CHEST.get(),
                net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(com.garrilin.GarriLinMod.CABIN_CHAIR.get(),
                net.minecraft.client.renderer.entity.NoopRenderer::new);
        // A real armour stand, with the outfit meshes drawn over it.
        event.registerEntityRenderer(com.garrilin.GarriLinMod.CABIN_STAND.get(), c -> {
            var stand = new net.minecraft.client.renderer.entity.ArmorStandRenderer(c);
            stand.addLayer(new OutfitMeshLayer<>(stand));
            return stand;
        });
        event.registerEntityRenderer(com.garrilin.GarriLinMod.CANNON_STATION.get(),
                net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(com.garrilin.GarriLinMod.SHIP_FRAME_ENTITY.get(), c -> new ShipFrameRenderer(c));
        event.registerBlockEntityRenderer(com.garrilin.GarriLinMod.CANNON_BLOCK_ENTITY.get(), c -> new CannonRenderer(c));
        event.registerEntityRenderer(com.garrilin.GarriLinMod.CANNONBALL_ENTITY.get(),
                net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        event.registerEntityRenderer(com.garrilin.GarriLinMod.MUSKET_BALL_ENTITY.get(),
                net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        event.registerEntityRenderer(com.garrilin.GarriLinMod.SAILOR.get(), c -> new SailorRenderer(c));
        event.registerEntityRenderer(com.garrilin.GarriLinMod.PIRATE.get(),
                c -> new PirateRenderer<>(c, PirateRenderer.PIRATE_SKIN));
        event.registerEntityRenderer(com.garrilin.GarriLinMod.PIRATE_CAPTAIN.get(),
                c -> new PirateRenderer<>(c, PirateRenderer.PIRATE_SKIN));
        event.registerEntityRenderer(com.garrilin.GarriLinMod.SAILOR_BOAT.get(),
                c -> new net.minecraft.client.renderer.entity.BoatRenderer(c, net.minecraft.client.model.geom.ModelLayers.OAK_BOAT));
        event.registerEntityRenderer(com.garrilin.GarriLinMod.CABIN_BOOK.get(),
                c -> new net.minecraft.client.renderer.entity.NoopRenderer<>(c));
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onRegisterScreens(net.neoforged.neoforge.client.event.RegisterMenuScreensEvent event) {
        event.register(com.garrilin.GarriLinMod.SAILOR_LEDGER.get(),
                (m, inv, title) -> new SailorLedgerScreen(m, inv, title));
        event.register(com.garrilin.GarriLinMod.SAILOR_KIT.get(),
                (m, inv, title) -> new SailorStatusScreen(m, inv, title));
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onRegisterGuiLayers(net.neoforged.neoforge.client.event.RegisterGuiLayersEvent event) {
        event.registerAbove(net.neoforged.neoforge.client.gui.VanillaGuiLayers.HOTBAR,
                Identifier.fromNamespaceAndPath("garrilin", "hull_bar"), HullBars::drawHerHull);
        event.registerAbove(net.neoforged.neoforge.client.gui.VanillaGuiLayers.HOTBAR,
                Identifier.fromNamespaceAndPath("garrilin", "gun_ammo"),
                GunAmmoHud::drawTheShot);
        event.registerAboveAll(Identifier.fromNamespaceAndPath("garrilin", "spoils"), SpoilsHud::onRenderGui);
    }

    /** Pirate armour is drawn with the outfit's own models instead of the humanoid armour model. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onRegisterClientExtensions(net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent event) {
        var outfitExtension = new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            @Override
            public net.minecraft.client.model.Model getHumanoidArmorModel(net.minecraft.world.item.ItemStack stack,
                    net.minecraft.client.resources.model.EquipmentClientInfo.LayerType layerType,
                    net.minecraft.client.model.Model original) {
                // Items other than pirate armour keep the model they were given.
                if (!(stack.getItem() instanceof PirateArmorItem piece)) return original;
                // The leggings layer always takes the legs model; other layers go by the item's slot.
                EquipmentSlot slot = layerType == net.minecraft.client.resources.model.EquipmentClientInfo.LayerType.HUMANOID_LEGGINGS
                        ? EquipmentSlot.LEGS : slotOf(stack);
                return PirateOutfitModel.forSlot(piece.outfit(), slot);
            }
        };
        for (var outfit : java.util.List.of(
                com.garrilin.GarriLinMod.PIRATE_OUTFIT_1_ITEMS,
                com.garrilin.GarriLinMod.PIRATE_OUTFIT_2_ITEMS,
                com.garrilin.GarriLinMod.PIRATE_OUTFIT_3_ITEMS,
                com.garrilin.GarriLinMod.PIRATE_OUTFIT_1_RED_ITEMS,
                com.garrilin.GarriLinMod.PIRATE_OUTFIT_2_RED_ITEMS,
                com.garrilin.GarriLinMod.PIRATE_OUTFIT_3_RED_ITEMS)) {
            for (var piece : outfit) event.registerItem(outfitExtension, piece.get());
        }
    }

    /** The slot a piece is worn in; chest when the item names none. */
    private static EquipmentSlot slotOf(net.minecraft.world.item.ItemStack stack) {
        var worn = stack.get(net.minecraft.core.component.DataComponents.EQUIPPABLE);
        // An item with no equippable component is treated as chest armour.
        return worn != null ? worn.slot() : EquipmentSlot.CHEST;
    }

    @net.neoforged.bus.api.SubscribeEvent
    public static void onRegisterRenderStateModifiers(net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent event) {
        event.registerEntityModifier(new com.google.common.reflect.TypeToken<net.minecraft.client.renderer.entity.player.AvatarRenderer<?>>() {},
                GarriLinClient::extractPlayerPose);
        event.registerEntityModifier(com.garrilin.client.SailorRenderer.class,
                com.garrilin.client.SailorRenderer::fillPose);
        event.registerEntityModifier(new com.google.common.reflect.TypeToken<PirateRenderer<?>>() {},
                PirateRenderer::fillPose);
    }

    /**
     * Copies the mod's poses onto a player's render state: the scabbard, then the first
     * of sleeping aboard, capstan, gun crew, sword draw, firearm and helm that applies.
     */
    private static void extractPlayerPose(net.minecraft.world.entity.Entity entity,
                                          net.minecraft.client.renderer.entity.state.EntityRenderState rawState) {
        if (!(entity instanceof net.minecraft.client.player.AbstractClientPlayer player)
                || !(rawState instanceof net.minecraft.client.renderer.entity.state.AvatarRenderState state)) return;
        float partial = state.partialTick;

        SaltPose saved = SaltPose.claim(state);
        saved.wearer = player;
        // Scabbard: the sword being drawn, else one in either hand, else one in the hotbar
        // (own player) or the last stowed one (other players).
        float arc = DrawAnimation.armTime(player, partial);
        boolean drawing = !Float.isNaN(arc);
        int sword = drawing ? DrawAnimation.sword(player) : -1;
        // A draw already in progress counts as having pulled the sword out of the scabbard from
        // 0.3 of the arm time onward.
        boolean drawIn = drawing && arc >= SheathGeometry.GRIP;
        // With no draw running, a sword held in the main hand, or failing that the off hand,
        // leaves the scabbard empty.
        if (sword < 0) {
            sword = DrawAnimation.swordIndex(player.getMainHandItem());
            if (sword < 0) sword = DrawAnimation.swordIndex(player.getOffhandItem());
            drawIn = sword >= 0;
            // Only our own player's inventory is known here.
            if (sword < 0) {
                if (player == Minecraft.getInstance().player) {
                    int count = net.minecraft.world.entity.player.Inventory.getSelectionSize();
                    for (int slot = 0; slot < count && sword < 0; slot++) {
                        sword = DrawAnimation.swordIndex(player.getInventory().getItem(slot));
                    }
                } else {
                    // The inventory of other players is not available on this client, so the
                    // scabbard shows the last sword seen stowed.
                    sword = ScabbardLayer.remoteStowed(player);
                }
                // A stowed sword is not drawn.
                drawIn = false;
            }
        }
        saved.scabbardSword = sword;
        // scabbardEmpty is true when the blade is out of its sheath, and false for a stowed sword
        // or when no sword was found (sword stays -1).
        saved.scabbardEmpty = drawIn;
        saved.scabbardAnimating = drawing && arc > 0.0F && arc < 1.0F;
        // NaN marks that no draw arc is running; readers have to test it with isNaN, not by
        // comparing.
        saved.scabbardArc = drawing ? arc : Float.NaN;

        // Asleep in a ship's bed: lie along the ship's axis.
        var levelWorld = Minecraft.getInstance().level;
        // A sleeping player always returns here, whether or not a ship bed was found, so no later
        // pose applies to a sleeper.
        if (player.isSleeping() && levelWorld != null) {
            for (var ship : levelWorld.getEntitiesOfClass(com.garrilin.ship.PirateShipEntity.class,
                    player.getBoundingBox().inflate(40.0D))) {
                if (ship.hasBedAt(player.position())) {
                    // The ship's yaw is snapped to the nearest quarter turn and then turned 180
                    // degrees. A ship yaw of 100 gives round(1.11) * 90 + 180 = 270.
                    state.bodyRot = Math.round(ship.getYRot() / 90.0F) * 90.0F + 180.0F;
                    return;
                }
            }
            return;
        }

        // The checks below run in priority order (capstan, gun, sword draw, firearm, helm), and
        // each one returns, so only the first match poses the arms.
        com.garrilin.ship.PirateShipEntity capstanShip = capstanShipOf(player);
        if (capstanShip != null) {
            PusherPose.lean(capstanShip.capstanAngle());
            PusherPose.captureTo(saved);
            state.rightArmPose = PusherPose.ON_THE_BARS();
            state.leftArmPose = PusherPose.ON_THE_BARS();
            state.isCrouching = false;
            double along = Math.toRadians(capstanShip.capstanAngle() + capstanShip.pusherPhase());
            // The capstan turns with the ship, so its tangent is rotated by the ship's yaw.
            Vec3 tangent = ShipGeometry.toWorldOffset(new Vec3(Math.cos(along), 0.0D, -Math.sin(along)),
                    capstanShip.getYRot());
            // Face along the direction the bar is pushed.
            state.bodyRot = (float) Math.toDegrees(Math.atan2(-tangent.x, tangent.z));
            return;
        }

        GunHandle gun = ShipGunControl.gunOf(player);
        // The ship gun takes precedence over a block cannon when both report a gun.
        if (gun == null) {
            gun = CannonControl.gunOf(player);
        }
        if (gun != null) {
            poseTheCrew(player, state, saved, gun, partial);
            return;
        }

        // The sword draw, on foot only.
        float armTime = DrawAnimation.armTime(player, partial);
        int bladeSlot = DrawAnimation.sword(player);
        // The blade slot is read again here, unlike the scabbard step above, which fell back to
        // held items. The pose only applies to a draw actually in progress.
        if (!Float.isNaN(armTime) && bladeSlot >= 0 && player.getVehicle() == null) {
            DrawPose.set(armTime, bladeSlot, slimSkinned(player), partial);
            DrawPose.captureTo(saved);
            // The main arm draws; a right-handed player with an empty off hand uses both arms.
            boolean leftDrawn = player.getMainArm() == net.minecraft.world.entity.HumanoidArm.LEFT;
            if (leftDrawn) state.leftArmPose = DrawPose.DRAWING();
            else state.rightArmPose = DrawPose.DRAWING();
            if (!leftDrawn && player.getOffhandItem().isEmpty()) {
                state.leftArmPose = DrawPose.DRAWING();
            }
            return;
        }

        // Carrying a firearm, on foot only.
        var held = FirearmPose.gunHeld(player);
        // The firearm pose is skipped while riding, so a seated player holding a gun can still
        // reach the helm pose below.
        if (FirearmItem.isFirearm(held) && player.getVehicle() == null) {
            FirearmPose.captureTo(saved, player, held, partial);
            // The musket is held in both hands; a pistol in its gun arm, plus the other during our own reload drill.
            if (held.is(com.garrilin.GarriLinMod.PIRATE_MUSKET.get())) {
                state.rightArmPose = FirearmPose.CARRYING();
                state.leftArmPose = FirearmPose.CARRYING();
            } else if (FirearmPose.gunArm(player) == net.minecraft.world.entity.HumanoidArm.LEFT) {
                state.leftArmPose = FirearmPose.CARRYING();
                // The second arm joins only for our own player, because the reload drill state is
                // local.
                if (player == net.minecraft.client.Minecraft.getInstance().player && FirearmReload.pistolDrill())
                    state.rightArmPose = FirearmPose.CARRYING();
            } else {
                state.rightArmPose = FirearmPose.CARRYING();
                if (player == net.minecraft.client.Minecraft.getInstance().player && FirearmReload.pistolDrill())
                    state.leftArmPose = FirearmPose.CARRYING();
            }
            return;
        }

        if (player.getVehicle() instanceof com.garrilin.ship.PirateShipEntity ship) {
            // The hands follow the wheel's angle and spin.
            CaptainPose.aim(ship.wheelAngle(partial), ship.wheelSpin());
            CaptainPose.captureTo(saved);
            state.rightArmPose = CaptainPose.AT_THE_HELM();
            state.leftArmPose = CaptainPose.AT_THE_HELM();
            state.isCrouching = false;
            // Vanilla keeps feeding the leg animator while we're standing on deck;
            // freeze the stride at rest so the captain's legs stand still.
            state.walkAnimationSpeed = 0.0F;
            state.walkAnimationPos = 0.0F;
        }
    }

    /** Whether the player uses the slim arm model. */
    private static boolean slimSkinned(net.minecraft.client.player.AbstractClientPlayer player) {
        return player.getSkin().model() == net.minecraft.world.entity.player.PlayerModelType.SLIM;
    }

    /**
     * Poses a crewman at a gun: recoil, loading or standing at the flank, with the body
     * turned to the barrel by the side the crewman serves from.
     */
    public static void poseTheCrew(net.minecraft.world.entity.LivingEntity player, net.minecraft.client.renderer.entity.state.HumanoidRenderState state,
                                   SaltPose saved, com.garrilin.ship.GunHandle gun, float partial) {
        Vec3 barrel = gun.aimDrawn(partial);
        float incline = gun.gunPitch(partial);
        boolean ownPlayer = player == net.minecraft.client.Minecraft.getInstance().player;
        // While loading the gun's remembered crew side is used; otherwise it is read from where the crewman stands.
        int side = gun.loading() ? gun.crewSide() : flankOfGun(player, gun);
        GunnerPose.walking = walkingAt(gun, ownPlayer);
        if (gun.runningOut()) {
            int coil = gun.recoilTime();
            // Full flinch for four ticks, fading over the next six; the shove back starts at tick ten.
            float flame = coil < 4 ? 1.0F : Math.max(0.0F, 1.0F - (coil - 4) / 6.0F);
            int chase = 10;
            float wind = coil < chase ? 0.0F : (coil - chase) / 24.0F;
            GunnerPose.recoil(incline, side, flame, wind);
        } else if (gun.loading()) {
            LoadPose.set(gun, side, partial);
        } else {
            GunnerPose.flank(incline, side, gun.heaveTrain(), gun.heaveLift());
        }
        GunnerPose.captureTo(saved);
        state.rightArmPose = GunnerPose.AT_THE_GUN();
        state.leftArmPose = GunnerPose.AT_THE_GUN();
        state.isCrouching = false;
        // Face the barrel's bearing, turned a quarter by the crew side.
        float faceAim = (float) Math.toDegrees(Math.atan2(-barrel.x, barrel.z));
        // side is passed as a signed multiplier, so the body turns a quarter to one side of the
        // barrel or the other.
        float bearing = faceAim - 90.0F * side;
        state.bodyRot = bearing;
        // The head follows the player's look, kept within 50 degrees of the body.
        state.yRot = Mth.clamp(Mth.wrapDegrees(player.getYRot() - bearing), -50.0F, 50.0F);
    }

    /** Which side of the gun a crewman stands on, read from position, origin and aim. */
    private static int flankOfGun(net.minecraft.world.entity.LivingEntity player, com.garrilin.ship.GunHandle gun) {
        Vec3 barrel = gun.aim(0.0F);
        return com.garrilin.ship.CannonGeometry.flankOf(player.position(), gun.origin(), barrel,
                com.garrilin.ship.CannonGeometry.sideOf(barrel));
    }

    /** Whether the crewman walks: between stages only while our own player is crossing, otherwise by the stage's kind. */
    private static boolean walkingAt(com.garrilin.ship.GunHandle gun, boolean ownPlayer) {
        int stage = gun.loadStage();
        // Only our own player's crossing state is known, so other crewmen stand still between
        // stages.
        if (stage == com.garrilin.ship.CannonBlockEntity.STAGE_NONE)
            return ownPlayer && (CannonControl.crossing() || ShipGunControl.crossing());
        int kind = gun.stageKind(stage);
        return kind == com.garrilin.ship.CannonBlockEntity.KIND_WALK_UP
                || kind == com.garrilin.ship.CannonBlockEntity.KIND_WALK_BACK;
    }

    /** Whether the ship's planking lies between the local player's eye and where the look ray meets the target. */
    public static boolean sightBlocked(com.garrilin.ship.PirateShipEntity ship,
                                       AABB target, double reach) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
        if (player == null) return false;
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(reach));
        var hit = target.clip(eye, end);
        // Returns false when the look ray within reach misses the target entirely.
        return hit.isPresent() && ship.plankingBetween(eye, hit.get());
    }

    /** Whether the local player stands at the ship's helm. */
    public static boolean atHelmPost(com.garrilin.ship.PirateShipEntity ship) {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
        return player != null && ship.atTheHelmPost(player);
    }

    public static void claimGun(com.garrilin.ship.CannonStationEntity gun) {
        ShipGunControl.claim(gun);
    }

    public static boolean isAtAGun(Player player) {
        return player == Minecraft.getInstance().player && (ShipGunControl.gun() != null || CannonControl.gun() != null);
    }

    public static net.minecraft.world.item.ItemStack heldItem() {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.getInstance().player;
        return player == null ? net.minecraft.world.item.ItemStack.EMPTY : player.getMainHandItem();
    }

    /** The nearby ship whose capstan this entity is pushing, or null. */
    private static PirateShipEntity capstanShipOf(Entity player) {
        for (PirateShipEntity ship : player.level()
                .getEntitiesOfClass(PirateShipEntity.class, player.getBoundingBox().inflate(24.0D))) {
            // Matches by UUID, so any entity found pushing the capstan within 24 blocks counts;
            // the ship scan is limited to that radius.
            if (ship.capstanPusher().filter(player.getUUID()::equals).isPresent()) {
                return ship;
            }
        }
        return null;
    }

    @EventBusSubscriber(modid = "garrilin", value = Dist.CLIENT)
    public static final class ForgeEvents {
        // Points on the draw timeline for the first-person hand: hidden, back in view, settled.
        private static final float FP_HIDE = 0.16F;
        private static final float FP_APPEAR = 0.44F;
        private static final float FP_ARRIVE = 0.93F;
        private static boolean handSteered;
        private static float lastBack;
        private static float lastSettle;

        @SubscribeEvent
        public static void onClientTickPre(ClientTickEvent.Pre event) {
            DrawAnimation.tickInput();
            // R reloads the gun in hand, unless a cannon at hand takes it.
            while (CANNON_RELOAD.consumeClick()) {
                LocalPlayer player = Minecraft.getInstance().player;
                if (player != null && CannonControl.gun() == null && ShipGunControl.gun() == null
                        && FirearmItem.isFirearm(player.getMainHandItem())) {
                    ClientPacketDistributor.sendToServer(new GarriLinNetwork.GunReload());
                    FirearmReload.start();
                }
            }
        }

        @SubscribeEvent
        public static void onClientTickPost(ClientTickEvent.Post event) {
            DrawAnimation.tickClocks();
            // CannonControl only ticks when ShipGunControl reports that it did not handle this
            // tick, so the two controls never both tick in the same tick.
            if (!ShipGunControl.tick()) {
                CannonControl.tick();
            }
        }

        /** Right-clicking a cannon block takes control of it, unless sneaking or already at one. */
        @SubscribeEvent
        public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
            LocalPlayer player = Minecraft.getInstance().player;
            // The client-side and own-player checks keep this from firing for the server copy of
            // the event, or for other players.
            if (event.getLevel().isClientSide() && event.getEntity() == player && player != null
                    && !player.isShiftKeyDown() && CannonControl.manned() == null
                    && CannonControl.isCannon(event.getLevel().getBlockState(event.getPos()))) {
                CannonControl.claim(event.getPos());
            }
        }

        @SubscribeEvent
        public static void onDropKey(InputEvent.Key event) {
            InputConstants.Key drop = Minecraft.getInstance().options.keyDrop.getKey();
            // A non-zero action covers both press and repeat, so holding the drop key calls aThrow
            // repeatedly. Only a keyboard-bound drop key is matched.
            if (event.getAction() != 0 && drop.getType() == InputConstants.Type.KEYSYM
                    && drop.getValue() == event.getKey()) {
                DrawAnimation.aThrow();
            }
        }

        /** Attack and use are swallowed while manning a gun or mid-draw. */
        @SubscribeEvent
        public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
            if (!event.isAttack() && !event.isUseItem()) {
                return;
            }
            // Both the manned and gun checks must hold for either control.
            if (CannonControl.manned() != null && CannonControl.gun() != null
                    || ShipGunControl.manned() != null && ShipGunControl.gun() != null) {
                event.setSwingHand(false);
                event.setCanceled(true);
                return;
            }
            LocalPlayer player = Minecraft.getInstance().player;
            // At the helm, attack while laying (use held) gives them the broadside instead of a swing.
            if (event.isAttack() && player != null && player.getVehicle() instanceof PirateShipEntity ship
                    && ship.getControllingPassenger() == player && Minecraft.getInstance().options.keyUse.isDown()) {
                ClientPacketDistributor.sendToServer(new GarriLinNetwork.BroadsideFire());
                event.setSwingHand(false);
                event.setCanceled(true);
                return;
            }
            if (player != null && DrawAnimation.busy(player)) {
                event.setSwingHand(false);
                event.setCanceled(true);
            } else if (player != null && event.isAttack() && FirearmItem.isFirearm(player.getMainHandItem())) {
                // The attack key is the trigger: it fires the raised gun (aimed while the use key
                // sights it) and raises a lowered one; either way the gun stays up a while.
                event.setSwingHand(false);
                event.setCanceled(true);
                Minecraft mc = Minecraft.getInstance();
                // The FOV scale is the world's field of view against the hand's fixed 70 degrees.
                if (FirearmPose.raised()) ClientPacketDistributor.sendToServer(new GarriLinNetwork.GunFire(FirearmPose.sighted(),
                        !mc.options.getCameraType().isFirstPerson(),
                        (float) (Math.tan(Math.toRadians(mc.options.fov().get() / 2.0)) / Math.tan(Math.toRadians(35.0)))));
                FirearmPose.raise();
            }
        }

        @SubscribeEvent
        public static void onRenderFrame(RenderFrameEvent.Pre event) {
            // Reset at the start of every frame, so a main-hand pass that was skipped or cancelled
            // never leaves a stale undo for the next frame's off hand.
            handSteered = false;
        }

        /** Moves the first-person main hand through the draw, and undoes that before the off hand. */
        @SubscribeEvent
        public static void onRenderHand(RenderHandEvent event) {
            LocalPlayer player = Minecraft.getInstance().player;
            boolean main = event.getHand() == InteractionHand.MAIN_HAND;
            if (!main) {
                // The main hand's steer is left on the shared pose stack, so it has to be undone
                // before the off hand is drawn, or the off hand would inherit the draw offset. The
                // undo uses the values stored by the main-hand pass, not values worked out again
                // for this frame.
                if (handSteered) {
                    handSteered = false;
                    steer(event.getPoseStack(), lastBack, lastSettle, lastSide, true);
                }
                return;
            }
            // Cleared before any early return, so a later off-hand pass only undoes a steer that
            // this frame's main-hand pass really applied.
            handSteered = false;
            if (player != null && DrawAnimation.bladeOf(player.getMainHandItem()) != null) {
                float t = DrawAnimation.armTime(player, event.getPartialTick());
                if (Float.isNaN(t)) {
                    return;
                }
                // Before FP_HIDE on the draw timeline the hand is not drawn at all.
                if (t < FP_HIDE) {
                    event.setCanceled(true);
                    return;
                }
                // Before FP_APPEAR the hand sits below and beyond its rest spot and rises at 2.2
                // per unit of time; at t = 0.16 that gives 1 + 0.28 * 2.2 = 1.616. From FP_APPEAR
                // to FP_ARRIVE it eases from 1 down to 0, and past FP_ARRIVE the smoothed value
                // takes over.
                lastBack = t >= FP_APPEAR
                        ? 1.0F - DrawAnimation.smooth((t - FP_APPEAR) / (FP_ARRIVE - FP_APPEAR))
                        : 1.0F + (FP_APPEAR - t) * 2.2F;
                // u runs from 0 at FP_APPEAR to 1 at the end of the draw. The settle term is a
                // damped sine: sin(u^2 * 1.35 * pi) * (1 - u)^2. It is 0 at both ends and adds at
                // most a few degrees of pitch on top of the 11-degree scale.
                float u = Mth.clamp((t - FP_APPEAR) / (1.0F - FP_APPEAR), 0.0F, 1.0F);
                // Caps the offset at twice the rest offset, so the hand is never sent further away
                // than that.
                lastBack = Math.min(lastBack, 2.0F);
                lastSettle = Mth.sin(u * u * Mth.PI * 1.35F) * (1.0F - u) * (1.0F - u);
                lastSide = player.getMainArm() == HumanoidArm.RIGHT ? 1.0F : -1.0F;
                steer(event.getPoseStack(), lastBack, lastSettle, lastSide, false);
                handSteered = true;
            }
        }

        private static float lastSide = 1.0F;

        /**
         * Applies the first-person draw offset: translate, then roll, pitch and yaw. The undo path
         * runs the inverse of each step in reverse order, so a steer followed by an undo with the
         * same values leaves the pose stack as it was. Side is 1 for a right main arm and -1 for a
         * left, which mirrors the sideways offset, the roll and the yaw. At back = 1 the hand
         * moves 0.46 sideways, 0.66 down and 0.2 back, rolled 62 degrees.
         */
        private static void steer(PoseStack pose, float back, float settle, float side, boolean undo) {
            float tx = -0.46F * back * side;
            float ty = -0.66F * back;
            float tz = 0.2F * back;
            float roll = -62.0F * back * side;
            float pitch = 34.0F * back + 11.0F * settle;
            float yaw = -26.0F * back * side;
            if (undo) {
                pose.mulPose(Axis.YP.rotationDegrees(-yaw));
                pose.mulPose(Axis.XP.rotationDegrees(-pitch));
                pose.mulPose(Axis.ZP.rotationDegrees(-roll));
                pose.translate(-tx, -ty, -tz);
            } else {
                pose.translate(tx, ty, tz);
                pose.mulPose(Axis.ZP.rotationDegrees(roll));
                pose.mulPose(Axis.XP.rotationDegrees(pitch));
                pose.mulPose(Axis.YP.rotationDegrees(yaw));
            }
        }

        /** At a gun or steering a ship the movement keys are swallowed; at the capstan only forward is kept. */
        @SubscribeEvent
        public static void onMovementInput(MovementInputUpdateEvent event) {
            ClientInput input = event.getInput();
            if (event.getEntity() == Minecraft.getInstance().player
                    && (CannonControl.gun() != null || ShipGunControl.gun() != null)) {
                onlyTheseKeys(input, false);
                return;
            }
            // The capstan check only applies on foot, so a riding player is not held to
            // forward-only movement.
            if (event.getEntity().getVehicle() == null && GarriLinClient.capstanShipOf(event.getEntity()) != null) {
                onlyTheseKeys(input, true);
                return;
            }
            if (event.getEntity().getVehicle() instanceof PirateShipEntity ship
                    && ship.getControllingPassenger() == event.getEntity()) {
                Input keys = input.keyPresses;
                // The steering helmsman's keys are handed to the ship before being cleared, so the
                // ship still steers while the player's own walking stops.
                ship.setInput(keys.forward(), keys.left(), keys.right());
                // Use held lays her broadside along the helmsman's sight; letting go clears it once.
                boolean laying = Minecraft.getInstance().options.keyUse.isDown();
                if (laying || layingSent) {
                    ClientPacketDistributor.sendToServer(new GarriLinNetwork.BroadsideInput(laying,
                            event.getEntity().getYRot(), event.getEntity().getXRot()));
                }
                layingSent = laying;
                onlyTheseKeys(input, false);
            }
        }

        /** Whether the last broadside input sent was laying. */
        private static boolean layingSent;

        private static void onlyTheseKeys(ClientInput input, boolean keepForward) {
            Input keys = input.keyPresses;
            // Jump, sprint and the other movement keys are dropped; sneak (shift) is kept, so the
            // player can still get off.
            input.keyPresses = new Input(keepForward && keys.forward(), false, false, false, false, keys.shift(), false);
            // Clearing keyPresses alone can leave a movement vector already computed for this
            // tick, so the vector is zeroed too. After one failure the field is dropped, and later
            // calls only clear the keys.
            if (MOVE_VECTOR != null) {
                try {
                    MOVE_VECTOR.set(input, Vec2.ZERO);
                } catch (ReflectiveOperationException | RuntimeException beyondUs) {
                    MOVE_VECTOR = null;
                }
            }
        }

        /**
         * Looked up once, when the class loads. Null means the field could not be reached, and key
         * clearing then works without it.
         */
        private static Field MOVE_VECTOR = reachMoveVector();

        private static Field reachMoveVector() {
            try {
                Field field = ClientInput.class.getDeclaredField("moveVector");
                field.setAccessible(true);
                return field;
            } catch (ReflectiveOperationException | RuntimeException notThere) {
                return null;
            }
        }

        private ForgeEvents() {}
    }
}
