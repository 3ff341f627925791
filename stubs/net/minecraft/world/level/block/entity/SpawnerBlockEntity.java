// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SpawnerBlockEntity: a monster spawner's block entity (no spawning here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnerBlockEntity extends BlockEntity {
    public SpawnerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public SpawnerBlockEntity(BlockPos pos, BlockState state) { this(BlockEntityType.MOB_SPAWNER, pos, state); }
}
