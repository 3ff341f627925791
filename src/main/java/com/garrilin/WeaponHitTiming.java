package com.garrilin;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * After a player hits with a cutlass, sabre or rapier, shortens the
 * target's invulnerability so the next swing can land.
 */
@EventBusSubscriber(modid = "garrilin")
public final class WeaponHitTiming {
    private WeaponHitTiming() {
    }

    /**
     * Invulnerability ticks this timing tunes against.
     */
    private static final int INVULNERABLE_TICKS = 10;

    /**
     * For swings of at most {@code INVULNERABLE_TICKS + 1} ticks, the target's
     * invulnerable time is set to one tick less than the swing.
     */
    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        if (!(event.getSource().getEntity() instanceof Player attacker)) {
            return;
        }
        ItemStack held = attacker.getMainHandItem();
        if (!held.is(GarriLinMod.CUTLASS.get())
            && !held.is(GarriLinMod.SABRE.get())
            && !held.is(GarriLinMod.RAPIER.get())) {
            return;
        }
        double speed = attacker.getAttributeValue(Attributes.ATTACK_SPEED);
        if (speed <= 0.0) {
            return;
        }
        // Ticks per swing at 20 ticks a second, rounded up, e.g. speed 1.6 gives 13 and 2.0 gives
        // 10.
        int swing = (int) Math.ceil(20.0 / speed);
        // Slower swings, 12 ticks or more, keep the normal invulnerability.
        if (swing > INVULNERABLE_TICKS + 1) {
            return;
        }
        // One tick under the swing so the next hit is open in time; max keeps it at zero or more.
        event.getEntity().invulnerableTime = Math.max(0, swing - 1);
    }
}
