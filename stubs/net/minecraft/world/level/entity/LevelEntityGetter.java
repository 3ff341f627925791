// Stand-in for Minecraft's net.minecraft.world.level.entity.LevelEntityGetter: a level's entities, walked by box.
package net.minecraft.world.level.entity;

import java.util.function.Consumer;
import net.minecraft.world.phys.AABB;

public interface LevelEntityGetter<T> {
    void get(AABB box, Consumer<T> action);
}
