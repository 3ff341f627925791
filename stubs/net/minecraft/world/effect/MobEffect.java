// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: a named status effect.
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;
    private final boolean beneficial;

    public MobEffect(String name, boolean beneficial) {
        this.name = name;
        this.beneficial = beneficial;
    }

    public String getDescriptionId() { return "effect.minecraft." + name; }
    public boolean isBeneficial() { return beneficial; }

    @Override
    public String toString() { return name; }
}
