// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property: a named block-state property and its values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Properties are equal only by identity here. Minecraft compares name and value class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public Class<T> getValueClass() { return clazz; }

    /** Every value, in order; the first is a new state's default. */
    public abstract List<T> getPossibleValues();

    @Override public String toString() { return name; }
}
