// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: inventory, abilities, open menu, received messages, forced pose, attack/interact, sleeping.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CanContinueSleepingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends Avatar implements ContainerUser {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** What was shown to this player (chat and action bar), oldest first. */
    public final List<Component> messages = new ArrayList<>();
    /** The open menu, or null when none is open. */
    @Nullable
    public AbstractContainerMenu containerMenu;
    /** Extra data the opener wrote for the client side of the open menu, or null. */
    @Nullable
    public RegistryFriendlyByteBuf menuData;
    private int containerCounter;
    @Nullable
    private Pose forcedPose;
    private final Map<Stat<?>, Integer> stats = new HashMap<>();
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    /** Stand-in constructor: a player of the given name (there are no game profiles). */
    protected Player(Level level, String name) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED);
    }

    @Override
    public Component getName() { return Component.literal(name); }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public boolean isCreative() { return abilities.instabuild; }

    @Override
    public boolean isInvulnerableToBase(DamageSource source) {
        return super.isInvulnerableToBase(source) || abilities.invulnerable && !source.bypassesInvulnerability();
    }
    public boolean isLocalPlayer() { return false; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    /** On the server a rider who sneaks gets off, as the game does. */
    @Override
    public void rideTick() {
        if (!level().isClientSide() && isShiftKeyDown() && isPassenger()) {
            stopRiding();
            setShiftKeyDown(false);
            return;
        }
        super.rideTick();
    }

    // ---- equipment lives in the inventory ----
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory == null ? ItemStack.EMPTY : inventory.equipped(slot); } // none while being built

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { inventory.equip(slot, stack); }

    // ---- pose ----
    public void setForcedPose(@Nullable Pose pose) { forcedPose = pose; }

    @Override
    public Pose getPose() { return forcedPose != null ? forcedPose : super.getPose(); }

    // ---- messages and menus ----
    @Override
    public void sendSystemMessage(Component message) { messages.add(message); }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public OptionalInt openMenu(@Nullable MenuProvider provider) { return openMenu(provider, null); }

    /** Opens the provider's menu as containerMenu; the extra data is kept in menuData for the client side. */
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null || level().isClientSide()) return OptionalInt.empty();
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf data = null;
        if (extraData != null) {
            data = new RegistryFriendlyByteBuf();
            extraData.accept(data);
        }
        menuData = data;
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
        menuData = null;
    }

    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }
    public void awardStat(Stat<?> stat, int amount) { stats.merge(stat, amount, Integer::sum); }

    // ---- items ----
    /** Throws the stack from the eyes; nothing on the client. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        // The randomly flag is ignored here: in the game a randomly dropped stack flies off in a
        // random direction, but here it always flies along the look.
        if (stack.isEmpty() || level().isClientSide()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(item);
        return item;
    }

    // ---- acting on entities ----
    /** A right-click on an entity at the clicked point (relative to its feet). */
    public InteractionResult interactOn(Entity target, InteractionHand hand, Vec3 at) {
        // Here the entity's answer is final. In the game, when the entity passes, the held item
        // then gets its own interaction with a living target.
        if (isSpectator()) return InteractionResult.PASS;
        return target.interact(this, hand, at);
    }

    /** A left-click on an entity: posts AttackEntityEvent, then strikes with the attack damage; a sweeping blade also strikes those beside the target for 1. */
    public void attack(Entity target) {
        // Unlike the game, damage is the flat attribute value, with no cooldown scaling, critical
        // hit, knockback or enchantment bonus. The sweep also ignores charge, sprinting and
        // footing.
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable() || !(level() instanceof ServerLevel level)) return;
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (target.hurtServer(level, damageSources().playerAttack(this), damage)) setLastHurtMob(target);
        ItemStack held = getMainHandItem();
        if (held.getItem().canPerformAction(held, ItemAbilities.SWORD_SWEEP)) {
            for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(1.0, 0.25, 1.0),
                    e -> e != this && e != target && distanceToSqr(e) < 9.0)) {
                near.hurtServer(level, damageSources().playerAttack(this), 1.0F);
            }
        }
        swing(InteractionHand.MAIN_HAND);
    }

    // ---- ticking ----
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        if (isSleeping() && !level().isClientSide()) {
            boolean inBed = getSleepingPos().map(p -> level().getBlockState(p).getBlock() instanceof BedBlock).orElse(false);
            if (!NeoForge.EVENT_BUS.post(new CanContinueSleepingEvent(this, inBed)).mayContinueSleeping()) stopSleeping();
        }
        super.tick();
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** Players are not removed on death in the stand-in; they stay at zero health. */
    @Override
    protected void tickDeath() {
        deathTime++;
    }
}
