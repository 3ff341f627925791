package com.garrilin.ship;

import com.garrilin.CannonBlock;
import com.garrilin.GarriLinMod;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A round shot in flight. It flies by {@link #carryOn}, the same rule the raider lays her guns by
 * and the aim ribbon draws, and stops at the first thing in its way: a ship takes it on her hull
 * through {@code hurtServer}, anything else is struck by it, and water swallows it.
 */
public class CannonballEntity extends ThrowableItemProjectile {
    /** Kept per tick of flight, in both axes; matches the raider's BALL_DRAG. */
    private static final double DRAG = 0.99;
    /** Lost from the vertical speed per tick; matches the raider's BALL_GRAVITY. */
    private static final double GRAVITY = 0.035;
    /** What a ball does to whatever is not a ship. Ships count their own damage. */
    private static final float DAMAGE = 20.0F;
    /** Ticks before a ball that struck nothing is discarded; far past the longest aimed flight. */
    private static final int LIFE_TICKS = 200;

    /** The ship whose gun fired it, if any; server only, never saved. */
    @Nullable
    private PirateShipEntity firedFrom;
    /**
     * Counts only ticks of open flight and only on the server; it is never saved.
     */
    private int age;

    public CannonballEntity(EntityType<? extends CannonballEntity> type, Level level) {
        super(type, level);
    }

    /** A ball at the muzzle; the gun then sets its owner and shoots it. */
    public CannonballEntity(Level level, double x, double y, double z) {
        super(GarriLinMod.CANNONBALL_ENTITY.get(), x, y, z, level, new ItemStack(GarriLinMod.CANNONBALL.get()));
    }

    @Override
    protected Item getDefaultItem() {
        return GarriLinMod.CANNONBALL.get();
    }

    /** Marks the ball as fired by one of her guns. */
    public void firedFromHer(PirateShipEntity ship) {
        this.firedFrom = ship;
    }

    @Nullable
    public PirateShipEntity firedFrom() {
        return firedFrom;
    }

    /** One tick of flight: drag on every axis, then gravity on the vertical. */
    public static Vec3 carryOn(Vec3 motion) {
        // For example, (1, 0, 0) becomes (0.99, -0.035, 0), and a straight-up 1 becomes 0.955.
        return new Vec3(motion.x * DRAG, motion.y * DRAG - GRAVITY, motion.z * DRAG);
    }

    /**
     * Moves by this tick's motion, stopping at the first block, water or body on the way, then
     * slows by {@link #carryOn}. Only the server acts on a hit; clients just fly it until the
     * server removes it.
     */
    @Override
    public void tick() {
        // super.tick() is not called. The whole flight is done here, and baseTick() runs only the
        // common upkeep.
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        // Fluids stop it as well, so a ball falling short ends at the surface, as the aim ribbon
        // ends there.
        BlockHitResult wall = level().clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        // The body search ends at the wall, so nothing behind a block is struck.
        Vec3 reach = wall.getType() == HitResult.Type.MISS ? to : wall.getLocation();
        // A body in front of the wall is struck first.
        EntityHitResult body = ProjectileUtil.getEntityHitResult(level(), this, from, reach,
                getBoundingBox().expandTowards(motion).inflate(1.0), this::canHitEntity);
        HitResult hit = body != null ? body : wall;
        // The ball stops at the hit point on both sides; only the server then acts on it.
        Vec3 at = hit.getType() == HitResult.Type.MISS ? to : hit.getLocation();
        setPos(at.x, at.y, at.z);
        // Motion slows after the move, so the first tick travels the full launch speed.
        setDeltaMovement(carryOn(motion));
        baseTick();
        // baseTick() may have removed the ball, and a removed ball must not strike or count.
        if (level() instanceof ServerLevel server && !isRemoved()) {
            if (body != null) strike(server, body.getEntity());
            else if (wall.getType() != HitResult.Type.MISS) strike(server, wall);
            else if (++age > LIFE_TICKS) discard();
        }
    }

    /**
     * Neither its gunner nor the ship it left: the ball clears her own hull and her gun ports.
     */
    @Override
    protected boolean canHitEntity(Entity target) {
        // Its owner and dead things are never struck.
        if (target == getOwner() || !target.isAlive()) return false;
        PirateShipEntity her = firedFrom;
        if (her != null) {
            if (target == her) return false;
            // Her hull parts are her too.
            if (target instanceof PartEntity<?> part && part.getParent() == her) return false;
            // Guns on her own deck are passed through.
            if (target instanceof CannonStationEntity gun && gun.shipIs(her)) return false;
        }
        return target.canBeHitByProjectile();
    }

    /**
     * A body struck: a ship, or one of her hull parts, takes it through her own hurtServer and
     * sounds it herself; a gun on her rings as a cannon and passes the blow to her; anything else
     * takes the ball's damage.
     */
    private void strike(ServerLevel server, Entity target) {
        DamageSource source = damageSources().thrown(this, getOwner());
        // A gun on a ship passes the blow to her. It rings only when her station actually has a
        // cannon. A gun without a ship is struck like anything else.
        if (target instanceof CannonStationEntity gun && gun.ship() != null) {
            if (gun.ship().hasCannon(gun.station())) sound(GarriLinMod.CANNON_HIT_CANNON.get(), 1.6F);
            gun.ship().hurtServer(server, source, DAMAGE);
        } else {
            target.hurtServer(server, source, DAMAGE);
            // Only living things get the hit sound here; ships sound their own.
            if (target instanceof LivingEntity) sound(GarriLinMod.CANNON_HIT.get(), 1.4F);
        }
        // The ball is gone after any body hit, even if the damage was refused.
        discard();
    }

    /** A block struck: a cannon rings, water takes a shot that fell short, the rest is a wall. */
    private void strike(ServerLevel server, BlockHitResult wall) {
        // The clip stops at fluids, so the hit block may be water; water is checked first and
        // takes a splash.
        if (!server.getFluidState(wall.getBlockPos()).isEmpty()) {
            sound(GarriLinMod.CANNON_MISS.get(), 1.2F);
        } else if (server.getBlockState(wall.getBlockPos()).getBlock() instanceof CannonBlock) {
            sound(GarriLinMod.CANNON_HIT_CANNON.get(), 1.6F);
        } else {
            sound(GarriLinMod.CANNON_HIT_WALL.get(), 1.6F);
        }
        discard();
    }

    private void sound(SoundEvent sound, float volume) {
        // A null player plays the sound for everyone nearby. Pitch varies from 0.9 to 1.1.
        level().playSound(null, getX(), getY(), getZ(), sound, SoundSource.BLOCKS, volume,
                0.9F + random.nextFloat() * 0.2F);
    }
}
