package com.garrilin.ship;
import com.garrilin.GarriLinMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class PirateShipEntity extends Entity
{

	// =================================================================
	// Deck chests
	// =================================================================

	/** Per furniture slot, the inventory of a chest placed there. */
	private final SimpleContainer[]		chestInventories	= new SimpleContainer[ShipGeometry.FURNITURE_SLOTS.length];

	/** The cannons, one entry per station, ';'-separated, "-" for an empty station. */
	private static final EntityDataAccessor<String>				CANNONS				= SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);

	/** Whether the cabin chest is open, synced so clients can swing its lid. */
	private static final EntityDataAccessor<Boolean>			CABIN_CHEST_OPEN	= SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BOOLEAN);
	/** The hidden entity standing in for the cabin chest. */
	@Nullable
	private CabinChestEntity									cabinChestButton;
	/** The cabin chair's seat. */
	@Nullable
	private CabinChairEntity									cabinChairSeat;
	/** The hull's single interior chest. */
	@Nullable
	private SimpleContainer										cabinChest;
	/** How many players have the cabin chest open. */
	private int													cabinChestWatchers;
	/** The lid's opening: this tick, and the previous one. */
	private float												cabinLid;
	private float												cabinLidO;


	// =================================================================
	// The cabin furnace
	//
	// One furnace per ship: its inventory and the container data its
	// menu shows.
	// =================================================================

	/** The furnace's input, fuel and output slots. */
	@Nullable
	private SimpleContainer										furnaceItems;
	/** Burn remaining, burn total, cook progress, cook total -- the four
	 *  numbers the furnace menu draws its flame and arrow from. */
	private final SimpleContainerData							furnaceData			= new SimpleContainerData(4);
	/** Experience earned by smelting. */
	private float												furnaceXp;
	private static final RecipeManager.CachedCheck<net.minecraft.world.item.crafting.SingleRecipeInput, net.minecraft.world.item.crafting.SmeltingRecipe>		SMELTING			= RecipeManager.createCheck(RecipeType.SMELTING);
	/** The cabin's armour stand. */
	@Nullable
	private CabinStandEntity									cabinStand;
	/** The cabin's book. */
	@Nullable
	private CabinBookEntity										cabinBook;

	/** Per furniture slot: blows landed, and the tick of the last one. */
	private final int[]											furnitureHitCount	= new int[ShipGeometry.FURNITURE_SLOTS.length];
	private final long[]										furnitureLastHit	= new long[ShipGeometry.FURNITURE_SLOTS.length];

	private InteractionResult openCabinFurnace(final Player player, final int slot)
	{
		final SimpleContainer							items	= furnaceItems();
		player.openMenu(new SimpleMenuProvider((id,inv,p) -> new net.minecraft.world.inventory.FurnaceMenu(id,inv,items,furnaceData),Component.translatable("container.furnace")));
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
			final net.minecraft.world.item.crafting.SingleRecipeInput													in	= new net.minecraft.world.item.crafting.SingleRecipeInput(input);
			final net.minecraft.world.item.crafting.RecipeHolder<net.minecraft.world.item.crafting.SmeltingRecipe>		recipe	= input.isEmpty()?null:SMELTING.getRecipeFor(in,serverLevel).orElse(null);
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
						final net.minecraft.world.item.Item													spent	= fuel.getItem();
						fuel.shrink(1);
						if (fuel.isEmpty())
						{
							final net.minecraft.world.item.ItemStackTemplate								shard	= spent.getCraftingRemainder();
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
		if (input.is(net.minecraft.world.item.Items.WET_SPONGE.asItem())&&!items.getItem(1).isEmpty()&&items.getItem(1).is(net.minecraft.world.item.Items.BUCKET))
			items.setItem(1,new ItemStack(net.minecraft.world.item.Items.WATER_BUCKET));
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
		entityData.set(CABIN_CHEST_OPEN,Boolean.valueOf(open));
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

	public boolean furnitureHit(final int slot0, final Player player)
	{
		// A hit on a hold slot goes to its bunk slot when furniture stands there.
		final int				slot	= ((ShipGeometry.isHoldSlot(slot0)&&!ShipGeometry.isBunkSlot(slot0)&&!furniture(ShipGeometry.bunkSlotOf(slot0)).isEmpty())?ShipGeometry.bunkSlotOf(slot0):slot0);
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
			furnitureHitCount[slot] = 0;	// too long since the last blow: count again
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
	public boolean furnitureBreak(final int slot0)
	{
		final int				slot	= ((ShipGeometry.isHoldSlot(slot0)&&!ShipGeometry.isBunkSlot(slot0)&&!furniture(ShipGeometry.bunkSlotOf(slot0)).isEmpty())?ShipGeometry.bunkSlotOf(slot0):slot0);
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
			final net.minecraft.world.item.Item												item	= BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
			final net.minecraft.world.entity.item.ItemEntity								drop	= new net.minecraft.world.entity.item.ItemEntity(serverLevel,spot.x,spot.y,spot.z,new ItemStack(item));
			serverLevel.addFreshEntity(drop);
			if (chestInventories[slot]!=null)
			{
				net.minecraft.world.Containers.dropContents(serverLevel,at,chestInventories[slot]);
				chestInventories[slot].clearContent();
			}
			// Slot 23 is the furnace. Its contents, progress and stored experience go with it, so
			// a new furnace starts empty.
			if ((slot==23)&&(furnaceItems!=null))
			{
				net.minecraft.world.Containers.dropContents(serverLevel,at,furnaceItems);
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

	/** Players asleep in the ship's beds, by UUID. */
	private final java.util.Map<java.util.UUID,SleepingCrew>	sleepers		= new java.util.HashMap<>();

	private static final class SleepingCrew
	{
		final int		slot;
		final Vec3		stoodAt;
		/**
		 * The move onto the mattress is delayed two ticks, after the sleep has started.
		 */
		int				tuckIn	= 2;			// ticks until they are moved onto the mattress

		SleepingCrew(int slot, Vec3 stoodAt)
		{
			this.slot = slot;
			this.stoodAt = stoodAt;
		}
	}

	private void tendSleepers()
	{
		if (level().isClientSide()||sleepers.isEmpty())
			return;
		final java.util.Iterator<java.util.Map.Entry<java.util.UUID,SleepingCrew>>		it	= sleepers.entrySet().iterator();
		while (it.hasNext())
		{
			final java.util.Map.Entry<java.util.UUID,SleepingCrew>	entry	= it.next();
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
				final float					y	= Math.round(getYRot()/90F)*90F+180F;
				crew.connection.teleport(mat.x,mat.y,mat.z,y,0);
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

}
