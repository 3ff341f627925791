package com.garrilin.ship;

import com.garrilin.BladeItem;
import com.garrilin.FirearmItem;
import com.garrilin.GarriLinMod;
import com.garrilin.MusketBallEntity;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A sailor signed on to a player. He follows his officer ashore, aboard and by boat, holds a post
 * on a ship, serves her guns and capstan, backs his officer in a fight, and grows into a veteran
 * with every kill. His kit is four wells: a blade, a firearm and two pouches of musket balls, the
 * later wells opening as he levels up.
 */
public class SailorEntity extends TamableAnimal implements LadderHand {

    /** A green hand's veteran level, and the highest. */
    public static final int FIRST_LEVEL = 1;
    /**
     * Levelling stops here and his XP stays 0.
     */
    public static final int MAX_LEVEL = 25;

    /** The veteran level at which each kit well opens. */
    public static final int[] KIT_UNLOCK = { 1, 3, 3, 10 };

    /** Kit well of the blade. */
    private static final int BLADE_WELL = 0;
    /** Kit well of the firearm. */
    private static final int GUN_WELL = 1;

    /** Work value while on the capstan bars; 1 + gun while at a gun, 0 idle. */
    private static final byte ON_THE_BARS = 15;

    /**
     * Veteran level, FIRST_LEVEL to MAX_LEVEL; saved as "Veteran".
     */
    private static final EntityDataAccessor<Integer> VETERAN =
            SynchedEntityData.defineId(SailorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> XP =
            SynchedEntityData.defineId(SailorEntity.class, EntityDataSerializers.INT);
    /**
     * 0 idle, 1 to GUN_STATIONS.length for a gun, 15 on the bars. ON_THE_BARS must stay above the
     * gun count, or gunHeIsServing reads it as a gun.
     */
    private static final EntityDataAccessor<Byte> WORK =
            SynchedEntityData.defineId(SailorEntity.class, EntityDataSerializers.BYTE);
    /** The blade in his kit, synced for the scabbard. */
    private static final EntityDataAccessor<ItemStack> BLADE =
            SynchedEntityData.defineId(SailorEntity.class, EntityDataSerializers.ITEM_STACK);
    /** Ticks into the draw (0 sheathed, 16 fully drawn). */
    private static final EntityDataAccessor<Integer> DRAW_CLOCK =
            SynchedEntityData.defineId(SailorEntity.class, EntityDataSerializers.INT);
    /** Ticks into his firearm drill, -1 while not loading. */
    private static final EntityDataAccessor<Integer> LOAD_CLOCK =
            SynchedEntityData.defineId(SailorEntity.class, EntityDataSerializers.INT);
    /** How far his firearm is raised to the aim, 0 to 1. */
    private static final EntityDataAccessor<Float> GUN_AIM =
            SynchedEntityData.defineId(SailorEntity.class, EntityDataSerializers.FLOAT);

    /** Draw clock value from which the blade is in his hand. */
    private static final int GRIP_AT = 5;
    /** Beyond this his target is shot at rather than cut at. */
    private static final double SHOOT_FROM = 4.0;
    /** Within this his target is shot at. */
    private static final double SHOOT_TO = 24.0;
    /** Aim gained per tick while raising the firearm. */
    private static final float AIM_RATE = 0.1f;
    /** Within this of the ship's ladder foot he grabs the ladder. */
    private static final double GRAB_HER = 2.6;
    /** Horizontal swimming speed in blocks per tick. */
    private static final double SWIM_PACE = 0.11;
    /** Farther than this from his officer's ship while swimming, he puts a boat in the water. */
    private static final double ROW_FROM = 20.0;

    /**
     * Well 0 the blade, 1 the firearm, 2 and 3 musket-ball pouches.
     */
    private final SimpleContainer kit = new SimpleContainer(4);

    /** The ship he serves and his post aboard her, -1 for none. */
    @Nullable
    private UUID shipId;
    /**
     * A booked sailor without a post has -1 here and a postSpot from postAtShip.
     */
    private int post = -1;
    /** Where he was set down when posted to her, in her model space. */
    @Nullable
    private Vec3 postSpot;
    /** The ship he is making his way aboard, while boarding. */
    @Nullable
    private UUID boardingId;
    /** The boat he put in the water. */
    @Nullable
    private UUID boatId;
    /** Follow track (0 at the heel, 1 astern, 2 abeam) and its quarter (0 port, 1 starboard). */
    private byte track;
    private byte quarter;
    /** Ladder direction he wants: 1 up, -1 down, 0 none. */
    private int ladderWish;
    private int clockO;
    private int clock;

    public SailorEntity(EntityType<? extends SailorEntity> type, Level level) {
        super(type, level);
        // Never despawns, as removeWhenFarAway also ensures.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /** XP needed to leave {@code level}; 0 at the top level. */
    public static int xpToLeave(int level) {
        // Level 1 needs 20, level 2 needs 30, level 24 needs 250: 3240 XP in all to reach level
        // 25.
        return level >= MAX_LEVEL ? 0 : 20 + (level - FIRST_LEVEL) * 10;
    }

    /** Whether kit well {@code slot} takes {@code stack}. */
    public static boolean kitAccepts(int slot, ItemStack stack) {
        // Every well past the firearm takes musket balls.
        return switch (slot) {
            case BLADE_WELL -> stack.getItem() instanceof BladeItem;
            case GUN_WELL -> FirearmItem.isFirearm(stack);
            default -> stack.is(GarriLinMod.MUSKET_BALL.get());
        };
    }

    @Override
    protected void registerGoals() {
        // Lower numbers run first: staying afloat, then sailing after his officer, then holding
        // station, fighting, and following.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new SailorGoals.SailAfterOwner(this));
        goalSelector.addGoal(2, new SailorGoals.HoldTheStation(this));
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.2, true));
        goalSelector.addGoal(4, new SailorGoals.FollowTheOwner(this));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        targetSelector.addGoal(1, new SailorGoals.BackTheOfficer(this));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(VETERAN, FIRST_LEVEL);
        builder.define(XP, 0);
        builder.define(WORK, (byte) 0);
        builder.define(BLADE, ItemStack.EMPTY);
        builder.define(DRAW_CLOCK, 0);
        builder.define(LOAD_CLOCK, -1);
        builder.define(GUN_AIM, 0.0f);
    }

