package com.garrilin.ship;

import com.garrilin.PirateArmorItem;
import com.garrilin.GarriLinMod;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.Unit;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredItem;

import org.jetbrains.annotations.Nullable;

/**
 * A pirate crewman. On spawn he is dressed in one of two red pirate outfits and given a cutlass or
 * sabre, all unbreakable and never dropped. His blade is drawn while he has a live target and
 * sheathed again some time after. When his target stands on a ship he is not on, he swims to that
 * ship's ladder and climbs aboard.
 */
public class PirateEntity extends Monster implements LadderHand {

    public static final double MAX_HEALTH = 20.0D;

    /** Armour points per worn piece, indexed by {@link EquipmentSlot#getIndex()} (feet to head). */
    private static final int[] ARMOUR_POINTS = { 1, 4, 5, 2 };

    /** Whether the blade is out of its sheath far enough to be held. */
    private static final EntityDataAccessor<Boolean> DRAWN =
            SynchedEntityData.defineId(PirateEntity.class, EntityDataSerializers.BOOLEAN);

    /** The blade he carries, whether drawn or not. */
    private static final EntityDataAccessor<ItemStack> BLADE =
            SynchedEntityData.defineId(PirateEntity.class, EntityDataSerializers.ITEM_STACK);

    /** Ticks into the draw (0 sheathed, 16 fully drawn), synced so the client can animate it. */
    private static final EntityDataAccessor<Integer> DRAW_CLOCK =
            SynchedEntityData.defineId(PirateEntity.class, EntityDataSerializers.INT);

    /** Draw clock value from which the blade is in his main hand. */
    private static final int GRIP_AT = 5;

    /** Ticks the blade stays out after his target is gone. */
    private static final int BLADE_HOLD = 20 * 30;

    /**
     * Counts down from BLADE_HOLD once he has no live target; while above zero the blade keeps
     * drawing or stays drawn.
     */
    private int bladeHold;

    /** Last tick's draw clock, for interpolation on the client. */
    private int clockO;
    /** This tick's draw clock as the client took it; the synced value may already be the next. */
    private int clock;

    /** {@code 0} when not at a gun, otherwise {@code n + 1} for the {@code n}th {@link ShipGeometry#GUN_STATIONS} gun. */
    private static final EntityDataAccessor<Byte> SERVING =
            SynchedEntityData.defineId(PirateEntity.class, EntityDataSerializers.BYTE);

    /** The raider ship whose crew he belongs to, if any. */
    @Nullable
    private UUID raiderShip;

    /** His post in that raider's crew, or {@code -1}. */
    private int raiderPost = -1;

    /** Set once he has been cast adrift; he then refuses targets and vanishes when no player is near. */
    private boolean fleeing;

    /** Player distance beyond which a fleeing pirate is discarded. */
    private static final double ESCAPED_AT = 128.0D;

    /** Ticks until the ship-under-him check is repeated. */
    private int plankClock;

    /**
     * Cached result of the last ship-under-him check; only valid together with plankClock.
     */
    private boolean planks;

    /** Distance from the ladder foot within which he swims for the target's ship. */
    private static final double SWIM_FOR_HER = 20.0D;

    /** Distance from the ladder foot within which he grabs the ladder. */
    private static final double GRAB_HER = 2.6D;

    /** Horizontal swimming speed in blocks per tick. */
    private static final double SWIM_PACE = 0.11D;

    /** Distance within which he keeps his current target rather than dropping it. */
    private static final double GRUDGE = 60.0D;

    /** Set when he went down with his ship: no loot and no experience. */
    private boolean lostWithHer;

