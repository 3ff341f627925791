// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block with its property values; asks its block for behaviour.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() { return owner; }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return owner.getStateDefinition().state(changed);
    }

    public boolean is(Block block) { return owner == block; }
    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag); }
    public boolean isAir() { return owner == Blocks.AIR; }
    public boolean blocksMotion() { return owner.properties.hasCollision && !isAir(); }
    public boolean canBeReplaced() { return owner.properties.replaceable; }
    public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(this); }
    public FluidState getFluidState() { return owner.getFluidState(this); }
    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return owner.getShape(this, level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return owner.getCollisionShape(this, level, pos, CollisionContext.empty()); }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }

    /** Whether the collision shape covers the whole face on that side. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // Checks each box of the collision shape on its own, so a face that only several boxes
        // fill together is not sturdy here. Minecraft instead tests the block's support shape as a
        // whole against the full face.
        for (AABB b : getCollisionShape(level, pos).toAabbs()) {
            boolean coversX = b.minX <= 0 && b.maxX >= 1, coversY = b.minY <= 0 && b.maxY >= 1, coversZ = b.minZ <= 0 && b.maxZ >= 1;
            switch (face) {
                case UP: if (b.maxY >= 1 && coversX && coversZ) return true; break;
                case DOWN: if (b.minY <= 0 && coversX && coversZ) return true; break;
                case NORTH: if (b.minZ <= 0 && coversX && coversY) return true; break;
                case SOUTH: if (b.maxZ >= 1 && coversX && coversY) return true; break;
                case WEST: if (b.minX <= 0 && coversY && coversZ) return true; break;
                default: if (b.maxX >= 1 && coversY && coversZ) return true;
            }
        }
        return false;
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override public String toString() { return owner + (values.isEmpty() ? "" : values.toString()); }
}
