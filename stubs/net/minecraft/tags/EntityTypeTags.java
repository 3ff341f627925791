// Stand-in for Minecraft's net.minecraft.tags.EntityTypeTags: the entity type tags the mod tests, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

public final class EntityTypeTags {
    public static final TagKey<EntityType<?>> CAN_TURN_IN_BOATS =
            TagKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("can_turn_in_boats")).withMembers("breeze");
}
