// Stand-in for Minecraft's net.minecraft.commands.arguments.EntityAnchorArgument: which point of an entity (feet or eyes) to use.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET, EYES;

        public Vec3 apply(Entity entity) { return this == EYES ? entity.getEyePosition() : entity.position(); }
    }
}
