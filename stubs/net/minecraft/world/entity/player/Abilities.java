// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities: creative building, flying and invulnerability flags.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
}