    // ---- Signing on and orders -------------------------------------------------------------

    /** Signs him on with {@code officer}: tamed to him and following. */
    public void signOnWith(Player officer) {
        // Tamed first, then cleared of any order to sit, so he follows.
        tame(officer);
        setOrderedToSit(false);
        setInSittingPose(false);
    }

    public boolean isOwnedBy(Player player) {
        // The cast calls the LivingEntity overload rather than this method itself.
        return isTame() && isOwnedBy((LivingEntity) player);
    }

    /** His officer's right-click opens his kit; sneaking, it toggles his order to hold station. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only his own officer gets a response.
        if (!isOwnedBy(player)) return InteractionResult.PASS;
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        if (player.isShiftKeyDown()) {
            // Toggling the order also drops his path and target, so he stops where he is.
            setOrderedToSit(!isOrderedToSit());
            getNavigation().stop();
            setTarget(null);
        } else if (player instanceof ServerPlayer officer) {
            // His entity id goes with the menu so the client opens the kit of this sailor.
            officer.openMenu(new SimpleMenuProvider((id, inventory, reader) -> new SailorKitMenu(id, inventory, getId(), kit),
                    getDisplayName()), buffer -> buffer.writeVarInt(getId()));
        }
        return InteractionResult.SUCCESS;
    }

    /** Stands him down: drops his fight and any boarding. */
    public void standDown() {
        setTarget(null);
        boardingId = null;
        getNavigation().stop();
    }

    /** Sets the track he keeps behind his officer and its quarter. */
    public void setTrack(byte mode, byte quarter) {
        this.track = mode;
        this.quarter = quarter;
    }

