package com.garrilin.ship;

import com.garrilin.GarriLinMod;
import com.garrilin.PirateArmorItem;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * A raider's captain: a pirate who rides her at the helm. He is tougher than his crew, wears the
 * finest red outfit, carries a rapier, and pays out more when he falls.
 */
public class PirateCaptainEntity extends PirateEntity {

    /**
     * Twice a sailor's 20.
     */
    public static final double MAX_HEALTH = 40.0D;

    /** Armour points per worn piece, indexed by {@link EquipmentSlot#getIndex()} (feet to head): the third outfit's. */
    private static final int[] ARMOUR_POINTS = { 3, 6, 8, 3 };

    public PirateCaptainEntity(EntityType<? extends PirateCaptainEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // His crew's makeup aside, these are his base values; his kit and armour add to them.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.ATTACK_DAMAGE, 2.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    /** The red third outfit. */
    @Override
    protected void dressHim() {
        List<DeferredItem<PirateArmorItem>> kit = GarriLinMod.PIRATE_OUTFIT_3_RED_ITEMS;
        // The outfit list runs head to feet, the reverse of ARMOUR_POINTS' order.
        setItemSlot(EquipmentSlot.HEAD, nailed(kit.get(0).get()));
        setItemSlot(EquipmentSlot.CHEST, nailed(kit.get(1).get()));
        setItemSlot(EquipmentSlot.LEGS, nailed(kit.get(2).get()));
        setItemSlot(EquipmentSlot.FEET, nailed(kit.get(3).get()));
    }

    /** A rapier. */
    @Override
    protected void armHim() {
        setBlade(nailed(GarriLinMod.RAPIER.get()));
    }

    @Override
    protected int[] armourPoints() {
        // The shared array itself, not a copy; callers must not write to it.
        return ARMOUR_POINTS;
    }

    @Override
    protected int emeraldsCarried() {
        // Emeralds dropped when he falls.
        return 5;
    }

    @Override
    protected int experienceCarried() {
        // Experience dropped when he falls.
        return 25;
    }
}
