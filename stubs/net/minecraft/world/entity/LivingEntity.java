// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health, attributes, damage and death (with NeoForge's events), equipment, hands, swing, body/head rotation.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeMap attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot, yBodyRotO;
    public float yHeadRot, yHeadRotO;
    public int hurtTime;
    public int deathTime;
    protected boolean dead;
    public boolean swinging;
    public int swingTime;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier == null) throw new IllegalStateException("No attributes registered for " + type);
        this.attributes = new AttributeMap(supplier);
        setHealth(getMaxHealth());
        yBodyRot = yHeadRot = getYRot();
    }

    /**
     * Only these four are added here; Minecraft's builder also adds others, such as step height,
     * gravity and scale.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    @Override
    public void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", getHealth());
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = equipment.get(slot);
            if (stack != null && !stack.isEmpty()) output.store("Equip_" + slot.getName(), ItemStack.CODEC, stack);
        }
    }

    @Override
    public void readAdditionalSaveData(ValueInput input) {
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            input.read("Equip_" + slot.getName(), ItemStack.CODEC).ifPresent(stack -> equipment.put(slot, stack));
        }
    }

    // ---- attributes and health ----
    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }

    /** The base value plus what the items in their slots add (a blade's attack speed in the main hand, worn armour). */
    public double getAttributeValue(Holder<Attribute> attribute) {
        double value = attributes.getValue(attribute);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemAttributeModifiers mods = getItemBySlot(slot).get(DataComponents.ATTRIBUTE_MODIFIERS);
            if (mods == null) continue;
            // Each amount is added flat, whereas Minecraft applies item modifiers through the
            // attribute map by each modifier's operation, so multipliers come out differently
            // here.
            for (ItemAttributeModifiers.Entry e : mods.modifiers()) if (e.slot() == slot && e.attribute() == attribute) value += e.amount();
        }
        return value;
    }

    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }

    public void setHealth(float health) { entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, getMaxHealth())); }

    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    /**
     * No LivingHealEvent is posted here, unlike NeoForge, so listeners cannot change or cancel
     * healing.
     */
    public void heal(float amount) {
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    public int getArmorValue() {
        return attributes.hasAttribute(Attributes.ARMOR) ? Mth.floor(getAttributeValue(Attributes.ARMOR)) : 0;
    }

    public boolean canBeAffected(MobEffectInstance effect) { return true; }

    public boolean canAttack(LivingEntity target) {
        return !(target instanceof net.minecraft.world.entity.player.Player p && (p.isSpectator() || p.isCreative()))
                && target.isAlive();
    }

    // ---- damage and death ----
    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public boolean isPushable() { return isAlive() && !isSpectator(); }

    /** Lowers health (after armour), remembers the attacker, posts LivingDamageEvent.Post, dies at zero. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableToBase(source) || isDeadOrDying() || amount <= 0.0F) return false;
        // An entity still in its cooldown takes nothing here, whereas Minecraft lets a larger hit
        // through and deals only the excess over the last one.
        if (invulnerableTime > 10 && !source.bypassesInvulnerability()) return false;
        invulnerableTime = 20;
        hurtTime = 10;
        hurtArmor(source, amount);
        // Armour alone, capped at 20, sets the cut: 10 armour turns 5 damage into 5 * (1 - 10/25)
        // = 3; Minecraft also weighs the damage amount, toughness, enchantments and absorption.
        float armour = Math.min(20.0F, getArmorValue());
        float dealt = amount * (1.0F - armour / 25.0F);
        setHealth(getHealth() - dealt);
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }
        // Only the Post event is posted; NeoForge also posts LivingIncomingDamageEvent and
        // LivingDamageEvent.Pre, which can cancel or change the damage.
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, dealt));
        if (isDeadOrDying()) {
            SoundEvent death = getDeathSound();
            if (death != null) playSound(death, 1.0F, 1.0F);
            die(source);
        } else {
            SoundEvent hurt = getHurtSound(source);
            if (hurt != null) playSound(hurt, 1.0F, 1.0F);
        }
        return true;
    }

    protected void hurtArmor(DamageSource source, float amount) {}

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.GENERIC_HURT; }

    @Nullable
    protected SoundEvent getDeathSound() { return SoundEvents.GENERIC_DEATH; }

    /** Posts LivingDeathEvent; unless it is cancelled, drops the loot and starts dying. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (getHealth() <= 0.0F) setHealth(1.0F);
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel sl) dropAllDeathLoot(sl, source);
        setPose(Pose.DYING);
    }

    /**
     * No LivingDropsEvent or LivingExperienceDropEvent is posted here, unlike NeoForge, so
     * listeners cannot alter the drops or the experience.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        boolean recentlyHit = source.getEntity() instanceof LivingEntity;
        dropFromLootTable(level, source, recentlyHit);
        dropCustomDeathLoot(level, source, recentlyHit);
        if (shouldDropExperience()) {
            int xp = getBaseExperienceReward(level);
            if (xp > 0) ExperienceOrb.award(level, position(), xp);
        }
    }

    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean recentlyHit) {}

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {}

    protected int getBaseExperienceReward(ServerLevel level) { return 0; }

    public boolean shouldDropExperience() { return true; }

    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide()) remove(RemovalReason.KILLED);
    }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Nullable
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    @Nullable
    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    public void setLastHurtMob(Entity target) {
        lastHurtMob = target instanceof LivingEntity l ? l : null;
        lastHurtMobTimestamp = tickCount;
    }

    // ---- equipment and hands ----
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        ItemStack stack = equipment.get(slot);
        return stack == null ? ItemStack.EMPTY : stack;
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public abstract HumanoidArm getMainArm();

    /**
     * The hand is ignored and nothing is sent to clients; Minecraft records it as the swinging arm
     * and, on a server, broadcasts the swing.
     */
    public void swing(InteractionHand hand) {
        if (!swinging || swingTime >= 3 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
        }
    }

    protected void updateSwingTime() {
        if (swinging) {
            if (++swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
    }

    // ---- rotation ----
    @Override
    public float getYHeadRot() { return yHeadRot; }
    @Override
    public void setYHeadRot(float rot) { yHeadRot = rot; }
    @Override
    public void setYBodyRot(float rot) { yBodyRot = rot; }

    /**
     * Fixed at 0.6 here; Minecraft reads it from the step height attribute.
     */
    @Override
    public float maxUpStep() { return 0.6F; }

    // ---- sleeping ----
    public Optional<BlockPos> getSleepingPos() { return Optional.ofNullable(sleepingPos); }
    public boolean isSleeping() { return sleepingPos != null; }

    public void startSleeping(BlockPos pos) {
        if (isPassenger()) stopRiding();
        sleepingPos = pos;
        setPose(Pose.SLEEPING);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setDeltaMovement(Vec3.ZERO);
    }

    public void stopSleeping() {
        sleepingPos = null;
        setPose(Pose.STANDING);
    }

    // ---- sight ----
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        if (to.distanceToSqr(from) > 128.0 * 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    // ---- ticking ----
    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        updateSwingTime();
        if (hurtTime > 0) hurtTime--;
        aiStep();
        if (isDeadOrDying()) tickDeath();
    }

    /** Moves by the motion (no gravity or block collision in the stand-in) and damps it. */
    public void aiStep() {
        if (level().isClientSide()) return;
        serverAiStep();
        if (isPassenger() || isDeadOrDying()) return;
        Vec3 motion = getDeltaMovement();
        if (motion.lengthSqr() > 1.0E-7) {
            move(MoverType.SELF, motion);
            walkAnimation.update((float) Math.min(1.0, Math.sqrt(motion.horizontalDistanceSqr()) * 4.0), 0.4F, 1.0F);
        } else {
            walkAnimation.update(0.0F, 0.4F, 1.0F);
        }
        setDeltaMovement(motion.x * 0.6, motion.y * 0.8, motion.z * 0.6);
    }

    /** A mob's thinking (goals, navigation, controls); nothing for other living entities. */
    protected void serverAiStep() {}

    @Override
    public void stopRiding() {
        Entity vehicle = getVehicle();
        super.stopRiding();
        if (vehicle != null && vehicle != getVehicle()) {
            Vec3 off = vehicle.getDismountLocationForPassenger(this);
            setPos(off.x, off.y, off.z);
        }
    }
}
