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
 * Powder smoke: a grey puff that is thrown out fast, slows, rises a little, swells and thins away.
 * The great-gun form is the same puff, bigger and lingering longer.
 */
public class MusketSmokeParticle extends RidingParticle {
    /** Size and life of the small-arms puff; the great gun multiplies both. */
    private static final float BASE_SIZE = 0.16f;
    private static final int BASE_LIFE = 30;
    private static final float GREAT_SIZE = 3.2f;
    private static final float GREAT_LIFE = 1.9f;
    /** Upward drift added each tick, blocks. */
    private static final double RISE = 0.0025;
    /** How much the puff swells over its life. */
    private static final float SWELL = 1.6f;

    /** The great gun's sprites, kept when its provider is registered, for {@link #aboard}. */
    @Nullable
    private static SpriteSet greatSprites;

    private final SpriteSet sprites;

    protected MusketSmokeParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                                  SpriteSet sprites, float scale, float life) {
        super(level, x, y, z, vx, vy, vz, sprites.first());
        this.sprites = sprites;
        this.friction = 0.9f;
        this.gravity = 0f;
        this.hasPhysics = false;
        // Life is (30 to 49 ticks) times life, at least 1. For the great gun's 1.9 that gives 57
        // to 93 ticks.
        this.lifetime = Math.max(1, Math.round((BASE_LIFE + random.nextInt(20)) * life));
        this.quadSize = BASE_SIZE * scale * (0.75f + random.nextFloat() * 0.5f);
        this.roll = this.oRoll = random.nextFloat() * (float) (Math.PI * 2.0);
        // Every puff takes one shade of grey from 0.55 to 0.7, the same on all three channels.
        float grey = 0.55f + random.nextFloat() * 0.15f;
        setColor(grey, grey, grey);
        setAlpha(0.85f);
        setSpriteFromAge(sprites);
    }

    /** Provider for the musket's smoke. */
    public static ParticleProvider<SimpleParticleType> smallArms(SpriteSet sprites) {
        return (type, level, x, y, z, dx, dy, dz, random) ->
                new MusketSmokeParticle(level, x, y, z, dx, dy, dz, sprites, 1f, 1f);
    }

    /** Provider for a cannon's smoke. */
    public static ParticleProvider<SimpleParticleType> greatGun(SpriteSet sprites) {
        greatSprites = sprites;
        return (type, level, x, y, z, dx, dy, dz, random) ->
                new MusketSmokeParticle(level, x, y, z, dx, dy, dz, sprites, GREAT_SIZE, GREAT_LIFE);
    }

    /**
     * A great-gun puff riding a ship: at {@code local} in her frame, moving {@code drift} a tick
     * in her frame, {@code scale} times the small puff's size and {@code life} times its life.
     * Null before the great gun's sprites are registered.
     */
    @Nullable
    public static Particle aboard(ClientLevel level, PirateShipEntity ship, Vec3 local, Vec3 drift,
                                  float scale, float life) {
        if (greatSprites == null) return null;
        MusketSmokeParticle puff = new MusketSmokeParticle(level, ship.getX(), ship.getY(), ship.getZ(),
                0, 0, 0, greatSprites, scale, life);
        puff.ride(ship, local, drift);
        return puff;
    }

    @Override
    public void tick() {
        // The upward drift goes in before super.tick() moves the puff, so it counts this tick.
        rise(RISE);
        // The last roll is kept before roll is advanced below, so rendering turns smoothly between
        // the two.
        oRoll = roll;
        super.tick();
        // A puff that died this tick needs no more fading or sprite change.
        if (!isAlive()) return;
        // A slow turn as it drifts, and thinning over the second half of its life.
        roll += 0.02f;
        float spent = (float) age / lifetime;
        // Alpha holds at 0.85 until halfway, then falls linearly to 0 at the end. At spent 0.75 it
        // is 0.425.
        setAlpha(0.85f * Mth.clamp(2f - 2f * spent, 0f, 1f));
        setSpriteFromAge(sprites);
    }

    @Override
    public float getQuadSize(float partialTick) {
        float spent = Mth.clamp((age + partialTick) / lifetime, 0f, 1f);
        // The puff grows from its size to 2.6 times it. At half life it is 1.8 times.
        return quadSize * (1f + SWELL * spent);
    }

    @Override
    protected Layer getLayer() {
        // Translucent, so the fading alpha shows.
        return Layer.TRANSLUCENT;
    }
}
