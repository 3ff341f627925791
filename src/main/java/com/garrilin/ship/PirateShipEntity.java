package com.garrilin.ship;

import com.garrilin.GarriLinMod;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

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
		int tuckIn = 2;

		SleepingCrew(int slot, Vec3 stoodAt) {
			this.slot = slot;
			this.stoodAt = stoodAt;
		}
	}

	/** The players asleep aboard, by UUID. */
	private final Map<UUID, SleepingCrew> sleepers = new HashMap<>();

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

	private final FurnitureSlotEntity[] furnitureSlots = new FurnitureSlotEntity[ShipGeometry.FURNITURE_SLOTS.length];

	/** The 27-slot inventory of each chest, by furniture slot, created on first use. */
	private final SimpleContainer[] chestInventories = new SimpleContainer[ShipGeometry.FURNITURE_SLOTS.length];

	// ---- cannons ---------------------------------------------------------------
	/** One entry per gun station, {@code "-"} when empty. */
	private static final EntityDataAccessor<String> CANNONS = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);
	/**
	 * This holds one "-" per gun station, in the same format as the furniture string.
	 */
	private static final String EMPTY_CANNONS = String.join(";", Collections.nCopies(ShipGeometry.GUN_STATIONS.length, "-"));

	final CannonStationEntity[] gunStations = new CannonStationEntity[ShipGeometry.GUN_STATIONS.length];

	/** One entry per berth, {@code "-"} when free. */
	public static final int MAX_BERTHS = 20;
	private static final EntityDataAccessor<String> SAILORS = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);
	/**
	 * This holds one "-" per berth, MAX_BERTHS entries in all.
	 */
	private static final String EMPTY_SAILORS = String.join(";", Collections.nCopies(MAX_BERTHS, "-"));

	// ---- anchor ----------------------------------------------------------------
	private static final EntityDataAccessor<Byte> ANCHOR_STATE = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE);
	private static final EntityDataAccessor<Float> ANCHOR_PROGRESS = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
	/** The capstan's turn, in degrees. */
	private static final EntityDataAccessor<Float> CAPSTAN_ANGLE = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
	/** Who is pushing the capstan; an empty string is nobody. */
	private static final EntityDataAccessor<String> CAPSTAN_PUSHER = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);
	private static final EntityDataAccessor<Float> PUSHER_PHASE = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
	/** How far the anchor lies below the ship. */
	private static final EntityDataAccessor<Float> ANCHOR_DEPTH = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);

	private static final byte ANCHOR_STOWED = 0;
	private static final byte ANCHOR_FALLING = 1;
	private static final byte ANCHOR_DOWN = 2;

	private static final float FALL_PER_TICK = 0.1f;

	// ---- capstan and anchor animation -------------------------------------------
	public float capstanAngleO;
	public float anchorDropO;
	private float capstanAngleCached;
	private float anchorDropCached;

	@Nullable
	private CapstanEntity capstanButton;
	/** Which way the pusher's stroke is headed. */
	private boolean pusherForward;

	/** The colour of each of the six sails. */
	private static final List<EntityDataAccessor<Byte>> SAIL_COLORS = List.of(
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE),
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE),
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE),
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE),
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE),
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE));

	private final ShipCollisionPart[] parts;
	private int lerpSteps;
	private double lerpX;
	private double lerpY;
	private double lerpZ;
	private double lerpYRot;
	private float speed;
	private float turn;
	private boolean afloat;
	@Nullable
	private Vec3 carriedFrom;
	private float carriedFacing;
	private float wheelAngle;
	private float wheelAngleO;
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
		entityData.set(LEVEL, Mth.clamp(rating, 1, 25));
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
	private static final EntityDataAccessor<Boolean> CABIN_CHEST_OPEN = SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BOOLEAN);
	@Nullable
	private CabinChestEntity cabinChestButton;
	@Nullable
	private CabinChairEntity cabinChairSeat;
	@Nullable
	private SimpleContainer cabinChest;
	private int cabinChestWatchers;
	private float cabinLid;
	private float cabinLidO;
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
	private final SimpleContainerData furnaceData = new SimpleContainerData(4);
	private float furnaceXp;

	private static final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> SMELTING =
			RecipeManager.createCheck(RecipeType.SMELTING);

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
}
