package com.garrilin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.garrilin.FirearmItem;
import com.garrilin.GarriLinMod;
import com.garrilin.ship.CannonStationEntity;
import com.garrilin.ship.PirateShipEntity;
import com.garrilin.ship.SailorEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Renders a sailor on the wide-armed {@link PlayerModel}, with player-shaped armour, a scabbard
 *  and an outfit layer, and with the crew's own held-item layer in place of vanilla's.
 *
 *  Arm poses for guns, sword draws, the capstan and the cannons are worked out in
 *  {@link #fillPose} and carried in the render state's {@link SaltPose}. */
public class SailorRenderer extends HumanoidMobRenderer<SailorEntity, AvatarRenderState, PlayerModel> {
    public static final Identifier SKIN = Identifier.fromNamespaceAndPath(
            "garrilin", "textures/entity/sailor.png");

    /**
     * 15/16, the scale vanilla uses for player models.
     */
    private static final float PLAYER_SCALE = 0.9375f;

    public SailorRenderer(EntityRendererProvider.Context ctx) {
        // The second argument false selects wide arms; 0.5 is the shadow radius.
        super(ctx, new PlayerModel(ctx.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
        // the vanilla held-item layer is replaced by CrewDrawItemLayer
        layers.removeIf(layer -> layer instanceof ItemInHandLayer);
        addLayer(new CrewDrawItemLayer(this));
        // armour baked for the player mesh
        addLayer(new HumanoidArmorLayer<AvatarRenderState, PlayerModel, PlayerModel>(this,
                ArmorModelSet.bake(ModelLayers.PLAYER_ARMOR, ctx.getModelSet(), part -> new PlayerModel(part, false)),
                ctx.getEquipmentRenderer()));
        addLayer(new SailorScabbardLayer(this));
        addLayer(new OutfitMeshLayer<>(this));
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return SKIN;
    }

    @Override
    protected void scale(AvatarRenderState state, PoseStack pose) {
        pose.scale(PLAYER_SCALE, PLAYER_SCALE, PLAYER_SCALE);
    }

    // a sailor has no skin overlay layers or cape, so all of them are hidden
    @Override
    public void extractRenderState(SailorEntity entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.showHat = false;
        state.showJacket = false;
        state.showLeftSleeve = false;
        state.showRightSleeve = false;
        state.showLeftPants = false;
        state.showRightPants = false;
        state.showCape = false;
    }

    /** Fill a sailor's {@link SaltPose} and arm poses: scabbard, firearm, sword draw, and then
     *  any work he is doing at the capstan or a cannon. Does nothing for other entities. */
    public static void fillPose(Entity entity, EntityRenderState raw) {
        if (entity instanceof SailorEntity hand && raw instanceof AvatarRenderState state) {
            float partialTick = state.partialTick;
            // Claimed instead of fetched, so later transformers and layers always find a pose on a
            // sailor's state.
            SaltPose pose = SaltPose.claim(state);
            pose.wearer = hand;
            float arc = hand.drawArc(partialTick);
            int sword = SailorScabbardLayer.bladeIndex(hand.blade());
            pose.scabbardSword = sword;
            // At 0.3 of the draw the blade counts as out, so the scabbard is drawn empty from then
            // on.
            pose.scabbardEmpty = arc >= 0.3f;
            // Open bounds: 0 is fully sheathed and 1 fully drawn, and neither animates.
            pose.scabbardAnimating = arc > 0f && arc < 1f;
            pose.scabbardArc = arc;
            ItemStack piece = hand.getMainHandItem();
            if (FirearmItem.isFirearm(piece)) {
                FirearmPose.captureTo(pose, hand, piece, partialTick);
                // The right arm always carries a firearm; the left joins for the musket or
                // whenever loadClock is non-negative.
                state.rightArmPose = FirearmPose.CARRYING();
                // the musket is held with both hands; other firearms only while loading
                if (piece.is(GarriLinMod.PIRATE_MUSKET.get()) || hand.loadClock() >= 0)
                    state.leftArmPose = FirearmPose.CARRYING();
            }
            // a sword part-way out of its sheath overrides the firearm pose
            if (sword >= 0 && arc > 0f && arc < 1f) {
                // false is passed for the slim flag, matching the wide-armed model.
                DrawPose.set(arc, sword, false, partialTick);
                DrawPose.captureTo(pose);
                state.rightArmPose = DrawPose.DRAWING();
                state.leftArmPose = DrawPose.DRAWING();
            }
            // Runs last so capstan and cannon poses override both the gun and draw poses.
            putHimToWork(hand, state, pose, partialTick);
        }
    }

    /** Pose a sailor working the capstan of a nearby ship, or serving the cannon station whose
     *  number matches the gun he is assigned to. */
    private static void putHimToWork(SailorEntity hand, AvatarRenderState state, SaltPose pose, float partialTick) {
        if (hand.onTheBars()) {
            // the first ship in range sets the capstan timing
            for (var ship : hand.level().getEntitiesOfClass(PirateShipEntity.class,
                    hand.getBoundingBox().inflate(40))) {
                // Works on whichever ship the query returns first within 40 blocks, so with
                // several ships nearby the timing can come from any of them.
                PusherPose.lean(ship.capstanAngle());
                PusherPose.captureTo(pose);
                state.rightArmPose = PusherPose.ON_THE_BARS();
                state.leftArmPose = PusherPose.ON_THE_BARS();
                break;
            }
            // A sailor on the bars never takes a cannon pose, even if gunHeIsServing returns a
            // gun.
            return;
        }
        int gun = hand.gunHeIsServing();
        // A negative number means he serves no gun.
        if (gun < 0) return;
        for (var station : hand.level().getEntitiesOfClass(CannonStationEntity.class,
                hand.getBoundingBox().inflate(4))) {
            // Only a station within 4 blocks whose number equals his gun counts; the first match
            // wins.
            if (station.station() != gun) continue;
            GarriLinClient.poseTheCrew(hand, state, pose, station, partialTick);
            break;
        }
    }

    /** The pose for the item held on the given side: {@code EMPTY} with nothing in hand, the
     *  item's own client pose if it has one, otherwise {@code ITEM}. */
    @Override
    protected HumanoidModel.ArmPose getArmPose(SailorEntity entity, HumanoidArm side) {
        // The arm is mapped to a hand through the main arm, so left-handed sailors get the right
        // poses.
        InteractionHand hand = side == entity.getMainArm() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack held = entity.getItemInHand(hand);
        if (held.isEmpty()) return HumanoidModel.ArmPose.EMPTY;
        var modded = IClientItemExtensions.of(held).getArmPose(entity, hand, held);
        // Items with no client pose of their own fall back to the generic held-item pose.
        return modded != null ? modded : HumanoidModel.ArmPose.ITEM;
    }

}
