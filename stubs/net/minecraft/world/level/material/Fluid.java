// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid: a fluid kind (empty, water, flowing water).
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;
    private final FluidState defaultState;

    Fluid(String name, int amount) {
        this.name = name;
        this.defaultState = new FluidState(this, amount);
    }

    public FluidState defaultFluidState() { return defaultState; }

    @Override public String toString() { return "Fluid{" + name + "}"; }
}
