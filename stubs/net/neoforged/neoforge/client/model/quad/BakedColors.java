// Stand-in for NeoForge's per-corner quad colours (ARGB).
package net.neoforged.neoforge.client.model.quad;

public record BakedColors(int c0, int c1, int c2, int c3) {
    public static final BakedColors WHITE = new BakedColors(-1, -1, -1, -1);

    public int color(int corner) {
        return switch (corner) {
            case 0 -> c0;
            case 1 -> c1;
            case 2 -> c2;
            default -> c3;
        };
    }
}
