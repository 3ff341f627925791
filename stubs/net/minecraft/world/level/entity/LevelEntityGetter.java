// Stand-in for Minecraft's net.minecraft.world.level.entity.LevelEntityGetter: visits a level's entities whose box meets a box.
package net.minecraft.world.level.entity;

import java.util.function.Consumer;
import net.minecraft.world.phys.AABB;

@FunctionalInterface
public interface LevelEntityGetter<T> {
    void get(AABB box, Consumer<T> output);
}
