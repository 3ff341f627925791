/*
 * Renders a pirate entity on the non-slim player model, using the one skin chosen at construction.
 * It swaps the stock held-item layer for the crew's own and adds armour, scabbard and outfit
 * layers. extractRenderState fills an AvatarRenderState and hides the skin's outer layers. The
 * static fillPose then writes sword-draw, helm or cannon-crew poses into that state and its
 * SaltPose, and the helm pose overrides the draw pose.
 */
package com.garrilin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.garrilin.ship.CannonStationEntity;
import com.garrilin.ship.PirateEntity;
import com.garrilin.ship.PirateShipEntity;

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

/** Draws a pirate crew member on the player model, with the given skin. */
public class PirateRenderer<T extends PirateEntity> extends HumanoidMobRenderer<T, AvatarRenderState, PlayerModel> {
	/** 15/16 scale of the player model. */
	private static final float PLAYER_SCALE = 15.0F / 16.0F;

	public static final Identifier PIRATE_SKIN = Identifier.fromNamespaceAndPath("garrilin",
			"textures/entity/sailor.png");

	/**
	 * getTextureLocation returns this for every state, so every pirate drawn by this renderer
	 * shares it.
	 */
	private final Identifier skin;

	public PirateRenderer(EntityRendererProvider.Context context, Identifier skin) {
		super(context, new PlayerModel(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
		this.skin = skin;
		// The stock held-item layer is replaced by the crew's own.
		layers.removeIf(layer -> layer instanceof ItemInHandLayer);
		// Layers draw in the order they are added, so the outfit mesh is drawn after the armour
		// and the scabbard.
		addLayer(new CrewDrawItemLayer(this));
		addLayer(new HumanoidArmorLayer<>(this,
				ArmorModelSet.bake(ModelLayers.PLAYER_ARMOR, context.getModelSet(), part -> new PlayerModel(part, false)),
				context.getEquipmentRenderer()));
		addLayer(new PirateScabbardLayer(this));
		// The pirate-outfit mesh pieces.
		addLayer(new OutfitMeshLayer<>(this));
	}

	@Override
	public AvatarRenderState createRenderState() {
		return new AvatarRenderState();
	}

	@Override
	public Identifier getTextureLocation(AvatarRenderState state) {
		return skin;
	}

	@Override
	protected void scale(AvatarRenderState state, PoseStack poseStack) {
		// Scales uniformly by 0.9375; for example, a model 32 units tall draws 30 units tall.
		poseStack.scale(PLAYER_SCALE, PLAYER_SCALE, PLAYER_SCALE);
	}

	@Override
	public void extractRenderState(T entity, AvatarRenderState state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		// Hide the skin's outer layers.
		state.showHat = false;
		state.showJacket = false;
		state.showLeftSleeve = false;
		state.showRightSleeve = false;
		state.showLeftPants = false;
		state.showRightPants = false;
		state.showCape = false;
	}

	/**
	 * Fills in a pirate's pose: the scabbard and sword-draw state, the helm pose when riding a ship,
	 * or otherwise the crew pose at the cannon station the pirate serves.
	 */
	public static void fillPose(Entity entity, EntityRenderState rawState) {
		// Any other entity type or state type leaves the state untouched.
		if (!(entity instanceof PirateEntity pirate && rawState instanceof AvatarRenderState state)) return;
		float partialTick = state.partialTick;
		SaltPose pose = SaltPose.claim(state);
		pose.wearer = pirate;
		float arc = pirate.drawArc(partialTick);
		int sword = PirateScabbardLayer.bladeIndex(pirate.blade());
		pose.scabbardSword = sword;
		// The sheath shows empty once the arc reaches 0.3, and it counts as animating only
		// strictly between 0 and 1. At 0.5 both are true; at 1.0 the sheath is empty but still; at
		// 0.2 the blade is still sheathed but moving.
		pose.scabbardEmpty = arc >= 0.3F;
		pose.scabbardAnimating = arc > 0.0F && arc < 1.0F;
		pose.scabbardArc = arc;
		// bladeIndex returns -1 for an empty or unrecognised blade, so only the three known blades
		// get the drawing arm pose. DrawPose is used statically, so set must run right before
		// captureTo.
		if (sword >= 0 && arc > 0.0F && arc < 1.0F) {
			DrawPose.set(arc, sword, false, partialTick);
			DrawPose.captureTo(pose);
			state.rightArmPose = DrawPose.DRAWING();
			state.leftArmPose = DrawPose.DRAWING();
		}
		// This is checked after the draw, so a rider in mid-draw keeps its scabbard fields but has
		// its arms overwritten with the helm pose. The early return skips the cannon search.
		if (pirate.getVehicle() instanceof PirateShipEntity ship) {
			CaptainPose.aim(ship.wheelAngle(partialTick), ship.wheelSpin());
			CaptainPose.captureTo(pose);
			state.rightArmPose = CaptainPose.AT_THE_HELM();
			state.leftArmPose = CaptainPose.AT_THE_HELM();
			state.isCrouching = false;
			// Standing at the wheel: no crouch and no walk cycle.
			state.walkAnimationSpeed = 0.0F;
			state.walkAnimationPos = 0.0F;
			return;
		}
		int gun = pirate.gunHeIsServing();
		if (gun < 0) return;
		// Only stations within 4 blocks of the pirate's box are searched. The first whose number
		// matches poses the crew and ends the loop; with no match, the arms keep the poses set
		// above.
		for (CannonStationEntity station : pirate.level()
				.getEntitiesOfClass(CannonStationEntity.class, pirate.getBoundingBox().inflate(4.0))) {
			if (station.station() != gun) continue;
			GarriLinClient.poseTheCrew(pirate, state, pose, station, partialTick);
			return;
		}
	}

	@Override
	protected HumanoidModel.ArmPose getArmPose(T entity, HumanoidArm side) {
		// The held item may supply its own arm pose; otherwise the generic item pose.
		InteractionHand hand = side == entity.getMainArm()
				? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
		ItemStack weapon = entity.getItemInHand(hand);
		// An empty hand returns EMPTY before the item extension is asked; a null pose from the
		// extension falls back to ITEM.
		if (weapon.isEmpty()) return HumanoidModel.ArmPose.EMPTY;
		HumanoidModel.ArmPose itemPose = IClientItemExtensions
				.of(weapon).getArmPose(entity, hand, weapon);
		return itemPose != null ? itemPose : HumanoidModel.ArmPose.ITEM;
	}

}
