// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter: reads blocks, fluids and block entities; ray clips through them.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    BlockEntity getBlockEntity(BlockPos pos);

    /**
     * Walks the cells the segment crosses (in order) and stops at the first block shape, or fluid
     * the context counts, that it enters.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 d = to.subtract(from);
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int endX = Mth.floor(to.x), endY = Mth.floor(to.y), endZ = Mth.floor(to.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
        double tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
        double tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.x : from.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.y : from.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.z : from.z - z);
        // After 4096 cells this gives up and reports a miss, where the game walks every cell up to
        // the end of the segment.
        for (int steps = 0; steps < 4096; steps++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipCell(context, pos, from, to);
            if (hit != null) return hit;
            if (x == endX && y == endY && z == endZ) break;
            if (tx <= ty && tx <= tz) { if (tx > 1) break; x += sx; tx += tdx; }
            else if (ty <= tz) { if (ty > 1) break; y += sy; ty += tdy; }
            else { if (tz > 1) break; z += sz; tz += tdz; }
        }
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getApproximateNearest((float) back.x, (float) back.y, (float) back.z), BlockPos.containing(to));
    }

    private BlockHitResult clipCell(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        double best = Double.MAX_VALUE;
        AABB bestBox = null;
        BlockState state = getBlockState(pos);
        for (AABB local : context.getBlockShape(state, this, pos).toAabbs()) {
            AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            double t = box.clip(from, to).map(p -> p.distanceToSqr(from)).orElse(-1.0);
            if (t >= 0 && t < best) { best = t; bestBox = box; }
        }
        FluidState fluid = getFluidState(pos);
        if (context.isFluidCounted(fluid)) {
            AABB box = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + fluid.getHeight(this, pos), pos.getZ() + 1);
            double t = box.clip(from, to).map(p -> p.distanceToSqr(from)).orElse(-1.0);
            if (t >= 0 && t < best) { best = t; bestBox = box; }
        }
        if (bestBox == null) return null;
        Vec3 at = bestBox.clip(from, to).get();
        return new BlockHitResult(at, faceOf(bestBox, at), pos, bestBox.contains(from));
    }

    private static Direction faceOf(AABB box, Vec3 at) {
        double[] gaps = {at.y - box.minY, box.maxY - at.y, at.z - box.minZ, box.maxZ - at.z, at.x - box.minX, box.maxX - at.x};
        Direction[] faces = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        int best = 0;
        // Takes the box face nearest the hit point, ties going to the earlier entry, so a corner
        // hit reads as DOWN or UP; the game reports the face the ray entered through.
        for (int i = 1; i < 6; i++) if (Math.abs(gaps[i]) < Math.abs(gaps[best])) best = i;
        return faces[best];
    }
}
