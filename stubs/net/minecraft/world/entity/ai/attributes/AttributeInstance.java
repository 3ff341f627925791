// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance: an attribute's base value on one entity.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public void setBaseValue(double value) { this.baseValue = value; }
    /**
     * Base value only, clamped; vanilla also applies modifiers.
     */
    public double getValue() { return attribute.value().sanitizeValue(baseValue); }
}
