package com.garrilin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/** A lead shot in flight. It runs several physics substeps per game tick, falls only
 *  slightly, and is discarded after a short life or once it leaves its range. */
public class MusketBallEntity extends ThrowableItemProjectile {
    /** Launch speed given to a freshly fired ball. */
    public static final float MUZZLE_VELOCITY = 3.5f;
    /** Physics steps run per game tick. */
    private static final int SUBSTEPS = 3;

    /**
     * Body damage, dealt when the hit point lies below HEAD_FRACTION of the target's height.
     */
    private static final float DAMAGE = 12f;

    /**
     * Damage for a hit at or above HEAD_FRACTION of the target's height.
     */
    private static final float HEAD_DAMAGE = 16f;
    /** Fraction of the target's height above which a hit counts as a headshot. */
    private static final double HEAD_FRACTION = 0.78;
    /**
     * Per-ball copies of the damage values, so setDamage can change one ball without touching the
     * constants.
     */
    private float damage = DAMAGE;
    private float headDamage = HEAD_DAMAGE;

    /** Ticks before the ball is discarded. */
    private static final int LIFE_TICKS = 40;
    /**
     * Default reach in blocks; kept squared in rangeSqr so the per-tick check needs no square
     * root.
     */
    private static final double RANGE = 400;

    /** Squared distance from the launch point beyond which the ball is discarded. */
    private double rangeSqr = RANGE * RANGE;

    /**
     * Stores the square, so 100 blocks gives 10000; a negative argument squares to the same
     * positive value.
     */
    public void setRange(double blocks) { rangeSqr = blocks * blocks; }

    /**
     * The launch point, captured on the first tick and not in the constructor, so it is the
     * position the ball actually starts from.
     */
    private double fromX, fromY, fromZ;
    private boolean fromSet;
    private int age;
    /**
     * Counts glass already broken; onHit only tests for zero, so one pane is passed and the next
     * one stops the ball.
     */
    private int glassPierced;

    public MusketBallEntity(EntityType<? extends MusketBallEntity> type, Level level) {
        super(type, level);
    }

    public void setDamage(float body, float head) { damage = body; headDamage = head; }

    public MusketBallEntity(Level level, LivingEntity shooter) {
        super(GarriLinMod.MUSKET_BALL_ENTITY.get(), shooter, level,
                new ItemStack(GarriLinMod.MUSKET_BALL.get()));
    }

    @Override
    protected Item getDefaultItem() { return GarriLinMod.MUSKET_BALL.get(); }

    @Override
    protected double getDefaultGravity() { return 0.01; }

    @Override
    public void tick() {
        if (!fromSet) {
            fromSet = true;
            fromX = getX(); fromY = getY(); fromZ = getZ();
        }
        // Calling super.tick() three times moves the ball three steps per game tick, about 10.5
        // blocks at MUZZLE_VELOCITY. The loop stops early once a hit has discarded the ball.
        for (int i = 0; i < SUBSTEPS && !isRemoved(); i++) super.tick();
        // Life and range are checked on the server only, after the substeps. With 40 ticks of 3
        // steps at about 3.5 blocks per step, the life cap (roughly 420 blocks) and the default
        // 400-block range end at about the same distance.
        if (!level().isClientSide() && (++age > LIFE_TICKS || distanceToSqr(fromX, fromY, fromZ) > rangeSqr)) discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Damage is applied here and not in super, so the head or body amount is chosen by this
        // class.
        super.onHitEntity(result);
        if (!level().isClientSide()) {
            // A hit high enough on the target's box deals head damage, anything lower body damage.
            float dealt = struckTheHead(result.getEntity()) ? headDamage : damage;
            result.getEntity().hurt(damageSources().thrown(this, getOwner()), dealt);
        }
    }

    private boolean struckTheHead(Entity target) {
        // Traces this tick's motion through the target's box, inflated by 0.3, to find the height
        // where it was struck. If the path misses the box, the ball's own position is used.
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        Vec3 hitPoint = target.getBoundingBox().inflate(0.3)
                .clip(from, to).orElse(from);
        // The line sits at 78% of the height above the feet; for a 1.8-tall target that is about
        // 1.40 above them.
        return hitPoint.y >= target.getY() + target.getBbHeight() * HEAD_FRACTION;
    }

    @Override
    protected void onHit(HitResult result) {
        // Glass doesn't stop the first shot: the pane breaks and the ball carries on.
        // Any other block stops it.
        if (result.getType() == HitResult.Type.BLOCK) {
            // The cast is sound because the type was just checked as BLOCK.
            BlockHitResult block = (BlockHitResult) result;
            BlockState state = level().getBlockState(block.getBlockPos());
            if (isWindow(state)) {
                if (glassPierced == 0) {
                    glassPierced = 1;
                    if (!level().isClientSide()) {
                        // The pane breaks without drops and is credited to the shooter. On the
                        // client nothing happens, so the server decides.
                        level().destroyBlock(block.getBlockPos(), false, getOwner());
                        carryPast(block.getLocation());
                    }
                    // Returns before super.onHit, so the ball is neither stopped nor discarded by
                    // the first pane.
                    return;
                }
                // The second pane stops the ball.
                if (!level().isClientSide()) discard();
                return;
            }
        }
        super.onHit(result);
        // Every non-glass hit, entity or block, ends the ball on the server.
        if (!level().isClientSide()) discard();
    }

    private static boolean isWindow(BlockState state) {
        return state.is(Tags.Blocks.GLASS_BLOCKS)
                || state.is(Tags.Blocks.GLASS_PANES);
    }

    /** Carry on past the broken pane. The block test starts just beyond it so the pane
     *  itself is not struck again. */
    private void carryPast(Vec3 through) {
        Vec3 motion = getDeltaMovement();
        // Starts 0.05 past the broken pane along the direction of travel. Zero motion would make
        // normalize yield a zero vector and start the trace at the pane itself.
        Vec3 from = through.add(motion.normalize().scale(0.05));
        Vec3 to = position().add(motion);
        BlockHitResult wall = level().clip(
                new ClipContext(from, to,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, this));
        // The entity search stops at the wall if there is one, so a mob behind the wall is not
        // hit.
        Vec3 reach = wall.getType() == HitResult.Type.MISS ? to : wall.getLocation();
        EntityHitResult body = ProjectileUtil.getEntityHitResult(level(), this, from, reach,
                getBoundingBox().expandTowards(motion).inflate(1.0),
                candidate -> canHitEntity(candidate));
        // An entity in the gap is preferred over the wall. The recursive onHit can break a second
        // pane only if glassPierced is still zero, and it is already 1 here.
        if (body != null) onHit(body);
        else if (wall.getType() != HitResult.Type.MISS) onHit(wall);
    }
}
