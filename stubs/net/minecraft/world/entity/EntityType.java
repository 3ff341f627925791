// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: factory, category, size and key of an entity kind; creating, spawning and loading entities.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> {
    private static final Map<Identifier, EntityType<?>> BY_KEY = new HashMap<>();

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;
    private final ResourceKey<EntityType<?>> key;

    /**
     * Category and update interval are dropped here, so unlike Minecraft's class this one has no
     * getCategory or updateInterval.
     */
    EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions,
               int clientTrackingRange, int updateInterval, ResourceKey<EntityType<?>> key) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.clientTrackingRange = clientTrackingRange;
        this.key = key;
        BY_KEY.put(key.identifier(), this);
    }

    public static Identifier getKey(EntityType<?> type) { return type.key.identifier(); }

    public static Optional<EntityType<?>> byString(String id) {
        try {
            return Optional.ofNullable(BY_KEY.get(Identifier.parse(id)));
        } catch (RuntimeException bad) {
            return Optional.empty();
        }
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return BuiltInRegistries.ENTITY_TYPE.get(key.identifier()).orElseThrow();
    }
    public EntityDimensions getDimensions() { return dimensions; }
    public int clientTrackingRange() { return clientTrackingRange; }

    public String getDescriptionId() {
        Identifier id = key.identifier();
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    /** No entity type tags are loaded in the stand-in, so a type is in none. */
    public boolean is(TagKey<EntityType<?>> tag) { return false; }

    @Nullable
    public T create(Level level, EntitySpawnReason reason) {
        // Builds unconditionally in this stub; Minecraft gives null when the type's required
        // features are not enabled in the level.
        return factory.create(this, level);
    }

    /** Creates one at the block's bottom centre, readies a mob for its spawn, and adds it to the level. */
    @Nullable
    public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level, reason);
        if (entity == null) return null;
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.yHeadRot = mob.getYRot();
            mob.yBodyRot = mob.getYRot();
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
            // The event is posted after finalizeSpawn and its cancellation is ignored, whereas
            // NeoForge posts it first and skips finalizeSpawn when it is cancelled.
            NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, reason, null));
        }
        return level.addFreshEntity(entity) ? entity : null;
    }

    /** Makes an entity from what Entity.save wrote (its "id" names the type). */
    @Nullable
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, EntitySpawnRequest request,
                                             Function<Entity, Entity> after) {
        Optional<EntityType<?>> type = tag.getString("id").flatMap(EntityType::byString);
        if (type.isEmpty()) return null;
        Entity entity = type.get().create(level, request.reason());
        if (entity == null) return null;
        try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(LogUtils.getLogger())) {
            ValueInput input = TagValueInput.create(reporter, level.registryAccess(), tag);
            entity.load(input);
        }
        // Passengers are not read here; Minecraft's version also loads and mounts the entities
        // listed under Passengers.
        entity = after.apply(entity);
        if (entity != null && request.addToWorld()) level.addFreshEntity(entity);
        return entity;
    }

    @Override
    public String toString() { return key.identifier().toString(); }

    /** The type parameter is raw so that a constructor reference of a class with several constructors still infers T from its result. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable
        @SuppressWarnings("rawtypes")
        T create(EntityType type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean eyeSet;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            EntityDimensions d = EntityDimensions.scalable(width, height);
            dimensions = eyeSet ? d.withEyeHeight(dimensions.eyeHeight()).withVehicleAttachment(dimensions.vehicleAttachment())
                    : d.withVehicleAttachment(dimensions.vehicleAttachment());
            return this;
        }

        public Builder<T> eyeHeight(float eye) {
            dimensions = dimensions.withEyeHeight(eye);
            eyeSet = true;
            return this;
        }

        public Builder<T> vehicleAttachment(Vec3 at) {
            dimensions = dimensions.withVehicleAttachment(at);
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            updateInterval = interval;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, category, dimensions, clientTrackingRange, updateInterval, key);
        }
    }
}
