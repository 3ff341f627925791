// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: makes the damage sources the mod and the stand-in use.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class DamageSources {
    private final DamageSource generic = new DamageSource("generic", null, null, false);
    private final DamageSource genericKill = new DamageSource("genericKill", null, null, true);

    public DamageSource generic() { return generic; }

    public DamageSource genericKill() { return genericKill; }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob, false); }

    public DamageSource playerAttack(Player player) { return new DamageSource("player", player, player, false); }

    public DamageSource thrown(Entity thrown, @Nullable Entity thrower) { return new DamageSource("thrown", thrown, thrower, false); }
}
