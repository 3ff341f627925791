// Stand-in for Minecraft's net.minecraft.world.entity.monster.ZombifiedPiglin: a zombie that only fights back, alerting its kind.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

public class ZombifiedPiglin extends Zombie {
    public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        // Fights back only, with no anger timer, unlike the game's version, which is a neutral
        // mob.
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
    }
}