    /** Where he keeps station on {@code officer}: at his heel, two astern, or two abeam on his quarter. */
    public Vec3 followSpot(LivingEntity officer) {
        // Track 0 stands on the officer himself.
        if (track == 0) return officer.position();
        float yaw = officer.getYRot() * Mth.DEG_TO_RAD;
        // At yaw 0, ahead is +z and starboard is -x. Astern on the starboard quarter is then (-1,
        // 0, -2) from the officer; abeam is (-2, 0, 0).
        Vec3 ahead = new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
        Vec3 starboard = new Vec3(-ahead.z, 0.0, ahead.x);
        double side = quarter == 0 ? -1.0 : 1.0;
        // Any track other than 0 and 1 keeps station abeam.
        Vec3 off = track == 1 ? ahead.scale(-2.0).add(starboard.scale(side)) : starboard.scale(2.0 * side);
        return officer.position().add(off);
    }

    // ---- Fighting and kills ---------------------------------------------------------------

    public boolean fighting() {
        LivingEntity quarry = getTarget();
        return quarry != null && quarry.isAlive();
    }

    /** Credits a kill worth {@code worth} XP, rising a level each time the bar fills. */
    public void logAKill(int worth) {
        int level = veteran();
        int xp = xp() + worth;
        // One kill can raise several levels: level 1 with 15 XP gaining 40 reaches level 3 with 5
        // XP.
        while (level < MAX_LEVEL && xp >= xpToLeave(level)) {
            xp -= xpToLeave(level);
            level++;
        }
        // At the top level the bar stays empty.
        if (level >= MAX_LEVEL) xp = 0;
        boolean rose = level != veteran();
        entityData.set(VETERAN, level);
        entityData.set(XP, xp);
        // Only a rise resets his attributes.
        if (rose) steelHim();
    }

    /** Sets his health and damage from his level. */
    private void steelHim() {
        // Sets base values only; current health is left as it is. At level 25, 29.6 health and
        // 4.44 damage.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0 * prowess());
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(3.0 * prowess());
    }

    public int veteran() {
        return entityData.get(VETERAN);
    }

    public int xp() {
        return entityData.get(XP);
    }

    /** His strength from experience: health, armour and damage grow 2% a level. */
    public float prowess() {
        // Level 1 gives 1.0 and level 25 gives 1.48.
        return 1.0f + 0.02f * (veteran() - FIRST_LEVEL);
    }

    /** The share of his health he mends each second. */
    public float mending() {
        // None at level 1; at level 25, 4.8% of his maximum health.
        return 0.002f * (veteran() - FIRST_LEVEL);
    }

    /** The speed of his loading drill, 1 for a green hand. */
    public float loading() {
        // Grows like prowess: at level 25 the drill runs 1.48 times as fast.
        return 1.0f + 0.02f * (veteran() - FIRST_LEVEL);
    }

    @Override
    public int getArmorValue() {
        // Armour 10 at level 25 gives 14.8, rounded to 15.
        return Math.round(super.getArmorValue() * prowess());
    }

    /** Whether kit well {@code slot} is open at his level. */
    public boolean kitOpen(int slot) {
        // A well outside the kit is never open.
        return slot >= 0 && slot < KIT_UNLOCK.length && veteran() >= KIT_UNLOCK[slot];
    }

    public ItemStack blade() {
        return entityData.get(BLADE);
    }

    public float drawArc(float partialTick) {
        // 0 sheathed, 1 fully drawn, between ticks.
        return Mth.lerp(partialTick, clockO, clock) / 16.0f;
    }

    public float gunAim() {
        return entityData.get(GUN_AIM);
    }

