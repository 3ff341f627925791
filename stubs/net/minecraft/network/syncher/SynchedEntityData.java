// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData: an entity's synced values by id, with dirty flags.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final SyncedDataHolder entity;
    private final DataItem<?>[] items;

    SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] items) {
        this.entity = entity;
        this.items = items;
    }

    /** Hands out ids per class, continuing after the ids of its superclasses. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // Ids have no upper bound here, unlike Minecraft, which throws an IllegalArgumentException
        // once an id passes 254.
        int id;
        if (NEXT_ID.containsKey(owner)) {
            id = NEXT_ID.get(owner) + 1;
        } else {
            id = 0;
            for (Class<?> up = owner.getSuperclass(); up != null; up = up.getSuperclass()) {
                if (NEXT_ID.containsKey(up)) {
                    id = NEXT_ID.get(up) + 1;
                    break;
                }
            }
        }
        NEXT_ID.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> key) {
        if (key.id() >= items.length || items[key.id()] == null) {
            throw new IllegalArgumentException("Data value id " + key.id() + " is not defined for " + entity);
        }
        return (DataItem<T>) items[key.id()];
    }

    public <T> T get(EntityDataAccessor<T> key) {
        return item(key).value;
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        set(key, value, false);
    }

    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        DataItem<T> item = item(key);
        if (force || !java.util.Objects.equals(value, item.value)) {
            item.value = value;
            item.dirty = true;
            entity.onSyncedDataUpdated(key);
        }
    }

    /** Every value, as a client copies it when it first sees the entity. */
    public List<DataValue<?>> getNonDefaultValues() {
        // This returns every item, unlike Minecraft, which returns only values that differ from
        // their defaults, or null when none do.
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : items) {
            if (item != null) out.add(item.value());
        }
        return out;
    }

    /** Takes values sent by the other side. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> v : values) {
            DataItem item = items[v.id()];
            // This stub neither checks that the serializers match nor notifies unchanged values;
            // Minecraft throws on a serializer mismatch and calls onSyncedDataUpdated for every
            // value it assigns.
            if (item != null && !java.util.Objects.equals(item.value, v.value())) {
                item.value = v.value();
                entity.onSyncedDataUpdated(item.accessor);
            }
        }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        DataValue<T> value() {
            return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value));
        }
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final List<DataItem<?>> items = new ArrayList<>();

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            while (items.size() <= key.id()) items.add(null);
            if (items.get(key.id()) != null) {
                throw new IllegalArgumentException("Duplicate id value for " + key.id());
            }
            items.set(key.id(), new DataItem<>(key, value));
            return this;
        }

        public SynchedEntityData build() {
            // Gaps in the ids are allowed here and fail only on lookup, while Minecraft's build
            // throws for any id left undefined.
            return new SynchedEntityData(entity, items.toArray(new DataItem<?>[0]));
        }
    }
}
