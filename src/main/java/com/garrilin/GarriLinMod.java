/*
 * Registers the mod's content with NeoForge: blocks, a block entity, items, entity types, menus,
 * sounds, particles, a recipe serializer, item data components and one creative tab. Each static
 * field hands a supplier to one of the shared deferred registers while the class initializes, in
 * the order the fields appear, and keeps the returned holder. The holders resolve to real objects
 * only after the constructor has attached every register to the mod event bus and the registry
 * events have run. Many blocks are collision-free model or preview pieces made in loops over name
 * lists, and some of those lists are read by index, as GHOSTS is by the GHOST_* constants. The
 * constructor also subscribes the attribute handler for the living entity types and the network
 * payload handler.
 */
package com.garrilin;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.garrilin.net.GarriLinNetwork;
import com.garrilin.ship.CabinBookEntity;
import com.garrilin.ship.CabinChairEntity;
import com.garrilin.ship.CabinChestEntity;
import com.garrilin.ship.CabinStandEntity;
import com.garrilin.ship.CannonBlockEntity;
import com.garrilin.ship.CannonStationEntity;
import com.garrilin.ship.CannonballEntity;
import com.garrilin.ship.CapstanEntity;
import com.garrilin.ship.FurnitureSlotEntity;
import com.garrilin.ship.LadderEntity;
import com.garrilin.ship.PirateCaptainEntity;
import com.garrilin.ship.PirateEntity;
import com.garrilin.ship.PirateRaiderShipEntity;
import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.SailorBoatEntity;
import com.garrilin.ship.SailorEntity;
import com.garrilin.ship.SailorKitMenu;
import com.garrilin.ship.SailorLedgerMenu;
import com.garrilin.ship.ShipFrameEntity;
import com.garrilin.ship.ShipGeometry;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * Salt & Powder — ships, cannons, firearms and era-specific blades.
 */
@Mod(GarriLinMod.MODID)
public final class GarriLinMod {