    public PirateEntity(EntityType<? extends PirateEntity> type, Level level) {
        super(type, level);
        // Persistence is forced here and again through removeWhenFarAway and
        // requiresCustomPersistence, so a crewman is never despawned for distance; only a fleeing
        // pirate leaves, by discarding himself in aiStep.
        setPersistenceRequired();
        // A zero malus lets him path across rails on decks and through the ship's rails instead of
        // treating them as walls.
        setPathfindingMalus(PathType.UNPASSABLE_RAIL, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.ATTACK_DAMAGE, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // The attack goal is handed onPlanking so it can tell whether he is standing on a ship.
        goalSelector.addGoal(1, new CrewAttackGoal(this, 1.0D, this::onPlanking));
        // no wandering while standing on a ship
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8D) {
            @Override
            public boolean canUse() {
                return !PirateEntity.this.onPlanking() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return !PirateEntity.this.onPlanking() && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        // strikes back at attackers, but never at another pirate
        targetSelector.addGoal(1, new HurtByTargetGoal(this, PirateEntity.class).setAlertOthers());
        // hunts hostile mobs other than pirates
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false,
                (target, level) -> target instanceof Enemy && !(target instanceof PirateEntity)));
    }

    /** Whether a ship is under him; rechecked every 10 ticks. */
    public boolean onPlanking() {
        // The check is throttled because shipUnder is called from several goals every tick;
        // setting plankClock to 0 forces a fresh check on the next call.
        if (--plankClock <= 0) {
            plankClock = 10;
            planks = SailorShips.shipUnder(this) != null;
        }
        return planks;
    }

    /**
     * When his target stands on a ship he is not on, swims towards the foot of that ship's ladder on
     * his side and, once close enough, climbs onto it.
     */
    private void mindTheBoarding() {
        if (isPassenger()) {
            return;
        }
        LivingEntity prey = getTarget();
        if (prey == null || !prey.isAlive()) {
            return;
        }
        PirateShipEntity hers = SailorShips.shipUnder(prey);
        if (hers == null || SailorShips.shipUnder(this) == hers) {
            return;
        }
        // Working in the ship's model frame makes the sign of x tell which side of her he is on,
        // whatever her heading, so he makes for the ladder nearest him.
        Vec3 model = ShipGeometry.toModelOffset(position().subtract(hers.position()), hers.getYRot());
        int side = model.x < 0.0D ? -1 : 1;
        Vec3 foot = ShipGeometry.ladderFoot(hers, side);

        double off = distanceToSqr(foot);
        if (off > SWIM_FOR_HER * SWIM_FOR_HER) {
            return;
        }
        // If the ship refuses to take him onto the ladder he falls through and keeps swimming
        // toward its foot.
        if (off < GRAB_HER * GRAB_HER && hers.putHimOnHerLadder(this, side)) {
            return;
        }
        // swim straight for the ladder foot, staying afloat in water
        Vec3 flat = new Vec3(foot.x - getX(), 0.0D, foot.z - getZ());
        double far = flat.length();
        // At the ladder foot the direction is undefined, so he stops steering rather than divide
        // by nearly zero.
        if (far < 1.0E-4D) {
            return;
        }
        // Normalises to SWIM_PACE per tick, e.g. a 10-block gap becomes a 0.11-block stroke along
        // it.
        Vec3 stroke = flat.scale(SWIM_PACE / far);
        Vec3 way = getDeltaMovement();
        // In water a small upward push of at least 0.06 keeps his head above the surface; on land
        // his vertical motion is left alone.
        setDeltaMovement(stroke.x, isInWater() ? Math.max(way.y, 0.06) : way.y, stroke.z);
        // Minecraft yaw is measured from +Z, so atan2 gives the heading from +X and 90 degrees is
        // taken off.
        setYRot((float) Math.toDegrees(Mth.atan2(stroke.z, stroke.x)) - 90.0F);
        setYHeadRot(getYRot());
        yBodyRot = getYRot();
    }

    @Override
    public int ladderWish() {
        return 1;
    }

    /** Forces the ship-under-him check to rerun on the next call. */
    @Override
    public void offTheLadder(PirateShipEntity ship, boolean lost) {
        plankClock = 0;
    }

