// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item, a count and a component map (starting from the item's defaults).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.FuelValues;

public final class ItemStack implements ItemInstance {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** Plain data: {id, count, components: {id: data}} with only the components that differ from the item's. */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::write, ItemStack::read);

    /** Over the wire: count (0 = empty), item id, then the synced components that differ from the item's. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(ItemStack::encode, ItemStack::decode);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(this.item.components);
    }

    @Override
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    @Override
    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    /** EMPTY is shared, so it never changes. */
    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public void grow(int by) {
        setCount(count + by);
    }

    public void shrink(int by) {
        grow(-by);
    }

    /** Takes up to amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, count);
        out.components.clear();
        out.components.putAll(components);
        return out;
    }

    public int getMaxStackSize() {
        // The max stack size comes only from the item here, so a changed max-stack-size component
        // on the stack has no effect, unlike vanilla, which reads that component from the stack.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        // A damaged stack still counts as stackable here, unlike vanilla, which also requires the
        // stack to be undamaged or not damageable.
        return getMaxStackSize() > 1;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        if (value == null) return remove(type);
        return this == EMPTY ? null : (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /** NeoForge: how long this burns in a furnace of the given recipe type. */
    public int getBurnTime(RecipeType<?> type, FuelValues fuelValues) {
        return isEmpty() ? 0 : fuelValues.burnDuration(this);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    private Map<DataComponentType<?>, Object> patch() {
        Map<DataComponentType<?>, Object> out = new LinkedHashMap<>();
        components.forEach((type, value) -> {
            // Components the stack removed from the item's defaults are left out, so they are
            // neither saved nor sent and come back on reading, unlike vanilla's component patch,
            // which records removals.
            if (!Objects.equals(item.components.get(type), value)) out.put(type, value);
        });
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Object write(ItemStack stack) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", stack.getItem().key().toString());
        out.put("count", stack.getCount());
        // An empty stack is written (as air with its count) and read back as EMPTY, unlike
        // vanilla's CODEC, which rejects empty stacks and counts outside 1 to 99.
        if (stack.isEmpty()) return out;
        Map<String, Object> parts = new LinkedHashMap<>();
        stack.patch().forEach((type, value) -> {
            Identifier key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (key != null && type.codec() != null) parts.put(key.toString(), ((Codec<Object>) type.codec()).write(value));
        });
        if (!parts.isEmpty()) out.put("components", parts);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static ItemStack read(Object data) {
        Map<String, Object> map = (Map<String, Object>) data;
        int count = ((Number) map.getOrDefault("count", 1)).intValue();
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse((String) map.get("id")));
        if (item == null || item == Items.AIR || count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(item, count);
        Object parts = map.get("components");
        if (parts instanceof Map<?, ?> m) {
            m.forEach((k, v) -> {
                DataComponentType<Object> type = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse((String) k));
                if (type != null && type.codec() != null) stack.set(type, type.codec().read(v));
            });
        }
        return stack;
    }

    @SuppressWarnings("unchecked")
    private static void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
        buf.writeVarInt(stack.getCount());
        if (stack.isEmpty()) return;
        // The item goes as its id string here, while vanilla sends the registry's numeric id.
        buf.writeUtf(stack.getItem().key().toString());
        Map<Identifier, Object> synced = new LinkedHashMap<>();
        stack.patch().forEach((type, value) -> {
            Identifier key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if (key != null && type.streamCodec() != null) synced.put(key, value);
        });
        buf.writeVarInt(synced.size());
        synced.forEach((key, value) -> {
            buf.writeUtf(key.toString());
            ((StreamCodec<RegistryFriendlyByteBuf, Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(key).streamCodec()).encode(buf, value);
        });
    }

    @SuppressWarnings("unchecked")
    private static ItemStack decode(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(buf.readUtf())), count);
        for (int n = buf.readVarInt(); n > 0; n--) {
            DataComponentType<Object> type = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(buf.readUtf()));
            stack.set(type, ((StreamCodec<RegistryFriendlyByteBuf, Object>) type.streamCodec()).decode(buf));
        }
        return stack;
    }
}
