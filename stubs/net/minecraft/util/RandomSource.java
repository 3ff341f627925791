// Stand-in for Minecraft's net.minecraft.util.RandomSource: a seeded random (java.util.Random underneath).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Seeds from a fresh java.util.Random; the game's create() takes its seed from
     * RandomSupport.generateUniqueSeed().
     */
    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
            @Override public long nextLong() { return r.nextLong(); }
            @Override public float nextFloat() { return r.nextFloat(); }
            @Override public double nextDouble() { return r.nextDouble(); }
            @Override public boolean nextBoolean() { return r.nextBoolean(); }
            @Override public double nextGaussian() { return r.nextGaussian(); }
        };
    }

    int nextInt(int bound);
    long nextLong();
    float nextFloat();
    double nextDouble();
    boolean nextBoolean();
    double nextGaussian();
}
