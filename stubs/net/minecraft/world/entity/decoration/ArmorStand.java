// Stand-in for Minecraft's net.minecraft.world.entity.decoration.ArmorStand: a stand whose armour and hand slots a player swaps by clicking at their height.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ArmorStand extends LivingEntity {
    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    @Override
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    @Override
    public boolean isPushable() { return false; }

    /** Swaps the held stack with the slot at the clicked height (head, chest, legs, feet, else the hand). */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 at) {
        if (player.isSpectator()) return InteractionResult.PASS;
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        // Minecraft takes a held item's own slot; this stub always picks by click height.
        EquipmentSlot slot = slotAt(at.y);
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = getItemBySlot(slot);
        if (held.isEmpty() && worn.isEmpty()) return InteractionResult.PASS;
        setItemSlot(slot, held.copy());
        player.setItemInHand(hand, worn);
        return InteractionResult.SUCCESS_SERVER;
    }

    private EquipmentSlot slotAt(double y) {
        if (y >= 1.6) return EquipmentSlot.HEAD;
        if (y >= 0.9) return EquipmentSlot.CHEST;
        if (y >= 0.4) return EquipmentSlot.LEGS;
        if (y >= 0.1) return EquipmentSlot.FEET;
        return EquipmentSlot.MAINHAND;
    }
}