    /**
     * Namespace for every id made here: the deferred registers, entityKey and the sound
     * identifiers all build on it, so changing it renames every block, item, entity, sound and
     * particle id.
     */
    public static final String MODID = "garrilin";
    /**
     * Used in this class only for the single load message logged by the constructor.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Each deferred register only collects entries while the static fields initialize; nothing
     * reaches the game registries until the constructor calls its register(modBus).
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    /**
     * Several item factories below call a block or entity holder's get(), such as CANNON.get() or
     * SAILOR.get(). Those lambdas run during item registration, so the block or entity type must
     * already be registered by then.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    /**
     * Holds the single Salt & Powder tab registered near the end of the class.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * Every entity type below is built with entityKey(name) using the same name it is registered
     * under, so the type's own key and its registry id agree.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    /**
     * Only the cannon's block entity type is registered through this register.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    /**
     * Carries the ship-frame crafting recipe serializer; the serializer instance itself comes from
     * ShipFrameRecipe.SERIALIZER.
     */
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, MODID);

    /**
     * Sound events registered here need matching entries in the mod's sounds definition under the
     * same path to actually play a file.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, MODID);
    /**
     * The four particle types are SimpleParticleType with false, meaning they do not override the
     * client's particle limiter, so the client may drop them under its particle setting.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, MODID);

    /** Firearm state lives on the ItemStack, so each gun keeps its own load status. */
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, MODID);
    /** Whether the gun is loaded and ready to fire. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> GUN_LOADED =
            DATA_COMPONENTS.registerComponentType("gun_loaded", builder -> builder
                    .persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL).ignoreSwapAnimation());
    /** Remaining load time in ticks while the gun is loading (0 = done). */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> GUN_LOAD_TICKS =
            DATA_COMPONENTS.registerComponentType("gun_load_ticks", builder -> builder
                    .persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT).ignoreSwapAnimation());

    /** Musket muzzle flash. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MUSKET_FIRE =
            PARTICLE_TYPES.register("musket_fire", () -> new SimpleParticleType(false));
    /** Musket discharge smoke. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MUSKET_SMOKE =
            PARTICLE_TYPES.register("musket_smoke", () -> new SimpleParticleType(false));
    /** Cannon-mouth flame burst. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CANNON_FLAME =
            PARTICLE_TYPES.register("cannon_flame", () -> new SimpleParticleType(false));
    /** Muzzle smoke cloud from a cannon bore. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> CANNON_CLOUD =
            PARTICLE_TYPES.register("cannon_cloud", () -> new SimpleParticleType(false));

    /**
     * Builds the registry key for an entity type under MODID, so entityKey("sailor") gives
     * garrilin:sailor. EntityType.Builder.build needs this key, and each caller passes the same
     * path it registers under.
     */
    private static ResourceKey<EntityType<?>> entityKey(String name) {
        return ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath(MODID, name));
    }

    /** Sword draw, sheathe and swing sounds. */
    public static final DeferredHolder<SoundEvent, SoundEvent> SWORD_DRAW = SOUNDS.register("sword_draw",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MODID, "sword_draw")));
    /**
     * Variable-range events are heard up to a distance that grows with the volume they are played
     * at, unlike CANNON_FIRE and GUN_FIRE, whose ranges are fixed at 192 and 700 blocks whatever
     * the volume.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SWORD_SHEATHE = SOUNDS.register("sword_sheathe",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MODID, "sword_sheathe")));
    /**
     * The Identifier path matches the register name in each sound, so every SoundEvent's location
     * equals its registry id, here garrilin:sword_swing.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SWORD_SWING = SOUNDS.register("sword_swing",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MODID, "sword_swing")));

    /** Cannon report, heard over a fixed range. */
    public static final DeferredHolder<SoundEvent, SoundEvent> CANNON_FIRE = SOUNDS.register("cannon_fire",
            () -> SoundEvent.createFixedRangeEvent(Identifier.fromNamespaceAndPath(MODID, "cannon_fire"), 192.0F));
    /** The same report up close. */
    public static final DeferredHolder<SoundEvent, SoundEvent> CANNON_FIRE_CLOSE = SOUNDS.register("cannon_fire_close",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MODID, "cannon_fire_close")));
    /** Loading a cannon. */
    public static final DeferredHolder<SoundEvent, SoundEvent> CANNON_LOAD = SOUNDS.register("cannon_load",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MODID, "cannon_load")));
    /**
     * The four cannon outcome sounds share the variable-range form, so a louder playback of any of
     * them carries farther than the default.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CANNON_HIT_CANNON = SOUNDS.register("cannon_hit_cannon",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MODID, "cannon_hit_cannon")));
    public static final DeferredHolder<SoundEvent, SoundEvent> CANNON_HIT_WALL = SOUNDS.register("cannon_hit_wall",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MODID, "cannon_hit_wall")));
    /**
     * Registered like the hit sounds; which outcome sound plays is chosen by the code that fires
     * and resolves cannon shots.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CANNON_MISS = SOUNDS.register("cannon_miss",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MODID, "cannon_miss")));
    public static final DeferredHolder<SoundEvent, SoundEvent> CANNON_HIT = SOUNDS.register("cannon_hit",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MODID, "cannon_hit")));

    /** Musket report at a much longer fixed range. */
    public static final DeferredHolder<SoundEvent, SoundEvent> GUN_FIRE = SOUNDS.register("gun_fire",
            () -> SoundEvent.createFixedRangeEvent(Identifier.fromNamespaceAndPath(MODID, "gun_fire"), 700.0F));
    /** The same shot up close. */
    public static final DeferredHolder<SoundEvent, SoundEvent> GUN_FIRE_CLOSE = SOUNDS.register("gun_fire_close",
            () -> SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath(MODID, "gun_fire_close")));

    /**
     * noCollision lets entities pass through the block and noOcclusion stops it hiding
     * neighbouring faces; strength with one value sets hardness and blast resistance both to 2.5.
     */
    public static final DeferredBlock<PirateShipBlock> PIRATE_SHIP = BLOCKS.registerBlock("pirate_ship", PirateShipBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).sound(SoundType.WOOD).strength(2.5F).noOcclusion().noCollision());

    /** Shipbuilding — the placeable frame block (see {@link ShipFrameBlock}/{@link ShipFrameEntity}). */
    public static final DeferredBlock<ShipFrameBlock> SHIP_FRAME = BLOCKS.registerBlock("ship_frame", ShipFrameBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).sound(SoundType.WOOD).strength(2.5F).noOcclusion().noCollision());

    /** Gunnery — the cannon block (see {@link CannonBlock}). */
    public static final DeferredBlock<CannonBlock> CANNON = BLOCKS.registerBlock("cannon", CannonBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).sound(SoundType.ANVIL)
                    .strength(4.0F, 8.0F).requiresCorrectToolForDrops().noOcclusion());

    /** Block entity of the cannon block. */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CannonBlockEntity>> CANNON_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("cannon", () -> new BlockEntityType<>(CannonBlockEntity::new, CANNON.get()));

    /** Render-only model blocks for the separate parts of a cannon. */
    public static final DeferredBlock<Block> CANNON_CARRIAGE = BLOCKS.registerSimpleBlock("cannon_carriage",
            () -> BlockBehaviour.Properties.of().noOcclusion().noCollision());
    /**
     * A plain Block with no behaviour of its own; like the other cannon parts it has no BlockItem
     * in this class and exists so its model can be drawn.
     */
    public static final DeferredBlock<Block> CANNON_BARREL = BLOCKS.registerSimpleBlock("cannon_barrel",
            () -> BlockBehaviour.Properties.of().noOcclusion().noCollision());
    /** The barrel's loaded form. */
    public static final DeferredBlock<Block> CANNON_BARREL_LOADED = BLOCKS.registerSimpleBlock("cannon_barrel_loaded",
            () -> BlockBehaviour.Properties.of().noOcclusion().noCollision());
    /** Loading hardware: the rammer model. */
    public static final DeferredBlock<Block> RAMMER = BLOCKS.registerSimpleBlock("rammer",
            () -> BlockBehaviour.Properties.of().noOcclusion().noCollision());
    /** The cannonball model — a block, not the item. */
    public static final DeferredBlock<Block> CANNONBALL_SHOT = BLOCKS.registerSimpleBlock("cannonball",
            () -> BlockBehaviour.Properties.of().noOcclusion().noCollision());
    /**
     * Front and rear trucks are separate blocks, so each wheel set can be drawn on its own.
     */
    public static final DeferredBlock<Block> CANNON_TRUCKS_FRONT = BLOCKS.registerSimpleBlock("cannon_trucks_front",
            () -> BlockBehaviour.Properties.of().noOcclusion().noCollision());
    public static final DeferredBlock<Block> CANNON_TRUCKS_REAR = BLOCKS.registerSimpleBlock("cannon_trucks_rear",
            () -> BlockBehaviour.Properties.of().noOcclusion().noCollision());

    /**
     * Places the CANNON block; CANNON.get() runs inside the factory at item registration.
     * useBlockDescriptionPrefix gives the item the block's translation key, and stacksTo(1) keeps
     * one cannon per stack.
     */
    public static final DeferredItem<BlockItem> CANNON_ITEM = ITEMS.registerItem("cannon",
            properties -> new BlockItem(CANNON.get(), properties),
            () -> new Item.Properties().stacksTo(1).useBlockDescriptionPrefix());

    /**
     * Up to 16 cannonballs per stack, a quarter of the usual 64.
     */
    public static final DeferredItem<Item> CANNONBALL = ITEMS.registerSimpleItem("cannonball",
            () -> new Item.Properties().stacksTo(16));

    /**
     * 0.1875 is 3/16 of a block on each side. updateInterval(1) sends position updates every tick
     * so a fast shot is tracked smoothly, and clientTrackingRange counts chunks, so 8 chunks is
     * 128 blocks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CannonballEntity>> CANNONBALL_ENTITY =
            ENTITY_TYPES.register("cannonball", () -> EntityType.Builder.of(CannonballEntity::new, MobCategory.MISC)
                    .sized(0.1875F, 0.1875F).clientTrackingRange(8).updateInterval(1).build(entityKey("cannonball")));

    /**
     * Musket balls stack to 16 like cannonballs.
     */
    public static final DeferredItem<Item> MUSKET_BALL = ITEMS.registerSimpleItem("musket_ball",
            () -> new Item.Properties().stacksTo(16));

    /**
     * A 0.1-block hitbox, a little over half the cannonball's 0.1875, with the same every-tick
     * updates and 8-chunk tracking.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MusketBallEntity>> MUSKET_BALL_ENTITY =
            ENTITY_TYPES.register("musket_ball", () -> EntityType.Builder.of(MusketBallEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F).clientTrackingRange(8).updateInterval(1).build(entityKey("musket_ball")));

    /** Non-solid preview block for the ship frame. */
    public static final DeferredBlock<ShipFrameBlock> SHIP_FRAME_GHOST = BLOCKS.registerBlock("ship_frame_ghost", ShipFrameBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.EMERALD).noOcclusion().noCollision());

    /**
     * Wraps SHIP_FRAME, not SHIP_FRAME_GHOST, so placing the item puts down the solid frame block;
     * one frame per stack.
     */
    public static final DeferredItem<ShipFrameItem> SHIP_FRAME_ITEM = ITEMS.registerItem("ship_frame",
            properties -> new ShipFrameItem(SHIP_FRAME.get(), properties),
            () -> new Item.Properties().stacksTo(1).useBlockDescriptionPrefix());

    /**
     * Frame-prefab pieces and their ghost variants: each is registered as its own block, keyed by name.
     */
    private static Map<String, DeferredBlock<Block>> buildFrameModels() {
        // Each name becomes a block id such as "garrilin:stage_hull". Renaming or removing an
        // entry changes which ids exist.
        List<String> names = List.of(
                "stage_hull", "stage_stairs_r", "stage_stairs_l", "stage_stairs_trim", "stage_companionway",
                "stage_grating", "stage_cabin", "stage_mast_fore", "stage_mast_main", "stage_mast_mizzen",
                "stage_shroud_1", "stage_shroud_2", "stage_shroud_3", "stage_shroud_4", "stage_ropes",
                "stage_hull_ghost", "stage_stairs_r_ghost", "stage_stairs_l_ghost", "stage_companionway_ghost",
                "stage_grating_ghost", "stage_cabin_ghost", "stage_mast_fore_ghost", "stage_mast_main_ghost",
                "stage_mast_mizzen_ghost", "stage_shroud_1_ghost", "stage_shroud_2_ghost", "stage_shroud_3_ghost",
                "stage_shroud_4_ghost", "stage_chain_ghost",
                "sail_fore_low_ghost", "sail_fore_up_ghost", "sail_main_low_ghost", "sail_main_up_ghost",
                "sail_mizzen_gaff_ghost", "anchor_ghost", "capstan_ghost");
        // LinkedHashMap keeps the name list's order when FRAME_MODELS is iterated; a HashMap would
        // return entries in hash order.
        LinkedHashMap<String, DeferredBlock<Block>> map = new LinkedHashMap<>();
        // Every name gets the same collision-free, non-occluding wood properties, ghosts included;
        // only the name tells a base piece from its ghost.
        for (String name : names) {
            // registerSimpleBlock returns the holder at once; the Block is created later from the
            // supplier when the block registry event fires.
            map.put(name, BLOCKS.registerSimpleBlock(name,
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).noOcclusion().noCollision()));
        }
        // Callers look pieces up by name, e.g. FRAME_MODELS.get("anchor_ghost"); a name not in the
        // list gives null.
        return map;
    }

    /**
     * Runs during static initialization, so the 36 frame-model blocks are added to BLOCKS at this
     * point in field order.
     */
    public static final Map<String, DeferredBlock<Block>> FRAME_MODELS = buildFrameModels();

    /**
     * A 2x2-block hitbox tracked within 12 chunks (192 blocks); updateInterval(10) sends position
     * updates only every 10 ticks, half a second.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShipFrameEntity>> SHIP_FRAME_ENTITY =
            ENTITY_TYPES.register("ship_frame", () -> EntityType.Builder.of(ShipFrameEntity::new, MobCategory.MISC)
                    .sized(2.0F, 2.0F).clientTrackingRange(12).updateInterval(10).build(entityKey("ship_frame")));

    /** Crafting recipe for the ship frame. */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ShipFrameRecipe>> SHIP_FRAME_RECIPE =
            RECIPE_SERIALIZERS.register("crafting_ship_frame", () -> ShipFrameRecipe.SERIALIZER);

    /** Decorative ship parts (helm, capstan, anchor, rudder) as collision-free model blocks. */
    public static final DeferredBlock<Block> PIRATE_SHIP_HELM = BLOCKS.registerSimpleBlock("pirate_ship_helm",
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).noOcclusion().noCollision());
    /**
     * Model-only ship parts: noCollision lets players walk through them and none has an item here.
     */
    public static final DeferredBlock<Block> PIRATE_SHIP_CAPSTAN = BLOCKS.registerSimpleBlock("pirate_ship_capstan",
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).noOcclusion().noCollision());
    /**
     * Grey map colour sets the anchor apart from the wood parts on maps.
     */
    public static final DeferredBlock<Block> PIRATE_SHIP_ANCHOR = BLOCKS.registerSimpleBlock("pirate_ship_anchor",
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_GRAY).noOcclusion().noCollision());
    /**
     * Same wood properties as the helm and capstan.
     */
    public static final DeferredBlock<Block> PIRATE_SHIP_RUDDER = BLOCKS.registerSimpleBlock("pirate_ship_rudder",
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).noOcclusion().noCollision());

    /** Cabin furniture model block. */
    public static final DeferredBlock<Block> CABIN_FURNITURE = BLOCKS.registerSimpleBlock("cabin_furniture",
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).noOcclusion().noCollision());
    /** The cabin chest's modeled lid. */
    public static final DeferredBlock<Block> CABIN_CHEST_LID = BLOCKS.registerSimpleBlock("cabin_chest_lid",
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).noOcclusion().noCollision());
    /**
     * One block wide and two high, with 10-chunk tracking and updates every 10 ticks like the
     * other cabin furniture.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CabinChairEntity>> CABIN_CHAIR =
            ENTITY_TYPES.register("cabin_chair", () -> EntityType.Builder.of(CabinChairEntity::new, MobCategory.MISC)
                    .sized(1.0F, 2.0F).clientTrackingRange(10).updateInterval(10).build(entityKey("cabin_chair")));
    /** Cabin chest (see {@link CabinChestEntity}). */
    public static final DeferredHolder<EntityType<?>, EntityType<CabinChestEntity>> CABIN_CHEST =
            ENTITY_TYPES.register("cabin_chest", () -> EntityType.Builder.of(CabinChestEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F).clientTrackingRange(10).updateInterval(10).build(entityKey("cabin_chest")));
    /** Cabin stand (see {@link CabinStandEntity}). */
    public static final DeferredHolder<EntityType<?>, EntityType<CabinStandEntity>> CABIN_STAND =
            ENTITY_TYPES.register("cabin_stand", () -> EntityType.Builder.of(CabinStandEntity::new, MobCategory.MISC)
                    .sized(0.5F, 1.975F).clientTrackingRange(10).updateInterval(10).build(entityKey("cabin_stand")));

    /** Sail and flag blocks, one per name. */
    public static final List<String> SAIL_NAMES =
            List.of("sail_fore_low", "sail_fore_up", "sail_main_low", "sail_main_up", "sail_mizzen_gaff", "flag_main");
    /**
     * Built by stream in SAIL_NAMES order, so SAILS.get(i) is the block for SAIL_NAMES.get(i),
     * e.g. index 5 is flag_main. SAIL_NAMES must be declared above this field, or it would still
     * be null when the stream runs; toList gives an unmodifiable list.
     */
    public static final List<DeferredBlock<SailBlock>> SAILS = SAIL_NAMES.stream()
            .map(name -> BLOCKS.registerBlock(name, SailBlock::new,
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).sound(SoundType.WOOL)
                            .noOcclusion().noCollision()))
            .toList();

    /**
     * PirateShipItem gets the properties straight from registerItem; stacksTo(1) keeps one ship
     * per stack.
     */
    public static final DeferredItem<PirateShipItem> PIRATE_SHIP_ITEM = ITEMS.registerItem("pirate_ship", PirateShipItem::new,
            () -> new Item.Properties().stacksTo(1));

    /** Registers the four armor pieces of one outfit, all sharing one outfit id. */
    private static List<DeferredItem<PirateArmorItem>> registerOutfit(ArmorMaterial material, String tier) {
        // This map turns each slot name into its ArmorType. A name in the list below with no key
        // here would give null to humanoidArmor.
        Map<String, ArmorType> slots = Map.of(
                "helmet", ArmorType.HELMET,
                "chestplate", ArmorType.CHESTPLATE,
                "leggings", ArmorType.LEGGINGS,
                "boots", ArmorType.BOOTS);
        // All four pieces from one call share this id: tier "1_red" gives pirate_outfit_1_red,
        // while the items are pirate_helmet_1_red through pirate_boots_1_red.
        String outfitId = "pirate_outfit_" + tier;
        // Each slot name is both part of the item id and the key into slots; registering in list
        // order returns helmet, chestplate, leggings and boots in that order. humanoidArmor fills
        // in the equipment slot and armor values from the material for that ArmorType.
        return List.of("helmet", "chestplate", "leggings", "boots").stream()
                .map(slot -> ITEMS.registerItem("pirate_" + slot + "_" + tier,
                        p -> new PirateArmorItem(outfitId, p.humanoidArmor(material, slots.get(slot)))))
                .toList();
    }

    /**
     * Six calls of registerOutfit make 24 armor items; each call registers its four items at this
     * point in the field order.
     */
    public static final List<DeferredItem<PirateArmorItem>> PIRATE_OUTFIT_1_ITEMS =
            registerOutfit(PirateArmorMaterial.PIRATE_OUTFIT_1, "1");
    public static final List<DeferredItem<PirateArmorItem>> PIRATE_OUTFIT_2_ITEMS =
            registerOutfit(PirateArmorMaterial.PIRATE_OUTFIT_2, "2");
    public static final List<DeferredItem<PirateArmorItem>> PIRATE_OUTFIT_3_ITEMS =
            registerOutfit(PirateArmorMaterial.PIRATE_OUTFIT_3, "3");
    /**
     * The red variants follow the same naming, with the tier string carrying the _red suffix into
     * every id.
     */
    public static final List<DeferredItem<PirateArmorItem>> PIRATE_OUTFIT_1_RED_ITEMS =
            registerOutfit(PirateArmorMaterial.PIRATE_OUTFIT_1_RED, "1_red");
    public static final List<DeferredItem<PirateArmorItem>> PIRATE_OUTFIT_2_RED_ITEMS =
            registerOutfit(PirateArmorMaterial.PIRATE_OUTFIT_2_RED, "2_red");
    public static final List<DeferredItem<PirateArmorItem>> PIRATE_OUTFIT_3_RED_ITEMS =
            registerOutfit(PirateArmorMaterial.PIRATE_OUTFIT_3_RED, "3_red");

    /** Era blades: cutlass, sabre and rapier. */
    public static final DeferredItem<Item> CUTLASS = ITEMS.registerItem("cutlass",
            p -> new BladeItem(p.sword(ToolMaterial.IRON, 3.0F, -2.4F), true));
    /**
     * Same numbers as the cutlass: iron material, +3.0 attack damage and -2.4 attack speed; with
     * the player's base attack speed of 4.0 that gives 1.6 swings per second.
     */
    public static final DeferredItem<Item> SABRE = ITEMS.registerItem("sabre",
            p -> new BladeItem(p.sword(ToolMaterial.IRON, 3.0F, -2.4F), true));
    /**
     * Diamond material and -1.8 attack speed, so 4.0 - 1.8 = 2.2 swings per second, faster than
     * the other two blades; it also passes false to BladeItem where they pass true.
     */
    public static final DeferredItem<Item> RAPIER = ITEMS.registerItem("rapier",
            p -> new BladeItem(p.sword(ToolMaterial.DIAMOND, 3.0F, -1.8F), false));

    /** Whether the stack is one of the three blades. */
    public static boolean isBlade(ItemStack stack) {
        // Compares against the registered items, so it needs item registration to have run; an
        // empty stack matches none of them and gives false.
        return stack.is(CUTLASS.get()) || stack.is(SABRE.get()) || stack.is(RAPIER.get());
    }

    /** Flintlock pistol. */
    public static final DeferredItem<FirearmItem> FLINTLOCK_PISTOL = ITEMS.registerItem("flintlock_pistol",
            p -> new FirearmItem(60, p.stacksTo(1)));
    /** Pirate musket. */
    public static final DeferredItem<FirearmItem> PIRATE_MUSKET = ITEMS.registerItem("pirate_musket",
            p -> new FirearmItem(80, p.stacksTo(1)));

    /** Sends a system message to a server-side player; does nothing for other players. */
    public static void actionBar(Player player, Component message, boolean overlay) {
        // On the client the Player is not a ServerPlayer, so the call does nothing there and only
        // the server sends the message.
        if (player instanceof ServerPlayer sp) {
            // overlay true shows the text above the hotbar as an action-bar message; false puts it
            // in chat.
            sp.sendSystemMessage(message, overlay);
        }
    }

    /**
     * Hitbox of 2.2 by 2.2 blocks, tracked within 12 chunks (192 blocks) and updated every tick so
     * a moving ship stays in step on clients.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PirateShipEntity>> PIRATE_SHIP_ENTITY =
            ENTITY_TYPES.register("pirate_ship", () -> EntityType.Builder.of(PirateShipEntity::new, MobCategory.MISC)
                    .sized(2.2F, 2.2F).clientTrackingRange(12).updateInterval(1).build(entityKey("pirate_ship")));

    /** The pirate raider ship. */
    public static final DeferredHolder<EntityType<?>, EntityType<PirateRaiderShipEntity>> PIRATE_RAIDER_SHIP =
            ENTITY_TYPES.register("pirate_raider_ship", () -> EntityType.Builder.of(PirateRaiderShipEntity::new,
                            MobCategory.MISC)
                    .sized(2.2F, 2.2F).clientTrackingRange(12).updateInterval(1).build(entityKey("pirate_raider_ship")));

    /** Preview blocks for door, bed, chest, crafting table, furnace and anvil, indexed by the GHOST_* constants. */
    public static final List<DeferredBlock<Block>> GHOSTS = List.of("ghost_door",
            "ghost_bed", "ghost_chest", "ghost_crafting_table", "ghost_furnace", "ghost_anvil").stream()
            .map(name -> BLOCKS.registerSimpleBlock(name,
                    () -> BlockBehaviour.Properties.of().mapColor(MapColor.EMERALD).noOcclusion().noCollision()))
            .toList();

    /**
     * Indexes into GHOSTS: each must equal the position of its name in that list, e.g.
     * GHOSTS.get(GHOST_FURNACE) is ghost_furnace at index 4. Reordering the list without
     * renumbering these would point them at the wrong block.
     */
    public static final int GHOST_DOOR = 0, GHOST_BED = 1, GHOST_CHEST = 2,
            GHOST_CRAFTING_TABLE = 3, GHOST_FURNACE = 4, GHOST_ANVIL = 5;

    /** A furniture attachment point (see {@link FurnitureSlotEntity}). */
    public static final DeferredHolder<EntityType<?>, EntityType<FurnitureSlotEntity>> FURNITURE_SLOT =
            ENTITY_TYPES.register("furniture_slot",
                    () -> EntityType.Builder.of(FurnitureSlotEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F).clientTrackingRange(10).updateInterval(10).build(entityKey("furniture_slot")));

    /** Preview block for a cannon. */
    public static final DeferredBlock<Block> CANNON_GHOST = BLOCKS.registerSimpleBlock("cannon_ghost",
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.EMERALD).noOcclusion().noCollision());

    /** Gun-port lids — one per {@link ShipGeometry#GUN_STATIONS} slot. */
    public static final List<DeferredBlock<Block>> GUN_PORT_LIDS =
            IntStream.range(0, ShipGeometry.GUN_STATIONS.length)
                    .mapToObj(i -> BLOCKS.registerSimpleBlock("gun_port_lid_" + i,
                            () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).noOcclusion().noCollision()))
                    .toList();

    /** The manning zone behind a gun port (see {@link CannonStationEntity}). */
    public static final DeferredHolder<EntityType<?>, EntityType<CannonStationEntity>> CANNON_STATION =
            ENTITY_TYPES.register("cannon_station",
                    () -> EntityType.Builder.of(CannonStationEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F).clientTrackingRange(10).updateInterval(10).build(entityKey("cannon_station")));

    /** The capstan (see {@link CapstanEntity}). */
    public static final DeferredHolder<EntityType<?>, EntityType<CapstanEntity>> CAPSTAN_ENTITY =
            ENTITY_TYPES.register("capstan", () -> EntityType.Builder.of(CapstanEntity::new, MobCategory.MISC)
                    .sized(1.1F, 1.75F).clientTrackingRange(10).updateInterval(10).build(entityKey("capstan")));

    /** Boarding ladder (see {@link LadderEntity}). */
    public static final DeferredHolder<EntityType<?>, EntityType<LadderEntity>> LADDER_ENTITY =
            ENTITY_TYPES.register("boarding_ladder", () -> EntityType.Builder.of(LadderEntity::new, MobCategory.MISC)
                    .sized(0.9F, 4.3F).clientTrackingRange(12).updateInterval(1).build(entityKey("boarding_ladder")));

    /** Sailor mob (see {@link SailorEntity}). */
    public static final DeferredHolder<EntityType<?>, EntityType<SailorEntity>> SAILOR =
            ENTITY_TYPES.register("sailor", () -> EntityType.Builder.of(SailorEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F).eyeHeight(1.62F).vehicleAttachment(Avatar.DEFAULT_VEHICLE_ATTACHMENT)
                    .clientTrackingRange(12).updateInterval(1).build(entityKey("sailor")));

    /** Captain's book (see {@link CabinBookEntity}). */
    public static final DeferredHolder<EntityType<?>, EntityType<CabinBookEntity>> CABIN_BOOK =
            ENTITY_TYPES.register("cabin_book", () -> EntityType.Builder.of(CabinBookEntity::new, MobCategory.MISC)
                    .sized(0.7F, 0.4F).clientTrackingRange(10).updateInterval(10).build(entityKey("cabin_book")));

    /** Menu types for the sailor ledger and sailor kit screens. */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, MODID);
    /**
     * IMenuTypeExtension.create builds a menu type whose client-side constructor also receives the
     * extra data buffer the server writes when it opens the menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SailorLedgerMenu>> SAILOR_LEDGER =
            MENUS.register("sailor_ledger", () -> IMenuTypeExtension.create(SailorLedgerMenu::new));
    /**
     * Registered the same way as the ledger, so the kit menu also gets that extra data on the
     * client.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SailorKitMenu>> SAILOR_KIT =
            MENUS.register("sailor_kit", () -> IMenuTypeExtension.create(SailorKitMenu::new));

    /** A sailor's rowboat. */
    public static final DeferredHolder<EntityType<?>, EntityType<SailorBoatEntity>> SAILOR_BOAT =
            ENTITY_TYPES.register("sailor_boat", () -> EntityType.Builder.of(SailorBoatEntity::new, MobCategory.MISC)
                    .sized(1.375F, 0.5625F).clientTrackingRange(10).updateInterval(1).build(entityKey("sailor_boat")));

    /** Sailor egg — a custom spawn egg item (see {@link SailorSpawnEggItem}). */
    public static final DeferredItem<SailorSpawnEggItem> SAILOR_SPAWN_EGG = ITEMS.registerItem("sailor_spawn_egg",
            p -> new SailorSpawnEggItem(p.spawnEgg(SAILOR.get())));

    /** Hostile pirate. */
    public static final DeferredHolder<EntityType<?>, EntityType<PirateEntity>> PIRATE =
            ENTITY_TYPES.register("pirate", () -> EntityType.Builder.of(PirateEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F).clientTrackingRange(12).updateInterval(1).build(entityKey("pirate")));

    /** The hostile pirate captain. */
    public static final DeferredHolder<EntityType<?>, EntityType<PirateCaptainEntity>> PIRATE_CAPTAIN =
            ENTITY_TYPES.register("pirate_captain", () -> EntityType.Builder.of(PirateCaptainEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.8F).clientTrackingRange(12).updateInterval(1).build(entityKey("pirate_captain")));

    /**
     * spawnEgg(PIRATE.get()) binds the egg to the pirate type, so PIRATE must already be
     * registered when this factory runs.
     */
    public static final DeferredItem<SpawnEggItem> PIRATE_SPAWN_EGG = ITEMS.registerItem("pirate_spawn_egg",
            p -> new SpawnEggItem(p.spawnEgg(PIRATE.get())));
    /**
     * Same pattern for the captain; plain SpawnEggItem, unlike the sailor's custom egg class.
     */
    public static final DeferredItem<SpawnEggItem> PIRATE_CAPTAIN_SPAWN_EGG = ITEMS.registerItem("pirate_captain_spawn_egg",
            p -> new SpawnEggItem(p.spawnEgg(PIRATE_CAPTAIN.get())));

    /**
     * The title comes from the translation key itemGroup.garrilin and the icon from a pirate-ship
     * stack made on demand; withTabsBefore(COMBAT) places this tab after the vanilla combat tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> SALT_POWDER_TAB = CREATIVE_MODE_TABS.register(
            "salt_powder",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup." + MODID))
                    .icon(() -> PIRATE_SHIP_ITEM.get().getDefaultInstance())
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .displayItems((parameters, output) -> {
                        // Items show in the order accepted here; this lambda runs when the tab
                        // contents are built, after registration, so every get() resolves.
                        output.accept(PIRATE_SHIP_ITEM.get());
                        output.accept(SHIP_FRAME_ITEM.get());
                        output.accept(CANNON_ITEM.get());
                        output.accept(CANNONBALL.get());
                        // The three blades sit together, in the same order isBlade checks them.
                        output.accept(CUTLASS.get());
                        output.accept(SABRE.get());
                        output.accept(RAPIER.get());
                        // Pistol, musket and the musket ball follow the blades so the ammunition
                        // sits beside its guns.
                        output.accept(FLINTLOCK_PISTOL.get());
                        output.accept(PIRATE_MUSKET.get());
                        output.accept(MUSKET_BALL.get());
                        // Each outfit list adds its pieces in helmet, chestplate, leggings, boots
                        // order, and the outfits follow their field order: 1, 2, 3, then the red
                        // variants.
                        for (DeferredItem<PirateArmorItem> p : PIRATE_OUTFIT_1_ITEMS) output.accept(p.get());
                        for (DeferredItem<PirateArmorItem> p : PIRATE_OUTFIT_2_ITEMS) output.accept(p.get());
                        for (DeferredItem<PirateArmorItem> p : PIRATE_OUTFIT_3_ITEMS) output.accept(p.get());
                        for (DeferredItem<PirateArmorItem> p : PIRATE_OUTFIT_1_RED_ITEMS) output.accept(p.get());
                        for (DeferredItem<PirateArmorItem> p : PIRATE_OUTFIT_2_RED_ITEMS) output.accept(p.get());
                        for (DeferredItem<PirateArmorItem> p : PIRATE_OUTFIT_3_RED_ITEMS) output.accept(p.get());
                        // Spawn eggs come last; the frame-model, sail, ghost and cannon-part
                        // blocks have no items and so never appear in the tab.
                        output.accept(SAILOR_SPAWN_EGG.get());
                        output.accept(PIRATE_SPAWN_EGG.get());
                        output.accept(PIRATE_CAPTAIN_SPAWN_EGG.get());
                    })
                    .build());

    /**
     * NeoForge calls this with the mod event bus while loading the mod. The class is already
     * initialized by then, so every static field above has already filled its deferred register.
     */
    public GarriLinMod(IEventBus modBus) {
        // Each register call only subscribes the register to the registry event; the game fires
        // those events per registry in its own order, not in the order of these lines.
        BLOCKS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ITEMS.register(modBus);
        CREATIVE_MODE_TABS.register(modBus);
        // A register left out of this list would keep its holders unbound, and their get() would
        // fail at first use.
        ENTITY_TYPES.register(modBus);
        RECIPE_SERIALIZERS.register(modBus);
        SOUNDS.register(modBus);
        PARTICLE_TYPES.register(modBus);
        // Without this line GUN_LOADED and GUN_LOAD_TICKS would not exist when firearms read or
        // write them.
        DATA_COMPONENTS.register(modBus);
        MENUS.register(modBus);
        // Attribute registration must go through this mod-bus event, which fires after entity
        // types are registered.
        modBus.addListener(GarriLinMod::onEntityAttributes);
        // GarriLinNetwork registers the mod's network payloads on the same mod bus.
        modBus.addListener(GarriLinNetwork::onRegisterPayloads);
        // Logged once, after all registers and listeners are attached.
        LOGGER.info("Salt & Powder loaded");
    }

    /**
     * Supplies default attributes for the four living entity types that need them; a living entity
     * type given no entry here has no attribute supplier when it spawns.
     */
    private static void onEntityAttributes(EntityAttributeCreationEvent event) {
        // Each builder call produces a fresh attribute supplier; the sailor, pirate and captain
        // take their values from their own createAttributes.
        event.put(SAILOR.get(), SailorEntity.createAttributes().build());
        // The cabin stand gets only the base living attributes, with no extra values.
        event.put(CABIN_STAND.get(), LivingEntity.createLivingAttributes().build());
        event.put(PIRATE.get(), PirateEntity.createAttributes().build());
        event.put(PIRATE_CAPTAIN.get(), PirateCaptainEntity.createAttributes().build());
    }
}
