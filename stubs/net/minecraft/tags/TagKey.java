// Stand-in for Minecraft's net.minecraft.tags.TagKey: a tag's registry and id, plus the vanilla member ids the stand-in fills in.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    private static final Map<TagKey<?>, Set<Identifier>> MEMBERS = new HashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    /** Stand-in: the vanilla members of this tag, as ids (a plain path means minecraft:path). */
    public TagKey<T> withMembers(String... ids) {
        Set<Identifier> set = MEMBERS.computeIfAbsent(this, k -> new HashSet<>());
        for (String id : ids) set.add(Identifier.parse(id));
        return this;
    }

    /** Stand-in: whether the entry with this id is a member of the tag. */
    public boolean holds(Identifier id) {
        Set<Identifier> set = MEMBERS.get(this);
        return id != null && set != null && set.contains(id);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.identifier() + " / " + location + "]";
    }
}
