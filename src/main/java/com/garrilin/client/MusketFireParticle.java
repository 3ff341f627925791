package com.garrilin.client;

import com.garrilin.ship.PirateShipEntity;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The flash of burning powder at a muzzle: a small, fast, full-bright flame that slows at once,
 * shrinks and is gone in a few ticks. The great-gun form is the same flame, bigger and longer.
 */
public class MusketFireParticle extends RidingParticle {
    /** Size and life of the small-arms flame; the great gun multiplies both. */
    private static final float BASE_SIZE = 0.09f;
    private static final int BASE_LIFE = 3;
    private static final float GREAT_SIZE = 3.4f;
    private static final float GREAT_LIFE = 1.8f;

    /** The great gun's sprites, kept when its provider is registered, for {@link #aboard}. */
    @Nullable
    private static SpriteSet greatSprites;

    private final SpriteSet sprites;

    protected MusketFireParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                                 SpriteSet sprites, float scale, float life) {
        super(level, x, y, z, vx, vy, vz, sprites.first());
        this.sprites = sprites;
        this.friction = 0.72f;
        this.gravity = 0f;
        this.hasPhysics = false;
        // Life is (3 to 5 ticks) times life, rounded and kept at least 1 so getQuadSize never
        // divides by zero. For the great gun's 1.8 that gives 5 to 9 ticks.
        this.lifetime = Math.max(1, Math.round((BASE_LIFE + random.nextInt(3)) * life));
        // The size varies from 0.8 to 1.2 of base times scale. For the great gun that is 0.09 ×
        // 3.4 = 0.306, so 0.245 to 0.367.
        this.quadSize = BASE_SIZE * scale * (0.8f + random.nextFloat() * 0.4f);
        this.roll = this.oRoll = random.nextFloat() * (float) (Math.PI * 2.0);
        setSpriteFromAge(sprites);
    }

    /** Provider for the musket's flash. */
    public static ParticleProvider<SimpleParticleType> smallArms(SpriteSet sprites) {
        return (type, level, x, y, z, dx, dy, dz, random) ->
                new MusketFireParticle(level, x, y, z, dx, dy, dz, sprites, 1f, 1f);
    }

    /** Provider for a cannon's flash. */
    public static ParticleProvider<SimpleParticleType> greatGun(SpriteSet sprites) {
        // Registering this provider is what makes aboard work; until then aboard returns null.
        greatSprites = sprites;
        return (type, level, x, y, z, dx, dy, dz, random) ->
                new MusketFireParticle(level, x, y, z, dx, dy, dz, sprites, GREAT_SIZE, GREAT_LIFE);
    }

    /**
     * A great-gun flame riding a ship: at {@code local} in her frame, moving {@code drift} a tick
     * in her frame, {@code scale} times the small flame's size and {@code life} times its life.
     * Null before the great gun's sprites are registered.
     */
    @Nullable
    public static Particle aboard(ClientLevel level, PirateShipEntity ship, Vec3 local, Vec3 drift,
                                  float scale, float life) {
        if (greatSprites == null) return null;
        // The ship's origin and zero speed are only the start; the place and motion in her frame
        // are handed to ride.
        MusketFireParticle flame = new MusketFireParticle(level, ship.getX(), ship.getY(), ship.getZ(),
                0, 0, 0, greatSprites, scale, life);
        flame.ride(ship, local, drift);
        return flame;
    }

    @Override
    public void tick() {
        super.tick();
        // The frame follows age, so the sprites run through once over the lifetime.
        setSpriteFromAge(sprites);
    }

    @Override
    public float getQuadSize(float partialTick) {
        // Burns down to half its size over its life.
        float spent = Mth.clamp((age + partialTick) / lifetime, 0f, 1f);
        // For example, at half its life spent is 0.5 and the flame is 0.75 of its size.
        return quadSize * (1f - 0.5f * spent);
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Full block and sky light, so the flash glows even in the dark.
        return 0xF000F0;
    }

    @Override
    protected Layer getLayer() {
        return Layer.OPAQUE;
    }
}