    /** Ticks into his firearm drill, -1 while not loading. */
    public int loadClock() {
        return entityData.get(LOAD_CLOCK);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) {
            // The client only tracks the draw clock; everything else runs on the server.
            clockO = clock;
            clock = entityData.get(DRAW_CLOCK);
            return;
        }
        // The sitting pose follows once the order to sit is lifted.
        if (isInSittingPose() && !isOrderedToSit()) setInSittingPose(false);
        // A copy of the blade is synced each tick; a closed well syncs nothing.
        entityData.set(BLADE, kitOpen(BLADE_WELL) ? kit.getItem(BLADE_WELL).copy() : ItemStack.EMPTY);
        ItemStack gun = kitOpen(GUN_WELL) ? kit.getItem(GUN_WELL) : ItemStack.EMPTY;
        LivingEntity quarry = fighting() ? getTarget() : null;
        // He shoots only between 4 and 24 blocks with a firearm in an open well; otherwise a live
        // target gets the blade.
        boolean shooting = quarry != null && !gun.isEmpty() && distanceTo(quarry) > SHOOT_FROM
                && distanceTo(quarry) < SHOOT_TO;
        mindTheBlade(quarry != null && !shooting);
        mindTheGun(gun, shooting ? quarry : null);
        int clock = entityData.get(DRAW_CLOCK);
        // The blade is in his hand from 5 ticks into the draw, the firearm (or nothing) before.
        ItemStack held = clock >= GRIP_AT ? blade() : gun;
        // Set only on a change, so his hand is not re-equipped every tick.
        if (!ItemStack.matches(getMainHandItem(), held)) setItemSlot(EquipmentSlot.MAINHAND, held);
        // Once a second, since aiStep runs every tick.
        if (mending() > 0 && tickCount % 20 == 0 && getHealth() < getMaxHealth()) heal(getMaxHealth() * mending());
        mindTheBoarding();
        mindTheBoat();
    }

    /** Draws his blade while {@code out}, sheathes it otherwise. */
    private void mindTheBlade(boolean out) {
        int clock = entityData.get(DRAW_CLOCK);
        // Without a blade he sheathes whatever the order.
        if (blade().isEmpty()) out = false;
        if (out && clock < 16) {
            // The sound plays only as the draw starts from sheathed, and as the sheathing starts
            // from fully drawn.
            if (clock == 0) playSound(GarriLinMod.SWORD_DRAW.get(), 0.8f, 1.0f);
            entityData.set(DRAW_CLOCK, clock + 1);
        } else if (!out && clock > 0) {
            if (clock == 16) playSound(GarriLinMod.SWORD_SHEATHE.get(), 0.8f, 1.0f);
            entityData.set(DRAW_CLOCK, clock - 1);
        }
    }

    /** Loads his firearm from his pouches, raises it to {@code quarry} and fires once aimed. */
    private void mindTheGun(ItemStack gun, @Nullable LivingEntity quarry) {
        if (gun.isEmpty()) {
            // No firearm: the drill and the aim reset.
            entityData.set(LOAD_CLOCK, -1);
            entityData.set(GUN_AIM, 0.0f);
            return;
        }
        int clock = loadClock();
        if (!FirearmItem.isLoaded(gun)) {
            // An unloaded firearm is lowered while he loads.
            entityData.set(GUN_AIM, 0.0f);
            int pouch = pouchWithBalls();
            if (pouch < 0) {
                entityData.set(LOAD_CLOCK, -1);
                return;
            }
            // The drill ends once the clock reaches DRILL_TICKS divided by his loading speed,
            // rounded.
            if (clock + 1 >= Math.round(FirearmItem.DRILL_TICKS / loading())) {
                // One ball leaves the pouch; he loads whether he has a target or not.
                kit.getItem(pouch).shrink(1);
                FirearmItem.setLoaded(gun, true);
                entityData.set(LOAD_CLOCK, -1);
            } else {
                entityData.set(LOAD_CLOCK, clock + 1);
            }
            return;
        }
        // Rises 0.1 a tick with a target, full in 10 ticks; sinks at the same rate without one.
        float aim = quarry == null ? Math.max(0.0f, gunAim() - AIM_RATE) : Math.min(1.0f, gunAim() + AIM_RATE);
        entityData.set(GUN_AIM, aim);
        if (quarry == null) return;
        getLookControl().setLookAt(quarry, 30.0f, 30.0f);
        // He fires only fully raised and with the target in sight.
        if (aim < 1.0f || !hasLineOfSight(quarry)) return;
        MusketBallEntity ball = new MusketBallEntity(level(), this);
        boolean musket = gun.is(GarriLinMod.PIRATE_MUSKET.get());
        // The pirate musket hits harder than any other firearm.
        ball.setDamage(musket ? 12.0f : 8.0f, musket ? 16.0f : 12.0f);
        // Fired from just below his eyes toward the target's eyes.
        ball.setPos(getX(), getEyeY() - 0.1, getZ());
        Vec3 line = quarry.getEyePosition().subtract(ball.position());
        ball.shoot(line.x, line.y, line.z, 3.5f, 1.0f);
        level().addFreshEntity(ball);
        level().playSound(null, getX(), getY(), getZ(), GarriLinMod.GUN_FIRE_CLOSE.get(), SoundSource.NEUTRAL, 4.0f, 1.0f);
        // Unloaded, so the drill runs again from the next tick.
        FirearmItem.setLoaded(gun, false);
    }

    /** The first open pouch holding musket balls, or -1. */
    private int pouchWithBalls() {
        // Pouches are the wells after the firearm; closed ones are skipped.
        for (int slot = GUN_WELL + 1; slot < kit.getContainerSize(); slot++) {
            if (kitOpen(slot) && !kit.getItem(slot).isEmpty()) return slot;
        }
        return -1;
    }

    // ---- His ship ------------------------------------------------------------------------

    /** The ship he serves, if she is near. */
    @Nullable
    public PirateShipEntity ship() {
        // Found only near his own position; a ship out of reach reads as none.
        return shipId == null ? null : SailorShips.byId(level(), shipId, position());
    }

    /** The ship whose deck is under him, if any. */
    @Nullable
    public PirateShipEntity shipUnderfoot() {
        return SailorShips.shipUnder(this);
    }

    public int postIndex() {
        return post;
    }

    /** Puts him on her books, set down at {@code spot}, to keep station there until given a post. */
    public void postAtShip(PirateShipEntity her, Vec3 spot) {
        shipId = her.getUUID();
        post = -1;
        // Kept in her model space, so the spot moves and turns with her.
        postSpot = ShipGeometry.toModelOffset(spot.subtract(her.position()), her.getYRot());
        her.signOn(this);
        setOrderedToSit(true);
    }

    /** Gives him post {@code index} aboard {@code her} and orders him to hold it. */
    public void takePost(PirateShipEntity her, int index) {
        shipId = her.getUUID();
        post = index;
        postSpot = ShipGeometry.CREW_POSTS[index];
        setOrderedToSit(true);
    }

    /** His station in world space, or null without a ship in reach. */
    @Nullable
    private Vec3 station() {
        PirateShipEntity her = ship();
        if (her == null || postSpot == null) return null;
        return her.position().add(ShipGeometry.toWorldOffset(postSpot, her.getYRot()));
    }

    /** Turns him toward the way his post faces, at most {@code turn} degrees. */
    public void faceStation(float turn) {
        PirateShipEntity her = ship();
        if (her == null || post < 0) return;
        float want = her.getYRot() + ShipGeometry.postBearing(post);
        // Turns at most turn degrees a call, by the shorter way: 10 toward a bearing 170 away
        // gives 10.
        float yaw = getYRot() + Mth.clamp(Mth.wrapDegrees(want - getYRot()), -turn, turn);
        setYRot(yaw);
        yBodyRot = yaw;
        setYHeadRot(yaw);
    }

    /** Walks back to his station over her deck, or straight when off her. */
    public void backToStation() {
        Vec3 spot = station();
        // Within half a block he counts as there.
        if (spot == null || position().distanceToSqr(spot) < 0.25) return;
        PirateShipEntity her = ship();
        if (post >= 0 && shipUnderfoot() == her) {
            Vec3 model = ShipGeometry.toModelOffset(position().subtract(her.position()), her.getYRot());
            // On her deck he walks the deck map's next step rather than straight through her
            // fittings.
            Vec3 step = ShipDeckMap.wayTo(model, post, 2);
            if (step != null) spot = her.position().add(ShipGeometry.toWorldOffset(step, her.getYRot()));
        }
        walkTowards(spot, 0.8);
    }

    /** Walks straight toward {@code spot}. */
    public void walkTowards(Vec3 spot, double speed) {
        getMoveControl().setWantedPosition(spot.x, spot.y, spot.z, speed);
    }

    /** Sets his work to {@code work}: 1 + gun at a gun, 15 on the bars, 0 idle. */
    public void setWork(byte work) {
        // Written only on a change.
        if (entityData.get(WORK).byteValue() != work) entityData.set(WORK, work);
    }

    /** The gun he serves, or -1. */
    public int gunHeIsServing() {
        byte work = entityData.get(WORK).byteValue();
        // Work 0 and 15 both read as -1 while she has fewer than 15 gun stations.
        return work >= 1 && work <= ShipGeometry.GUN_STATIONS.length ? work - 1 : -1;
    }

    public boolean onTheBars() {
        return entityData.get(WORK).byteValue() == ON_THE_BARS;
    }

    /** Her hull is gone: he leaves her books and takes to a boat if in the water. */
    public void sheHasFoundered(PirateShipEntity her) {
        // Only news of his own ship counts.
        if (!her.getUUID().equals(shipId)) return;
        shipId = null;
        post = -1;
        postSpot = null;
        boardingId = null;
        setOrderedToSit(false);
        setWork((byte) 0);
        // Swimming when she goes down, he puts a boat in.
        if (isInWater() && !isPassenger()) launchABoat();
    }

    // ---- Boarding ------------------------------------------------------------------------

    /** Ordered aboard {@code her}: he makes for her ladder. */
    public boolean comeAboard(PirateShipEntity her) {
        // Not when dead or already on her deck.
        if (!isAlive() || shipUnderfoot() == her) return false;
        if (isPassenger()) stopRiding();
        boardingId = her.getUUID();
        // Ordered aboard also books him on her.
        shipId = her.getUUID();
        setOrderedToSit(false);
        return true;
    }

    /** Follows his officer aboard {@code her}. */
    public void boardHerToFollow(PirateShipEntity her) {
        boardingId = her.getUUID();
    }

    public boolean boarding() {
        return boardingId != null;
    }

    /** On a ship not his officer's: walks to her nearer ladder and climbs down. True while at it. */
    public boolean overTheSide(PirateShipEntity her) {
        if (isPassenger()) return true;
        Vec3 model = ShipGeometry.toModelOffset(position().subtract(her.position()), her.getYRot());
        // Heads for the ladder on the side he stands.
        int side = model.x < 0.0 ? -1 : 1;
        Vec3 step = ShipDeckMap.wayOut(model, side, 2);
        if (step != null) {
            walkTowards(her.position().add(ShipGeometry.toWorldOffset(step, her.getYRot())), 1.0);
            return true;
        }
        // Down the ladder once on the rungs.
        ladderWish = -1;
        return her.putHimOnHerLadder(this, side);
    }

    /** Swims for the ladder of the ship he is boarding and climbs on. */
    private void mindTheBoarding() {
        if (boardingId == null) return;
        PirateShipEntity her = SailorShips.byId(level(), boardingId, position());
        // Boarding ends once he is on her deck or she is out of reach; his own ship gives him a
        // post.
        if (her == null || shipUnderfoot() == her) {
            boardingId = null;
            if (her != null && her.getUUID().equals(shipId)) her.giveHimAPost(this);
            return;
        }
        if (isPassenger()) return;
        Vec3 model = ShipGeometry.toModelOffset(position().subtract(her.position()), her.getYRot());
        int side = model.x < 0.0 ? -1 : 1;
        Vec3 foot = ShipGeometry.ladderFoot(her, side);
        // Within 2.6 blocks of the foot he tries the ladder.
        if (distanceToSqr(foot) < GRAB_HER * GRAB_HER) {
            ladderWish = 1;
            // If she will not take him, he keeps on toward the foot.
            if (her.putHimOnHerLadder(this, side)) return;
        }
        Vec3 flat = new Vec3(foot.x - getX(), 0.0, foot.z - getZ());
        // Right at the foot there is no direction to go.
        if (flat.lengthSqr() < 1.0E-8) return;
        if (isInWater()) {
            Vec3 stroke = flat.normalize().scale(SWIM_PACE);
            // Rises at least 0.06 a tick, so he stays at the surface.
            setDeltaMovement(stroke.x, Math.max(getDeltaMovement().y, 0.06), stroke.z);
            // A stroke toward +z gives yaw 0, facing where he swims.
            setYRot((float) Math.toDegrees(Mth.atan2(stroke.z, stroke.x)) - 90.0f);
            yBodyRot = getYRot();
        } else {
            getNavigation().moveTo(foot.x, foot.y, foot.z, 1.0);
        }
    }

    @Override
    public int ladderWish() {
        return ladderWish;
    }

    @Override
    public void offTheLadder(PirateShipEntity ship, boolean lost) {
        // Off the rungs his ladder wish clears.
        ladderWish = 0;
    }

    // ---- His boat ------------------------------------------------------------------------

    /** Whether {@code boat} is the one he put in the water. */
    public boolean owns(Boat boat) {
        return boat.getUUID().equals(boatId);
    }

    /** Where his boat rows: his officer's ship, or his officer. */
    @Nullable
    public Vec3 boatDestination() {
        LivingEntity officer = getOwner();
        if (officer == null) return null;
        PirateShipEntity hers = SailorShips.shipUnder(officer);
        // Her position, or the officer's when he is not on a ship.
        return hers != null ? hers.position() : officer.position();
    }

    private void launchABoat() {
        SailorBoatEntity boat = SailorBoats.launch(this);
        // Kept only when a boat was launched.
        if (boat != null) boatId = boat.getUUID();
    }

    /**
     * In the water far from his officer's ship he puts a boat in; in his boat he sinks it once
     * alongside her (then boards) or once his officer is ashore within reach.
     */
    private void mindTheBoat() {
        LivingEntity officer = getOwner();
        // Not while ordered to hold station, nor without an officer.
        if (officer == null || isOrderedToSit()) return;
        PirateShipEntity hers = SailorShips.shipUnder(officer);
        if (getVehicle() instanceof Boat boat && owns(boat)) {
            // Within 20 blocks of her he sinks the boat and boards her.
            if (hers != null && distanceTo(hers) < ROW_FROM) {
                SailorBoats.sink(boat, this);
                boatId = null;
                boardHerToFollow(hers);
            } else if (hers == null && distanceTo(officer) < 6.0) {
                SailorBoats.sink(boat, this);
                boatId = null;
            }
        } else if (hers != null && !isPassenger() && isInWater() && !boarding() && distanceTo(hers) > ROW_FROM) {
            launchABoat();
        }
    }

    // ---- Breeding (none) and saving ------------------------------------------------------

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        return null;
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Veteran", veteran());
        output.putInt("Xp", xp());
        output.putInt("Post", post);
        output.putByte("Track", track);
        output.putByte("Quarter", quarter);
        if (shipId != null) output.store("Ship", UUIDUtil.CODEC, shipId);
        if (boatId != null) output.store("Boat", UUIDUtil.CODEC, boatId);
        // The kit is saved in full, closed wells too.
        ContainerHelper.saveAllItems(output.child("Kit"), kit.getItems());
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A save without these starts him as a green hand.
        entityData.set(VETERAN, input.getIntOr("Veteran", FIRST_LEVEL));
        entityData.set(XP, input.getIntOr("Xp", 0));
        post = input.getIntOr("Post", -1);
        track = input.getByteOr("Track", (byte) 0);
        quarter = input.getByteOr("Quarter", (byte) 0);
        shipId = input.read("Ship", UUIDUtil.CODEC).orElse(null);
        boatId = input.read("Boat", UUIDUtil.CODEC).orElse(null);
        // The spot is not saved; a post index restores it, and a sailor set down with post -1
        // loads with none.
        postSpot = post >= 0 && post < ShipGeometry.CREW_POSTS.length ? ShipGeometry.CREW_POSTS[post] : null;
        input.child("Kit").ifPresent(kitIn -> ContainerHelper.loadAllItems(kitIn, kit.getItems()));
        // After the level is read, so his health and damage match it.
        steelHim();
    }
}
