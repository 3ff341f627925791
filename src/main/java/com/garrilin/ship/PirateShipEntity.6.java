package com.garrilin.ship;

import com.mojang.logging.LogUtils;
import com.garrilin.GarriLinMod;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class PirateShipEntity extends Entity {
        /** One cannon station per gun port, indexed like ShipGeometry.GUN_STATIONS. */
        final CannonStationEntity[] gunStations =
                        new CannonStationEntity[ShipGeometry.GUN_STATIONS.length];

	public static final float ROUND_SHOT = 5.0f;

	private static final EntityDataAccessor<Byte> ANCHOR_STATE =
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.BYTE);
	private static final EntityDataAccessor<Float> ANCHOR_PROGRESS =
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
	/** How far the capstan is wound, in degrees. */
	private static final EntityDataAccessor<Float> CAPSTAN_ANGLE =
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<String> CAPSTAN_PUSHER =
			SynchedEntityData.defineId(PirateShipEntity.class, EntityDataSerializers.STRING);

        /** Direction of the current capstan push; cleared once the anchor is fully up. */
        private boolean pusherForward;

	/** Game time of the last paid recall. */
	private long lastRecall = Long.MIN_VALUE;

	/** Game time at which the ship was last packed. */
	private long lastPack = Long.MIN_VALUE;

	/** Ticks until the next watch check. */
	private int watchClock;

	/** The deck map is logged once, on the first post handed out. */
	private static boolean deckMapReported;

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
        	if (!spendHerPurse(captain, 20)) {
                	GarriLinMod.actionBar(captain, Component.translatable(
                        	"message.garrilin.no_emeralds", 20), true);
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
		for (SailorEntity hand : level().getEntitiesOfClass(SailorEntity.class, getBoundingBox().inflate(512.0),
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
		watchClock = 2400;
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
			if (relieved >= 2) {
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
		float y = -yaw * Mth.DEG_TO_RAD;
		float p = -pitch * Mth.DEG_TO_RAD;
		float cp = Mth.cos(p);
		return new Vec3(Mth.sin(y) * cp, Mth.sin(p), Mth.cos(y) * cp);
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
					continue; // already posted at a cannon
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
		if (entityData.get(ANCHOR_STATE) == 2 && !capstanPusher().isPresent()) {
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
			entityData.set(ANCHOR_STATE, (byte) 0);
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

	private final ArrayDeque<Integer> toFire = new ArrayDeque<>();
	private int nextGun;
	@Nullable
	private UUID firedBy;
	private int salvo;
	public static final float BASE_HULL = 100.0f;
	public static final float HULL_PER_LEVEL = 2.0f;
}
