// Stand-in for Minecraft's net.minecraft.world.item.Item: an item kind with its stack size, default components and use hooks.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public class Item implements ItemLike {
    private final ResourceKey<Item> id;
    private final boolean blockDescription;
    private final int maxStackSize;
    private final Item craftingRemainder;
    private final Set<ItemAbility> abilities;
    final Map<DataComponentType<?>, Object> components;
    final EntityType<?> spawnEggType;

    public Item(Properties properties) {
        this.id = properties.id;
        this.blockDescription = properties.blockDescription;
        this.maxStackSize = properties.maxStackSize;
        this.craftingRemainder = properties.craftingRemainder;
        this.abilities = Set.copyOf(properties.abilities);
        this.components = Map.copyOf(properties.components);
        this.spawnEggType = properties.spawnEggType;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The id given at construction, else the one it was registered under. */
    public Identifier key() {
        return id != null ? id.identifier() : BuiltInRegistries.ITEM.getKey(this);
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public ItemStackTemplate getCraftingRemainder() {
        return craftingRemainder == null ? null : new ItemStackTemplate(craftingRemainder, 1);
    }

    public String getDescriptionId() {
        Identifier key = key();
        return (blockDescription ? "block." : "item.") + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** NeoForge: whether this item can do the action (swords sweep and dig). */
    public boolean canPerformAction(ItemInstance stack, ItemAbility ability) {
        return abilities.contains(ability);
    }

    /** NeoForge: whether swapping old for new in hand replays the equip animation. */
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !ItemStack.isSameItemSameComponents(oldStack, newStack);
    }

    /** A player's block reach (the game's default interaction range). */
    private static final double REACH = 4.5;

    /** The block or fluid the player looks at within reach. */
    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluid) {
        Vec3 eye = player.getEyePosition();
        // This uses a fixed distance. Minecraft uses the player's block interaction range
        // attribute here.
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(REACH));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluid, player));
    }

    @Override
    public String toString() {
        Identifier key = key();
        return key == null ? super.toString() : key.toString();
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private boolean blockDescription;
        private int maxStackSize = 64;
        private Item craftingRemainder;
        private final Set<ItemAbility> abilities = new HashSet<>();
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        private EntityType<?> spawnEggType;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** Damageable items stack to one (damage itself is not tracked here). */
        public Properties durability(int damage) {
            this.maxStackSize = 1;
            return this;
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainder = item;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescription = true;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            abilities.addAll(ItemAbilities.DEFAULT_SWORD_ACTIONS);
            // Only attribute modifiers are set. Minecraft's sword properties also add a tool
            // component that is fast on cobwebs, a weapon component, and repair and enchanting
            // data.
            component(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(
                    new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE, attackDamage + material.attackDamageBonus(), EquipmentSlot.MAINHAND),
                    new ItemAttributeModifiers.Entry(Attributes.ATTACK_SPEED, attackSpeed, EquipmentSlot.MAINHAND))));
            return durability(material.durability());
        }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            component(DataComponents.EQUIPPABLE, new Equippable(type.getSlot(), material.equipSound(), material.assetId()));
            // Only armour points are given. Minecraft's armour also gets toughness and knockback
            // resistance modifiers from its material.
            component(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(
                    new ItemAttributeModifiers.Entry(Attributes.ARMOR, material.defense().getOrDefault(type, 0), type.getSlot()))));
            return durability(type.getDurability(material.durability()));
        }

        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEggType = type;
            return this;
        }
    }
}
