// Stand-in for Minecraft's net.minecraft.stats.Stat: one counted statistic (a stat type and the thing it counts).
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