    /** Pirates never attack each other. */
    @Override
    public boolean canAttack(LivingEntity target) {
        return !(target instanceof PirateEntity) && super.canAttack(target);
    }

    /**
     * Ignores pirates as targets, takes no new target while fleeing, and refuses to clear his target
     * while his grudge still holds.
     */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // This blocks pirates as targets even when they are offered by goals or by other code.
        if (target instanceof PirateEntity) {
            return;
        }
        if (fleeing && target != null) {
            return;
        }
        // A clear request is ignored while his target is alive and within GRUDGE, so goals that
        // lose sight cannot drop a chase; goAdrift sets fleeing first so its own clear goes
        // through.
        if (target == null && grudgeHolds()) {
            return;
        }
        super.setTarget(target);
    }

    /** Whether his current target is alive and within {@link #GRUDGE} while he is not fleeing. */
    private boolean grudgeHolds() {
        LivingEntity prey = getTarget();
        return prey != null && prey.isAlive() && !fleeing
                && distanceToSqr(prey) <= GRUDGE * GRUDGE;
    }

    /** Casts him adrift: he leaves his crew and gun, drops his target and starts fleeing. */
    public void goAdrift() {
        fleeing = true;
        raiderShip = null;
        raiderPost = -1;
        // Passing -1 stores 0 in SERVING, meaning no gun.
        setServing(-1);
        setTarget(null);
    }

    public boolean adrift() {
        return fleeing;
    }

    /** While fleeing, a point 48 blocks directly away from the nearest player; otherwise {@code null}. */
    @Nullable
    public Vec3 fleeDestination() {
        if (!fleeing) {
            return null;
        }
        // Searching 1.25 times ESCAPED_AT (160 blocks) keeps a destination for a little longer
        // than the 128-block range at which he is discarded.
        Player near = level().getNearestPlayer(this, ESCAPED_AT * 1.25D);
        if (near == null) {
            return null;
        }
        Vec3 away = new Vec3(getX() - near.getX(), 0.0D, getZ() - near.getZ());
        // When he stands right on the player the direction is undefined, so he flees along +X
        // instead.
        if (away.lengthSqr() < 1.0E-4D) {
            away = new Vec3(1.0D, 0.0D, 0.0D);
        }
        return position().add(away.normalize().scale(48.0D));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DRAWN, false);
        builder.define(BLADE, ItemStack.EMPTY);
        builder.define(DRAW_CLOCK, 0);
        builder.define(SERVING, (byte) 0);
    }

    /** Makes him part of the given raider ship's crew at the given post. */
    public void joinRaider(UUID ship, int postIndex) {
        raiderShip = ship;
        raiderPost = postIndex;
    }

    /** Whether he belongs to the crew of {@code ship}. */
    public boolean crewOf(UUID ship) {
        return ship.equals(raiderShip);
    }

    /** His post in his raider crew, or {@code -1}. */
    public int raiderPost() {
        return raiderPost;
    }

    /** The {@link ShipGeometry#GUN_STATIONS} index of the gun he serves, or {@code -1} if none or out of range. */
    public int gunHeIsServing() {
        byte work = entityData.get(SERVING).byteValue();
        // Values past the gun list, such as an old or corrupt stored value, read as no gun rather
        // than an out-of-range index.
        return work >= 1 && work <= ShipGeometry.GUN_STATIONS.length ? work - 1 : -1;
    }

    /** Puts him at gun {@code gun}, or at none if negative. Server side only. */
    public void setServing(int gun) {
        // Stored plus one so 0 can mean no gun; the byte holds guns 0 to 126.
        byte work = (byte) (gun < 0 ? 0 : gun + 1);
        // The set is skipped when unchanged so no needless sync packet is sent.
        if (!level().isClientSide() && entityData.get(SERVING).byteValue() != work) {
            entityData.set(SERVING, work);
        }
    }

    /** Reports a landed hit by a living attacker to his raider ship. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Only a hit that landed is reported, and only when the attacker is a living entity and
        // his raider ship can be found near him.
        boolean landed = super.hurtServer(level, source, amount);
        if (landed && !level().isClientSide() && raiderShip != null
                && source.getEntity() instanceof LivingEntity striker
                && SailorShips.byId(level(), raiderShip, position()) instanceof PirateRaiderShipEntity her) {
            her.crewStruck(striker);
        }
        return landed;
    }

    /** The blade he carries. */
    public ItemStack blade() {
        return entityData.get(BLADE);
    }

    /** Draw progress from 0 to 1 at {@code partialTick}. */
    public float drawArc(float partialTick) {
        // Divides by 16, the fully drawn clock value, so the result runs from 0 to 1.
        return Mth.lerp(partialTick, clockO, clock) / 16.0F;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) {
            // The client only records this tick's and the previous clock for interpolation; all
            // blade and boarding logic runs on the server.
            clockO = clock;
            clock = entityData.get(DRAW_CLOCK);
            return;
        }
        mindTheBlade();
        mindTheBoarding();
        // a fleeing pirate vanishes once no player is within reach
        if (fleeing && tickCount % 20 == 0
                && level().getNearestPlayer(this, ESCAPED_AT) == null) {
            discard();
        }
    }

    /**
     * Advances the draw clock towards drawn while he has a live target or {@link #BLADE_HOLD} has not
     * run out, and back towards sheathed otherwise, playing the draw and sheathe sounds and putting
     * the blade in his main hand past {@link #GRIP_AT}.
     */
    private void mindTheBlade() {
        ItemStack carried = entityData.get(BLADE);
        // A pirate without a blade skips the whole draw cycle and his main hand is left as it is.
        if (carried.isEmpty()) {
            return;
        }
        if (getTarget() != null && getTarget().isAlive()) {
            bladeHold = BLADE_HOLD;
        } else if (bladeHold > 0) {
            bladeHold--;
        }
        boolean out = bladeHold > 0;
        int clock = entityData.get(DRAW_CLOCK);
        if (out && clock < 16) {
            // The draw sound plays only when leaving fully sheathed, and the sheathe sound only
            // when leaving fully drawn, so a reversal mid-draw is silent.
            if (clock == 0) {
                playSound(GarriLinMod.SWORD_DRAW.get(), 0.8F, 0.95F + random.nextFloat() * 0.1F);
            }
            clock++;
        } else if (!out && clock > 0) {
            if (clock == 16) {
                playSound(GarriLinMod.SWORD_SHEATHE.get(), 0.8F, 0.95F + random.nextFloat() * 0.1F);
            }
            clock--;
        } else {
            // Nothing is written when the clock is at rest, avoiding a sync and a hand update
            // every tick.
            return;
        }
        entityData.set(DRAW_CLOCK, clock);
        entityData.set(DRAWN, clock >= GRIP_AT);
        // A copy goes in the hand so the synced BLADE stack and the held stack are separate
        // objects.
        setItemSlot(EquipmentSlot.MAINHAND, clock >= GRIP_AT ? carried.copy() : ItemStack.EMPTY);
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        EntitySpawnReason reason, @Nullable SpawnGroupData groupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, reason, groupData);
        // He is always right-handed, to match getMainArm and the draw animation.
        setLeftHanded(false);
        dressHim();
        armHim();
        // his kit never drops
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            setDropChance(slot, 0.0F);
        }
        return data;
    }

    /** Dresses him in one of the two red pirate outfits, chosen at random. */
    protected void dressHim() {
        // Each outfit list is read in the order head, chest, legs, feet and must hold at least
        // four items.
        List<DeferredItem<PirateArmorItem>> kit = random.nextBoolean()
                ? GarriLinMod.PIRATE_OUTFIT_1_RED_ITEMS
                : GarriLinMod.PIRATE_OUTFIT_2_RED_ITEMS;
        setItemSlot(EquipmentSlot.HEAD, nailed(kit.get(0).get()));
        setItemSlot(EquipmentSlot.CHEST, nailed(kit.get(1).get()));
        setItemSlot(EquipmentSlot.LEGS, nailed(kit.get(2).get()));
        setItemSlot(EquipmentSlot.FEET, nailed(kit.get(3).get()));
    }

    /** Gives him a cutlass or a sabre at random. */
    protected void armHim() {
        setBlade(nailed(random.nextBoolean() ? GarriLinMod.CUTLASS.get() : GarriLinMod.SABRE.get()));
    }

    protected void setBlade(ItemStack blade) {
        entityData.set(BLADE, blade);
    }

    /** A stack of {@code item} marked unbreakable. */
    protected static ItemStack nailed(Item item) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.UNBREAKABLE, Unit.INSTANCE);
        return stack;
    }

    @Override
    public int getArmorValue() {
        int points = 0;
        // Only the four armour slots count; each worn piece adds its entry from armourPoints,
        // giving 12 with a full outfit.
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            if (!getItemBySlot(slot).isEmpty()) {
                points += armourPoints()[slot.getIndex()];
            }
        }
        return points;
    }

    /** Armour points per piece, indexed by {@link EquipmentSlot#getIndex()}. */
    protected int[] armourPoints() {
        return ARMOUR_POINTS;
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    /** His armour takes no wear. */
    @Override
    protected void hurtArmor(DamageSource source, float amount) {
    }

    /** Emeralds dropped on death. */
    protected int emeraldsCarried() {
        return 1;
    }

    /** Experience dropped on death. */
    protected int experienceCarried() {
        return 5;
    }

    /** No loot table drops. */
    @Override
    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    /** Marks him as gone down with his ship, so he drops nothing. */
    public void lostWithHer() {
        lostWithHer = true;
    }

    /** Drops his emeralds unless he went down with his ship. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        // Going down with his ship also zeroes experience through getBaseExperienceReward and
        // shouldDropExperience.
        if (lostWithHer) {
            return;
        }
        spawnAtLocation(level, new ItemStack(Items.EMERALD, emeraldsCarried()));
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return lostWithHer ? 0 : experienceCarried();
    }

    @Override
    public boolean shouldDropExperience() {
        return !lostWithHer;
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (!blade().isEmpty()) {
            output.store("Blade", ItemStack.CODEC, blade());
        }
        if (raiderShip != null) {
            output.store("RaiderShip", UUIDUtil.CODEC, raiderShip);
            // The post is saved only with a ship; on load a missing post falls back to 0.
            output.putInt("RaiderPost", raiderPost);
        }
        output.putBoolean("Fleeing", fleeing);
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Keys absent from older saves keep the defaults: no blade, no crew, not fleeing.
        input.read("Blade", ItemStack.CODEC).ifPresent(blade -> entityData.set(BLADE, blade));
        input.read("RaiderShip", UUIDUtil.CODEC).ifPresent(ship -> {
            raiderShip = ship;
            raiderPost = input.getIntOr("RaiderPost", 0);
        });
        fleeing = input.getBooleanOr("Fleeing", false);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }

    /** Whether {@code candidate} is a pirate. */
    public static boolean isBuccaneer(Entity candidate) {
        return candidate instanceof PirateEntity;
    }

    /** Whether his blade is out. */
    public boolean drawn() {
        return entityData.get(DRAWN);
    }

    /** Swings his main arm with every attack. */
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        swing(InteractionHand.MAIN_HAND);
        return super.doHurtTarget(level, target);
    }

    @Override
    public boolean isPushable() {
        return true;
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        return super.canBeAffected(effect);
    }

    public static Class<PirateEntity> kind() {
        return PirateEntity.class;
    }

    @Override
    public boolean requiresCustomPersistence() {
        return true;
    }
}
