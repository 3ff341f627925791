package com.garrilin.client;

import com.garrilin.ship.PirateShipEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Cannon muzzle effect: a flash of fire and a grey smoke bloom that drives forward and spreads outward. */
public final class CannonSmokeFx {
    private static final float FLAME_SCALE = 3.4f;
    private static final float FLAME_LIFE = 1.8f;
    private static final float CLOUD_SCALE = 3.2f;
    private static final float CLOUD_LIFE = 1.9f;

    private CannonSmokeFx() {}

    /**
     * Spawns the effect at {@code muzzle}, firing along {@code along}, with particles attached to the ship {@code shipId}.
     * Does nothing if there is no level or the entity is not a ship.
     */
    public static void play(int shipId, Vec3 muzzle, Vec3 along) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        if (!(level.getEntity(shipId) instanceof PirateShipEntity ship)) return;
        RandomSource rand = level.getRandom();

        Vec3 worldUp = new Vec3(0, 1, 0);
        Vec3 side = along.cross(worldUp);
        // A firing direction that is vertical, or nearly so, has no cross product with world up,
        // so any horizontal axis is taken instead to keep the side lobe defined.
        side = side.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : side.normalize();
        // Perpendicular to both the side axis and the firing direction; if along is unit length,
        // up is unit length too.
        Vec3 up = side.cross(along);

        // The flash: fire particles pushed forward out of the muzzle.
        for (int i = 0; i < 12; i++) {
            // Flames start anywhere from the muzzle to 0.9 along the barrel axis, so the flash has
            // depth rather than a single point.
            double out = rand.nextDouble() * 0.9;
            double speed = 0.25 + rand.nextDouble() * 0.22;
            add(MusketFireParticle.aboard(
                    level, ship,
                    muzzle.add(along.scale(out)),
                    along.add(jitter(rand, 0.45)).scale(speed),
                    FLAME_SCALE, FLAME_LIFE));
        }

        // The main cloud: fast smoke starting just behind the muzzle and driving forward.
        for (int i = 0; i < 22; i++) {
            // The cloud begins 0.05 to 0.5 behind the muzzle, so the fastest smoke overlaps the
            // flash instead of appearing ahead of it.
            double back = 0.05 + rand.nextDouble() * 0.45;
            double speed = 0.35 + rand.nextDouble() * 0.3;
            add(MusketSmokeParticle.aboard(
                    level, ship,
                    muzzle.subtract(along.scale(back)),
                    along.add(jitter(rand, 0.3)).add(0, 0.05, 0).scale(speed),
                    CLOUD_SCALE, CLOUD_LIFE));
        }

        // Slow, rising puffs scattered ahead of the muzzle.
        for (int i = 0; i < 20; i++) {
            double out = rand.nextDouble() * 1.6;
            double speed = 0.09 + rand.nextDouble() * 0.11;
            add(MusketSmokeParticle.aboard(
                    level, ship,
                    muzzle.add(along.scale(out)).add(jitter(rand, 1.4)),
                    along.scale(0.5).add(jitter(rand, 0.9)).add(0, 0.14, 0).scale(speed),
                    CLOUD_SCALE, CLOUD_LIFE));
        }

        // The sideways lobe: smoke spreading out to the sides and upward from the muzzle.
        for (int i = 0; i < 8; i++) {
            // Spread of -1 to 1 across the side axis, so the lobe goes to both sides equally.
            double wide = (rand.nextDouble() - 0.5) * 2.0;
            double speed = 0.1 + rand.nextDouble() * 0.1;
            Vec3 outward = side.scale(wide).add(up.scale(0.35 + rand.nextDouble() * 0.5));
            add(MusketSmokeParticle.aboard(
                    level, ship,
                    muzzle,
                    outward.add(jitter(rand, 0.4)).scale(speed),
                    CLOUD_SCALE, CLOUD_LIFE));
        }
    }

    /** Adds the particle to the engine; null particles are skipped. */
    private static void add(Particle particle) {
        if (particle != null) Minecraft.getInstance().particleEngine.add(particle);
    }

    private static Vec3 jitter(RandomSource rand, double spread) {
        return new Vec3(
                (rand.nextDouble() - 0.5) * 0.25 * spread,
                (rand.nextDouble() - 0.5) * 0.25 * spread,
                (rand.nextDouble() - 0.5) * 0.25 * spread);
    }
}
