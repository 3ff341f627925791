package com.garrilin.ship;

import com.garrilin.GarriLinMod;
import com.garrilin.client.GarriLinClient;
import com.mojang.logging.LogUtils;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A rideable ship.
 *
 * <p>It is a set of {@link ShipCollisionPart parts}, not one hull box: the solid hull pieces, the
 * gun stations, the anchor, the capstan bars and the rudder each get their own part.
 */
public class PirateShipEntity extends Entity {

	/** A player asleep in one of the ship's beds. */
	private static final class SleepingCrew {
		/** Which furniture slot the player sleeps in. */
		final int slot;
		/** Where the player stood, in model units, before lying down. */
		final Vec3 stoodAt;
		/**
		 * The move onto the mattress is delayed two ticks, after the sleep has started.
		 */
		int tuckIn = 2;

		SleepingCrew(int slot, Vec3 stoodAt) {
			this.slot = slot;
			this.stoodAt = stoodAt;
		}
	}

	/** Players asleep in the ship's beds, by UUID. */
	private final Map<UUID, SleepingCrew> sleepers = new HashMap<>();

	/* ---------- synced state ---------- */

	// Hull strength; each strike takes 5 off.
	private static final EntityDataAccessor<Float> HULL = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
	/** Rating, 1..25. */
	private static final EntityDataAccessor<Integer> LEVEL = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.INT);

	private static final float MAX_SPEED = 0.32f;
	private static final float ACCELERATION = 0.012f;
	private static final float DRAG = 0.96f;
	private static final float MAX_TURN = 1.1f;
	private static final float TURN_ACCELERATION = 0.12f;
	private static final float TURN_DRAG = 0.80f;
	private static final float STEERAGE_SPEED = 0.02f;
	/** How far the wheel and the rudder swing with the helm hard over, in degrees. */
	private static final float WHEEL_HARD_OVER = 180.0f;
	private static final float RUDDER_HARD_OVER = 35.0f;

	private static final float HEAD_SWING = 90.0f;
	private static final float LAYING_SWING = 165.0f;
	private static final float SETTLE_RATE = 1.6f;

	// ---- furniture, one string per slot ---------------------------------------
	/**
	 * What is placed in each furniture slot, as the item's registry id, joined with {@code ";"}.
	 *
	 * <p>An empty slot is written as {@code "-"}. Doors and chests keep their open state as a
	 * {@code |o} suffix.
	 */
	private static final EntityDataAccessor<String> FURNITURE = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);

	/**
	 * This holds one "-" per furniture slot, so a fresh ship splits into exactly
	 * FURNITURE_SLOTS.length empty entries.
	 */
	private static final String EMPTY_FURNITURE = String.join(";", Collections.nCopies(ShipGeometry.FURNITURE_SLOTS.length, "-"));

	/** One child entity per furniture slot, respawned by
	 *  {@link #tendFurnitureSlots()}. */
	private final FurnitureSlotEntity[] furnitureSlots = new FurnitureSlotEntity[ShipGeometry.FURNITURE_SLOTS.length];

	// =================================================================
	// Deck chests
	// =================================================================

	/** The 27-slot inventory of each chest, by furniture slot, created on first use. */
	private final SimpleContainer[] chestInventories = new SimpleContainer[ShipGeometry.FURNITURE_SLOTS.length];

	// ---- cannons ---------------------------------------------------------------
	/** Per-station cannon state as a ';'-separated list: "-" for an empty
	 *  mount, otherwise the registry id of the mounted item. Entry i
	 *  corresponds to {@link ShipGeometry#GUN_STATIONS}[i]. */
	private static final EntityDataAccessor<String> CANNONS = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);
	/**
	 * This holds one "-" per gun station, in the same format as the furniture string.
	 */
	private static final String EMPTY_CANNONS = String.join(";", Collections.nCopies(ShipGeometry.GUN_STATIONS.length, "-"));

	/** One gun-station entity per station, respawned by
	 *  {@link #tendGunStations()}. */
	final CannonStationEntity[] gunStations = new CannonStationEntity[ShipGeometry.GUN_STATIONS.length];

	public static final int MAX_BERTHS = 20;
	/** The crew's UUIDs, ';'-joined, one slot per berth ("-" when the berth is empty). */
	private static final EntityDataAccessor<String> SAILORS = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);
	/**
	 * This holds one "-" per berth, MAX_BERTHS entries in all.
	 */
	private static final String EMPTY_SAILORS = String.join(";", Collections.nCopies(MAX_BERTHS, "-"));

	// ---- anchor ----------------------------------------------------------------
	/** Anchor state: 0 stowed, 1 dropping, 2 deployed. */
	private static final EntityDataAccessor<Byte> ANCHOR_STATE = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE);
	/** Fraction of the anchor depth currently paid out. */
	private static final EntityDataAccessor<Float> ANCHOR_PROGRESS = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
	/** Capstan spin, degrees. Turns back while the chain runs out. */
	private static final EntityDataAccessor<Float> CAPSTAN_ANGLE = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
	/** UUID of the player at the capstan, as a string. Empty = nobody. */
	private static final EntityDataAccessor<String> CAPSTAN_PUSHER = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);
	/** Where the pusher stands around the shaft relative to the capstan
	 *  spin, degrees — snapped to an eighth-turn when the capstan is
	 *  grabbed. Synced so clients can place the pusher too. */
	private static final EntityDataAccessor<Float> PUSHER_PHASE = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
	/** How far the anchor hangs below the chain top; grows while dropping
	 *  and is fixed once it lands. */
	private static final EntityDataAccessor<Float> ANCHOR_DEPTH = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);

	private static final byte ANCHOR_STOWED = 0;
	private static final byte ANCHOR_FALLING = 1;
	private static final byte ANCHOR_DOWN = 2;

	private static final float FALL_PER_TICK = 0.1f;

	// ---- capstan and anchor animation -------------------------------------------
	/** Previous-tick capstan spin and anchor drop, for interpolation. */
	public float capstanAngleO;
	public float anchorDropO;
	private float capstanAngleCached;
	private float anchorDropCached;

	@Nullable
	private CapstanEntity capstanButton;
	/** Whether the pusher is holding forward. Server-local. */
	private boolean pusherForward;

	/** The colour of each of the six sails. */
	private static final List<EntityDataAccessor<Byte>> SAIL_COLORS = List.of(
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE),
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE),
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE),
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE),
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE),
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE));

	/** The hull as collision bodies: the {@link ShipGeometry#SOLIDS} pieces
	 *  first, then one per cannon station, then the other fittings. */
	private final ShipCollisionPart[] parts;
	private int lerpSteps;
	private double lerpX;
	private double lerpY;
	private double lerpZ;
	private double lerpYRot;
	/** Current forward speed and turn rate. */
	private float speed;
	private float turn;
	/** True while water was found under the hull by {@link #floatOnWater}. */
	private boolean afloat;
	@Nullable
	private Vec3 carriedFrom;
	private float carriedFacing;
	private float wheelAngle;
	private float wheelAngleO;
	/** Rider controls, set through {@link #setInput}. */
	private boolean inputForward;
	private boolean inputLeft;
	private boolean inputRight;

	public PirateShipEntity(EntityType<? extends PirateShipEntity> type, Level level) {
		super(type, level);
		blocksBuilding = true;
		AABB[] solids = ShipGeometry.SOLIDS;
		// Solids, then gun stations, anchor, 64 capstan bar pieces and 3 rudder pieces.
		parts = new ShipCollisionPart[solids.length + ShipGeometry.GUN_STATIONS.length
				+ ShipGeometry.ANCHOR_PARTS.length + 64 + 3];
		for (int i = 0; i < solids.length; i++) {
			parts[i] = new ShipCollisionPart(this, solids[i], i);
		}
		for (int i = 0; i < ShipGeometry.GUN_STATIONS.length; i++) {
			parts[solids.length + i] = new ShipCollisionPart(this, ShipGeometry.gunSolidBox(i), solids.length + i);
		}
		for (int i = 0; i < ShipGeometry.ANCHOR_PARTS.length; i++) {
			parts[anchorPartsAt() + i] = new ShipCollisionPart(this, ShipGeometry.ANCHOR_PARTS[i], anchorPartsAt() + i);
		}
		for (int i = 0; i < 64; i++) {
			parts[capstanPartsAt() + i] = new ShipCollisionPart(this,
					ShipGeometry.capstanBarBox(i / 8, i % 8, 0.0f, 0.0f), capstanPartsAt() + i);
		}
		for (int i = 0; i < 3; i++) {
			parts[rudderPartsAt() + i] = new ShipCollisionPart(this, ShipGeometry.rudderBox(i, 0.0f, 0.0f),
					rudderPartsAt() + i);
		}
	}

	@Override
	public void setId(int id) {
		super.setId(id);
		// The entity constructor calls setId before parts is assigned, so parts can still be null
		// here. Each part takes the next id after the ship (id + 1 up to id + parts.length), so
		// nothing else may use ids in that range.
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				parts[i].setId(id + i + 1);
			}
		}
	}

	private int anchorPartsAt() {
		return ShipGeometry.SOLIDS.length + ShipGeometry.GUN_STATIONS.length;
	}

	private int capstanPartsAt() {
		return anchorPartsAt() + ShipGeometry.ANCHOR_PARTS.length;
	}

	private int rudderPartsAt() {
		// The 64 here must match the capstan count used in the constructor, or the rudder offsets
		// will overlap the capstan parts.
		return capstanPartsAt() + 64;
	}

	/** Whether this side is the one that decides where the candidate moves. */
	static boolean localAuthority(Entity candidate) {
		// On a client, only the local player's own movement is decided there. Every other entity
		// is moved by the server.
		if (candidate instanceof Player player) {
			return player.isLocalPlayer();
		}
		return !candidate.level().isClientSide();
	}

	public DyeColor getSailColor(int sail) {
		return DyeColor.byId(entityData.get(SAIL_COLORS.get(sail)));
	}

	void hoistColours(int sail, DyeColor colour) {
		// A sail index outside 0..5 is ignored rather than thrown on.
		if (sail >= 0 && sail < SAIL_COLORS.size()) {
			entityData.set(SAIL_COLORS.get(sail), (byte) colour.getId());
		}
	}

	void fitOutAtRating(int rating) {
		// The rating is clamped to 1..25 first, then the hull is refilled to the maximum that
		// rating allows. This order matters because maxHull reads LEVEL.
		entityData.set(LEVEL, Mth.clamp(rating, 1, MAX_LEVEL));
		entityData.set(HULL, maxHull());
	}

	public InteractionResult paintSail(int sail, Player player, InteractionHand hand) {
		ItemStack held = player.getItemInHand(hand);
		if (held.getItem() instanceof DyeItem) {
			if (refuse(player)) {
				return InteractionResult.CONSUME;
			}
			DyeColor color = held.get(DataComponents.DYE);
			// Dyeing a sail its current colour does nothing, uses no dye and passes the
			// interaction on.
			if (color != null && getSailColor(sail) != color) {
				// The client only reports SUCCESS. The colour change, the dye use and the sound
				// all happen on the server.
				if (!level().isClientSide()) {
					entityData.set(SAIL_COLORS.get(sail), (byte) color.getId());
					if (!player.getAbilities().instabuild) {
						held.shrink(1);
					}
					level().playSound(null, player.blockPosition(), SoundEvents.DYE_USE, SoundSource.PLAYERS, 1.0f, 1.0f);
				}
				return InteractionResult.SUCCESS;
			}
			return InteractionResult.PASS;
		}
		return InteractionResult.PASS;
	}

	/** The id placed in the slot, or an empty string when the slot is free. */
	public String furniture(int slot) {
		// The -1 limit keeps trailing empty entries, so every slot keeps its index. A slot past
		// the end of the stored string reads as empty.
		String[] slots = entityData.get(FURNITURE).split(";", -1);
		String raw = slot < slots.length ? slots[slot] : "-";
		return raw.equals("-") ? "" : raw;
	}

	private void setFurniture(int slot, String value) {
		String[] slots = entityData.get(FURNITURE).split(";", -1);
		// An empty value is written as "-" so the joined string still holds one entry per slot and
		// later splits line up.
		slots[slot] = value.isEmpty() ? "-" : value;
		entityData.set(FURNITURE, String.join(";", slots));
	}

	/** Slots below 2 are doors, which stop nobody while open. */
	public boolean furnitureBlocksMotion(int slot) {
		String current = furniture(slot);
		if (current.isEmpty()) {
			return false;
		}
		return slot >= 2 || !current.endsWith("|o");
	}

	public Vec3 furnitureSpot(int slot) {
		AABB box = ShipGeometry.FURNITURE_SLOTS[slot];
		return position().add(ShipGeometry.toWorldOffset(new Vec3((box.minX + box.maxX) / 2.0, box.minY + 0.4,
				(box.minZ + box.maxZ) / 2.0), getYRot()));
	}

	public InteractionResult furnitureInteract(int slot, Player player, InteractionHand hand) {
		String current = furniture(slot);
		ItemStack held = player.getItemInHand(hand);
		boolean doorSlot = slot < 2;
		// Door slots toggle before the refuse check, so anyone can open or close a door that is
		// already fitted.
		if (doorSlot && !current.isEmpty()) {
			boolean wasOpen = current.endsWith("|o");
			// The suffix "|o" is two characters, so closing strips the last two characters.
			// Opening appends the suffix.
			setFurniture(slot, wasOpen ? current.substring(0, current.length() - 2) : current + "|o");
			Vec3 doorAt = furnitureSpot(slot);
			level().playSound(null, BlockPos.containing(doorAt),
					wasOpen ? SoundEvents.WOODEN_DOOR_CLOSE : SoundEvents.WOODEN_DOOR_OPEN, SoundSource.BLOCKS, 1.0f, 1.0f);
			return InteractionResult.SUCCESS;
		}
		if (refuse(player)) {
			return InteractionResult.CONSUME;
		}
		// An empty slot only accepts what furnitureFits allows. One item is taken unless the
		// player is in creative mode.
		if (current.isEmpty()) {
			if (!furnitureFits(slot, held)) {
				return InteractionResult.PASS;
			}
			setFurniture(slot, BuiltInRegistries.ITEM.getKey(held.getItem()).toString());
			if (!player.getAbilities().instabuild) {
				held.shrink(1);
			}
			Vec3 spot = furnitureSpot(slot);
			level().playSound(null, BlockPos.containing(spot), SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 1.0f, 1.0f);
			return InteractionResult.SUCCESS;
		}
		if (current.startsWith("minecraft:chest")) {
			SimpleContainer chest = chestInventory(slot);
			player.openMenu(new SimpleMenuProvider((id, inventory, opener) -> ChestMenu.threeRows(id, inventory, chest),
					Component.translatable("container.chest")));
			return InteractionResult.SUCCESS;
		}
		if (current.startsWith("minecraft:crafting_table")) {
			return openCabinBench(player, slot);
		}
		if (current.startsWith("minecraft:furnace")) {
			return openCabinFurnace(player, slot);
		}
		// The check uses endsWith rather than an exact id, so any block id ending in "anvil" opens
		// the anvil menu.
		if (current.endsWith("anvil")) {
			return openCabinAnvil(player, slot);
		}
		// Anything else placed here is a bed.
		if (player instanceof ServerPlayer sleeper && !player.isSleeping()) {
			// Sleep is refused during daylight. SUCCESS is still returned so the click is
			// consumed.
			if (level().isBrightOutside()) {
				GarriLinMod.actionBar(sleeper, Component.translatable("block.minecraft.bed.no_sleep"), true);
				return InteractionResult.SUCCESS;
			}
			// The player's standing spot is stored in model units relative to the ship's yaw, so
			// it can be turned back into a world position after the ship has moved or turned.
			Vec3 stood = ShipGeometry.toModelOffset(player.position().subtract(position()), getYRot());
			sleeper.startSleeping(BlockPos.containing(furnitureSpot(slot)));
			sleepers.put(sleeper.getUUID(), new SleepingCrew(slot, stood));
			if (level() instanceof ServerLevel serverLevel) {
				serverLevel.updateSleepingPlayerList();
			}
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	public boolean furnitureFits(int slot, ItemStack held) {
		Block block = held.getItem() instanceof BlockItem blockItem ? blockItem.getBlock() : null;
		// Slots 0 and 1 take only doors. Slots 22 and 23 take only a crafting table and a furnace,
		// and any other cabin slot takes only an anvil.
		if (slot < 2) {
			return block instanceof DoorBlock;
		}
		if (ShipGeometry.isCabinSlot(slot)) {
			if (slot == 22) {
				return block == Blocks.CRAFTING_TABLE;
			}
			if (slot == 23) {
				return block == Blocks.FURNACE;
			}
			return block instanceof AnvilBlock;
		}
		boolean bed = block instanceof BedBlock;
		if (ShipGeometry.isBunkSlot(slot)) {
			// A bunk bed needs a bed on the floor slot under it.
			return bed && furnitureIsBed(ShipGeometry.floorSlotOf(slot));
		}
		return bed || block == Blocks.CHEST;
	}

	private boolean furnitureIsBed(int slot) {
		String current = furniture(slot);
		// A bed is recognised by an id ending in "_bed", whatever its colour.
		return !current.isEmpty() && current.endsWith("_bed");
	}

	private final int[] chestWatchers = new int[ShipGeometry.FURNITURE_SLOTS.length];
	private final float[] chestLid = new float[ShipGeometry.FURNITURE_SLOTS.length];
	private final float[] chestLidO = new float[ShipGeometry.FURNITURE_SLOTS.length];

	private SimpleContainer chestInventory(int slot) {
		if (chestInventories[slot] == null) {
			// The inventory is created on first access. Its startOpen and stopOpen hooks keep the
			// watcher count that drives the lid.
			chestInventories[slot] = new SimpleContainer(27) {
				public void startOpen(ContainerUser user) {
					chestWatched(slot, 1);
				}

				@Override
				public void stopOpen(ContainerUser user) {
					chestWatched(slot, -1);
				}
			};
		}
		return chestInventories[slot];
	}

	/** Counts the players looking into a chest and opens or closes its lid to match. */
	private void chestWatched(int slot, int delta) {
		if (level().isClientSide()) {
			return;
		}
		// The count is clamped at zero, so an extra stopOpen cannot leave it negative and keep the
		// lid shut after the next opening.
		chestWatchers[slot] = Math.max(0, chestWatchers[slot] + delta);
		String current = furniture(slot);
		// The count is still tracked when the slot no longer holds a chest, but only a chest
		// changes its stored open state.
		if (!current.startsWith("minecraft:chest")) {
			return;
		}
		boolean open = chestWatchers[slot] > 0;
		// The stored string is written only when the open state changes. This avoids re-syncing
		// FURNITURE and replaying the sound each time another viewer opens the chest.
		if (open == current.endsWith("|o")) {
			return;
		}
		setFurniture(slot, open ? "minecraft:chest|o" : "minecraft:chest");
		Vec3 spot = furnitureSpot(slot);
		level().playSound(null, BlockPos.containing(spot), open ? SoundEvents.CHEST_OPEN : SoundEvents.CHEST_CLOSE,
				SoundSource.BLOCKS, 0.5f, random.nextFloat() * 0.1f + 0.9f);
	}

	private void animateChestLids() {
		// The loop starts at slot 2 because slots 0 and 1 are doors, whose "|o" suffix must not
		// move a lid.
		for (int slot = 2; slot < chestLid.length; slot++) {
			chestLidO[slot] = chestLid[slot];
			boolean open = furniture(slot).endsWith("|o") && furniture(slot).startsWith("minecraft:chest");
			// The lid moves 0.1 per tick and stays within 0..1, so a full open or close takes 10
			// ticks.
			chestLid[slot] = Mth.clamp(chestLid[slot] + (open ? 0.1f : -0.1f), 0.0f, 1.0f);
		}
	}

	public float chestLid(int slot, float partialTicks) {
		// This blends the previous and current tick values for smooth rendering between ticks.
		return Mth.lerp(partialTicks, chestLidO[slot], chestLid[slot]);
	}

	// ---- the cabin -----------------------------------------------------------------
	/** Whether the cabin chest is open, synced so clients can swing its lid. */
	private static final EntityDataAccessor<Boolean> CABIN_CHEST_OPEN = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BOOLEAN);
	/** The hidden entity standing in for the cabin chest. */
	@Nullable
	private CabinChestEntity cabinChestButton;
	/** The cabin chair's seat. */
	@Nullable
	private CabinChairEntity cabinChairSeat;
	/** The hull's single interior chest. */
	@Nullable
	private SimpleContainer cabinChest;
	/** How many players have the cabin chest open. */
	private int cabinChestWatchers;
	/** The lid's opening: this tick, and the previous one. */
	private float cabinLid;
	private float cabinLidO;
	/** The furnace's input, fuel and output slots. */
	@Nullable
	private SimpleContainer furnaceItems;

	private SimpleContainer cabinChest() {
		// The cabin chest is also created lazily and counts its watchers through the same hooks.
		if (cabinChest == null) {
			cabinChest = new SimpleContainer(27) {
				public void startOpen(ContainerUser user) {
					cabinChestWatched(1);
				}

				@Override
				public void stopOpen(ContainerUser user) {
					cabinChestWatched(-1);
				}
			};
		}
		return cabinChest;
	}

	// ---- the cabin's furnace -----------------------------------------------------
	/** Burn remaining, burn total, cook progress, cook total -- the four
	 *  numbers the furnace menu draws its flame and arrow from. */
	private final SimpleContainerData furnaceData = new SimpleContainerData(4);
	/** Experience earned by smelting. */
	private float furnaceXp;

	private static final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> SMELTING =
			RecipeManager.createCheck(RecipeType.SMELTING);

	/** The cabin's armour stand. */
	@Nullable
	private CabinStandEntity cabinStand;

	private SimpleContainer furnaceItems() {
		if (furnaceItems == null) {
			furnaceItems = new SimpleContainer(3) {
				/** Taking from the output slot pays out the whole experience stored so far. */
				@Override
				public ItemStack removeItem(int index, int count) {
					ItemStack taken = super.removeItem(index, count);
					// Index 2 is the furnace output slot. Experience is paid only on the server,
					// and only when something was actually taken.
					if (index == 2 && !taken.isEmpty() && level() instanceof ServerLevel server) {
						// Only whole points are paid out and the fraction carries over. For
						// example, 2.7 stored pays 2 and leaves 0.7 for the next take.
						int xp = Mth.floor(furnaceXp);
						if (xp > 0) {
							furnaceXp -= xp;
							ExperienceOrb.award(server, furnitureSpot(23), xp);
						}
					}
					return taken;
				}
			};
		}
		return furnaceItems;
	}

	// ---- the cabin's workbench ---------------------------------------------------
	private InteractionResult openCabinBench(Player player, int slot) {
		// The access is built at the slot's world position, so the menu's distance checks follow
		// the ship as it moves.
		ContainerLevelAccess access = ContainerLevelAccess.create(level(), BlockPos.containing(furnitureSpot(slot)));
		player.openMenu(new SimpleMenuProvider(
				(id, inventory, opener) -> new ShipCraftingMenu(id, inventory, access, this, slot),
				Component.translatable("container.crafting")));
		return InteractionResult.SUCCESS;
	}

	// ---- the cabin's anvil --------------------------------------------------------
	private InteractionResult openCabinAnvil(Player player, int slot) {
		ContainerLevelAccess access = ContainerLevelAccess.create(level(), BlockPos.containing(furnitureSpot(slot)));
		player.openMenu(new SimpleMenuProvider(
				(id, inventory, opener) -> new ShipAnvilMenu(id, inventory, access, this, slot),
				Component.translatable("container.repair")));
		return InteractionResult.SUCCESS;
	}

	// =================================================================
	// The cabin furnace
	//
	// One furnace per ship: its inventory and the container data its
	// menu shows.
	// =================================================================

	/** The cabin's book. */
	@Nullable
	private CabinBookEntity										cabinBook;

	/** Per furniture slot: blows landed, and the tick of the last one. */
	private final int[]											furnitureHitCount	= new int[ShipGeometry.FURNITURE_SLOTS.length];
	private final long[]										furnitureLastHit	= new long[ShipGeometry.FURNITURE_SLOTS.length];

	private InteractionResult openCabinFurnace(final Player player, final int slot)
	{
		final SimpleContainer							items	= furnaceItems();
		player.openMenu(new SimpleMenuProvider((id,inv,p) -> new FurnaceMenu(id,inv,items,furnaceData),Component.translatable("container.furnace")));
		return InteractionResult.SUCCESS;
	}

	void anvilUsed(final int slot, final Player player, final float breakChance)
	{
		final String	id	= furniture(slot);
		// Creative players never wear the anvil down. Otherwise breakChance is a probability
		// between 0 and 1, checked once per use.
		if ((!player.getAbilities().instabuild) && (player.getRandom().nextFloat() < breakChance))
		{
			// An anvil wears one stage per roll: anvil to chipped to damaged. Wearing past damaged
			// (or any other id) empties the slot.
			final String	worn	= switch (id)
										{
											case "minecraft:anvil" ->
												"minecraft:chipped_anvil";
											case "minecraft:chipped_anvil" ->
												"minecraft:damaged_anvil";
											default ->
												"";
										};
			setFurniture(slot,worn);
			if (worn.isEmpty())
			{
				// Plays the anvil-destroyed world event, then closes the menu, since its anvil is
				// gone.
				level().levelEvent(1029,BlockPos.containing(furnitureSpot(slot)),0);
				player.closeContainer();
			}
		}
	}

	/** A lit furnace crackles now and then and puffs smoke from its front. */
	private void smokeFromTheFurnace()
	{
		// Only a lit furnace (its id ends in "|o") smokes.
		if (!furniture(23).endsWith("|o"))
			return;
		final AABB						box		= ShipGeometry.FURNITURE_SLOTS[23];
		final double					cx		= (box.minX+box.maxX)/2;
		final double					cz		= (box.minZ+box.maxZ)/2;
		final RandomSource				random	= level().getRandom();
		if (random.nextDouble() < 0.1)
		{
			final Vec3	heart	= position().add(ShipGeometry.toWorldOffset(new Vec3(cx,box.minY,cz),getYRot()));
			level().playLocalSound(heart.x,heart.y,heart.z,SoundEvents.FURNACE_FIRE_CRACKLE,SoundSource.BLOCKS,1,1,false);
		}
		final double					across	= random.nextDouble()*0.6-0.3;
		// The smoke comes from the front face, 0.52 blocks toward -X in hull space, at a random
		// height within the lower 6/16 of a block. It spreads up to 0.3 either side.
		final Vec3						mouth	= position().add(ShipGeometry.toWorldOffset(new Vec3(cx-0.52,box.minY+random.nextDouble()*6/16.0,cz+across),getYRot()));
		level().addParticle(ParticleTypes.SMOKE,mouth.x,mouth.y,mouth.z,0,0,0);
	}

	private void tickCabinFurnace()
	{
		// Clients only draw smoke and sound; all smelting state is kept on the server.
		if (!(level() instanceof ServerLevel serverLevel))
		{
			smokeFromTheFurnace();
			return;
		}
		// No furnace in the slot: let any leftover burn go out.
		if (!furniture(23).startsWith("minecraft:furnace"))
		{
			// Every field is zeroed together, so a removed furnace does not keep a stale burn or
			// progress for the next furnace.
			if (furnaceData.get(0)>0)
				for (int i=0;i<4;i++)
					furnaceData.set(i,0);
			return;
		}
		final SimpleContainer	items	= furnaceItems();
		int						lit		= furnaceData.get(0);
		int						total	= furnaceData.get(1);
		int						cook	= furnaceData.get(2);
		int						needed	= furnaceData.get(3);
		final boolean			wasLit	= lit>0;
		boolean					dirty	= false;
		if (lit>0)
			lit--;
		final ItemStack					fuel	= items.getItem(1);
		final ItemStack					input	= items.getItem(0);
		// Runs while fire is left or a fresh burn could start; with neither, the branch below only
		// cools the cook progress.
		if (lit>0||(!fuel.isEmpty()&&!input.isEmpty()))
		{
			final SingleRecipeInput			in	= new SingleRecipeInput(input);
			final RecipeHolder<SmeltingRecipe>	recipe	= input.isEmpty()?null:SMELTING.getRecipeFor(in,serverLevel).orElse(null);
			final ItemStack					product	= recipe==null?ItemStack.EMPTY:recipe.value().assemble(in);
			final int						stackMax	= items.getMaxStackSize();
			// Fuel is consumed only when the fire is out and the input has an output with room, so
			// fuel never burns away for nothing.
			if (lit<=0&&canCook(product,items,stackMax))
			{
				// Both the countdown and its total take the fuel's burn time, so the menu's flame
				// starts full.
				lit = total = fuel.getBurnTime(RecipeType.SMELTING,level().fuelValues());
				if (lit>0)
				{
					dirty = true;
					// The burn time came from this stack, so it is normally non-empty here. A
					// stack that empties leaves its crafting remainder behind, if it has one.
					if (!fuel.isEmpty())
					{
						final Item	spent	= fuel.getItem();
						fuel.shrink(1);
						if (fuel.isEmpty())
						{
							final ItemStackTemplate	shard	= spent.getCraftingRemainder();
							items.setItem(1,shard==null?ItemStack.EMPTY:shard.create());
						}
					}
				}
			}
			if (lit>0&&canCook(product,items,stackMax))
			{
				cook++;
				// The first finished item also sets the next item's cook time from its recipe. A
				// missing recipe falls back to 200 ticks.
				if (cook>=needed)
				{
					cook = 0;
					needed = recipe==null?200:recipe.value().cookingTime();
					if (cook(product,items,stackMax))
						furnaceXp += recipe.value().experience();
					dirty = true;
				}
			}
			else
				cook = 0;
		}
		else if (lit<=0)
			cook = Mth.clamp(cook-2,0,needed);					// without fire the work cools, two steps a tick
		// Keeps the cook total positive, so the menu's arrow never divides by zero. A fresh
		// furnace therefore starts at 200.
		if (needed<=0)
			needed = 200;
		furnaceData.set(0,lit);
		furnaceData.set(1,total);
		furnaceData.set(2,cook);
		furnaceData.set(3,needed);
		// The stored furniture id is changed only when lit flips, not on every tick of a burn.
		if (wasLit!=(lit>0))
			setFurnaceLit(lit>0);								// the glow follows the fire
		if (dirty)
			items.setChanged();
	}

	/** Whether the input can be smelted into an empty output slot or onto
	 *  a matching stack with room left. */
	private boolean canCook(final ItemStack product, final SimpleContainer items, final int stackMax)
	{
		if (items.getItem(0).isEmpty()||product.isEmpty())
			return false;
		final ItemStack									slot	= items.getItem(2);
		if (slot.isEmpty())
			return true;
		if (!ItemStack.isSameItem(slot,product))
			return false;
		// Checked against both the container's limit and the item's own limit. For example, 63
		// ingots plus one fits a limit of 64, and 64 plus one does not.
		return slot.getCount()+product.getCount()<=Math.min(stackMax,slot.getMaxStackSize());
	}

	/** Smelts one input item into the output slot; a wet sponge fills a
	 *  bucket waiting in the fuel slot. */
	private boolean cook(final ItemStack product, final SimpleContainer items, final int stackMax)
	{
		if (!canCook(product,items,stackMax))
			return false;
		final ItemStack				input	= items.getItem(0);
		final ItemStack				slot	= items.getItem(2);
		if (slot.isEmpty())
			items.setItem(2,product.copy());
		else if (ItemStack.isSameItem(slot,product))
			slot.grow(product.getCount());
		// Only an empty bucket in the fuel slot becomes a water bucket; any other fuel is left as
		// it is.
		if (input.is(Items.WET_SPONGE.asItem())&&!items.getItem(1).isEmpty()&&items.getItem(1).is(Items.BUCKET))
			items.setItem(1,new ItemStack(Items.WATER_BUCKET));
		input.shrink(1);
		return true;
	}

	private void setFurnaceLit(final boolean lit)
	{
		final String					have	= furniture(23);
		// Returns early when slot 23 holds no furnace or already shows the wanted state. This
		// keeps the synced furniture string from being rewritten for nothing.
		if ((!have.startsWith("minecraft:furnace"))||(lit==have.endsWith("|o")))
			return;
		setFurniture(23,lit?"minecraft:furnace|o":"minecraft:furnace");
	}

	/** Opens the cabin chest, unless the player is refused. */
	public InteractionResult openCabinChest(final Player player)
	{
		if (refuse(player))
			return InteractionResult.CONSUME;
		final SimpleContainer							items	= cabinChest();
		player.openMenu(new SimpleMenuProvider((id,inv,p) -> ChestMenu.threeRows(id,inv,items),Component.translatable("container.garrilin.cabin_chest")));
		return InteractionResult.SUCCESS;
	}

	private void cabinChestWatched(final int delta)
	{
		if (level().isClientSide())
			return;
		// The count is clamped at zero, so an extra close cannot push it negative and hold the lid
		// open.
		cabinChestWatchers = Math.max(0,cabinChestWatchers+delta);
		final boolean					open	= cabinChestWatchers>0;
		// The sound and the sync happen only on an open/closed change, not for each player who
		// joins or leaves.
		if (open==entityData.get(CABIN_CHEST_OPEN))
			return;
		entityData.set(CABIN_CHEST_OPEN,open);
		// The vanilla chest sound, played at the chest.
		final AABB						box		= ShipGeometry.CABIN_CHEST_BOX;
		final Vec3						spot	= position().add(ShipGeometry.toWorldOffset(new Vec3((box.minX+box.maxX)/2,box.minY+0.4,(box.minZ+box.maxZ)/2),getYRot()));
		level().playSound(null,BlockPos.containing(spot),open?SoundEvents.CHEST_OPEN:SoundEvents.CHEST_CLOSE,SoundSource.BLOCKS,0.5F,random.nextFloat()*0.1F+0.9F);
	}

	/** Moves the lid a tenth per tick toward open or shut. */
	private void animateCabinLid()
	{
		cabinLidO = cabinLid;
		final boolean					open	= entityData.get(CABIN_CHEST_OPEN);
		// Ten ticks take the lid fully open or shut, and the value stays within 0..1.
		cabinLid = Mth.clamp(cabinLid+(open?0.1F:-0.1F),0,1);
	}

	/**
	 * Blends the last two lid positions for smooth frames between ticks.
	 */
	public float cabinChestLid(final float partialTicks)
	{
		return Mth.lerp(partialTicks,cabinLidO,cabinLid);
	}

	/** Respawns the chest's stand-in entity when it is missing. */
	private void tendCabinChest()
	{
		if (level().isClientSide())
			return;
		if ((cabinChestButton==null)||(!cabinChestButton.isAlive()))
		{
			final CabinChestEntity				button	= GarriLinMod.CABIN_CHEST.get().create(level(),EntitySpawnReason.MOB_SUMMONED);
			if (button==null)
				return;
			button.attachTo(this);
			final AABB							world	= ShipGeometry.toWorldBox(ShipGeometry.CABIN_CHEST_BOX,position(),getYRot());
			button.setPos((world.minX+world.maxX)/2,world.minY,(world.minZ+world.maxZ)/2);
			cabinChestButton = button;
			level().addFreshEntity(button);
		}
	}

	/** Gear kept for the stand, one entry per equipment slot. */
	private final NonNullList<ItemStack>	standGear			= NonNullList.withSize(EquipmentSlot.values().length,ItemStack.EMPTY);

	/** Respawns the armour stand when it is missing, dressed in the
	 *  remembered gear. */
	private void tendCabinStand()
	{
		if (level().isClientSide())
			return;
		if ((cabinStand==null)||(!cabinStand.isAlive()))
		{
			final CabinStandEntity				stand	= GarriLinMod.CABIN_STAND.get().create(level(),EntitySpawnReason.MOB_SUMMONED);
			if (stand==null)
				return;
			stand.attachTo(this);
			final Vec3							feet	= position().add(ShipGeometry.toWorldOffset(ShipGeometry.CABIN_STAND_FEET,getYRot()));
			stand.setPos(feet.x,feet.y,feet.z);
			// The new stand is dressed from standGear, so gear survives the stand being respawned.
			for (final EquipmentSlot slot:EquipmentSlot.values())
				stand.setItemSlot(slot,standGear.get(slot.ordinal()));
			cabinStand = stand;
			level().addFreshEntity(stand);
		}
	}

	/** Remembers what the stand is wearing. */
	void rememberStandGear(final CabinStandEntity stand)
	{
		for (final EquipmentSlot slot:EquipmentSlot.values())
			standGear.set(slot.ordinal(),stand.getItemBySlot(slot));
	}

	private void tendCabinBook()
	{
		if (level().isClientSide())
			return;
		if ((cabinBook==null)||(!cabinBook.isAlive()))
		{
			final CabinBookEntity				book	= GarriLinMod.CABIN_BOOK.get().create(level(),EntitySpawnReason.MOB_SUMMONED);
			if (book==null)
				return;
			book.attachTo(this);
			final AABB							world	= ShipGeometry.toWorldBox(ShipGeometry.CABIN_BOOK_BOX,position(),getYRot());
			book.setPos((world.minX+world.maxX)/2,world.minY,(world.minZ+world.maxZ)/2);
			cabinBook = book;
			level().addFreshEntity(book);
		}
	}

	private void tendCabinChair()
	{
		if (level().isClientSide())
			return;
		if ((cabinChairSeat==null)||(!cabinChairSeat.isAlive()))
		{
			final CabinChairEntity				seat	= GarriLinMod.CABIN_CHAIR.get().create(level(),EntitySpawnReason.MOB_SUMMONED);
			if (seat==null)
				return;
			seat.attachTo(this);
			final AABB							world	= ShipGeometry.toWorldBox(ShipGeometry.CABIN_CHAIR_BOX,position(),getYRot());
			seat.setPos((world.minX+world.maxX)/2,world.minY,(world.minZ+world.maxZ)/2);
			cabinChairSeat = seat;
			level().addFreshEntity(seat);
		}
	}

	/** Creative breaks a piece at once; in survival six blows break it,
	 *  unless more than 60 ticks pass between them. */
	private static final int FURNITURE_BLOWS		= 6;
	private static final long HIT_MEMORY_TICKS		= 60;

	public boolean furnitureHit(final int hitSlot, final Player player)
	{
		// A hit on a hold slot goes to its bunk slot when furniture stands there.
		final int				slot	= ((ShipGeometry.isHoldSlot(hitSlot)&&!ShipGeometry.isBunkSlot(hitSlot)&&!furniture(ShipGeometry.bunkSlotOf(hitSlot)).isEmpty())?ShipGeometry.bunkSlotOf(hitSlot):hitSlot);
		if (furniture(slot).isEmpty())
			return false;
		// A refused player's hit still counts as handled, so it goes no further, but nothing is
		// damaged.
		if (refuse(player))
			return true;
		if (player.getAbilities().instabuild)
			return furnitureBreak(slot);
		final long				now		= level().getGameTime();
		// A blow more than 60 ticks after the last one starts the count again. For example, hits
		// at ticks 0, 50 and 120 count 1, 2, 1.
		if (now-furnitureLastHit[slot]>HIT_MEMORY_TICKS)
			furnitureHitCount[slot] = 0;
		furnitureLastHit[slot] = now;
		if (++furnitureHitCount[slot]>=FURNITURE_BLOWS)
		{
			furnitureHitCount[slot] = 0;
			return furnitureBreak(slot);
		}
		// The pitch rises with each blow, from 0.8 on the first to 1.2 on the fifth, as a hint of
		// how close the piece is to breaking.
		level().playSound(null,BlockPos.containing(furnitureSpot(slot)),SoundEvents.WOOD_HIT,SoundSource.BLOCKS,1,0.7F+0.1F*furnitureHitCount[slot]);
		return true;
	}

	/** Removes a piece: drops its item and any chest or furnace contents,
	 *  and resets the furnace. */
	public boolean furnitureBreak(final int hitSlot)
	{
		final int				slot	= ((ShipGeometry.isHoldSlot(hitSlot)&&!ShipGeometry.isBunkSlot(hitSlot)&&!furniture(ShipGeometry.bunkSlotOf(hitSlot)).isEmpty())?ShipGeometry.bunkSlotOf(hitSlot):hitSlot);
		final String			current	= furniture(slot);
		if (current.isEmpty())
			return false;
		// Strips the lit marker, so a burning furnace drops a plain furnace item.
		final String			id		= current.endsWith("|o")?current.substring(0,current.length()-2):current;
		final Vec3				spot	= furnitureSpot(slot);
		final BlockPos			at		= BlockPos.containing(spot);
		// Only the server drops the items; both sides clear the slot and play the sound.
		if (level() instanceof ServerLevel serverLevel)
		{
			final Item			item	= BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
			final ItemEntity	drop	= new ItemEntity(serverLevel,spot.x,spot.y,spot.z,new ItemStack(item));
			serverLevel.addFreshEntity(drop);
			if (chestInventories[slot]!=null)
			{
				Containers.dropContents(serverLevel,at,chestInventories[slot]);
				chestInventories[slot].clearContent();
			}
			// Slot 23 is the furnace. Its contents, progress and stored experience go with it, so
			// a new furnace starts empty.
			if ((slot==23)&&(furnaceItems!=null))
			{
				Containers.dropContents(serverLevel,at,furnaceItems);
				furnaceItems.clearContent();
				for (int i=0;i<4;i++)
					furnaceData.set(i,0);
				furnaceXp = 0;
			}
		}
		setFurniture(slot,"");
		level().playSound(null,at,SoundEvents.WOOD_BREAK,SoundSource.BLOCKS,1,1);
		return true;
	}

	/** Whether a click on the slot would do something: always for placed
	 *  furniture, otherwise only when the held stack fits the slot. */
	public boolean furnitureWouldRespond(final int slot, final Player player, final InteractionHand hand)
	{
		final String	current	= furniture(slot);
		if (current.isEmpty())
			return furnitureFits(slot,player.getItemInHand(hand));
		return true;
	}

	public boolean hasBedAt(final Vec3 point)
	{
		// Starts at slot 2. A bed within 3 blocks of the point counts (squared distance under 9).
		for (int slot=2;slot<ShipGeometry.FURNITURE_SLOTS.length;slot++)
			if (furnitureIsBed(slot)&&furnitureSpot(slot).distanceToSqr(point)<9)
				return true;
		return false;
	}

	private void tendSleepers()
	{
		if (level().isClientSide()||sleepers.isEmpty())
			return;
		final Iterator<Map.Entry<UUID,SleepingCrew>>	it	= sleepers.entrySet().iterator();
		while (it.hasNext())
		{
			final Map.Entry<UUID,SleepingCrew>	entry	= it.next();
			// A player who left or died is dropped from the list without being moved.
			final Player			player	= level().getPlayerByUUID(entry.getKey());
			if (!(player instanceof ServerPlayer crew))
			{
				it.remove();
				continue;
			}
			if (!crew.isAlive())
			{
				it.remove();
				continue;
			}
			final SleepingCrew		tucked	= entry.getValue();
			if (!crew.isSleeping())
			{
				// Out of bed: put them back where they stood, relative to the hull.
				final Vec3		back	= position().add(ShipGeometry.toWorldOffset(tucked.stoodAt,getYRot()));
				crew.connection.teleport(back.x,back.y,back.z,crew.getYRot(),crew.getXRot());
				it.remove();
				continue;
			}
			if (tucked.tuckIn>0&&--tucked.tuckIn==0)
			{
				final AABB					box	= ShipGeometry.FURNITURE_SLOTS[tucked.slot];
				final Vec3					mat	= position().add(ShipGeometry.toWorldOffset(new Vec3((box.minX+box.maxX)/2,box.minY+9/16.0,(box.minZ+box.maxZ)/2),getYRot()));
				// The sleeper faces along the hull, with its heading snapped to the nearest
				// quarter turn, then turned around.
				final float					yaw	= Math.round(getYRot()/90F)*90F+180F;
				crew.connection.teleport(mat.x,mat.y,mat.z,yaw,0);
			}
		}
	}

	// =================================================================
	// Guns
	// =================================================================

	private static final int	CANNON_BLOWS	= 12;

	/** Whether the station carries a cannon. */
	public boolean hasCannon(final int station)
	{
		// The -1 limit keeps trailing empty entries, so the station indexes stay lined up with the
		// string. An index past the list reads as no cannon.
		final String[]				slots	= this.entityData.get(CANNONS).split(";",-1);
		return (station<slots.length)&&(!slots[station].equals("-"));
	}

    /** Mount a cannon on {@code station}. */
    void setCannon(int station) {
        // The -1 limit keeps trailing empty fields, so the array length always matches the station
        // count and index i stays aligned.
        String[] fields = entityData.get(CANNONS).split(";", -1);
        fields[station] = BuiltInRegistries.ITEM.getKey(GarriLinMod.CANNON_ITEM.get()).toString();
        entityData.set(CANNONS, String.join(";", fields));
    }

    /** Empty the mount of {@code station}. */
    private void clearCannon(int station) {
        // The same -1 split keeps the station count aligned when clearing.
        String[] fields = entityData.get(CANNONS).split(";", -1);
        fields[station] = "-";
        entityData.set(CANNONS, String.join(";", fields));
    }

    /**
     * Hits on each mounted cannon. Twelve hits with no more than 60 ticks
     * between them break the cannon loose; a quiet gap resets the count.
     */
    private final int[] cannonHitCount = new int[ShipGeometry.GUN_STATIONS.length];
    private final long[] cannonLastHit = new long[ShipGeometry.GUN_STATIONS.length];

    /** A player strikes the cannon on {@code station}; creative players
     *  break it at once.
     *  @return {@code false} if the station holds no cannon. */
    public boolean cannonHit(int station, Player player) {
        if (!hasCannon(station)) return false;
        // A refused player still gets true, which marks the hit as handled so it does not fall
        // through.
        if (refuse(player)) return true;
        if (player.getAbilities().instabuild) return cannonBreak(station);
        long now = level().getGameTime();
        // A gap of more than 60 ticks since the last hit restarts the count before this hit is
        // added, so this hit counts as the first.
        if (now - cannonLastHit[station] > HIT_MEMORY_TICKS) cannonHitCount[station] = 0;
        cannonLastHit[station] = now;
        // The count resets as the cannon breaks, so a cannon mounted later starts from zero.
        if (++cannonHitCount[station] >= CANNON_BLOWS) {
            cannonHitCount[station] = 0;
            return cannonBreak(station);
        }
        return true;
    }

    /** Remove the cannon: free its gunner and load, empty the mount and
     *  drop the cannon as an item. */
    private boolean cannonBreak(int station) {
        // The station entity may not have spawned yet. In that case only the mount and the drop
        // are handled.
        CannonStationEntity gun = gunStations[station];
        if (gun != null) {
            gun.releaseGunner();
            gun.abandonLoad();
        }
        clearCannon(station);
        Vec3 at = cannonSpot(station);
        // The item drop happens only on the server. The sound call is made on both sides.
        if (level() instanceof ServerLevel serverLevel) {
            Block.popResource(serverLevel, BlockPos.containing(at),
                    new ItemStack(GarriLinMod.CANNON_ITEM.get()));
        }
        level().playSound(null, BlockPos.containing(at), SoundEvents.ANVIL_BREAK,
                SoundSource.BLOCKS, 1.0F, 0.9F);
        return true;
    }

    /** A held cannon fits an empty, open station. */
    public boolean cannonFits(int station, ItemStack held) {
        return !hasCannon(station) && held.is(GarriLinMod.CANNON_ITEM.get()) && stationOpen(station);
    }

    /** Whether interacting with {@code station} using {@code hand} concerns
     *  the cannon at all. */
    public boolean cannonWouldRespond(int station, Player player, InteractionHand hand) {
        return hasCannon(station) || player.getItemInHand(hand).is(GarriLinMod.CANNON_ITEM.get());
    }

    private Vec3 cannonSpot(int station) {
        return position().add(ShipGeometry.toWorldOffset(
                ShipGeometry.GUN_STATIONS[station].mount().add(0.0, 0.4, 0.0), getYRot()));
    }

    /**
     * Right-click a mount: mount the cannon in hand on an empty, open
     * station. A locked station tells the player so instead.
     */
    public InteractionResult cannonInteract(int station, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // A locked station uses the held cannon: it consumes the click and shows the message
        // instead of passing, so nothing else reacts.
        if (!hasCannon(station) && held.is(GarriLinMod.CANNON_ITEM.get()) && !stationOpen(station)) {
            if (!level().isClientSide()) {
                GarriLinMod.actionBar(player, Component.translatable("message.garrilin.guns_locked",
                        HOLD_GUNS_AT), true);
            }
            return InteractionResult.CONSUME;
        }
        // Anything other than a cannon on an empty, open mount passes on to other handlers.
        if (!cannonFits(station, held)) return InteractionResult.PASS;
        setCannon(station);
        // Creative players keep the item.
        if (!player.getAbilities().instabuild) held.shrink(1);
        Vec3 spot = cannonSpot(station);
        level().playSound(null, BlockPos.containing(spot), SoundEvents.ANVIL_PLACE,
                SoundSource.BLOCKS, 0.65F, 0.8F);
        return InteractionResult.SUCCESS;
    }

    /** Respawn any missing or dead gun-station entity at its mount. */
    private void tendGunStations() {
        if (level().isClientSide()) return;
        for (int i = 0; i < gunStations.length; i++) {
            if (gunStations[i] == null || !gunStations[i].isAlive()) {
                CannonStationEntity port = GarriLinMod.CANNON_STATION.get()
                        .create(level(), EntitySpawnReason.MOB_SUMMONED);
                if (port != null) {
                    port.attachTo(this, i);
                    Vec3 spot = cannonSpot(i);
                    port.setPos(spot.x, spot.y, spot.z);
                    gunStations[i] = port;
                    level().addFreshEntity(port);
                }
            }
        }
    }

    /** Players recently knocked away from the capstan, with the ticks left
     *  before they can be hit again. Server-local, never saved. */
    private final Map<UUID, Integer> barred = new HashMap<>();
    /** Ticks before the same player is hit again. */
    private static final int BARRED_COOLDOWN = 12;
    /** Damage dealt by the spinning capstan. */
    private static final float CAPSTAN_STRIKE = 2.0F;

    /** Knock players standing within reach of the capstan outward and hurt
     *  them. Spectators, creative players and passengers are left alone. */
    private void clearOfTheCapstan() {
        Vec3 centre = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CAPSTAN_CENTRE, getYRot()));
        AABB sweep = new AABB(centre.x - 1.875, centre.y - 0.6, centre.z - 1.875,
                centre.x + 1.875, centre.y + 2.4, centre.z + 1.875);
        // Count down every cooldown once per call and forget players whose cooldown has run out.
        barred.entrySet().removeIf(held -> {
            held.setValue(held.getValue() - 1);
            return held.getValue() <= 0;
        });
        for (Player crew : level().getEntitiesOfClass(Player.class, sweep)) {
            if (crew.isSpectator() || crew.getAbilities().instabuild || crew.isPassenger()) continue;
            double dx = crew.getX() - centre.x;
            double dz = crew.getZ() - centre.z;
            double out = Math.sqrt(dx * dx + dz * dz);
            // The box is square, so this trims its corners down to a 1.875-block circle.
            if (out > 1.875) continue;
            // Standing dead centre: pick an arbitrary direction.
            if (out < 0.0001) {
                dx = 1.0;
                dz = 0.0;
                out = 1.0;
            }
            // A barred player is skipped, but the check comes after the zero-distance guard, so
            // the direction is always valid by then.
            if (barred.containsKey(crew.getUUID())) continue;
            barred.put(crew.getUUID(), BARRED_COOLDOWN);
            double push = 0.62;
            // Normalise the horizontal push to 0.62 and add a fixed 0.32 lift.
            crew.setDeltaMovement(dx / out * push, 0.32, dz / out * push);
            // Marks the velocity so it is sent to the client, since the client controls its own
            // player's motion.
            crew.hurtMarked = true;
            crew.hurt(level().damageSources().generic(), CAPSTAN_STRIKE);
        }
    }

    /** Respawn any missing or dead furniture-slot entity at its spot. */
    private void tendFurnitureSlots() {
        if (level().isClientSide()) return;
        for (int i = 0; i < furnitureSlots.length; i++) {
            if (furnitureSlots[i] == null || !furnitureSlots[i].isAlive()) {
                FurnitureSlotEntity berth = GarriLinMod.FURNITURE_SLOT.get()
                        .create(level(), EntitySpawnReason.MOB_SUMMONED);
                if (berth != null) {
                    berth.attachTo(this, i);
                    Vec3 spot = furnitureSpot(i);
                    berth.setPos(spot.x, spot.y, spot.z);
                    furnitureSlots[i] = berth;
                    level().addFreshEntity(berth);
                }
            }
        }
    }

    // ---- Anchor -------------------------------------------------------

    public boolean isAnchored() {
        return entityData.get(ANCHOR_STATE) != ANCHOR_STOWED;
    }

    public float anchorProgress() {
        return entityData.get(ANCHOR_PROGRESS);
    }

    public float capstanAngle() {
        return entityData.get(CAPSTAN_ANGLE);
    }

    /** Where the pusher stands around the shaft, degrees, relative to the
     *  capstan spin. */
    public float pusherPhase() {
        return entityData.get(PUSHER_PHASE);
    }

    public float anchorDepth() {
        return entityData.get(ANCHOR_DEPTH);
    }

    public Optional<UUID> capstanPusher() {
        String raw = entityData.get(CAPSTAN_PUSHER);
        // An empty string means nobody. Any other value must parse as a UUID or this throws.
        return raw.isEmpty() ? Optional.empty() : Optional.of(UUID.fromString(raw));
    }

    /** Let a stowed anchor go. The depth starts at zero and grows each tick
     *  in {@link #anchorTick()} until the anchor lands. */
    public void dropAnchor() {
        // Only a stowed anchor (state 0) can be dropped. Repeat calls while dropping or deployed
        // do nothing.
        if (entityData.get(ANCHOR_STATE) != ANCHOR_STOWED) return;
        entityData.set(ANCHOR_DEPTH, 0.0F);
        // Progress 1 means fully paid out, so the drawn depth equals ANCHOR_DEPTH while it grows.
        entityData.set(ANCHOR_PROGRESS, 1.0F);
        entityData.set(ANCHOR_STATE, ANCHOR_FALLING);
        Vec3 chainTop = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CHAIN_TOP, getYRot()));
        level().playSound(null, BlockPos.containing(chainTop), SoundEvents.CHAIN_FALL,
                SoundSource.BLOCKS, 1.2F, 0.7F);
    }

    /** Put the player at the capstan of a deployed anchor, if nobody is
     *  there yet, at the eighth-turn station nearest where they stand. */
    public InteractionResult startRaisingAnchor(Player player) {
        if (refuse(player)) return InteractionResult.CONSUME;
        // Only a deployed anchor (state 2) with nobody at the capstan can be raised.
        if (entityData.get(ANCHOR_STATE) != ANCHOR_DOWN || capstanPusher().isPresent()) return InteractionResult.PASS;
        Vec3 model = ShipGeometry.toModelOffset(player.position().subtract(position()), getYRot());
        double stood = Math.toDegrees(Math.atan2(
                model.x - ShipGeometry.CAPSTAN_CENTRE.x,
                model.z - ShipGeometry.CAPSTAN_CENTRE.z));
        // Measure the standing angle against the current spin, because walkThePusher adds the spin
        // back each tick to keep the pusher riding with the capstan.
        double phase = stood - capstanAngle();
        // Snap to the nearest eighth-turn, then shift back 20 degrees so the pusher stands just
        // behind a bar. Example: stood 100, spin 10 gives phase 90, which rounds to 90 and ends at
        // 70.
        phase = Math.round(phase / 45.0) * 45.0 - 20.0;
        entityData.set(PUSHER_PHASE, (float) phase);
        entityData.set(CAPSTAN_PUSHER, player.getUUID().toString());
        // Forward stays off until the pusher's own input says otherwise.
        pusherForward = false;
        level().playSound(null, player.blockPosition(), SoundEvents.CHAIN_HIT,
                SoundSource.BLOCKS, 0.8F, 0.8F);
        return InteractionResult.SUCCESS;
    }

    private void anchorTick() {
        byte state = entityData.get(ANCHOR_STATE);
        if (!level().isClientSide()) {
            if (state == ANCHOR_FALLING) {
                // The chain pays out half a block per server tick, so reaching the 48 cap takes 96
                // ticks.
                float drop = anchorDepth() + 0.5F;
                // The capstan turns back 30 degrees per tick as the chain runs out, which the
                // client interpolates through capstanAngleO.
                entityData.set(CAPSTAN_ANGLE, capstanAngle() - 30.0F);
                Vec3 tip = position().add(
                        ShipGeometry.toWorldOffset(new Vec3(-3.2, 1.64 - drop, -9.87), getYRot()));
                BlockPos ground = BlockPos.containing(tip);
                // The 48-block cap stops the drop in open water or over the void, where no
                // collision shape is ever found.
                boolean landed = drop >= 48.0F
                        || !level().getBlockState(ground).getCollisionShape(level(), ground).isEmpty();
                if (landed) {
                    // Rest the anchor on top of the block it hit, at least
                    // one block below the chain top.
                    float seated = (float) Math.max(1.0,
                            getY() + 1.64 - (ground.getY() + 1.0));
                    // Never deeper than the chain has paid out, so a landing found after a 0.5
                    // step cannot pull the anchor below where it already hangs.
                    entityData.set(ANCHOR_DEPTH, Math.min(seated, drop));
                    entityData.set(ANCHOR_STATE, ANCHOR_DOWN);
                    level().playSound(null, ground, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 1.0F, 1.0F);
                    clearOfTheCapstan();
                } else {
                    entityData.set(ANCHOR_DEPTH, drop);
                    clearOfTheCapstan();
                    if (tickCount % 4 == 0) {
                        Vec3 chainTop = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CHAIN_TOP, getYRot()));
                        level().playSound(null, BlockPos.containing(chainTop), SoundEvents.CHAIN_FALL,
                                SoundSource.BLOCKS, 0.5F, 1.1F);
                    }
                }
            } else if (state == ANCHOR_DOWN) {
                serveCapstan();
            }
        }
        // Runs on every side, because the pusher's own client may be the authority.
        walkThePusher();
    }

    /** Heave while the pusher holds forward. If the pusher dies, sneaks,
     *  mounts something or walks away, they let go and a part-raised anchor
     *  drops again. */
    private void serveCapstan() {
        Optional<UUID> uuid = capstanPusher();
        if (uuid.isEmpty()) return;
        Player pusher = level().getPlayerByUUID(uuid.get());
        Vec3 capstan = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CAPSTAN_CENTRE, getYRot()));
        if (pusher == null || !pusher.isAlive() || pusher.isShiftKeyDown()
                || pusher.getVehicle() != null || pusher.distanceToSqr(capstan) > 36.0) {
            entityData.set(CAPSTAN_PUSHER, "");
            pusherForward = false;
            float hauledUpTo = anchorProgress();
            // A fully lowered anchor (progress 1) stays deployed. Only a part-raised anchor falls
            // again.
            if (hauledUpTo < 1.0F) {
                // Redrop from the height already hauled in. Example: progress 0.25 of depth 20
                // restarts the fall at depth 5 with progress back at 1.
                entityData.set(ANCHOR_DEPTH, hauledUpTo * anchorDepth());
                entityData.set(ANCHOR_PROGRESS, 1.0F);
                entityData.set(ANCHOR_STATE, ANCHOR_FALLING);
                level().playSound(null, BlockPos.containing(capstan), SoundEvents.CHAIN_FALL,
                        SoundSource.BLOCKS, 1.0F, 0.7F);
            }
            return;
        }
        if (pusher instanceof ServerPlayer walking) {
            // The forward key is read from the last client input, because the server has no other
            // signal that the pusher is pushing.
            pusherForward = walking.getLastClientInput().forward();
        }
        if (!pusherForward) return;
        heaveRound();
    }

    /** Hold the pusher on the ring around the capstan shaft, following the
     *  spin, and play the walk animation while the capstan turns. Runs where
     *  the pusher is locally authoritative. */
    private void walkThePusher() {
        Optional<UUID> uuid = capstanPusher();
        if (uuid.isEmpty() || entityData.get(ANCHOR_STATE) != ANCHOR_DOWN) return;
        Player pusher = level().getPlayerByUUID(uuid.get());
        // Move the pusher only where that player's movement is authoritative. Elsewhere, a set
        // position would fight the owner's updates.
        if (pusher == null || !localAuthority(pusher)) return;
        double rad = Math.toRadians(capstanAngle() + entityData.get(PUSHER_PHASE));
        double y = ShipGeometry.CAPSTAN_CENTRE.y + 0.1;
        Vec3 centre = ShipGeometry.CAPSTAN_CENTRE;
        Vec3 spot = new Vec3(centre.x + 1.2 * Math.sin(rad),
                y, centre.z + 1.2 * Math.cos(rad));
        Vec3 feet = position().add(ShipGeometry.toWorldOffset(spot, getYRot()));
        pusher.setPos(feet.x, feet.y, feet.z);
        pusher.setDeltaMovement(Vec3.ZERO);
        pusher.resetFallDistance();
        Vec3 tangent = ShipGeometry.toWorldOffset(
                new Vec3(Math.cos(rad), 0.0, -Math.sin(rad)), getYRot());
        float pushHeading = (float) Math.toDegrees(Math.atan2(-tangent.x, tangent.z));
        // Keep the body within 90° of the push direction.
        float offset = Mth.wrapDegrees(pusher.getYRot() - pushHeading);
        float allowed = Mth.clamp(offset, -90.0F, 90.0F);
        if (allowed != offset) {
            // Shift yRotO by the same amount so the body does not visibly spin through the
            // correction on the client.
            pusher.yRotO += allowed - offset;
            pusher.setYRot(pusher.getYRot() + allowed - offset);
            pusher.setYHeadRot(pusher.getYRot());
        }
        // Play the walk animation only on ticks where the capstan actually turned since the
        // previous tick.
        if (Math.abs(capstanAngle() - capstanAngleO) > 0.01F) {
            pusher.walkAnimation.update(0.9F, 0.5F, 1.0F);
        }
    }

    // ---- Entity tick --------------------------------------------------

    /** Respawn the capstan button if it is missing or dead, and keep it at
     *  the capstan. */
    private void tendCapstanButton() {
        if (level().isClientSide()) return;
        if (capstanButton == null || !capstanButton.isAlive()) {
            CapstanEntity button = GarriLinMod.CAPSTAN_ENTITY.get()
                    .create(level(), EntitySpawnReason.MOB_SUMMONED);
            // Creation failed, so try again next tick. The old reference is kept until a new
            // button exists.
            if (button == null) return;
            button.attachTo(this);
            capstanButton = button;
            moveCapstanButton();
            level().addFreshEntity(button);
        } else {
            moveCapstanButton();
        }
    }

    private void moveCapstanButton() {
        Vec3 spot = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CAPSTAN_CENTRE, getYRot()));
        capstanButton.setPos(spot.x, spot.y, spot.z);
    }

    /** Ladder entities for the two sides: index 0 is side -1, index 1 is
     *  side +1. Respawned and repositioned every tick on the server. */
    private final LadderEntity[] ladderButtons = new LadderEntity[2];

    private void tendLadderButtons() {
        if (level().isClientSide()) return;
        for (int i = 0; i < ladderButtons.length; i++) {
            int side = i == 0 ? -1 : 1;
            if (ladderButtons[i] == null || !ladderButtons[i].isAlive()) {
                LadderEntity rungs = GarriLinMod.LADDER_ENTITY.get()
                        .create(level(), EntitySpawnReason.MOB_SUMMONED);
                // A failed spawn leaves this side empty until a later tick.
                if (rungs == null) continue;
                rungs.attachTo(this, side);
                ladderButtons[i] = rungs;
                rungs.hangOff(this);
                level().addFreshEntity(rungs);
            } else {
                ladderButtons[i].hangOff(this);
            }
        }
    }

    /** Hand a climber to the ladder on the given side.
     *  @return whether the ladder took them */
    public boolean putHimOnHerLadder(LivingEntity climber, int side) {
        // Any negative side maps to index 0, and zero or positive maps to index 1.
        LadderEntity rungs = ladderButtons[side < 0 ? 0 : 1];
        return rungs != null && rungs.take(climber);
    }

    @Override
    public void tick() {
        // Store the previous rotation before anything can move the ship this tick, so renderers
        // interpolate from the true last value.
        yRotO = getYRot();
        xRotO = getXRot();
        // The cached value trails by one tick, so capstanAngleO is always last tick's synced
        // angle.
        capstanAngleO = capstanAngleCached;
        capstanAngleCached = capstanAngle();
        anchorDropO = anchorDropCached;
        anchorDropCached = anchorProgress() * anchorDepth();

        if (tickCount == 200) {
            ShipPartIndex.reportIfMissing();
        }

        super.tick();

        if (foundering()) {
            goDown();
            // Sinking may remove the ship, and nothing after this may touch a removed entity.
            if (isRemoved()) return;
        } else if (isLocalInstanceAuthoritative()) {
            tickLerp();
            steer();
            floatOnWater();
        } else if (getControllingPassenger() == null) {
            reconcile();
            steer();
            floatOnWater();
        } else {
            tickLerp();
            setDeltaMovement(Vec3.ZERO);
        }
        mindTheStrike();

        mindHerWay();
        updateParts();
        ShipCarry.enlist(this);
        climbRigging();
        walkTheStairway();
        anchorTick();
        tendCapstanButton();
        tendLadderButtons();
        tendFurnitureSlots();
        tendGunStations();
        tendCabinChest();
        tendCabinBook();
        keepTheWatch();
        workTheShip();
        tickPacking();
        runDownTheFightClock();
        countTheShotLocker();
        tendCabinChair();
        tendCabinStand();
        tickCabinFurnace();
        tendSleepers();
        animateChestLids();
        animateCabinLid();

        spinTheWheel();
    }

    // ---- Client-side smoothing ----------------------------------------

    private boolean serverWord;

    private final InterpolationHandler shipLerp = new InterpolationHandler(this, 3) {
        @Override
        public void interpolateTo(Vec3 pos, float yRot, float xRot) {
            // Record the target; the ship's own lerp moves toward it.
            PirateShipEntity.this.lerpX = pos.x;
            PirateShipEntity.this.lerpY = pos.y;
            PirateShipEntity.this.lerpZ = pos.z;
            PirateShipEntity.this.lerpYRot = yRot;
            // Three steps matches the handler's interpolation length. serverWord marks that a
            // server position has arrived.
            PirateShipEntity.this.lerpSteps = 3;
            PirateShipEntity.this.serverWord = true;
        }

        @Override
        public void interpolate() {
        }

        @Override
        public boolean hasActiveInterpolation() {
            // The base handler never runs its own interpolation, since tickLerp does that work.
            return false;
        }
    };

    @Override
    public InterpolationHandler getInterpolation() {
        return shipLerp;
    }

    /** Steps her a share of the way to the position last given by the other side. The side that
     *  moves her drops it. */
    private void tickLerp() {
        if (isLocalInstanceAuthoritative()) {
            lerpSteps = 0;
        }
        // The lerp takes the word here; reconcile is only for a ship nobody steers.
        serverWord = false;
        if (lerpSteps > 0) {
            // Her turn is what the lerp turns her, so her wheel follows on this side too.
            turn = lerpStep();
            lerpSteps--;
        }
    }

    /** Moves and turns her one share of the way to the lerp's target; returns the turn. */
    private float lerpStep() {
        float step = Mth.wrapDegrees((float) lerpYRot - getYRot()) / lerpSteps;
        setPos(getX() + (lerpX - getX()) / lerpSteps, getY() + (lerpY - getY()) / lerpSteps,
            getZ() + (lerpZ - getZ()) / lerpSteps);
        setYRot(getYRot() + step);
        return step;
    }

    /** A client with nobody at her helm sails her by its own reckoning, which her drift keeps
     *  the same as the server's; a word from the server pulls her a step toward it. */
    private void reconcile() {
        // Nobody steers her from here, so a helm left over from a rider who has gone is dropped.
        setInput(false, false, false);
        if (!serverWord || lerpSteps <= 0) {
            return;
        }
        serverWord = false;
        lerpStep();
        lerpSteps = 0;
    }

    /** Where she is drawn between ticks. */
    public Vec3 renderPos(float partial) {
        return new Vec3(Mth.lerp(partial, xOld, getX()), Mth.lerp(partial, yOld, getY()),
            Mth.lerp(partial, zOld, getZ()));
    }

    /** Her heading as drawn between ticks. */
    public float renderYaw(float partial) {
        return Mth.rotLerp(partial, yRotO, getYRot());
    }

    /* ---------- collision ---------- */

    private Vec3 way = Vec3.ZERO;

    /** Where the hull was, and which way it pointed, at the last strike check. */
    @Nullable
    private Vec3 strikeWatch;
    private float strikeWatchYaw;

    /** The hull is currently lying on ground, so a landing is not counted twice. */
    private boolean aground;

    /** The hull is currently lying hard against another ship. */
    private boolean afoulOfAShip;

    /** How many probes the last {@link #fouls} check found in ground and in
     *  other hulls. */
    private int foulGround;
    private int foulHulls;

    /** Ticks left during which a resting hull is checked every tick instead of
     *  once a second. */
    private int struckFor;
    /** Summed facing of the probes fouled in the last check; {@link #wayOut}
     *  backs away from it. Zero when nothing fouled. */
    private double foulX;
    private double foulZ;

    /** Generation-stamped slots for {@link ShipPartGrid} queries, sized to the
     *  hull in {@link #collectPartsNear}. */
    private int[] partStamp;
    private int partGeneration;

    /** Where the parts were last fitted and which way the hull pointed. */
    private Vec3 partsFittedAt;
    private float partsFittedYRot;

    /** Collisions check against a ship only while her reach box meets ours. */
    private AABB reachBox;

    /** Moves the hull by {@code motion} from {@code berth}, turning from
     *  {@code lay} to the current heading, unless that fouls ground or another
     *  hull; a fouled hull is stopped and worked clear. */
    private void makeWay(Vec3 motion, Vec3 berth, float lay) {
        if (struckFor > 0) {
            struckFor--;
        }
        float wants = getYRot();
        boolean turned = wants != lay;
        boolean way = motion.x != 0.0 || motion.z != 0.0;
        if (!turned && !way) {
            // At rest: check for fouling once a second, or every tick while
            // recently struck.
            if (struckFor == 0
                    && Math.floorMod(level().getGameTime() + getUUID().hashCode(), 20L) != 0L) {
                return;
            }
            int lying = fouls(berth, lay, 0.0, null, 0f);
            if (lying > 0) {
                workClear(berth, lying, motion, lay);
            }
            return;
        }
        Vec3 to = berth.add(motion.x, 0.0, motion.z);
        int ahead = fouls(to, wants, 0.0, null, 0f);
        if (ahead == 0) {
            setPos(to.x, getY(), to.z);
            return;
        }
        int here = fouls(berth, lay, 0.0, null, 0f);
        if (turned) {
            int spun = fouls(berth, wants, 0.0, null, 0f);
            // If turning in place fouls more than the old heading, the turn is undone and only the
            // straight move is tried at the old heading.
            if (spun > here) {
                setYRot(lay);
                turn = 0f;
                if (!way) {
                    return;
                }
                ahead = fouls(to, lay, 0.0, null, 0f);
            } else {
                // The turned pose becomes the baseline for the comparison below, since the turn is
                // kept.
                here = spun;
            }
        }
        // Moving on is allowed only when the new pose fouls fewer probes than where she lies, so a
        // hull already fouled may still slide out; an equal or worse pose stops her and works her
        // clear.
        if (ahead != 0 && ahead >= here) {
            speed = 0f;
            setDeltaMovement(Vec3.ZERO);
            workClear(berth, here, motion, getYRot());
            return;
        }
        setPos(to.x, getY(), to.z);
    }

    /** Backs a fouled hull out along {@link #wayOut}: half a block on a fresh
     *  strike, a tenth on later ticks. A hull clear where she lies only takes
     *  one step astern on a fresh strike. */
    private void workClear(Vec3 berth, int here, Vec3 motion, float heading) {
        // A fresh strike is one arriving while the struck countdown has run out; the countdown is
        // then reset to 40 ticks, two seconds of every-tick checks.
        boolean fresh = struckFor == 0;
        struckFor = 40;
        // A client instance that does not own the movement only keeps the countdown and leaves
        // positioning to the side that does.
        if (level().isClientSide() && !isLocalInstanceAuthoritative()) {
            return;
        }
        Vec3 out = wayOut(motion, heading);
        if (here == 0) {
            if (!fresh) {
                return;
            }
            // Clear where she lies: one step out, if that spot is clear too.
            Vec3 astern = berth.add(out.x * 0.5, 0.0, out.z * 0.5);
            if (fouls(astern, getYRot(), 0.0, null, 0f) == 0) {
                setPos(astern.x, getY(), astern.z);
            }
            return;
        }
        double shove = fresh ? 0.5 : 0.1;
        setPos(berth.x + out.x * shove, getY(), berth.z + out.z * shove);
    }

    /** The unit floor direction away from the last fouling; with none, the
     *  motion reversed, or astern when there is no motion. */
    private Vec3 wayOut(Vec3 motion, float lay) {
        if (foulX == 0.0 && foulZ == 0.0) {
            double flat = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
            if (flat > 1.0e-6) {
                return new Vec3(-motion.x / flat, 0.0, -motion.z / flat);
            }
            float radians = lay * Mth.DEG_TO_RAD;
            // With yaw 0 this gives (0, 0, -1), the unit vector astern for that heading.
            return new Vec3(Mth.sin(radians), 0.0, -Mth.cos(radians));
        }
        double length = Math.sqrt(foulX * foulX + foulZ * foulZ);
        // Reached only with a non-zero sum, so the length is never zero here.
        return new Vec3(-foulX / length, 0.0, -foulZ / length);
    }

    /** Counts the probes that foul ground or another ship's hull with the hull
     *  at {@code at} facing {@code yRot}. {@code proud} pushes each probe out
     *  along its face; {@code from}, when given, counts only probes that
     *  {@link #strikes} from that earlier pose. Ground is only tested in loaded
     *  chunks. Leaves the ground and hull counts and the way-out sum in the
     *  foul fields. */
    private int fouls(Vec3 at, float yRot, double proud, @Nullable Vec3 from, float fromYRot) {
        float radians = yRot * Mth.DEG_TO_RAD;
        double cos = Mth.cos(radians);
        double sin = Mth.sin(radians);
        boolean struck = from != null;
        float wasRadians = fromYRot * Mth.DEG_TO_RAD;
        double wasCos = struck ? Mth.cos(wasRadians) : 0.0;
        double wasSin = struck ? Mth.sin(wasRadians) : 0.0;
        double bowX = struck ? -sin : 0.0;
        double bowZ = struck ? cos : 0.0;
        int found = 0;
        int ground = 0;
        double outX = 0, outZ = 0;
        Level level = level();
        // A chunk is fetched again only when a probe crosses into another one.
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        LevelChunk chunk = null;
        // Integer.MIN_VALUE can never be a chunk coordinate of a real block, so the first probe
        // always fetches its chunk.
        int haveX = Integer.MIN_VALUE;
        int haveZ = Integer.MIN_VALUE;
        // Ground: only the SWEEP probes are tested.
        for (int i = 0; i < ShipShell.SWEEP_PROBES; i++) {
            int p = ShipShell.SWEEP[i];
            double faceX = -ShipShell.probeOutX(p) * cos + ShipShell.probeOutZ(p) * sin;
            double faceZ = -ShipShell.probeOutX(p) * sin - ShipShell.probeOutZ(p) * cos;
            double mx = ShipShell.probeX(p);
            double mz = ShipShell.probeZ(p);
            double onX = -mx * cos + mz * sin;
            double onZ = -mx * sin - mz * cos;
            if (struck && !strikes(at, from, onX, onZ, mx, mz, wasCos, wasSin,
                    faceX, faceZ, bowX, bowZ)) {
                continue;
            }
            double wx = at.x + onX + faceX * proud;
            double wy = at.y + ShipShell.probeY(p);
            double wz = at.z + onZ + faceZ * proud;
            int by = Mth.floor(wy);
            if (level.isOutsideBuildHeight(by)) {
                continue;
            }
            int bx = Mth.floor(wx);
            int bz = Mth.floor(wz);
            int cx = bx >> 4;
            int cz = bz >> 4;
            if (cx != haveX || cz != haveZ) {
                haveX = cx;
                haveZ = cz;
                // The false argument asks only for a chunk already loaded; a null chunk skips the
                // probe instead of loading terrain for it.
                chunk = level.getChunkSource().getChunk(cx, cz, false);
            }
            if (chunk == null) {
                continue;
            }
            probe.set(bx, by, bz);
            BlockState state = chunk.getBlockState(probe);
            if (!state.isAir() && !state.getCollisionShape(level, probe).isEmpty()) {
                found++;
                ground++;
                outX += faceX;
                outZ += faceZ;
            }
        }
        // Other hulls: every probe, against ships whose reach box meets ours.
        List<PirateShipEntity> fleet = ShipPartIndex.afloat(level);
        if (fleet != null && !fleet.isEmpty()) {
            AABB mine = shipBoxAt(at);
            for (int ship = 0; ship < fleet.size(); ship++) {
                PirateShipEntity other = fleet.get(ship);
                if (other == this || !other.isAlive() || other.isRemoved() || other.foundering()
                        || !other.reachBox().intersects(mine)) {
                    continue;
                }
                float herRadians = other.getYRot() * Mth.DEG_TO_RAD;
                double herCos = Mth.cos(herRadians);
                double herSin = Mth.sin(herRadians);
                double herX = other.getX();
                double herY = other.getY();
                double herZ = other.getZ();
                for (int p = 0; p < ShipShell.PROBES; p++) {
                    double faceX = -ShipShell.probeOutX(p) * cos + ShipShell.probeOutZ(p) * sin;
                    double faceZ = -ShipShell.probeOutX(p) * sin - ShipShell.probeOutZ(p) * cos;
                    double mx = ShipShell.probeX(p);
                    double mz = ShipShell.probeZ(p);
                    double onX = -mx * cos + mz * sin;
                    double onZ = -mx * sin - mz * cos;
                    if (struck && !strikes(at, from, onX, onZ, mx, mz, wasCos, wasSin,
                            faceX, faceZ, bowX, bowZ)) {
                        continue;
                    }
                    double dx = at.x + onX + faceX * proud - herX;
                    double dy = at.y + ShipShell.probeY(p) - herY;
                    double dz = at.z + onZ + faceZ * proud - herZ;
                    // The probe is turned into her model frame with the inverse rotation, so
                    // ShipShell.fills is asked in her own coordinates, not world ones.
                    if (ShipShell.fills(-(dx * herCos + dz * herSin), dy,
                            dx * herSin - dz * herCos)) {
                        found++;
                        outX += faceX;
                        outZ += faceZ;
                    }
                }
            }
        }
        foulGround = ground;
        foulHulls = found - ground;
        foulX = outX;
        foulZ = outZ;
        return found;
    }

    /** Whether a probe counts as striking since the earlier pose: probes facing
     *  forward always do, the others only if they moved at least 0.02 outward
     *  along their face. */
    private static boolean strikes(Vec3 at, Vec3 from, double onX, double onZ,
                                   double mx, double mz, double wasCos, double wasSin,
                                   double faceX, double faceZ, double bowX, double bowZ) {
        // The bow vector is unit length, so 0.25 means within about 75 degrees of dead ahead; such
        // probes count even without having moved outward.
        if (faceX * bowX + faceZ * bowZ >= 0.25) {
            return true;
        }
        double wasX = -mx * wasCos + mz * wasSin;
        double wasZ = -mx * wasSin - mz * wasCos;
        double madeX = at.x + onX - (from.x + wasX);
        double madeZ = at.z + onZ - (from.z + wasZ);
        // The probe's own travel between the two poses, projected on its face, must reach 0.02
        // blocks outward; probes sliding along or backing off do not strike.
        return madeX * faceX + madeZ * faceZ >= 0.02;
    }

    /** The world box in which a hull at {@code at} could touch another. */
    private static AABB shipBoxAt(Vec3 at) {
        // The reach is the largest of the four extents, 17.2, so the box is 34.4 blocks square and
        // spans from 0.3 to 19 blocks above the hull origin.
        double reach = Math.max(Math.max(4.2, 4.2),
                Math.max(17.2, 14.3));
        return new AABB(at.x - reach, at.y + 0.3, at.z - reach,
            at.x + reach, at.y + 19.0, at.z + reach);
    }

    /** Would a hull at {@code at} facing {@code yRot} lie on any floating ship? */
    public static boolean hullInTheWay(Level level, Vec3 at, float yRot) {
        List<PirateShipEntity> fleet = ShipPartIndex.afloat(level);
        if (fleet == null || fleet.isEmpty()) {
            return false;
        }
        float radians = yRot * Mth.DEG_TO_RAD;
        double cos = Mth.cos(radians);
        double sin = Mth.sin(radians);
        AABB mine = shipBoxAt(at);
        for (int ship = 0; ship < fleet.size(); ship++) {
            PirateShipEntity other = fleet.get(ship);
            if (!other.isAlive() || other.isRemoved() || other.foundering()
                    || !other.reachBox().intersects(mine)) {
                continue;
            }
            float herRadians = other.getYRot() * Mth.DEG_TO_RAD;
            double herCos = Mth.cos(herRadians);
            double herSin = Mth.sin(herRadians);
            for (int p = 0; p < ShipShell.PROBES; p++) {
                double mx = ShipShell.probeX(p);
                double mz = ShipShell.probeZ(p);
                double dx = at.x + (-mx * cos + mz * sin) - other.getX();
                double dy = at.y + ShipShell.probeY(p) - other.getY();
                double dz = at.z + (-mx * sin - mz * cos) - other.getZ();
                if (ShipShell.fills(-(dx * herCos + dz * herSin), dy,
                        dx * herSin - dz * herCos)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Damages the hull when, while moving, it newly runs onto ground or
     *  another ship. Server only. */
    private void mindTheStrike() {
        if (level().isClientSide() || foundering() || isRemoved()) {
            return;
        }
        Vec3 was = strikeWatch;
        float wasYaw = strikeWatchYaw;
        strikeWatch = position();
        strikeWatchYaw = getYRot();

        if (was == null) {
            return;
        }
        // Horizontal distance only; vertical bobbing from floating never counts as way.
        double way = new Vec3(getX() - was.x, 0.0, getZ() - was.z).length();
        double swing = Math.abs(Mth.wrapDegrees(getYRot() - wasYaw));
        // Below 0.05 blocks and 0.2 degrees since the last check the hull counts as still; a still
        // hull that is already fouled is rechecked only every ten ticks.
        if (way < 0.05 && swing < 0.2) {
            if (!aground && !afoulOfAShip) {
                return;
            }
            // Lying still while fouled: check again every ten ticks.
            if (tickCount % 10 != 0) {
                return;
            }
        }

        // The 0.9 push puts each probe almost a block beyond the face, so contact is seen before
        // the hull overlaps anything; passing the previous pose keeps only the probes that struck
        // since.
        fouls(position(), getYRot(), 0.9, was, wasYaw);
        boolean onGround = foulGround > 0;
        boolean onAHull = foulHulls > 0;
        // Only a change from clear to fouled, for ground or hull separately, is a new strike;
        // lying on ground across several checks does damage once.
        boolean fresh = (onGround && !aground) || (onAHull && !afoulOfAShip);
        // These flags are updated even when no damage follows, so a strike while still or while
        // the owner is away is not counted later.
        aground = onGround;
        afoulOfAShip = onAHull;
        if (!fresh) {
            return;
        }
        // Only a strike made while moving does damage.
        if (way < 0.05 && swing < 0.2) {
            return;
        }
        // No damage while the owner is away or the hull is invulnerable.
        if (ownerAway() || isInvulnerable()) {
            return;
        }
        // Clamped at zero, so a hull with less than 5 left goes to 0 and founders below.
        float left = Math.max(0f, hull() - 5f);
        entityData.set(HULL, left);
        Vec3 bow = position().add(ShipGeometry.toWorldOffset(
            new Vec3(0.0, 2.25, -16.7), getYRot()));
        level().playSound(null, bow.x, bow.y, bow.z,
            SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 2.5f, 0.6f);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                    Blocks.OAK_PLANKS.defaultBlockState()),
                bow.x, bow.y, bow.z, 30, 0.6, 0.4, 0.6, 0.2);
        }
        if (left <= 0f) {
            founder();
        }
    }

    /* =====================================================================
     * Sailing
     * =================================================================== */

    /** One tick of her helm and sails: forward makes way up to her top speed, left and right
     *  put the helm over and turn her. Without sail she loses way; afloat with her anchor stowed
     *  she drifts. {@link #makeWay} moves and turns her, unless that fouls ground or a hull. */
    private void steer() {
        byte anchor = entityData.get(ANCHOR_STATE);
        if (inputForward && afloat && anchor == ANCHOR_STOWED) {
            speed = Math.min(speed + ACCELERATION, topSpeed());
        } else {
            speed *= DRAG;
        }
        // A set anchor holds her; one still going down only stops her sailing.
        if (anchor == ANCHOR_DOWN) {
            speed = 0f;
        }
        if (inputLeft != inputRight) {
            turn = Mth.clamp(turn + (inputRight ? TURN_ACCELERATION : -TURN_ACCELERATION), -MAX_TURN, MAX_TURN);
        } else {
            turn *= TURN_DRAG;
        }
        float lay = getYRot();
        setYRot(lay + turn);
        settleOntoAnAxis();
        float radians = getYRot() * Mth.DEG_TO_RAD;
        // Yaw 0 heads along +z, as everywhere else here.
        Vec3 motion = new Vec3(-Mth.sin(radians) * speed, 0.0, Mth.cos(radians) * speed);
        if (afloat && anchor == ANCHOR_STOWED) {
            motion = motion.add(driftWay());
        }
        setDeltaMovement(motion);
        makeWay(motion, position(), lay);
    }

    /** Notes the way she made this tick: from where she last carried her crew to where she is. */
    private void mindHerWay() {
        way = carriedFrom == null ? Vec3.ZERO : position().subtract(carriedFrom);
    }

    /** Her way over the last tick; a ball fired from her carries it too. */
    public Vec3 way() {
        return way;
    }

    /** The wheel follows her helm, hard over either way at her full turn. */
    private void spinTheWheel() {
        wheelAngleO = wheelAngle;
        wheelAngle = -turn / MAX_TURN * WHEEL_HARD_OVER;
    }

    public float wheelAngle(float partialTicks) {
        return Mth.lerp(partialTicks, wheelAngleO, wheelAngle);
    }

    /** How far the wheel turned this tick; the helmsman's hands work it while it moves. */
    public float wheelSpin() {
        return wheelAngle - wheelAngleO;
    }

    /** The rudder's swing, which the wheel sets: positive while she turns to starboard. */
    public float rudderAngle() {
        return rudderAngle(1.0f);
    }

    public float rudderAngle(float partialTicks) {
        return -wheelAngle(partialTicks) / WHEEL_HARD_OVER * RUDDER_HARD_OVER;
    }

    /* =====================================================================
     * Attitude
     * =================================================================== */

    /** When not under way and not steering, turns the hull towards the nearest
     *  right angle, at most 1.6 degrees a tick. */
    private void settleOntoAnAxis() {
        if (Math.abs(speed) > STEERAGE_SPEED || inputLeft || inputRight) {
            return;
        }
        float heading = Mth.wrapDegrees(getYRot());
        // For example, a heading of 130 rounds to 1.44, so 90; remaining is -40 and the hull turns
        // 1.6 degrees a tick for 25 ticks.
        float nearestAxis = Math.round(heading / 90f) * 90f;
        float remaining = Mth.wrapDegrees(nearestAxis - heading);
        // Within 0.01 degrees the heading snaps exactly onto the axis, so it does not creep by
        // float error.
        if (Math.abs(remaining) < 0.01f) {
            setYRot(nearestAxis);
            return;
        }
        float step = Mth.clamp(remaining, -SETTLE_RATE, SETTLE_RATE);
        setYRot(heading + step);
    }

    /* =====================================================================
     * Buoyancy
     * =================================================================== */

    private void floatOnWater() {
        BlockPos.MutableBlockPos probe =
            new BlockPos.MutableBlockPos(blockPosition().getX(), 0, blockPosition().getZ());
        int top = Integer.MIN_VALUE;

        // Search from a little above the waterline downwards for water.
        int from = Mth.floor(getY() + 1.75) + 4;
        int to = from - 12;
        for (int y = from; y >= to; y--) {
            probe.setY(y);
            if (level().getFluidState(probe).is(Fluids.WATER)
                    || level().getFluidState(probe).is(Fluids.FLOWING_WATER)) {
                top = y;
                break;
            }
        }
        afloat = top != Integer.MIN_VALUE;
        if (top != Integer.MIN_VALUE) {
            /* Ease the hull towards the surface instead of snapping to it. */
            double surface = top + 1.0;
            double target = surface - 1.75;
            // Moving 35 percent of the remaining gap each tick; from 1 block off the gap is 0.65,
            // then about 0.42.
            setPos(getX(), Mth.lerp(0.35, getY(), target), getZ());
        }
    }

    /** A slow wandering drift with a varying strength, deterministic in game
     *  time (and per ship), so multiplayer instances agree. */
    private Vec3 driftWay() {
        // Wrapping at 100000 keeps the float product small enough to stay precise; at the wrap the
        // drift jumps once.
        long phase = Math.floorMod(level().getGameTime(), 100_000L);
        // Two incommensurate waves off the same clock read irregular without
        // any state to keep synced between instances.
        float t = (phase + (getId() & 0xFFF) * 37L) * 0.0011f;  // ~5-minute weather
        double angle = Mth.sin(t) * Math.PI + Mth.sin(t * 2.7f) * 0.9;
        // The push varies between 0.005 and 0.01 blocks per tick.
        double push = 0.005 + 0.005 * (1.0 + Mth.sin(t * 1.7f)) / 2.0; // blocks/tick
        return new Vec3(Math.sin(angle) * push, 0.0, Math.cos(angle) * push);
    }

    /* =====================================================================
     * Collision parts
     * =================================================================== */

    /** Fits the collision parts to the current pose: the hull, the cannons
     *  (parked where none is mounted), the anchor at its drop, the capstan bars
     *  (parked while someone works the capstan) and the rudder. Called on every
     *  {@link #setPos}. */
    private void updateParts() {
        Vec3 origin = position();
        float yRot = getYRot();
        float cos = ShipGeometry.headingCos(yRot);
        float sin = ShipGeometry.headingSin(yRot);

        /* Remember the pose the parts were fitted to. */
        partsFittedAt = origin;
        partsFittedYRot = yRot;

        // Part order matters: the first SOLIDS.length entries are the hull pieces indexed by
        // ShipPartGrid, the rest are found by their own index helpers.
        int hull = ShipGeometry.SOLIDS.length;
        for (int i = 0; i < hull; i++) {
            parts[i].follow(origin, yRot, cos, sin);
        }
        for (int i = 0; i < ShipGeometry.GUN_STATIONS.length; i++) {
            ShipCollisionPart part = parts[hull + i];
            if (hasCannon(i)) {
                part.follow(origin, yRot, cos, sin);
            } else {
                part.park(origin);
            }
        }
        double drop = anchorProgress() * anchorDepth();
        int anchorAt = anchorPartsAt();
        for (int i = 0; i < ShipGeometry.ANCHOR_PARTS.length; i++) {
            AABB stowed = ShipGeometry.ANCHOR_PARTS[i];
            // The stowed anchor box is lowered by the fraction of the drop done times the full
            // depth, and rebuilt from the stowed box each time so the drop never accumulates.
            parts[anchorAt + i].setModelBox(stowed.move(0.0, -drop, 0.0));
            parts[anchorAt + i].follow(origin, yRot, cos, sin);
        }

        float capstan = capstanAngle();
        boolean worked = capstanPusher().isPresent();
        int barsAt = capstanPartsAt();
        // 64 bar boxes are laid out as 8 groups of 8, so i / 8 and i % 8 give the group and the
        // box within it.
        final int barBoxes = 64;
        for (int i = 0; i < barBoxes; i++) {
            if (worked) {
                parts[barsAt + i].park(origin);
            } else {
                parts[barsAt + i].followFixed(origin,
                    ShipGeometry.capstanBarBox(i / 8,
                        i % 8, capstan, yRot));
            }
        }

        int rudderAt = rudderPartsAt();
        float rudder = rudderAngle();
        for (int i = 0; i < 3; i++) {
            parts[rudderAt + i].followFixed(origin, ShipGeometry.rudderBox(i, rudder, yRot));
        }
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        // Super runs from the constructor, before the parts exist.
        if (parts != null) {
            updateParts();
        }
    }

    /* =====================================================================
     * Interaction
     * =================================================================== */

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        if (player.isSecondaryUseActive()) {
            return InteractionResult.PASS;
        }
        if (foundering()) {
            return InteractionResult.PASS;
        }
        // Planks repair the hull.
        if (player.getItemInHand(hand).is(ItemTags.PLANKS)) {
            return repair(player, hand);
        }
        if (isVehicle()) {
            return InteractionResult.PASS;
        }
        // Only a player standing at the helm post can take the wheel.
        if (!atTheHelmPost(player)) {
            return InteractionResult.PASS;
        }
        // Riding starts only on the server; the client answers SUCCESS so the hand swing shows.
        if (!level().isClientSide()) {
            if (refuse(player)) {
                return InteractionResult.CONSUME;
            }
            return player.startRiding(this) ? InteractionResult.CONSUME : InteractionResult.PASS;
        }
        return InteractionResult.SUCCESS;
    }

    /** Is this entity standing at the helm post? */
    public boolean atTheHelmPost(Entity who) {
        return ShipGeometry.HELM_POST.contains(
            ShipGeometry.toModelOffset(who.position().subtract(position()), getYRot()));
    }

    @Nullable
    @Override
    public LivingEntity getControllingPassenger() {
        // The first rider drives.
        return getFirstPassenger() instanceof LivingEntity rider ? rider : null;
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    public void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (!hasPassenger(passenger)) {
            return;
        }
        Vec3 feet = position().add(
            ShipGeometry.toWorldOffset(ShipGeometry.CAPTAIN_FEET, getYRot()));
        // The rider is set a little below the captain's feet spot.
        moveFunction.accept(passenger, feet.x, feet.y - 0.55, feet.z);
        faceTheWheel(passenger);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return position().add(
            ShipGeometry.toWorldOffset(ShipGeometry.DISMOUNT_SPOT, getYRot()));
    }

    @Override
    public void onPassengerTurned(Entity passenger) {
        faceTheWheel(passenger);
    }

    /** Keeps the rider's body along the hull and limits how far the rider
     *  looks away from the bow: 165 degrees while {@link #broadside()} is
     *  non-zero, 90 otherwise. */
    private void faceTheWheel(Entity passenger) {
        passenger.setYBodyRot(getYRot());
        // Wider freedom is given while a broadside is set, so the rider can look along the sides.
        float swing = broadside() != 0 ? LAYING_SWING : HEAD_SWING;
        float offset = Mth.wrapDegrees(passenger.getYRot() - getYRot());
        float allowed = Mth.clamp(offset, -swing, swing);
        // The previous yaw is shifted by the same amount so the clamp does not show as an
        // interpolated jump.
        passenger.yRotO += allowed - offset;
        passenger.setYRot(passenger.getYRot() + allowed - offset);
        passenger.setYHeadRot(passenger.getYRot());
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // One at a time.
        return getPassengers().isEmpty();
    }

    /** Stores the rider's steering keys. */
    public void setInput(boolean forward, boolean left, boolean right) {
        this.inputForward = forward;
        this.inputLeft = left;
        this.inputRight = right;
    }

    /** Every collision part whose box meets the query: the hull pieces through
     *  {@link ShipPartGrid}, the fittings one by one. {@code into} is returned
     *  as is while there are no parts yet. */
    List<PartEntity<?>> collectPartsNear(AABB box, List<PartEntity<?>> into) {
        if (parts == null) {
            return into;
        }
        int hull = ShipGeometry.SOLIDS.length;
        // Stamp slots are kept per hull piece and reused; the generation counter marks a slot as
        // seen for this query only, so no clearing is needed between queries.
        if (partStamp == null || partStamp.length != hull) {
            partStamp = new int[hull];
        }
        partGeneration++;
        List<PartEntity<?>> out = ShipPartGrid.collect(box,
            partsFittedAt == null ? position() : partsFittedAt,
            partsFittedAt == null ? getYRot() : partsFittedYRot,
            parts, partStamp, partGeneration, into);
        for (int i = hull; i < parts.length; i++) {
            PartEntity<?> fitting = parts[i];
            if (fitting.getBoundingBox().intersects(box)) {
                // The grid may return null when it found nothing, so a list is only made once a
                // fitting actually meets the box.
                if (out == null) {
                    out = new ArrayList<>();
                }
                out.add(fitting);
            }
        }
        return out;
    }

    /* =====================================================================
     * Those aboard
     * =================================================================== */

    /** Whether she moves him along with her on this side: one on his own feet whose movement
     *  is decided here, not riding, not one of her fittings, and not a hand she sets at a gun
     *  or at the capstan herself each tick. */
    private boolean sheCarries(LivingEntity who) {
        if (who.noPhysics || who.isPassenger() || !localAuthority(who)) {
            return false;
        }
        if (who instanceof SailorEntity hand) {
            return hand.gunHeIsServing() < 0 && !hand.onTheBars();
        }
        if (who instanceof PirateEntity hand) {
            return hand.gunHeIsServing() < 0;
        }
        return !who.getUUID().toString().equals(entityData.get(CAPSTAN_PUSHER));
    }

    /** Those she carries, on her or about her. */
    private List<LivingEntity> thoseCarried() {
        return level().getEntitiesOfClass(LivingEntity.class, wholeShipBox(), this::sheCarries);
    }

    /** After everybody has ticked: whoever stands on her decks is moved and turned as she moved
     *  and turned since she last carried them. */
    void carryDeckCrew() {
        Vec3 from = carriedFrom;
        float facing = carriedFacing;
        carriedFrom = position();
        carriedFacing = getYRot();
        if (from == null || (from.equals(carriedFrom) && facing == carriedFacing)) {
            return;
        }
        float swing = Mth.wrapDegrees(carriedFacing - facing);
        for (LivingEntity crew : thoseCarried()) {
            // Where he stood on her then is where he stands on her now.
            Vec3 to = carriedFrom.add(ShipGeometry.toWorldOffset(
                ShipGeometry.toModelOffset(crew.position().subtract(from), facing), carriedFacing));
            if (!hasDeckUnder(to)) {
                continue;
            }
            crew.setPos(to.x, to.y, to.z);
            crew.setYRot(crew.getYRot() + swing);
            crew.setYHeadRot(crew.getYHeadRot() + swing);
            crew.yBodyRot += swing;
        }
    }

    /** Nobody stays inside her timbers: one she has come down on or turned into is set on top
     *  of the timber when that is within his step, and put out of its nearest side otherwise. */
    void keepHullSolid() {
        for (LivingEntity body : thoseCarried()) {
            List<PartEntity<?>> near = collectPartsNear(body.getBoundingBox(), null);
            if (near == null) {
                continue;
            }
            for (PartEntity<?> part : near) {
                AABB timber = part.getBoundingBox();
                AABB box = body.getBoundingBox();
                if (!timber.intersects(box)) {
                    continue;
                }
                if (timber.maxY - box.minY <= body.maxUpStep()) {
                    body.setPos(body.getX(), timber.maxY, body.getZ());
                    continue;
                }
                double east = timber.maxX - box.minX;
                double west = box.maxX - timber.minX;
                double south = timber.maxZ - box.minZ;
                double north = box.maxZ - timber.minZ;
                double least = Math.min(Math.min(east, west), Math.min(south, north));
                if (least == east || least == west) {
                    body.setPos(body.getX() + (least == east ? east : -west), body.getY(), body.getZ());
                } else {
                    body.setPos(body.getX(), body.getY(), body.getZ() + (least == south ? south : -north));
                }
            }
        }
    }

    /** Her masts and the quarterdeck ladders climb like a ladder: one who presses on against
     *  them goes up, and one who does not slips down no faster than {@link #FALL_PER_TICK}. */
    private void climbRigging() {
        for (LivingEntity climber : thoseCarried()) {
            AABB reach = climber.getBoundingBox().inflate(0.1, 0.0, 0.1);
            boolean holding = false;
            for (int i = 0; i < ShipGeometry.SOLIDS.length && !holding; i++) {
                holding = ShipGeometry.isRigging(i) && parts[i].getBoundingBox().intersects(reach);
            }
            if (!holding) {
                continue;
            }
            Vec3 motion = climber.getDeltaMovement();
            // Up at a ladder's pace, as the game climbs its own.
            climber.setDeltaMovement(motion.x,
                climber.horizontalCollision ? 0.2 : Math.max(motion.y, -FALL_PER_TICK), motion.z);
            climber.resetFallDistance();
        }
    }

    /** One walking her stair lane is kept on the slope over the treads' nosings, so the stairs
     *  walk as a ramp at any heading. */
    private void walkTheStairway() {
        for (LivingEntity walker : thoseCarried()) {
            Vec3 model = ShipGeometry.toModelOffset(walker.position().subtract(position()), getYRot());
            if (!ShipGeometry.inStairLane(model.x, model.z)) {
                continue;
            }
            double under = ShipGeometry.stairSurface(model.z) - model.y;
            // Only one standing within a step of the slope; the hold under the stairs is left be.
            if (under <= 0.0 || under > walker.maxUpStep()) {
                continue;
            }
            walker.setPos(walker.getX(), walker.getY() + under, walker.getZ());
            if (walker.getDeltaMovement().y < 0.0) {
                walker.setDeltaMovement(walker.getDeltaMovement().multiply(1.0, 0.0, 1.0));
            }
            walker.setOnGround(true);
            walker.resetFallDistance();
        }
    }

    /** The whole ship box grown by two blocks, rebuilt at most once per game tick. */
    public AABB reachBox() {
        long now = level().getGameTime();
        // Rebuilt when the game time moves on, so every caller within one tick shares a single
        // box.
        if (reachBox == null || reachBoxTick != now) {
            reachBox = wholeShipBox().inflate(2.0);
            reachBoxTick = now;
        }
        return reachBox;
    }

    private long reachBoxTick = Long.MIN_VALUE;
    /** Reach handed to the client's sight check in {@link #hiddenBehindHer}. */
    private static final double SIGHT_REACH = 7.0;
    private static final double SIGHT_SLACK = 0.02;

    @Override
    protected AABB makeBoundingBox(Vec3 position) {
        // Her own box is the helm box, turned to her yaw.
        return ShipGeometry.toWorldBox(ShipGeometry.helmBox(), position, getYRot());
    }

    /** The whole model footprint as a box. */
    public AABB wholeShipBox() {
        Vec3 p = position();
        // max radius from origin across all collision parts (square, valid at any yaw)
        double r = Math.max(Math.max(4.2, 4.2), Math.max(17.2, 14.3));
        // Vertically the box spans from 0.3 to 19.0 blocks above her position.
        return new AABB(p.x - r, p.y + 0.3, p.z - r, p.x + r, p.y + 19.0, p.z + r);
    }

    /** The whole ship box stretched down past the lowered anchor. */
    public AABB cullingBox() {
        // The box is stretched down by anchor progress times anchor depth plus 2 blocks. Example:
        // progress 0.5 and depth 10 stretch it down by 7.
        return wholeShipBox().expandTowards(0.0, -(anchorProgress() * anchorDepth() + 2.0), 0.0);
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return parts;
    }

    @Override
    public boolean canBeCollidedWith(@Nullable Entity other) {
        return false;
    }

    @Override
    public boolean isPickable() {
        // Always pickable on the server; on the client only while the player is at her helm post.
        return !level().isClientSide() || GarriLinClient.atHelmPost(this);
    }

    @Override public boolean isPushable() { return false; }

    /** Does any plank of her solid hull step across the segment between two world points? */
    public boolean plankingBetween(Vec3 a, Vec3 b) {
        // Segments shorter than 0.001 blocks count as open.
        if (a.distanceToSqr(b) < 1.0E-6) { return false; }
        // The segment's box is a cheap first test before clipping against each part.
        AABB span = new AABB(a, b);
        for (ShipCollisionPart part : parts) {
            AABB box = part.getBoundingBox();
            // Shrink by a sliver so a segment that only touches a face doesn't count.
            if (box.intersects(span) && box.deflate(SIGHT_SLACK).clip(a, b).isPresent()) { return true; }
        }
        return false;
    }

    /** Whether a place to stand on her decks lies under {@code at}, as her deck map has them. */
    public boolean hasDeckUnder(Vec3 at) {
        return ShipDeckMap.onHerDecks(ShipGeometry.toModelOffset(at.subtract(position()), getYRot()));
    }

    /** Whether the top of her timbers (her rigging left out) lies no more than {@code reach} below
     *  {@code at}. */
    public boolean hasDeckUnder(Vec3 at, double reach) {
        Vec3 model = ShipGeometry.toModelOffset(at.subtract(position()), getYRot());
        AABB[] solids = ShipGeometry.SOLIDS;
        for (int i = 0; i < solids.length; i++) {
            AABB box = solids[i];
            if (ShipGeometry.isRigging(i) || model.x < box.minX || model.x > box.maxX
                    || model.z < box.minZ || model.z > box.maxZ) { continue; }
            // A hair of slack, so feet resting on a top still find it.
            if (box.maxY <= model.y + 0.05 && box.maxY >= model.y - reach) { return true; }
        }
        return false;
    }

    /** Is the target hidden from her with the hull in the way? Only judged on the client;
     *  elsewhere the answer is always no. */
    static boolean hiddenBehindHer(@Nullable PirateShipEntity ship, Entity fitting, AABB target) {
        // Off the client, and with no ship, nothing is ever hidden.
        if (ship == null || !fitting.level().isClientSide()) { return false; }
        return GarriLinClient.sightBlocked(ship, target, SIGHT_REACH);
    }
    /** The skipper's UUID as a string; empty while she has none. */
    private static final EntityDataAccessor<String> SKIPPER = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);

    public boolean isRaider() { return false; }
    float topSpeed() { return MAX_SPEED; }

    /** Hands the ship to a new skipper; null clears it. */
    public void setSkipper(@Nullable Player owner) {
        entityData.set(SKIPPER, owner == null ? "" : owner.getUUID().toString());
    }

    @Nullable public UUID skipper() {
        String id = entityData.get(SKIPPER);
        if (id.isEmpty()) { return null; }
        // A malformed stored id reads as no skipper, so the next player asked through commands
        // takes the ship.
        try { return UUID.fromString(id); } catch (IllegalArgumentException bad) { return null; }
    }

    /** May this player give her orders? While she has no skipper, the first player asked
     *  becomes hers (set on the server). */
    public boolean commands(Player player) {
        UUID hers = skipper();
        if (hers == null) {
            // Only the server writes the new skipper; the client answers yes without setting it.
            if (!level().isClientSide()) { setSkipper(player); }
            return true;
        }
        return hers.equals(player.getUUID());
    }

    /** True if the player may not command her; on the server they are told so. */
    public boolean refuse(Player player) {
        // commands may make this player skipper as a side effect when she has none.
        if (commands(player)) { return false; }
        if (!level().isClientSide()) {
            GarriLinMod.actionBar(player, Component.translatable("message.garrilin.not_your_ship"), true);
        }
        return true;
    }

    /** Every chest she carries, plus the cabin chest. */
    private List<SimpleContainer> herHolds() {
        ArrayList<SimpleContainer> holds = new ArrayList<>(chestInventories.length + 1);
        for (SimpleContainer chest : chestInventories) { if (chest != null) { holds.add(chest); } }
        if (cabinChest != null) { holds.add(cabinChest); }
        return holds;
    }

    private static final EntityDataAccessor<Integer> SHOT_ABOARD =
            SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.INT);

    /** Cannonballs stowed in her holds, as last counted on the server. */
    public int shotAboard() { return entityData.get(SHOT_ABOARD); }

    /** Server-side count of the cannonballs in her holds, synced once every 20 ticks. */
    private void countTheShotLocker() {
        // Counted only on the server, once every 20 ticks; the synched value is written only when
        // the count changes.
        if (level().isClientSide() || tickCount % 20 != 0) { return; }
        int aboard = stowedAboard(GarriLinMod.CANNONBALL.get());
        if (aboard != entityData.get(SHOT_ABOARD)) { entityData.set(SHOT_ABOARD, aboard); }
    }

    /** Total of a material held aboard across every cabin and chest. */
    public int stowedAboard(ShipCrafting.Stuff stuff) {
        int found = 0;
        for (SimpleContainer hold : herHolds()) {
            for (int slot = 0; slot < hold.getContainerSize(); slot++) {
                ItemStack stack = hold.getItem(slot);
                if (stuff.matches(stack)) { found += stack.getCount(); }
            }
        }
        return found;
    }

    /** Draw up to {@code want} of a material from the holds; returns how many were actually had. */
    public int takeFromHolds(ShipCrafting.Stuff stuff, int want) {
        int taken = 0;
        for (SimpleContainer hold : herHolds()) {
            // Stops mid-hold once want is reached; a want of zero or less takes nothing.
            for (int slot = 0; slot < hold.getContainerSize() && taken < want; slot++) {
                ItemStack stack = hold.getItem(slot);
                if (!stuff.matches(stack)) { continue; }
                int off = Math.min(want - taken, stack.getCount());
                stack.shrink(off);
                // Emptied slots are reset to EMPTY instead of holding a zero-count stack.
                if (stack.isEmpty()) { hold.setItem(slot, ItemStack.EMPTY); }
                hold.setChanged();
                taken += off;
            }
        }
        return taken;
    }

    /** Total of an item held aboard across every cabin and chest. */
    public int stowedAboard(Item item) {
        int found = 0;
        for (SimpleContainer hold : herHolds()) {
            for (int slot = 0; slot < hold.getContainerSize(); slot++) {
                ItemStack stack = hold.getItem(slot);
                if (stack.is(item)) { found += stack.getCount(); }
            }
        }
        return found;
    }

    /** Stow a stack in the holds; whatever won't fit comes back. */
    public ItemStack stowInHolds(ItemStack stack) {
        // The caller's stack is copied, so it is left as it was.
        ItemStack left = stack.copy();
        for (SimpleContainer hold : herHolds()) {
            if (left.isEmpty()) { break; }
            ItemStack over = hold.addItem(left);
            // A hold is marked changed only when it took at least part of the stack.
            if (over.getCount() != left.getCount()) { hold.setChanged(); }
            left = over;
        }
        return left;
    }

    /** Draw up to {@code want} of an item from the holds; returns how many were had. */
    public int takeFromHolds(Item item, int want) {
        int taken = 0;
        for (SimpleContainer hold : herHolds()) {
            for (int slot = 0; slot < hold.getContainerSize() && taken < want; slot++) {
                ItemStack stack = hold.getItem(slot);
                if (!stack.is(item)) { continue; }
                int off = Math.min(want - taken, stack.getCount());
                stack.shrink(off);
                if (stack.isEmpty()) { hold.setItem(slot, ItemStack.EMPTY); }
                hold.setChanged();
                taken += off;
            }
        }
        return taken;
    }

    /** The crew's treasury, as the captain's ledger sees it: personal emeralds plus stowage. */
    public int purse(Player captain) {
        return SailorLedgerMenu.emeraldsOn(captain) + stowedAboard(Items.EMERALD);
    }

    /** Pay from the crew's treasury: emeralds in the holds go first, the rest comes from the
     *  captain's own. */
    public boolean spendHerPurse(Player captain, int price) {
        // Creative players pay nothing, whatever the purse holds.
        if (captain.getAbilities().instabuild) { return true; }
        // The whole price is checked before anything is taken, so a short purse leaves the holds
        // and the captain untouched.
        if (purse(captain) < price) { return false; }
        // Holds pay first. Example: price 10 with 4 emeralds stowed takes those 4 and leaves 6
        // owed by the captain.
        int owing = price - takeFromHolds(Items.EMERALD, price);
        return owing <= 0 || SailorLedgerMenu.spend(captain, owing);
    }

    /** Sign a hand into the first free berth she allows; true once they're signed on, or if they already were. */
    public boolean signOn(SailorEntity hand) {
        // The limit of -1 keeps trailing empty fields, so a roster ending in an empty string still
        // splits into 20 parts.
        String[] berths = entityData.get(SAILORS).split(";", -1);
        // A roster that does not split into exactly 20 fields is treated as all empty, so a
        // malformed value is overwritten by a fresh roster holding only this hand.
        if (berths.length != MAX_BERTHS) { berths = EMPTY_SAILORS.split(";", -1); }
        String id = hand.getUUID().toString();
        int empty = -1;
        // Only berths below berths() may be filled; berths above it stay empty but are still
        // searched, so a hand already signed into one of them is reported as signed on.
        int allowed = Math.min(berths.length, berths());
        // The loop runs to the end even after a free berth is found, so a hand already signed on
        // anywhere returns true and is never signed on twice.
        for (int i = 0; i < berths.length; i++) {
            if (id.equals(berths[i])) { return true; }
            if (empty < 0 && i < allowed && "-".equals(berths[i])) { empty = i; }
        }
        if (empty < 0) { return false; }
        berths[empty] = id;
        entityData.set(SAILORS, String.join(";", berths));
        return true;
    }

    /** Packed berth read for the muster book: the hand's veteran level times two, plus one while
     *  he is on her decks. Vacant berths read 0; a hand who can't be found reads his last known
     *  level times two, or 1 if none is known. */
    public int handInBerth(int berth) {
        String[] berths = entityData.get(SAILORS).split(";", -1);
        if (berth < 0 || berth >= berths.length || "-".equals(berths[berth])) { return 0; }
        // rollRead starts at 0, so the first read of each berth always looks the hand up. Example:
        // read at game time 100, the next lookup happens at 120 or later.
        if (level().getGameTime() - rollRead[berth] >= 20) {
            // Looked up again at most once every 20 ticks per berth.
            rollRead[berth] = level().getGameTime();
            SailorEntity hand = findHand(berths[berth]);
            if (hand != null) {
                rollLevel[berth] = hand.veteran();
                // Example: a veteran level of 3 on her decks packs to 3 * 2 + 1 = 7; off her decks
                // it packs to 6.
                rollPacked[berth] = hand.veteran() * 2 + (SailorShips.onDecksOf(this, hand) ? 1 : 0);
            } else {
                // A hand who cannot be found keeps his last known level with the on-decks bit
                // cleared; with no known level the result is 1, which still reads as non-vacant,
                // unlike the 0 of an empty berth.
                rollPacked[berth] = rollLevel[berth] > 0 ? rollLevel[berth] * 2 : 1;
            }
        }
        return rollPacked[berth];
    }

    private final long[] rollRead = new long[MAX_BERTHS];
    private final int[] rollPacked = new int[MAX_BERTHS];
    private final int[] rollLevel = new int[MAX_BERTHS];

    /** Find a hand by signed-on id across every loaded level of this server. */
    @Nullable
    private SailorEntity findHand(String id) {
        UUID uuid;
        try { uuid = UUID.fromString(id); } catch (IllegalArgumentException notAnId) { return null; }
        MinecraftServer server = level().getServer();
        // Clients and levels without a server never resolve a hand, so on the client every filled
        // berth falls back to its cached or default value.
        if (level().isClientSide() || server == null) { return null; }
        for (ServerLevel world : server.getAllLevels()) {
            if (world.getEntity(uuid) instanceof SailorEntity found) { return found; }
        }
        return null;
    }

    /** Strike a hand from her books and kill him. False when the player is refused or the
     *  berth is empty. */
    public boolean dischargeHand(int berth, Player captain) {
        if (refuse(captain)) { return false; }
        String[] berths = entityData.get(SAILORS).split(";", -1);
        if (berth < 0 || berth >= berths.length || "-".equals(berths[berth])) { return false; }
        SailorEntity hand = findHand(berths[berth]);
        if (hand != null) {
            // Float.MAX_VALUE damage is meant to outlast any health; if the hand still lives,
            // discard removes him without death handling.
            hand.hurt(damageSources().genericKill(), Float.MAX_VALUE);
            if (hand.isAlive()) { hand.discard(); }
        }
        // The berth is cleared even when the hand cannot be found in any loaded level, so a berth
        // whose hand cannot be located can still be freed.
        berths[berth] = "-";
        entityData.set(SAILORS, String.join(";", berths));
        return true;
    }

    /** Strike a hand from every berth he holds. */
    public void signOff(SailorEntity hand) {
        String[] berths = entityData.get(SAILORS).split(";", -1);
        // Unlike signOn, a malformed roster is left alone here rather than reset.
        if (berths.length != MAX_BERTHS) { return; }
        String id = hand.getUUID().toString();
        boolean struck = false;
        for (int i = 0; i < berths.length; i++) {
            // Every matching berth is cleared, not just the first, and the synched value is
            // written only when something changed.
            if (id.equals(berths[i])) { berths[i] = "-"; struck = true; }
        }
        if (struck) { entityData.set(SAILORS, String.join(";", berths)); }
    }

    /** Is this hand one of hers - mustered to her books rather than merely aboard? */
    public boolean onHerBooks(SailorEntity hand) {
        String id = hand.getUUID().toString();
        for (String berth : entityData.get(SAILORS).split(";", -1)) {
            if (id.equals(berth)) { return true; }
        }
        return false;
    }

    public int crewAboard() {
        int count = 0;
        for (String berth : entityData.get(SAILORS).split(";", -1)) {
            if (!"-".equals(berth)) { count++; }
        }
        return count;
    }
    /** Game time she was last (re)called; MIN_VALUE = never since load, so a fresh ship calls
     *  for free. */
    private long lastRecall = Long.MIN_VALUE;
    public static final int PACK_COOLDOWN = 72000;

    public static final int PACK_HOLD = 200;  // ticks the skipper must hold still to pack her (10s)

    /** Open the captain's muster book; the menu itself is only opened on the server. */
    public InteractionResult openMusterBook(Player captain) {
        if (refuse(captain)) { return InteractionResult.CONSUME; }
        if (captain instanceof ServerPlayer skipper) {
            ContainerData page = new ContainerData() {
                @Override public int get(int index) { return switch (index) {
                    case SailorLedgerMenu.DATA_CREW -> crewAboard();
                    case SailorLedgerMenu.DATA_BERTHS -> PirateShipEntity.this.berths();
                    case SailorLedgerMenu.DATA_PURSE -> purse(captain);
                    case SailorLedgerMenu.DATA_RECALL -> recallIn();
                    case SailorLedgerMenu.DATA_LEVEL -> PirateShipEntity.this.rating();
                    case SailorLedgerMenu.DATA_XP -> PirateShipEntity.this.xp();
                    case SailorLedgerMenu.DATA_PACK -> packIn();
                    // Indices 7 to 26 carry the 20 berths; indices from 27 carry one Stuff count
                    // each, in the order of Stuff.values(). The count of Stuff values must fit
                    // below SailorLedgerMenu.DATA_COUNT, or index - 27 runs past the end of the
                    // array.
                    default -> index >= SailorLedgerMenu.DATA_STORES ? stowedAboard(ShipCrafting.Stuff.values()[index - SailorLedgerMenu.DATA_STORES])
                            : index >= SailorLedgerMenu.DATA_HANDS ? handInBerth(index - SailorLedgerMenu.DATA_HANDS) : 0;
                }; }
                // The page is read-only; values written from the client side are dropped.
                @Override public void set(int index, int value) {}
                @Override public int getCount() { return SailorLedgerMenu.DATA_COUNT; }
            };
            skipper.openMenu(new SimpleMenuProvider(
                    (id, inventory, player) -> new SailorLedgerMenu(id, inventory, getId(), page),
                    Component.translatable("gui.garrilin.muster_book")),
                    buffer -> buffer.writeInt(getId()));
            return InteractionResult.CONSUME;
        }
        // Clients report success without opening anything; the server opens the menu.
        return InteractionResult.SUCCESS;
    }
    /** Ticks until she may be called again; 0 = ready. Never-called ships are always ready. */
    public int recallIn() {
        // MIN_VALUE marks a ship never called since load, and avoids the subtraction overflowing.
        if (lastRecall == Long.MIN_VALUE) { return 0; }
        long since = level().getGameTime() - lastRecall;
        // Example: called 60000 ticks ago gives 72000 - 60000 = 12000 ticks left; once 72000 have
        // passed this clamps to 0.
        return (int) Math.max(0, SailorLedgerMenu.RECALL_COOLDOWN - since);
    }
    /** Game time she was last packed; MIN_VALUE = never. */
    private long lastPack = Long.MIN_VALUE;
    /** Who's mid-pack (server truth) and where they stood when they started, in model coords. */
    @Nullable private UUID packingBy;
    @Nullable private Vec3 packingSpot;
    private int packingTicks;
    private static final double RECALL_REACH = 512.0;
    private static final int WATCH_TURN = 2400;
    private static final int RELIEVED_AT_A_TIME = 2;
    /** Ticks until the next watch check. */
    private int watchClock;
    /** The deck map is logged once, on the first post handed out. */
    private static boolean deckMapReported;

    /** Ticks until she may be packed again; 0 = ready. Never-packed ships are always ready. */
    public int packIn() {
        if (lastPack == Long.MIN_VALUE) { return 0; }
        long since = level().getGameTime() - lastPack;
        return (int) Math.max(0, PACK_COOLDOWN - since);
    }

    /** Server: begin the hold-to-confirm - only once her cooldown is over, while she is not at
     *  quarters and lies at anchor. The countdown runs on the server; moving off the spot or a
     *  change of state cancels it. */
    public boolean startPacking(Player captain) {
        if (level().isClientSide() || refuse(captain) || packingBy != null) { return false; }
        if (packIn() > 0) {
            // Ticks become whole minutes rounded up: 1200 ticks per minute, so 1 to 1200 ticks
            // left reads as 1.
            GarriLinMod.actionBar(captain, Component.translatable("message.garrilin.pack_wait", packIn() / 1200 + 1), false);
            return false;
        }
        if (atQuarters()) {
            GarriLinMod.actionBar(captain, Component.translatable("message.garrilin.pack_fight"), false);
            return false;
        }
        // Anchor state 2 is the only state in which packing may start or continue.
        if (entityData.get(ANCHOR_STATE) != ANCHOR_DOWN) {
            GarriLinMod.actionBar(captain, Component.translatable("message.garrilin.pack_anchor"), false);
            return false;
        }
        packingBy = captain.getUUID();
        // Where the captain stands, in her model frame, so her turning doesn't count as him moving.
        packingSpot = ShipGeometry.toModelOffset(captain.position().subtract(position()), getYRot());
        packingTicks = PACK_HOLD;
        // Close any open menu before the hold starts.
        if (captain instanceof ServerPlayer skipper) { skipper.closeContainer(); }
        GarriLinMod.actionBar(captain, Component.translatable("message.garrilin.pack_hold", PACK_HOLD / 20), true);
        return true;
    }

    /** Server tick: count the hold down. The captain dying or leaving, her foundering, leaving
     *  anchor, going to quarters or the captain moving off his spot cancels it. */
    private void tickPacking() {
        if (packingBy == null || level().isClientSide()) { return; }
        Player captain = level().getPlayerByUUID(packingBy);
        // Losing the captain, her foundering or her leaving anchor state 2 cancels quietly, with
        // no message.
        if (captain == null || !captain.isAlive() || foundering() || entityData.get(ANCHOR_STATE) != ANCHOR_DOWN) {
            stopPacking(null, null);
            return;
        }
        if (atQuarters()) { stopPacking(captain, "message.garrilin.pack_fight"); return; }
        Vec3 stood = ShipGeometry.toModelOffset(captain.position().subtract(position()), getYRot());
        // 0.5625 is 0.75 squared, so the captain may drift up to 0.75 blocks from where he
        // started.
        if (packingSpot != null && stood.distanceToSqr(packingSpot) > 0.5625) {
            stopPacking(captain, "message.garrilin.pack_moved");
            return;
        }
        // The countdown reaches packHer after PACK_HOLD server ticks; with PACK_HOLD at 200 that
        // is 10 seconds at 20 ticks per second.
        if (--packingTicks <= 0) { packHer(captain); return; }
        if (packingTicks % 20 == 0) { // countdown on the HUD, once a second
            GarriLinMod.actionBar(captain, Component.translatable("message.garrilin.pack_hold", packingTicks / 20), true);
        }
    }

    private void stopPacking(@Nullable Player captain, @Nullable String reason) {
        packingBy = null;
        packingSpot = null;
        packingTicks = 0;
        if (captain != null && reason != null) { GarriLinMod.actionBar(captain, Component.translatable(reason), true); }
    }

    /** Server: pack her into a ship item that carries her save data and the hands that go with
     *  her, give it to the captain and remove her from the world. */
    private void packHer(Player captain) {
        // Pack state is cleared first so a later tick cannot run packHer a second time.
        stopPacking(null, null);
        if (!(level() instanceof ServerLevel)) { return; }
        // The cooldown time is set before saving, so the saved data and the "PackedAt" field both
        // carry this game time.
        lastPack = level().getGameTime();
        ListTag hands = new ListTag();
        CompoundTag shipTag;
        try (ProblemReporter.ScopedCollector reporter =
                     new ProblemReporter.ScopedCollector(LogUtils.getLogger())) {
            TagValueOutput shipOut =
                    TagValueOutput.createWithContext(reporter, registryAccess());
            addAdditionalSaveData(shipOut);
            shipTag = shipOut.buildResult();
            // The damage book is not packed.
            shipTag.remove("DamageBook");
            // The packed ship is always stored at rest.
            shipTag.putByte("AnchorState", ANCHOR_STOWED);
            shipTag.putFloat("AnchorProgress", 0f);
            shipTag.putFloat("CapstanAngle", 0f);
            // Her own living hands go with her if they are on her decks, serving a gun or on the bars.
            for (SailorEntity hand
                    : level().getEntitiesOfClass(SailorEntity.class, wholeShipBox().inflate(4))) {
                if (!hand.isAlive() || hand.ship() != this) { continue; }
                if (!(SailorShips.onDecksOf(this, hand) || hand.gunHeIsServing() >= 0 || hand.onTheBars())) { continue; }
                TagValueOutput his =
                        TagValueOutput.createWithContext(reporter, registryAccess());
                // A hand is discarded only when his save succeeded, so a hand who cannot be saved
                // stays in the world.
                if (hand.save(his)) {
                    hands.add(his.buildResult());
                    hand.discard();
                }
            }
        }
        CompoundTag packed = new CompoundTag();
        packed.put("Ship", shipTag);
        packed.put("Hands", hands);
        packed.store("Uuid", UUIDUtil.CODEC, getUUID());
        packed.putLong("PackedAt", lastPack);
        ItemStack boxed = new ItemStack(GarriLinMod.PIRATE_SHIP_ITEM.get());
        CustomData.update(DataComponents.CUSTOM_DATA,
                boxed, tag -> tag.put("PackedShip", packed));
        // When the inventory cannot take the item it is dropped at the captain, so the packed ship
        // is not lost.
        if (!captain.getInventory().add(boxed)) {
            captain.drop(boxed, false);
        }
        GarriLinMod.actionBar(captain, Component.translatable("message.garrilin.pack_done"), true);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.BOAT_PADDLE_WATER, SoundSource.BLOCKS, 1.0F, 1.2F);
        // Passengers are set down before the ship is discarded.
        ejectPassengers();
        discard();
    }

	public static final float ROUND_SHOT = 5.0f;

	/** Restores the ship from its packed form. */
	public void unpack(final CompoundTag packed) {
		try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(LogUtils.getLogger())) {
			readAdditionalSaveData(TagValueInput.create(reporter, registryAccess(), packed.getCompoundOrEmpty("Ship")));
		}
		// PackedAt is optional; when absent, lastPack keeps its prior value.
		packed.getLong("PackedAt").ifPresent(at -> lastPack = at);
	}

	// ── Berths ─────────────────────────────────

	/**
	 * Signs a new hand on: checks for a free berth, takes 20 from her purse, spawns the
	 * sailor at the muster spot and gives him a post.
	 */
	public boolean signOnANewHand(final Player captain) {
		// The berth check comes before payment, so a full ship costs the captain nothing.
		if (crewAboard() >= berths()) {
			GarriLinMod.actionBar(captain, Component.translatable(
					"message.garrilin.sailor_ship_full", berths()), true);
			return false;
		}
        	// Payment comes before creation; if create returns null below, the 20 already spent is
        	// not refunded.
        	if (!spendHerPurse(captain, SailorLedgerMenu.PRICE)) {
                	GarriLinMod.actionBar(captain, Component.translatable(
                        	"message.garrilin.no_emeralds", SailorLedgerMenu.PRICE), true);
                	return false;
        	}

                SailorEntity hand = GarriLinMod.SAILOR.get().create(level(), EntitySpawnReason.MOB_SUMMONED);
		if (hand == null) {
			return false;
		}

		// Mustered at the rail.
		Vec3 spot = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CREW_MUSTER, getYRot()));
		hand.snapTo(spot.x, spot.y, spot.z, getYRot(), 0f);
		hand.finalizeSpawn((ServerLevelAccessor) level(), ((ServerLevel) level()).getCurrentDifficultyAt(hand.blockPosition()),
				EntitySpawnReason.MOB_SUMMONED, null);

		// The hand is added to the level before signing on and posting, so he exists in the world
		// when giveHimAPost searches for crew.
		level().addFreshEntity(hand);
		hand.signOnWith(captain);
		hand.postAtShip(this, spot);
                giveHimAPost(hand);
		return true;
	}

	/**
	 * Calls every hand of this captain on her books within 512 blocks back aboard.
	 * Creative captains skip the cooldown and do not reset it.
	 */
	public boolean recallTheCrew(final Player captain) {
		boolean free = captain.getAbilities().instabuild;
		// Creative captains ignore the cooldown entirely.
		if (!free && recallIn() > 0) {
			return false;
		}
		int called = 0;
		for (SailorEntity hand : level().getEntitiesOfClass(SailorEntity.class, getBoundingBox().inflate(RECALL_REACH),
				crew -> crew.isOwnedBy(captain) && onHerBooks(crew))) {
			if (hand.comeAboard(this)) {
				called++;
			}
		}
		// When nobody answers, the cooldown is not started and no bell is rung.
		if (called == 0) {
			return false;
		}
		// Creative recalls leave lastRecall untouched, so a survival recall right after is still
		// limited by the earlier time.
		if (!free) {
			lastRecall = level().getGameTime();
		}
		GarriLinMod.actionBar(captain, Component.translatable("message.garrilin.recall", called), true);
		level().playSound(null, blockPosition(), SoundEvents.BELL_BLOCK, SoundSource.NEUTRAL, 1.2f, 0.7f);
		return true;
	}

	/**
	 * Every 2400 ticks: hands without a valid post (or sharing one) are given a free one,
	 * then up to two hands with no target are rotated to another post.
	 */
	private void keepTheWatch() {
		if (level().isClientSide()) {
			return;
		}
		// Counts down every call; the first call after load has watchClock 0, so the watch runs at
		// once, then every 2400 calls.
		if (--watchClock > 0) {
			return;
		}
		watchClock = WATCH_TURN;
		List<SailorEntity> hands = level().getEntitiesOfClass(SailorEntity.class, wholeShipBox().inflate(8.0),
			crew -> crew.ship() == this && crew.isAlive() && !crew.boarding());
		if (hands.isEmpty()) {
			return;
		}
		boolean[] taken = new boolean[ShipGeometry.CREW_POSTS.length];
		List<SailorEntity> adrift = new ArrayList<>();
		for (SailorEntity hand : hands) {
			int post = hand.postIndex();
			// The first hand seen on a post keeps it; later hands on the same post, or on an
			// out-of-range index, are treated as adrift.
			if (post >= 0 && post < taken.length && !taken[post]) {
				taken[post] = true;
			} else {
				adrift.add(hand);
			}
		}
		// Hands without a post of their own get a free one.
		for (SailorEntity hand : adrift) {
			int free = freePostFor(hand, taken);
			if (free < 0) {
				// Once no post is free, the remaining adrift hands stay as they are.
				break;
			}
			taken[free] = true;
			hand.takePost(this, free);
		}
		// Rotation: up to two hands not in a fight move to another free post.
		Collections.shuffle(hands, new Random(level().getGameTime()));
		int relieved = 0;
		for (SailorEntity hand : hands) {
			if (relieved >= RELIEVED_AT_A_TIME) {
				break;
			}
			// Hands just given a post this watch and hands in a fight keep their post.
			if (adrift.contains(hand) || hand.getTarget() != null) {
				continue;
			}
			int was = hand.postIndex();
			int free = freePostFor(hand, taken);
			// With no free post left, no later hand could rotate either, so stop early.
			if (free < 0) {
				break;
			}
			// The old post is released only after a new one is found, so a hand never ends up with
			// none.
			if (was >= 0 && was < taken.length) {
				taken[was] = false;
			}
			taken[free] = true;
			hand.takePost(this, free);
			relieved++;
		}
	}

        /** Gives the hand a free post, logging the deck map the first time. */
        public void giveHimAPost(final SailorEntity hand) {
		if (level().isClientSide()) {
			return;
		}
                // Static, so the map is logged once per game process rather than once per ship.
                if (!deckMapReported) {
                        deckMapReported = true;
                        LogUtils.getLogger().info(ShipDeckMap.report());
                }
		boolean[] taken = new boolean[ShipGeometry.CREW_POSTS.length];
                for (SailorEntity mate : level().getEntitiesOfClass(SailorEntity.class, wholeShipBox().inflate(8.0),
                        crew -> crew != hand && crew.ship() == this && crew.isAlive())) {
                        int post = mate.postIndex();
                        if (post >= 0 && post < taken.length) {
                                taken[post] = true;
                        }
                }
                int free = freePostFor(hand, taken);
                if (free >= 0) {
                        hand.takePost(this, free);
                }
        }

	/** Moves the hand to a free post other than his current one. */
	public void someOtherPost(final SailorEntity hand) {
		if (level().isClientSide()) {
			return;
		}
		boolean[] taken = new boolean[ShipGeometry.CREW_POSTS.length];
		int his = hand.postIndex();
		// His current post is marked taken so he is always moved somewhere else, or nowhere if no
		// other post is free.
		if (his >= 0 && his < taken.length) {
			taken[his] = true;
		}
		for (SailorEntity mate : level().getEntitiesOfClass(SailorEntity.class, wholeShipBox().inflate(8.0),
				crew -> crew != hand && crew.ship() == this && crew.isAlive())) {
			int post = mate.postIndex();
			if (post >= 0 && post < taken.length) {
				taken[post] = true;
			}
		}
		int free = freePostFor(hand, taken);
		if (free >= 0) {
			hand.takePost(this, free);
		}
	}

	/** A random free post, or -1 if all are taken. */
	private int freePost(final boolean[] taken) {
		int count = 0;
		for (boolean held : taken) {
			if (!held) {
				count++;
			}
		}
		if (count == 0) {
			return -1;
		}
		int pick = random.nextInt(count);
		for (int i = 0; i < taken.length; i++) {
			// pick counts down only on free posts, so the pick-th free index (0-based) is
			// returned; with taken = {T,F,T,F} and pick 1 this returns 3.
			if (!taken[i] && pick-- == 0) {
				return i;
			}
		}
		// Unreachable while count matches the free entries above; kept so the method always
		// returns.
		return -1;
	}

	/**
	 * A free post the hand can reach over the deck from where he stands. Hands not standing
	 * on this ship, or who can reach none of the free posts, get any free post.
	 */
	private int freePostFor(final SailorEntity hand, final boolean[] taken) {
		if (SailorShips.shipUnder(hand) != this) {
			return freePost(taken);
		}
		Vec3 model = ShipGeometry.toModelOffset(hand.position().subtract(position()), getYRot());
		// Cloned so posts marked out of reach here never leak back into the caller's taken array.
		boolean[] outOfReach = taken.clone();
                int within = 0;
                for (int post = 0; post < outOfReach.length; post++) {
                        if (!outOfReach[post] && !ShipDeckMap.canReach(model, post)) {
                                outOfReach[post] = true;
                        } else if (!outOfReach[post]) {
                                within++;
                        }
                }
                // If no free post can be reached over the deck, any free post is better than none,
                // so fall back to the full taken array.
                return within > 0 ? freePost(outOfReach) : freePost(taken);
	}

	// ── The broadside ─────────

	/** Which side is laid: 1 starboard-ish (look.x >= 0), -1 the other, 0 none. */
	private static final EntityDataAccessor<Byte> BROADSIDE =
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE);

	/** How fast a gun trains toward the sight, degrees a tick. */
	private static final float TRAIN_RATE = 2.5f;
	private static final double AT_HIS_GUN = 4.5;
	/** The last sight angles given while laying. */
	private float layYaw;
	private float layPitch;

	public int broadside() {
		return entityData.get(BROADSIDE);
	}

	/**
	 * While a player steers and is laying, stores the sight angles and picks the side the
	 * sight points to if none is laid yet; otherwise clears the broadside.
	 */
	public void layTheBroadside(final boolean laying, final float yaw, final float pitch) {
		if (getControllingPassenger() instanceof Player && laying) {
			layYaw = yaw;
			layPitch = pitch;
                        // The side is fixed on the first laying tick and kept while laying
                        // continues, even if the sight swings across.
                        if (broadside() == 0) {
                                Vec3 look = ShipGeometry.toModelOffset(lookOf(yaw, pitch), getYRot());
                                entityData.set(BROADSIDE, (byte) (look.x >= 0 ? 1 : -1));
                        }
		} else {
			entityData.set(BROADSIDE, (byte) 0);
		}
	}

	/** Look vector for the given yaw and pitch. */
	private static Vec3 lookOf(final float yaw, final float pitch) {
		// Negated angles follow the game's yaw and pitch convention: yaw 0 looks along +z, and
		// positive pitch looks down, giving negative y.
		float yawRadians = -yaw * Mth.DEG_TO_RAD;
		float pitchRadians = -pitch * Mth.DEG_TO_RAD;
		float cp = Mth.cos(pitchRadians);
		return new Vec3(Mth.sin(yawRadians) * cp, Mth.sin(pitchRadians), Mth.cos(yawRadians) * cp);
	}

	/** Server tick for the crew: guns, capstan and broadside. */
	void workTheShip() {
		if (level().isClientSide()) {
			return;
		}
		boolean underWay = getControllingPassenger() instanceof Player;
		if (!underWay) {
			entityData.set(BROADSIDE, (byte) 0);
		}
		List<SailorEntity> hands = handsAboard();
		// Cannons are re-crewed only once every 20 ticks and only while a player steers.
		if (tickCount % 20 == 0 && underWay) {
			detailTheWatch(hands);
		}
		serveHerGuns(hands, underWay);
		if (underWay) {
			windTheCapstan(hands);
		} else {
			// Clearing the phase means the next hand on the bars picks a fresh phase from where he
			// stands.
			handsPhase = null;
		}
		rollTheBroadside();
	}

	/** Living sailors of this ship near her hull. */
	private List<SailorEntity> handsAboard() {
		List<SailorEntity> found = new ArrayList<>();
		for (SailorEntity hand : level().getEntitiesOfClass(SailorEntity.class, wholeShipBox().inflate(6.0))) {
			if (hand.isAlive() && hand.ship() == this) {
				found.add(hand);
			}
		}
		return found;
	}

	/** Hands each unmanned cannon's post to the nearest hand not already posted at a cannon. */
	private void detailTheWatch(final List<SailorEntity> hands) {
		boolean[] taken = new boolean[ShipGeometry.CREW_POSTS.length];
		for (SailorEntity hand : hands) {
			int post = hand.postIndex();
			if (post >= 0 && post < taken.length) {
				taken[post] = true;
			}
		}
		for (int gun = 0; gun < ShipGeometry.GUN_STATIONS.length; gun++) {
			// Post indices for guns share numbering with GUN_STATIONS, so taken[gun] is the gun's
			// own post.
			if (!hasCannon(gun) || taken[gun]) {
				continue;
			}
			Vec3 post = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CREW_POSTS[gun], getYRot()));
			SailorEntity nearest = null;
			double best = Double.MAX_VALUE;
			for (SailorEntity hand : hands) {
				int had = hand.postIndex();
				// Hands already at a manned cannon are never pulled to another gun.
				if (had >= 0 && had < ShipGeometry.GUN_STATIONS.length && hasCannon(had)) {
					continue;
				}
				double gap = hand.position().distanceToSqr(post);
				if (gap < best) {
					best = gap;
					nearest = hand;
				}
			}
			if (nearest != null) {
				// The hand's old post is freed so a later gun in this loop can be offered to
				// someone else.
				if (nearest.postIndex() >= 0 && nearest.postIndex() < taken.length) {
					taken[nearest.postIndex()] = false;
				}
				nearest.takePost(this, gun);
				taken[gun] = true;
			}
		}
	}

	/**
	 * Stands every hand down, then for each cannon assigns its hand; under way the hand is
	 * planted at the gun, reloads it, and guns on the laid side train toward the sight.
	 */
	private void serveHerGuns(final List<SailorEntity> hands, final boolean underWay) {
		// Every hand is stood down and his work reset each tick; only hands still assigned below
		// get work again.
		for (SailorEntity hand : hands) {
			if (hand.gunHeIsServing() >= 0) {
				standHimDown(hand);
			}
			hand.setWork((byte) 0);
		}
		int side = broadside();
		// Sight pitch is negated and limited to between -12 and 7 degrees of gun elevation.
		float wantPitch = Mth.clamp(-layPitch, -12f, 7f);
		double wantBearing = 0;
		if (side != 0) {
			Vec3 look = ShipGeometry.toModelOffset(lookOf(layYaw, layPitch), getYRot());
			// Bearing in model space, 0 straight ahead along -z; atan2 of (x, -z) gives for
			// example 90 for a sight pointing along +x.
			wantBearing = Math.toDegrees(Math.atan2(look.x, -look.z));
		}
                for (int gun = 0; gun < gunStations.length; gun++) {
                        CannonStationEntity station = gunStations[gun];
                        if (station == null || !hasCannon(gun)) {
				continue;
			}
			SailorEntity hand = handAtGun(hands, gun);
                        station.servedBy(hand);
			// Off the helm the station still learns who serves it, but no one is planted, reloads
			// or trains.
			if (hand == null || !underWay) {
				continue;
			}
			if (plantHimAtIt(hand, station)) {
				// Work values are 1 + gun index so 0 can mean idle; the capstan uses 15.
				hand.setWork((byte) (gun + 1));
			}
			if (!station.isLoaded() && !station.loading()) {
				station.crewReload(hand);
			}
			if (side != 0 && ShipGeometry.GUN_STATIONS[gun].side() == side) {
				// Wrapped into -180..180 so the gun trains the short way round.
				float want = (float) Mth.wrapDegrees(ShipGeometry.GUN_STATIONS[gun].bearing() - wantBearing);
                        	station.layAt(want, wantPitch, TRAIN_RATE);
			}
		}
	}

	/** The two capstan posts follow the gun posts. */
	private static final int CAPSTAN_POST_PORT = ShipGeometry.GUN_STATIONS.length;
	private static final int CAPSTAN_POST_STARBOARD = CAPSTAN_POST_PORT + 1;
	/**
	 * The hand's bearing on the capstan relative to its angle, fixed when he takes the bars.
	 * null while no one stands the bars.
	 */
	@Nullable
	private Float handsPhase;
	private static final int RIPPLE = 5;
	private static final int PAIRED_SALVOS = 2;

	/**
	 * While the anchor is being raised (state 2) with no player at the capstan, a hand near a
	 * capstan post walks the bars and heaves; otherwise the nearest hand not at a cannon is
	 * sent to the port capstan post.
	 */
	private void windTheCapstan(final List<SailorEntity> hands) {
		// Hands only heave while raising (state 2) and while no player holds the capstan.
		if (entityData.get(ANCHOR_STATE) == ANCHOR_DOWN && !capstanPusher().isPresent()) {
			boolean onTheBars = false;
			for (SailorEntity hand : hands) {
				int post = hand.postIndex();
				if (post != CAPSTAN_POST_PORT && post != CAPSTAN_POST_STARBOARD) {
					continue;
				}
				Vec3 spot = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CREW_POSTS[post], getYRot()));
				// 20.25 is 4.5 squared, the same reach as AT_HIS_GUN.
				if (hand.position().distanceToSqr(spot) < 20.25) {
					onTheBars = true;
					hand.setWork((byte) 15);
					walkHimRound(hand);
					break;
				}
			}
			if (!onTheBars) {
				SailorEntity nearest = null;
				double best = Double.MAX_VALUE;
				Vec3 bars = position()
						.add(ShipGeometry.toWorldOffset(ShipGeometry.CREW_POSTS[CAPSTAN_POST_PORT], getYRot()));
				for (SailorEntity hand : hands) {
					int post = hand.postIndex();
					if (post >= 0 && post < ShipGeometry.GUN_STATIONS.length && hasCannon(post)) {
						continue;
					}
					double gap = hand.position().distanceToSqr(bars);
					if (gap < best) {
						best = gap;
						nearest = hand;
					}
				}
				// Re-posting is skipped for a hand already sent to the port post so takePost is
				// not repeated every tick.
				if (nearest != null && nearest.postIndex() != CAPSTAN_POST_PORT) {
					nearest.takePost(this, CAPSTAN_POST_PORT);
				}
				return;
			}
			heaveRound();
			return;
		}
		handsPhase = null;
	}

	/** Places the hand on the capstan bars at his fixed phase, facing along the turn. */
	private void walkHimRound(final SailorEntity hand) {
		if (handsPhase == null) {
			Vec3 model = ShipGeometry.toModelOffset(hand.position().subtract(position()), getYRot());
			double stood = Math.toDegrees(Math.atan2(model.x - ShipGeometry.CAPSTAN_CENTRE.x,
					model.z - ShipGeometry.CAPSTAN_CENTRE.z));
			double phase = stood - capstanAngle();
			// Snap to the nearest bar (every 45 degrees), standing a little behind it.
			handsPhase = (float) (Math.round(phase / 45.0) * 45.0 - 20.0);
		}
		double rad = Math.toRadians(capstanAngle() + handsPhase);
		Vec3 centre = ShipGeometry.CAPSTAN_CENTRE;
		// Hands walk a circle 1.2 blocks from the capstan centre, slightly above it.
		Vec3 spot = new Vec3(centre.x + 1.2 * Math.sin(rad), centre.y + 0.1, centre.z + 1.2 * Math.cos(rad));
		Vec3 feet = position().add(ShipGeometry.toWorldOffset(spot, getYRot()));
		hand.setPos(feet.x, feet.y, feet.z);
		hand.setDeltaMovement(Vec3.ZERO);
		hand.setOnGround(true);
		hand.resetFallDistance();
		Vec3 tangent = ShipGeometry.toWorldOffset(new Vec3(Math.cos(rad), 0.0, -Math.sin(rad)), getYRot());
		float heading = (float) Math.toDegrees(Math.atan2(-tangent.x, tangent.z));
		hand.setYRot(heading);
		hand.yBodyRot = heading;
		hand.yHeadRot = heading;
		hand.walkAnimation.update(0.9f, 0.5f, 1.0f);
	}

	/**
	 * One tick of heaving: turns the capstan 4 degrees and raises the anchor a step; when it
	 * is fully up the anchor state and capstan are reset.
	 */
	private void heaveRound() {
		Vec3 capstan = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CAPSTAN_CENTRE, getYRot()));
		float angle = capstanAngle() + 4.0f;
		// 0.0055555557 is 1/180, so a full raise from progress 1 takes 180 heaves, 720 degrees of
		// capstan.
		float progress = anchorProgress() - 0.0055555557f;
		// At the top everything is reset in one go, including the pusher, so the next lowering
		// starts from a clean state.
		if (progress <= 0.0f) {
			entityData.set(ANCHOR_PROGRESS, 0.0f);
			entityData.set(ANCHOR_STATE, ANCHOR_STOWED);
			entityData.set(CAPSTAN_ANGLE, 0.0f);
			entityData.set(CAPSTAN_PUSHER, "");
			pusherForward = false;
			level().playSound(null, BlockPos.containing(capstan), SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 1.0f,
					0.6f);
			return;
		}
		entityData.set(CAPSTAN_ANGLE, angle);
		entityData.set(ANCHOR_PROGRESS, progress);
		// A click each time a bar passes a 45 degree mark.
		if (Mth.floor(angle / 45.0f) != Mth.floor((angle - 4.0f) / 45.0f)) {
			level().playSound(null, BlockPos.containing(capstan), SoundEvents.CHAIN_STEP, SoundSource.BLOCKS, 0.7f,
					0.9f);
		}
	}

	/** Client side: keeps every sailor or pirate serving one of her guns planted at it. */
	void plantHerGunCrews() {
		if (!level().isClientSide()) {
			return;
		}
		for (Mob hand : level().getEntitiesOfClass(Mob.class, wholeShipBox().inflate(2.0))) {
			int gun = hand instanceof SailorEntity sailor ? sailor.gunHeIsServing()
					: hand instanceof PirateEntity buccaneer ? buccaneer.gunHeIsServing() : -1;
			if (gun >= 0 && gun < gunStations.length) {
				CannonStationEntity station = gunStations[gun];
				if (station != null && station.shipIs(this)) {
					plantHimAtIt(hand, station);
				}
			}
		}
	}

	/**
	 * Puts the hand at his spot beside the gun (serving spot while loading, flank otherwise),
	 * facing across it. Returns false, leaving him where he is, if there is no deck there.
	 */
	boolean plantHimAtIt(final Mob hand, final CannonStationEntity station) {
		Vec3 origin = station.origin();
		Vec3 aim = station.aim(0.0f);
		Vec3 side = CannonGeometry.sideOf(aim);
		int crew = station.crewSide();
		// Crew side 0 means unset; the hand's flank is used, and a hand dead on the line defaults
		// to side 1.
		if (crew == 0) {
			crew = CannonGeometry.flankOf(hand.position(), origin, aim, side);
			if (crew == 0) {
				crew = 1;
			}
		}
		Vec3 feet = station.loading() ? CannonGeometry.servingStation(station, origin, aim, side, crew, 0.0f)
				: CannonGeometry.flankStation(origin, aim, side, station.gunPitch(0.0f), crew,
				Math.abs(station.heaveTrain()), station.recoil(0.0f), 0.12);
		// Checked 0.1 above the spot so a foot resting exactly on the deck surface still finds it.
		if (!hasDeckUnder(feet.add(0.0, 0.1, 0.0), 1.2)) {
			return false;
		}
		hand.setPos(feet.x, feet.y, feet.z);
		hand.setDeltaMovement(Vec3.ZERO);
		hand.setOnGround(true);
		hand.resetFallDistance();
		// Facing is turned 90 degrees from the barrel, toward it from either side depending on
		// crew sign.
		float across = (float) Math.toDegrees(Math.atan2(-aim.x, aim.z)) - 90.0f * crew;
		hand.setYRot(across);
		hand.yBodyRot = across;
		hand.yHeadRot = across;
		return true;
	}

	/** The guns still to fire in the current broadside, and the tick countdown to the next one. */
	private final ArrayDeque<Integer> toFire = new ArrayDeque<>();
	private int nextGun;
	@Nullable
	private UUID firedBy;
	/** Salvo number within the current broadside. */
	private int salvo;
	public static final float BASE_HULL = 100.0f;
	public static final float HULL_PER_LEVEL = 2.0f;

    public static final int FOUNDERING = 100;
    /** Blocks she drops per tick while going down. */
    private static final double SINK_SPEED = 0.15;
    public static final float REPAIR_STEP = 5.0F;
    public static final int REPAIR_PLANKS = 10;
    /** Ticks the crew stay at quarters after harm is dealt or taken. */
    public static final int COMBAT_TIME = 3600;

    /** The captain opens the batteries: every loaded gun on the called side is queued to fire. */
    public void giveThemTheBroadside(Player skipper) {
        // A broadside already running blocks a new one until its queue is empty; a ship with no
        // called side fires nothing.
        if (level().isClientSide() || broadside() == 0 || !toFire.isEmpty()) return;

        int side = broadside();
        firedBy = skipper.getUUID();
        for (int gun = 0; gun < gunStations.length; gun++) {
            CannonStationEntity station = gunStations[gun];
            if (station == null || !hasCannon(gun) || !station.isLoaded()) continue;
            // Guns go into the queue in station order, and that is the order they fire in.
            if (ShipGeometry.GUN_STATIONS[gun].side() == side) toFire.add(gun);
        }
        // No delay before the first shot; the countdown starts for the second.
        nextGun = 0;
    }

    /** Fires the next guns of a running broadside, when the tick comes round. */
    private void rollTheBroadside() {
        if (toFire.isEmpty() || level().isClientSide()) return;
        // Fires once every 5 ticks (nextGun is reset to 5 below).
        if (--nextGun > 0) return;

        Player skipper = firedBy == null ? null : level().getPlayerByUUID(firedBy);
        // If the captain has left the level, the rest of the broadside is dropped rather than
        // fired without a player.
        if (skipper == null) {
            toFire.clear();
            return;
        }

        // A crew at the top rating fires its first two salvos two guns at a time.
        int together = (rating() >= PirateShipEntity.MAX_LEVEL && salvo < PAIRED_SALVOS) ? 2 : 1;
        for (int shot = 0; shot < together && !toFire.isEmpty(); shot++) {
            int gun = toFire.poll();
            CannonStationEntity station = gunStations[gun];
            // The load is checked again at firing time, since a queued gun can be unloaded or lose
            // its station while it waits.
            if (station != null && station.isLoaded()) station.tryFire(skipper);
        }
        salvo++;
        nextGun = RIPPLE;

        // Resets the salvo count only once the queue runs dry, so the top-rating double salvos
        // apply again at the start of each broadside.
        if (toFire.isEmpty()) salvo = 0;
    }

    /** Stands a sailor down at his crew post, rotated into the ship's frame, and stops his motion. */
    private void standHimDown(SailorEntity hand) {
        int post = hand.postIndex();
        if (post >= 0 && post < ShipGeometry.CREW_POSTS.length) {
            Vec3 spot = position().add(ShipGeometry.toWorldOffset(ShipGeometry.CREW_POSTS[post], getYRot()));
            hand.setPos(spot.x, spot.y + 0.05, spot.z);
        } else {
            // No known post: keep him where he is, lifted slightly.
            hand.setPos(hand.getX(), hand.getY() + 0.12 + 0.02, hand.getZ());
        }
        hand.setDeltaMovement(Vec3.ZERO);
        hand.resetFallDistance();
    }

    /** The crewman working this gun's mount, if any. */
    @Nullable
    private SailorEntity handAtGun(List<SailorEntity> hands, int gun) {
        Vec3 mount = position().add(ShipGeometry.toWorldOffset(ShipGeometry.GUN_STATIONS[gun].mount(), getYRot()));
        for (SailorEntity hand : hands) {
            // Squared distance against 4.5 squared, so a hand assigned to this gun but more than
            // 4.5 blocks from its mount does not count.
            if (hand.postIndex() == gun && hand.position().distanceToSqr(mount) < AT_HIS_GUN * AT_HIS_GUN) return hand;
        }
        return null;
    }

    /** Hull strength grows with the ship's rating, with a bonus at the top rating. */
    public float maxHull() { return BASE_HULL + HULL_PER_LEVEL * (rating() - 1) + (rating() >= PirateShipEntity.MAX_LEVEL ? 2 : 0); }

    // --- the prize book: who hit her, how hard, and when ---------------------------

    /** One attacker's entry: how hard they hit her, and when. */
    private static final class Wound {
        float points;
        int shots;
        long firstBlow;
        long lastBlow;
        /** The ship they shot from, if it wasn't a raider. */
        @Nullable UUID fromShip;
        /**
         * A new tally starts with its first and last blow at the same tick.
         */
        Wound(long now) { firstBlow = now; lastBlow = now; }
    }

    /** A claim as it is paid out: who, how heavy, how many shots, since when, and from which ship. */
    record Claim(UUID id, float points, int shots, long firstBlow, @Nullable UUID fromShip) {
        @Nullable public UUID fromShip() { return fromShip; }
    }

    /** Every player whose cannonballs hit her, with their hits. Claims fade after
     * PRIZE_GRACE and are gone at PRIZE_MEMORY; the prize is paid from the book as she sinks. */
    private final Map<UUID, Wound> damageBook = new LinkedHashMap<>();
    // Whether the prize has already been paid out.
    private boolean prizePaid;

    /** For this many ticks after the last blow a claim holds at full weight. */
    public static final int PRIZE_GRACE = 3 * 60 * 20;
    /** ...then it fades linearly, and at this age it no longer counts at all. */
    public static final int PRIZE_MEMORY = 10 * 60 * 20;

    /** A claim needs at least this weight to be paid. */
    public static final float PRIZE_FLOOR = 15f;

    /** Only this many attackers are remembered; a newcomer only gets in by out-shooting the
     * lightest claim on the book. */
    private static final int BOOK_LEAVES = 16;
    // Ticks left at quarters; repairs wait until it runs out.
    private static final EntityDataAccessor<Integer> COMBAT =
            SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.INT);
    
    /** The highest ship rating. */
    public static final int MAX_LEVEL = 25;

    public static final int PRIZE_XP = 25;

    /** Rating from which the gun stations below deck open. */
    public static final int HOLD_GUNS_AT = 15;

    public static final int MORE_BERTHS_AT = 10;

    /** How many crew berths she has at her rating. */
    public int berths() {
        int rating = rating();
        // Example: 20 berths at rating 25, 15 from rating 10, otherwise 10.
        return rating >= PirateShipEntity.MAX_LEVEL ? 5*4 : rating >= PirateShipEntity.MORE_BERTHS_AT ? 5*3 : 5*2;
    }

    public boolean stationOpen(int station) {
        if (station < 0 || station >= ShipGeometry.GUN_STATIONS.length) return false;
        return ShipGeometry.GUN_STATIONS[station].onDeck() || rating() >= HOLD_GUNS_AT;
    }

    /** How many guns the hull will carry at the ship's level. */
    public int gunsAllowed() {
        int allowed = 0;
        for (int station = 0; station < ShipGeometry.GUN_STATIONS.length; station++) {
            if (stationOpen(station)) allowed += 1;
        }
        return allowed;
    }

    /** Experience needed to leave the given rating for the next; 0 at the top rating. */
    public static int xpToLeave(int level) { return level >= PirateShipEntity.MAX_LEVEL ? 0 : level >= 20 ? 200 : level >= 10 ? 150 : 100; }

    private static final EntityDataAccessor<Integer> XP = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.INT);

    public static final int CREW_XP_PER_PRIZE = 10;

    public static final int PLAYER_PRIZE_XP = 25*2;

    public static final int CREW_XP_PER_PLAYER_PRIZE = CREW_XP_PER_PRIZE*2;

    public int rating() { return Math.max(1, entityData.get(LEVEL)); }

    public int xp() { return entityData.get(XP); }

    /** Credits a prize: the crew learn from it, and the ship banks the experience, rising in
     * rating while it covers the next step; each rating gained also mends 2 hull points. */
    public void logAPrize(int experience, int crewShare) {
        if (level().isClientSide()) return;
        herCrewLearnsFromIt(crewShare);
        // The crew is credited even when the ship is at the top rating and can bank nothing more.
        if (rating() >= PirateShipEntity.MAX_LEVEL) return;

        int rating = rating();
        int banked = xp() + experience;
        // One prize can carry her up several ratings. Example: rating 9 with 80 banked plus 200
        // spends 100 to reach 10, has 180 against a 150 step, reaches 11 with 30 left over.
        while (rating < PirateShipEntity.MAX_LEVEL && banked >= xpToLeave(rating)) {
            banked -= xpToLeave(rating);
            rating++;
        }
        int gained = rating - rating();
        entityData.set(LEVEL, rating);
        // Banked experience is thrown away at the top rating, since xpToLeave there is 0.
        entityData.set(XP, rating >= PirateShipEntity.MAX_LEVEL ? 0 : banked);
        // maxHull() is read after LEVEL is set, so the cap already includes the new rating's
        // larger hull.
        if (gained > 0) entityData.set(HULL, Math.min(maxHull(), hull() + HULL_PER_LEVEL * gained));
    }

    /** Every living hand of hers who is on her decks, at a gun or on the bars logs the kill. */
    private void herCrewLearnsFromIt(int worth) {
        if (level().isClientSide()) return;
        for (SailorEntity hand : level().getEntitiesOfClass(SailorEntity.class, wholeShipBox().inflate(4.0))) {
            if (hand.isAlive() && hand.ship() == this
                    && (SailorShips.onDecksOf(this, hand) || hand.gunHeIsServing() >= 0 || hand.onTheBars())) {
                hand.logAKill(worth);
            }
        }
    }

    /** Going down: the height she sank from, the height she comes to rest at, and the ticks
     * since the dive began. 0 means she's still floating. */
    private static final EntityDataAccessor<Float> SINK_FROM = SynchedEntityData.defineId(
            PirateShipEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SINK_TO = SynchedEntityData.defineId(
            PirateShipEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> GOING_DOWN = SynchedEntityData.defineId(
            PirateShipEntity.class, EntityDataSerializers.INT);
    
    public float hull() { return entityData.get(HULL); }

    public boolean foundering() { return entityData.get(GOING_DOWN) > 0; }

    void endTheFight() { entityData.set(COMBAT, 0); }

    /** True while the combat clock runs. */
    public boolean atQuarters() { return entityData.get(COMBAT) > 0; }

    /** Harm dealt or taken: call her crew to quarters (or keep them at it) for COMBAT_TIME ticks. */
    public void beatToQuarters() {
        if (!level().isClientSide()) entityData.set(COMBAT, PirateShipEntity.COMBAT_TIME);
    }

    /** Runs the fight clock down once a tick and, now and then, forgets claims that have faded out. */
    private void runDownTheFightClock() {
        if (level().isClientSide()) return;
        int left = entityData.get(COMBAT);
        if (left > 0) entityData.set(COMBAT, left - 1);
        // Runs every 64 ticks, which is about 3 seconds at 20 ticks per second. Entries at weight
        // 0 are past PRIZE_MEMORY.
        if (!damageBook.isEmpty() && (tickCount & 63) == 0) {
            long now = level().getGameTime();
            // Fully faded claims are forgotten, so the map stays bounded however long a ship idles.
            damageBook.entrySet().removeIf(line -> weigh(line.getValue().points, line.getValue().lastBlow, now) <= 0f);
        }
    }

    /** True when she has a skipper who is not in the level. */
    public boolean ownerAway() {
        UUID hers = skipper();
        return hers != null && level().getPlayerByUUID(hers) == null;
    }

    /** At her helm or on her decks. */
    public boolean isAboard(Player player) {
        return player.getVehicle() == this || SailorShips.onDecksOf(this, player);
    }

    private int warnedAt = -10_000;
    /** Warns her skipper, at most every 200 ticks, that she is under attack while he is not aboard. */
    public void underAttack() {
        // warnedAt starts at -10000 so the first attack always warns; after that, warnings are at
        // least 200 ticks apart.
        if (level().isClientSide() || tickCount - warnedAt < 200) return; // ~10s between warnings
        UUID hers = skipper();
        if (hers == null) return; // no skipper to warn
        Player owner = level().getPlayerByUUID(hers);
        if (owner == null || isAboard(owner)) return;
        warnedAt = tickCount;
        owner.sendSystemMessage(Component.translatable("message.garrilin.ship_attacked"));
    }

    /** 0 while she still floats, rising to 1 as she reaches the bottom. */
    public float sinkProgress(float partialTicks) {
        int gone = entityData.get(GOING_DOWN);
        if (gone <= 0) return 0f;

        double fall = entityData.get(SINK_FROM) - entityData.get(SINK_TO);
        // Subtracting 1 matches goDown, which reaches SINK_SPEED * n on the tick the counter reads
        // n; partialTicks smooths the step between ticks.
        double dived = Math.min(fall, SINK_SPEED * (gone - 1 + partialTicks));
        // A fall of 0.05 blocks or less counts as already on the bottom, so the division never
        // runs on a zero or tiny fall.
        return fall <= 0.05 ? 1f : (float) Math.min(1, dived / fall);
    }

    /** Called by a hull part when something strikes it; only cannonballs on the hull do damage. */
    boolean partStruck(ShipCollisionPart part, DamageSource source) {
        if (level().isClientSide() || isRemoved()) return false;

        if (!(source.getDirectEntity() instanceof CannonballEntity)) return false;
        if (ShipGeometry.isRigging(part.index())) return false; // hits on the rigging don't hurt the hull
        return takeRoundShot(source);
    }

    /** A cannonball hit on the hull: damage, prize book, effects, and foundering at zero hull. */
    private boolean takeRoundShot(DamageSource source) {
        if (foundering()) return false; // already going down

        Entity shot = source.getDirectEntity();
        // While her skipper is offline she takes no damage and no claim is written, and the fight
        // clock is not started.
        if (ownerAway()) {
            // A ship whose skipper is offline takes no damage; tell the gunner why.
            if (source.getEntity() instanceof Player gunner) {
                GarriLinMod.actionBar(gunner, Component.translatable("message.garrilin.owner_away"), true);
            }
            return false;
        }

        // Harm dealt or taken calls both crews to quarters.
        beatToQuarters();
        // The firing ship is called to quarters too, but a ball from this ship's own guns does not
        // count twice.
        if (shot instanceof CannonballEntity ball && ball.firedFrom() != null && ball.firedFrom() != this) {
            ball.firedFrom().beatToQuarters();
        }

        // Every hit costs a flat 5 hull points, clamped at 0, whatever the ball.
        float left = Math.max(0f, hull() - ROUND_SHOT);
        entityData.set(HULL, left);
        underAttack();
        writeInTheBook(source, ROUND_SHOT);
        roundShotTaken(source);

        Vec3 where = shot != null ? shot.position() : position();
        level().playSound(null, where.x(), where.y(), where.z(),
                GarriLinMod.CANNON_HIT_WALL.get(),
                SoundSource.BLOCKS, 1.8f, 0.8f);

        if (level() instanceof ServerLevel server) {
            BlockParticleOption chips = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OAK_PLANKS.defaultBlockState());
            server.sendParticles(chips, where.x(), where.y(), where.z(),
                    40, 0.4, 0.4, 0.4, 0.25);
        }

        // founder returns early if she is already diving, and takeRoundShot has already refused
        // hits while foundering, so one ship sinks once.
        if (left <= 0f) founder();
        return true;
    }

    /** Called after a round shot has damaged her hull; does nothing here. */
    void roundShotTaken(DamageSource source) { }

    /** The player behind a cannonball: the one who fired it, or the owner of the sailor who did. */
    @Nullable
    static Player manBehind(CannonballEntity ball) {
        if (ball.getOwner() instanceof Player player) return player;
        if (ball.getOwner() instanceof SailorEntity hand && hand.getOwner() instanceof Player officer) {
            return officer;
        }
        return null;
    }
    /** Points left in a claim this long after its last blow: full weight out to the grace
     * window, fading linearly to nothing at the memory. */
    private static float weigh(float points, long lastBlow, long now) {
        // Clamped at zero so a lastBlow ahead of now (a time rollback) counts as fresh and does
        // not raise the weight.
        long age = Math.max(0, now - lastBlow);
        if (age <= PRIZE_GRACE) return points;
        if (age >= PRIZE_MEMORY) return 0f;
        // Linear fade over the window after PRIZE_GRACE. Example: 20 points at 6600 ticks old,
        // midway between 3600 and 12000, weigh 10.
        return points * (1f - (age - PRIZE_GRACE) / (float) (PRIZE_MEMORY - PRIZE_GRACE));
    }

    /** Records a cannonball hit against the player behind it. Shots from her own guns and
     * from her own skipper build no claim. */
    private void writeInTheBook(DamageSource source, float points) {
        if (level().isClientSide()) return;
        if (!(source.getDirectEntity() instanceof CannonballEntity ball)) return;
        PirateShipEntity from = ball.firedFrom();
        if (from == this) return;
        Player man = manBehind(ball);
        // Shots from her own skipper, or with no player behind them, leave no claim.
        if (man == null || man.getUUID().equals(skipper())) return;
        long now = level().getGameTime();
        UUID his = man.getUUID();
        Wound line = damageBook.get(his);
        if (line == null) {
            // A full book admits a newcomer only by evicting the lightest claim; if none is light
            // enough the blow is not recorded at all, though the hull damage still stands.
            if (damageBook.size() >= BOOK_LEAVES && !evictTheLightest(now, points)) return;
            line = new Wound(now);
            damageBook.put(his, line);
        }
        // The new blow is added to what is left of the old claim after fading.
        line.points = Math.min(weigh(line.points, line.lastBlow, now) + points, maxHull() * 4f);
        line.lastBlow = now;
        // Shots are capped at four times the number of 5-point hits that would sink her; at
        // maxHull 100 that is 80.
        line.shots = Math.min(line.shots + 1, 4 * Mth.ceil(maxHull() / ROUND_SHOT));
        // Remember the ship the shot came from, unless it was a raider.
        if (from != null && !from.isRaider()) line.fromShip = from.getUUID();
    }

    /** The book is full: a newcomer only gets in if the lightest claim weighs no more than
     * the incoming points, and the lightest is then driven out. */
    private boolean evictTheLightest(long now, float incoming) {
        UUID lightest = null;
        float least = Float.MAX_VALUE;
        for (Map.Entry<UUID, Wound> line : damageBook.entrySet()) {
            float has = weigh(line.getValue().points, line.getValue().lastBlow, now);
            if (has < least) { least = has; lightest = line.getKey(); }
        }
        // A tie with the incoming points still evicts. The newcomer wins against a claim whose
        // weight equals his first blow.
        if (lightest == null || least > incoming) return false;
        damageBook.remove(lightest);
        return true;
    }

    /** The claims good enough to pay out, heaviest first — the tie-break (first blow, then
     * id) makes an even book settle the same way every time. */
    private List<Claim> readTheBook(long now) {
        List<Claim> book = new ArrayList<>();
        for (Map.Entry<UUID, Wound> line : damageBook.entrySet()) {
            Wound his = line.getValue();
            float worth = weigh(his.points, his.lastBlow, now);
            if (worth >= PRIZE_FLOOR) {
                book.add(new Claim(line.getKey(), worth, his.shots, his.firstBlow, his.fromShip));
            }
        }
        // Sorts by weight, heaviest first, then earliest first blow, then UUID order, so
        // readTheBook returns a total order and book.get(0) is the same victor for the same book.
        book.sort((a, b) -> {
            int by = Float.compare(b.points(), a.points());
            if (by != 0) return by;
            by = Long.compare(a.firstBlow(), b.firstBlow());
            return by != 0 ? by : a.id().compareTo(b.id());
        });
        return book;
    }

    /** True once someone holds a claim heavy enough to be paid. */
    boolean aClaimStands() {
        long now = level().getGameTime();
        for (Wound his : damageBook.values()) {
            if (weigh(his.points, his.lastBlow, now) >= PRIZE_FLOOR) return true;
        }
        return false;
    }

    /** The ship a claim is paid to, if it is loaded, afloat, not a raider, not this ship and
     * not skippered by her own skipper; otherwise null. */
    @Nullable
    private PirateShipEntity hisHull(Claim claim) {
        PirateShipEntity hull = null;
        // Preferred: the ship the shots came from.
        if (claim.fromShip() != null && level().getEntity(claim.fromShip()) instanceof PirateShipEntity her) hull = her;
        
        // Fallback: the ship the claimant is riding or standing on, if he is her skipper.
        if (hull == null) {
            Player man = level().getPlayerByUUID(claim.id());
            if (man != null) {
                // Riding her comes before standing on her decks. Either way the claimant must be
                // that ship's skipper for her to take the prize.
                PirateShipEntity underfoot = man.getVehicle() instanceof PirateShipEntity atTheWheel ? atTheWheel : SailorShips.shipUnder(man);
                if (underfoot != null && claim.id().equals(underfoot.skipper())) hull = underfoot;
            }
        }
        
        // A claim can point back at this ship, for example when her own skipper stands aboard her,
        // so that case returns null here.
        if (hull == null || hull == this) return null;
        if (hull.isRaider() || !hull.isAlive() || hull.foundering()) return null;
        // A ship with the same skipper as this one earns nothing from her.
        if (hull.skipper() != null && hull.skipper().equals(skipper())) return null;
        
        return hull;
    }

    /** Pays the prize once: the heaviest claim is paid as the victor, every other claim
     * through payHisOwnBack. */
    void shareOutThePrize() {
        if (level().isClientSide() || prizePaid) return;
        // Set before anything else so that any later call (founder is reached once, but this
        // method is not private) pays nothing twice.
        prizePaid = true;

        long now = level().getGameTime();
        List<Claim> book = readTheBook(now);
        // Cleared after reading and before paying, so no claim can be paid again from this wreck.
        damageBook.clear();

        if (book.isEmpty()) return;

        Claim top = book.get(0);
        payTheVictor(top, hisHull(top));
        
        for (int i = 1; i < book.size(); i++) {
            Claim his = book.get(i);
            payHisOwnBack(his, hisHull(his));
        }
    }

    /** The victor's ship logs the prize and stands down from the fight. */
    void payTheVictor(Claim claim, @Nullable PirateShipEntity his) {
        if (his == null) return;
        
        // Sinking a ship with a skipper is worth twice as much as sinking one without.
        boolean aMansShip = skipper() != null;
        his.logAPrize(aMansShip ? PLAYER_PRIZE_XP : PRIZE_XP,
                aMansShip ? CREW_XP_PER_PLAYER_PRIZE : CREW_XP_PER_PRIZE);
        // Only the victor's combat clock is cleared; other claimants stay at quarters.
        his.endTheFight();
    }

    /** Pays a claim other than the victor's; does nothing here. */
    void payHisOwnBack(Claim claim, @Nullable PirateShipEntity his) { return; }

    /** The hull has reached zero: the dive begins, passengers are put off, and the prize is paid. */
    void founder() {
        if (foundering()) return; // already going down
        
        // Nonzero marks her foundering from here on; sinkProgress and goDown count from 1.
        entityData.set(GOING_DOWN, 1);

        // The heights are fixed once, when the dive starts, so the client can draw the descent
        // from synced data alone.
        entityData.set(SINK_FROM, (float) getY());
        entityData.set(SINK_TO, (float) seaBed());
        
        // Passengers are put off before the dive so that nobody sinks with her.
        ejectPassengers();
        setDeltaMovement(Vec3.ZERO);

        level().playSound(null, getX(), getY(), getZ(), SoundEvents.WOOD_BREAK, SoundSource.BLOCKS, 4.0f, 0.5f);
        level().playSound(null, getX(), getY(), getZ(), GarriLinMod.CANNON_HIT.get(), SoundSource.BLOCKS, 3.0f, 0.6f);

        shareOutThePrize();
    }

    /** Where she comes to rest: the highest ocean floor sampled along and across her hull,
     * a little below it, kept between 1 and 40 blocks under her current height. */
    private double seaBed() {
        int ground = Integer.MIN_VALUE;
        // Samples z from -17.2 to 13.55 in steps of 5.25 (7 rows) and x at -2, 0, 2 (3 columns),
        // giving 21 floor readings in her own frame.
        for (double z = -17.2; z <= 14.31; z += 5.25) {
            for (double x = -2.0; x <= 2.01; x += 2.0) {
                Vec3 spot = position().add(ShipGeometry.toWorldOffset(new Vec3(x, 0, z), getYRot()));
                ground = Math.max(ground, level().getHeight(Heightmap.Types.OCEAN_FLOOR, Mth.floor(spot.x), Mth.floor(spot.z)));
            }
        }
        // Sits her 0.3 below the highest floor sampled. The clamp means she always sinks at least
        // 1 block and at most 40, even over a deep trench or a bed above her keel.
        double rest = ground - 0.3;
        return Mth.clamp(rest, getY() - 40, getY() - 1);
    }

    /** One foundering tick: slip down with bubbles, and break up 100 ticks after reaching the bottom. */
    private void goDown() {
        int gone = entityData.get(GOING_DOWN);
        double from = entityData.get(SINK_FROM);
        double to = entityData.get(SINK_TO);
        // GOING_DOWN starts at 1, so she drops 0.15 on the first foundering tick and is held at
        // SINK_TO once the fall is used up; the client computes the same height from the synced
        // values without counting ticks itself.
        double dived = Math.min(from - to, SINK_SPEED * gone);
        setPos(getX(), from - dived, getZ());
        setDeltaMovement(Vec3.ZERO);

        // Only the server advances the counter and sends effects; the client just places her from
        // the synced height.
        if (level().isClientSide()) return;
        entityData.set(GOING_DOWN, gone + 1);
        if (level() instanceof ServerLevel server && gone % 2 == 0) {
            server.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, getX(), from + 1.75, getZ(),
                    30, 3.0, 0.2, 8.0, 0.0);
            server.sendParticles(ParticleTypes.SPLASH, getX(), from + 1.75, getZ(), 
                    20, 3.0, 0.1, 8.0, 0.0);
        }

        // Ticks the dive lasts. Example: a 12-block fall at 0.15 per tick is ceil(80) = 80 ticks,
        // so she breaks up once GOING_DOWN reaches 180.
        int diving = (int) Math.ceil((from - to) / SINK_SPEED);
        if (gone >= diving + FOUNDERING) breakUp();
    }

    /** Drops the contents of her holds at the surface, tells nearby sailors she has foundered,
     * and removes her. */
    private void breakUp() {
        if (level() instanceof ServerLevel server) {
            // Loot comes up at her starting height plus 1.75, not down at the wreck.
            double surface = entityData.get(SINK_FROM) + 1.75;
            for (SimpleContainer hold : herHolds()) {
                for (int slot = 0; slot < hold.getContainerSize(); slot++) {
                    // Each slot is emptied as it drops, so an item is never dropped and left in
                    // the hold as well.
                    ItemStack stack = hold.removeItemNoUpdate(slot);
                    if (!stack.isEmpty()) Containers.dropItemStack(server, getX(), surface, getZ(), stack);
                }
            }
            server.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, getX(), surface, getZ(),
                    120, 4.0, 0.2, 10.0, 0.0);
        }
        for (SailorEntity hand : level().getEntitiesOfClass(SailorEntity.class, wholeShipBox().inflate(64))) {
            hand.sheHasFoundered(this);
        }
        ejectPassengers();
        discard();
    }

    // Mends 5 hull points for 10 planks.
    InteractionResult repair(Player player, InteractionHand hand) {
        if (this.level().isClientSide()) return InteractionResult.SUCCESS;
        // Refused players are turned away before the hull check, so they get no message about the
        // hull's state.
        if (this.refuse(player)) return InteractionResult.CONSUME;
        if (this.hull() >= this.maxHull()) {
            GarriLinMod.actionBar(player, Component.translatable("message.garrilin.hull_sound"), true);
            return InteractionResult.CONSUME;
        }
        // No repairs while at quarters.
        if (this.atQuarters()) {
            // COMBAT counts ticks and the message shows whole seconds at 20 ticks per second, so
            // 59 ticks shows as 2.
            GarriLinMod.actionBar(player, Component.translatable("message.garrilin.hull_at_quarters", entityData.get(COMBAT) / 20), true);
            return InteractionResult.CONSUME;
        }
        // Planks spent; free in creative
        if (!player.getAbilities().instabuild && !this.spendPlanks(player)) {
            GarriLinMod.actionBar(player, Component.translatable("message.garrilin.hull_needs_planks", REPAIR_PLANKS), true);
            return InteractionResult.CONSUME;
        }
        // Capped at maxHull, so at 97 of 100 a repair only adds 3 but still costs the full 10
        // planks.
        entityData.set(HULL, Math.min(this.maxHull(), this.hull() + REPAIR_STEP));
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.WOOD_PLACE, SoundSource.BLOCKS, 1.0F, 0.9F);
        return InteractionResult.CONSUME;
    }

    // Takes 10 planks from anywhere in the inventory. False, taking nothing, if there aren't enough.
    private boolean spendPlanks(Player player) {
        int found = 0;
        // The count stops as soon as 10 planks are found, so a large first stack ends the scan
        // early.
        for (int slot = 0; slot < player.getInventory().getContainerSize() && found < REPAIR_PLANKS; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(ItemTags.PLANKS)) {
                found += stack.getCount();
            }
        }
        // Checked before anything is removed, so a player who is short keeps every plank. With
        // stacks of 4 and 8, the second pass takes all 4, then 6 of the 8.
        if (found < REPAIR_PLANKS) return false;
        int owed = REPAIR_PLANKS;
        for (int slot = 0; slot < player.getInventory().getContainerSize() && owed > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(ItemTags.PLANKS)) {
                int taken = Math.min(owed, stack.getCount());
                stack.shrink(taken);
                owed -= taken;
            }
        }
        return true;
    }

    // The player who dealt the damage directly, if any.
    @Nullable
    public static Player handBehind(DamageSource source) {
        return source.getDirectEntity() instanceof Player player ? player : null;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Only the server applies damage, and a removed ship takes none.
        if (this.isInvulnerableToBase(source) || this.level().isClientSide() || this.isRemoved()) return false;
        // Only round shot hurts the hull.
        if (source.getDirectEntity() instanceof CannonballEntity) return this.takeRoundShot(source);
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        for (EntityDataAccessor<Byte> sail : SAIL_COLORS) {
            builder.define(sail, (byte) DyeColor.WHITE.getId());
        }
        builder.define(ANCHOR_STATE, ANCHOR_STOWED);
        builder.define(ANCHOR_PROGRESS, 0.0F);
        builder.define(CAPSTAN_ANGLE, 0.0F);
        builder.define(CAPSTAN_PUSHER, "");
        builder.define(PUSHER_PHASE, 0.0F);
        // The anchor depth defaults to 4.5, matching the fallback used when reading a save.
        builder.define(ANCHOR_DEPTH, 4.5F);
        builder.define(FURNITURE, EMPTY_FURNITURE);
        builder.define(CANNONS, EMPTY_CANNONS);
        builder.define(SAILORS, EMPTY_SAILORS);
        builder.define(SKIPPER, "");
        builder.define(SHOT_ABOARD, 0);
        builder.define(CABIN_CHEST_OPEN, false);
        // A newly defined ship starts with 100 hull points; a loaded one without a saved hull
        // falls back to maxHull().
        builder.define(HULL, BASE_HULL);
        builder.define(GOING_DOWN, 0);
        builder.define(COMBAT, 0);
        builder.define(SINK_FROM, 0.0F);
        builder.define(SINK_TO, 0.0F);
        builder.define(LEVEL, 1);
        builder.define(XP, 0);
        builder.define(BROADSIDE, (byte) 0);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
        speed = tag.getFloatOr("Speed", 0.0F);
        for (int i = 0; i < SAIL_COLORS.size(); i++) {
            String name = tag.getStringOr("SailColor" + i, "white");
            DyeColor color = DyeColor.byName(name, DyeColor.WHITE);
            entityData.set(SAIL_COLORS.get(i), (byte) color.getId());
        }
        entityData.set(ANCHOR_STATE, tag.getByteOr("AnchorState", ANCHOR_STOWED));
        entityData.set(ANCHOR_PROGRESS, tag.getFloatOr("AnchorProgress", 0.0F));
        entityData.set(CAPSTAN_ANGLE, tag.getFloatOr("CapstanAngle", 0.0F));
        entityData.set(ANCHOR_DEPTH, tag.getFloatOr("AnchorDepth", 4.5F));
        // Saves without a hull value load whole.
        entityData.set(HULL, tag.getFloatOr("Hull", this.maxHull()));
        aground = tag.getBooleanOr("Aground", false);
        afoulOfAShip = tag.getBooleanOr("Afoul", false);
        entityData.set(GOING_DOWN, tag.getIntOr("GoingDown", 0));
        entityData.set(COMBAT, tag.getIntOr("Combat", 0));
        entityData.set(SINK_FROM, tag.getFloatOr("SinkFrom", 0.0F));
        entityData.set(SINK_TO, tag.getFloatOr("SinkTo", 0.0F));
        // The stored level is clamped to 1..25, and negative XP is read as 0.
        entityData.set(LEVEL, Mth.clamp(tag.getIntOr("Level", 1), 1, MAX_LEVEL));
        entityData.set(XP, Math.max(0, tag.getIntOr("Xp", 0)));
        // A save with no LastPack reads as Long.MIN_VALUE, meaning never packed;
        // addAdditionalSaveData omits the key in that case to match.
        lastPack = tag.getLongOr("LastPack", Long.MIN_VALUE);
        prizePaid = tag.getBooleanOr("PrizePaid", false);
        damageBook.clear();
        boolean hadBook = false;
        for (ValueInput leaf : tag.childrenListOrEmpty("DamageBook")) {
            Optional<UUID> id = leaf.read("Id", UUIDUtil.CODEC);
            // An entry without a readable Id is skipped and does not count toward hadBook.
            if (id.isEmpty()) continue;
            hadBook = true;
            Wound line = new Wound(leaf.getLongOr("First", 0L));
            line.points = leaf.getFloatOr("Pts", 0.0F);
            line.shots = leaf.getIntOr("N", 0);
            line.lastBlow = leaf.getLongOr("Last", 0L);
            line.fromShip = leaf.read("Ship", UUIDUtil.CODEC).orElse(null);
            damageBook.put(id.get(), line);
        }
        // Older saves kept only a shot count per shooter: rebuild the points from it, counted from now.
        if (!hadBook) {
            long now = this.level().getGameTime();
            for (ValueInput leaf : tag.childrenListOrEmpty("HitsBy")) {
                Optional<UUID> id = leaf.read("Id", UUIDUtil.CODEC);
                if (id.isEmpty()) continue;
                Wound line = new Wound(now);
                line.shots = leaf.getIntOr("N", 0);
                line.points = line.shots * ROUND_SHOT;
                damageBook.put(id.get(), line);
            }
        }
        String furniture = tag.getStringOr("Furniture", EMPTY_FURNITURE);
        // The limit of -1 keeps trailing empty fields, so the split length matches the number of
        // fields written.
        String[] stored = furniture.split(";", -1);
        String[] slots = new String[ShipGeometry.FURNITURE_SLOTS.length];
        Arrays.fill(slots, "-");
        // Keeps the stored slots that fit and pads the rest with "-", so a save holding fewer or
        // more slots than FURNITURE_SLOTS still loads at the current length; anything past the end
        // is dropped.
        System.arraycopy(stored, 0, slots, 0, Math.min(stored.length, ShipGeometry.FURNITURE_SLOTS.length));
        // Drop any stored "|o" mark from slot 2 onward.
        for (int i = 2; i < slots.length; i++) {
            if (slots[i].endsWith("|o")) slots[i] = slots[i].substring(0, slots[i].length() - 2);
        }
        entityData.set(FURNITURE, String.join(";", slots));
        String guns = tag.getStringOr("Cannons", EMPTY_CANNONS);
        // The stored cannon string is only taken when it splits into exactly one field per gun
        // station; any other count leaves the synced value as it was.
        if (guns.split(";", -1).length == ShipGeometry.GUN_STATIONS.length) entityData.set(CANNONS, guns);
        String hands = tag.getStringOr("Sailors", EMPTY_SAILORS);
        String[] written = hands.split(";", -1);
        // Accepts one to 20 stored sailor fields and pads the rest with "-", so the synced value
        // always splits into 20 fields; more than 20 leaves the synced value as it was.
        if (written.length > 0 && written.length <= MAX_BERTHS) {
            String[] full = new String[MAX_BERTHS];
            Arrays.fill(full, "-");
            System.arraycopy(written, 0, full, 0, written.length);
            entityData.set(SAILORS, String.join(";", full));
        }
        entityData.set(SKIPPER, tag.getStringOr("Skipper", ""));
        for (int i = 0; i < chestInventories.length; i++) {
            final int slot = i;
            // Chests are created only for slots that have saved contents, and at most 27 items are
            // loaded into each.
            tag.child("ChestInv" + i).ifPresent(chestIn -> {
                NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
                ContainerHelper.loadAllItems(chestIn, items);
                SimpleContainer chest = chestInventory(slot);
                for (int j = 0; j < items.size(); j++) chest.setItem(j, items.get(j));
            });
        }
        // The cabin chest always loads as closed, whatever state it was in when saved.
        entityData.set(CABIN_CHEST_OPEN, false);
        tag.child("CabinChest").ifPresent(chestIn -> {
            NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
            ContainerHelper.loadAllItems(chestIn, items);
            SimpleContainer chest = cabinChest();
            for (int j = 0; j < items.size(); j++) chest.setItem(j, items.get(j));
        });
        tag.child("CabinStand").ifPresent(standIn -> ContainerHelper.loadAllItems(standIn, standGear));
        tag.child("FurnaceItems").ifPresent(furnaceIn -> {
            NonNullList<ItemStack> cooking = NonNullList.withSize(3, ItemStack.EMPTY);
            ContainerHelper.loadAllItems(furnaceIn, cooking);
            SimpleContainer furnace = furnaceItems();
            for (int j = 0; j < cooking.size(); j++) furnace.setItem(j, cooking.get(j));
        });
        furnaceData.set(0, tag.getIntOr("FurnaceLit", 0));
        furnaceData.set(1, tag.getIntOr("FurnaceLitDuration", 0));
        furnaceData.set(2, tag.getIntOr("FurnaceCooking", 0));
        // With no saved value, the total cook time defaults to 200 ticks.
        furnaceData.set(3, tag.getIntOr("FurnaceCookTotal", 200));
        furnaceXp = tag.getFloatOr("FurnaceXp", 0.0F);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
        tag.putFloat("Speed", speed);
        for (int i = 0; i < SAIL_COLORS.size(); i++) {
            tag.putString("SailColor" + i, getSailColor(i).getSerializedName());
        }
        tag.putByte("AnchorState", entityData.get(ANCHOR_STATE));
        tag.putFloat("AnchorProgress", anchorProgress());
        tag.putFloat("CapstanAngle", capstanAngle());
        tag.putFloat("AnchorDepth", anchorDepth());
        tag.putFloat("Hull", hull());
        tag.putBoolean("Aground", aground);
        tag.putBoolean("Afoul", afoulOfAShip);
        tag.putInt("GoingDown", entityData.get(GOING_DOWN));
        tag.putInt("Combat", entityData.get(COMBAT));
        tag.putFloat("SinkFrom", entityData.get(SINK_FROM));
        tag.putFloat("SinkTo", entityData.get(SINK_TO));
        tag.putInt("Level", rating());
        tag.putInt("Xp", xp());
        tag.putBoolean("PrizePaid", prizePaid);
        if (!damageBook.isEmpty()) {
            long now = this.level().getGameTime();
            ValueOutput.ValueOutputList book = tag.childrenList("DamageBook");
            // Tallies that have bled out are not saved.
            for (Map.Entry<UUID, Wound> line : damageBook.entrySet()) {
                Wound his = line.getValue();
                // Entries whose weighed points come to zero or less at save time are not written.
                // They stay in memory until the map is next rebuilt.
                if (weigh(his.points, his.lastBlow, now) <= 0.0F) continue;
                ValueOutput leaf = book.addChild();
                leaf.store("Id", UUIDUtil.CODEC, line.getKey());
                leaf.putFloat("Pts", his.points);
                leaf.putInt("N", his.shots);
                leaf.putLong("First", his.firstBlow);
                leaf.putLong("Last", his.lastBlow);
                if (his.fromShip != null) leaf.store("Ship", UUIDUtil.CODEC, his.fromShip);
            }
        }
        // The key is omitted when never packed, and the reader's default restores Long.MIN_VALUE.
        if (lastPack != Long.MIN_VALUE) tag.putLong("LastPack", lastPack);
        tag.putString("Furniture", entityData.get(FURNITURE));
        tag.putString("Cannons", entityData.get(CANNONS));
        tag.putString("Sailors", entityData.get(SAILORS));
        tag.putString("Skipper", entityData.get(SKIPPER));
        for (int i = 0; i < chestInventories.length; i++) {
            // Slots whose chest was never created, or is empty, write nothing, and on load those
            // slots are left untouched.
            if (chestInventories[i] == null || chestInventories[i].isEmpty()) continue;
            NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
            for (int j = 0; j < 27; j++) items.set(j, chestInventories[i].getItem(j));
            ContainerHelper.saveAllItems(tag.child("ChestInv" + i), items);
        }
        if (cabinChest != null && !cabinChest.isEmpty()) {
            NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
            for (int j = 0; j < 27; j++) items.set(j, cabinChest.getItem(j));
            ContainerHelper.saveAllItems(tag.child("CabinChest"), items);
        }
        // The stand is only written when it holds at least one item.
        if (!standGear.stream().allMatch(ItemStack::isEmpty)) {
            ContainerHelper.saveAllItems(tag.child("CabinStand"), standGear);
        }
        if (furnaceItems != null && !furnaceItems.isEmpty()) {
            NonNullList<ItemStack> cooking = NonNullList.withSize(3, ItemStack.EMPTY);
            for (int j = 0; j < 3; j++) cooking.set(j, furnaceItems.getItem(j));
            ContainerHelper.saveAllItems(tag.child("FurnaceItems"), cooking);
        }
        tag.putInt("FurnaceLit", furnaceData.get(0));
        tag.putInt("FurnaceLitDuration", furnaceData.get(1));
        tag.putInt("FurnaceCooking", furnaceData.get(2));
        tag.putInt("FurnaceCookTotal", furnaceData.get(3));
        tag.putFloat("FurnaceXp", furnaceXp);
    }
}
