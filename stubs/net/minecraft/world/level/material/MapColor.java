// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor: a block's colour on maps.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor WOOL = new MapColor(0xC7C7C7);
    public static final MapColor COLOR_BLACK = new MapColor(0x191919);
    public static final MapColor COLOR_GRAY = new MapColor(0x4C4C4C);
    public static final MapColor EMERALD = new MapColor(0x00D93A);

    public final int col;

    private MapColor(int col) { this.col = col; }
}
