package com.garrilin.client;

import com.garrilin.GarriLinMod;
import com.garrilin.ship.ShipGeometry;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Render state for one pirate ship. */
public class PirateShipRenderState extends EntityRenderState {
	public float yRot;
	public float sinkProgress;
	/** The dye of each sail, by sail. */
	public final DyeColor[] sailColors = new DyeColor[GarriLinMod.SAIL_NAMES.size()];
	public float capstanAngle;
	public float anchorDrop;
	public float cabinChestLid;
	public float wheelAngle;
	public float rudderAngle;
	/**
	 * Starts empty; the filler is expected to size furniture and chestLids together.
	 */
	public String[] furniture = new String[0];
	/** Each chest's lid, by slot. */
	public float[] chestLids = new float[0];
	/** A ghost block per furniture slot. */
	public final BlockState[] ghosts = new BlockState[ShipGeometry.FURNITURE_SLOTS.length];
	/** Where each ghost stands. */
	public final Vec3[] ghostAt = new Vec3[ShipGeometry.FURNITURE_SLOTS.length];

	public boolean wantsShown;
	public float wantSpin;
	public float wantBob;
	/** The wanted items per furniture slot. */
	public final Item[] wantFirst = new Item[ShipGeometry.FURNITURE_SLOTS.length];
	public final Item[] wantSecond = new Item[ShipGeometry.FURNITURE_SLOTS.length];
	/** Per gun station: whether it shows a want. */
	public final boolean[] gunWant = new boolean[ShipGeometry.GUN_STATIONS.length];

	/** One gun at a gun station. */
	public static final class Gun {
		public boolean mounted;
		public boolean portLid;
		public boolean ghost;
		public float recoil;
		public float trained;
		public float laid;
		public boolean loaded;
		public boolean loading;
		/** The current loading stage, or -1 for none. */
		public int loadStage = -1;
		public int stageKind;
		public float stageProgress;
	}

	/**
	 * Entries start null and are sized to GUN_STATIONS, matching gunWant and gunInRange by index.
	 */
	public final Gun[] guns = new Gun[ShipGeometry.GUN_STATIONS.length];
	public final boolean[] gunInRange = new boolean[ShipGeometry.GUN_STATIONS.length];

	public boolean barShown;
	/** How full the bar draws. */
	public float barFull;
	@Nullable
	public String barRating;
	@Nullable
	public String barTally;
}
