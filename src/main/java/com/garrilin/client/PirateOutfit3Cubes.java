/*
 * Adds the third pirate outfit's cubes to a player-shaped part tree, with one static method per
 * armour piece; helmet adds nothing. The chestplate builds a long coat on the body part: two torso
 * layers, two lapels and six skirt panels pivoting at the waist. It also adds a flat shoulder
 * piece above each sleeve.
 */
package com.garrilin.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Cube geometry for the third pirate outfit: long coat with lapels and skirts, cuffed sleeves. */
final class PirateOutfit3Cubes {
	private PirateOutfit3Cubes() {
	}

	// This outfit adds no headgear cubes.
	static void helmet(PartDefinition player) {
	}

	static void chestplate(PartDefinition player) {
		// The inner torso spans x ±4.29 and y -0.29 to 11.71. The outer layer, grown 0.45 on every
		// axis, encloses it at x ±4.45 and y -0.45 to 12.45.
		PartDefinition body = player.addOrReplaceChild("body",
				CubeListBuilder.create().texOffs(35, 0).addBox(-4.0F, -0.425F, -2.0F, 8.0F, 12.0F, 4.0F,
						new CubeDeformation(0.29F, -0.135F, 0.29F)).texOffs(0, 7).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F,
						4.0F, new CubeDeformation(0.45F, 0.45F, 0.45F)),
				PartPose.ZERO);

		// Lapels, then the coat skirts hanging from the waist.
		body.addOrReplaceChild("lapel_r", CubeListBuilder.create().texOffs(56, 38).addBox(-0.4F, -4.45F, -0.525F, 3.0F,
				8.0F, 1.0F, new CubeDeformation(-0.25F, -0.35F, -0.325F)),
				PartPose.offsetAndRotation(-3.4F, 4.0F, -2.65F, (float) Math.toRadians(0.0F), (float) Math.toRadians(-12.0F),
						(float) Math.toRadians(0.0F)));
		body.addOrReplaceChild("lapel_l", CubeListBuilder.create().texOffs(44, 47).addBox(-2.6F, -4.45F, -0.525F, 3.0F,
				8.0F, 1.0F, new CubeDeformation(-0.25F, -0.35F, -0.325F)),
				PartPose.offsetAndRotation(3.4F, 4.0F, -2.65F, (float) Math.toRadians(0.0F), (float) Math.toRadians(12.0F),
						(float) Math.toRadians(0.0F)));
		// The back halves meet without overlapping. skirt_back_r spans x -4.4 to -0.05 after its
		// -0.325 shrink, and skirt_back_l spans -0.05 to 4.4 after its -0.275 shrink. The +3° tilt
		// swings an 8-unit hem about 8·sin 3° ≈ 0.42 backward.
		body.addOrReplaceChild("skirt_back_r", CubeListBuilder.create().texOffs(16, 53).addBox(-4.725F, 0.0F, -0.495F,
				5.0F, 8.0F, 1.0F, new CubeDeformation(-0.325F, 0.0F, -0.425F)),
				PartPose.offsetAndRotation(0.0F, 11.4F, 2.53F, (float) Math.toRadians(3.0F), (float) Math.toRadians(0.0F),
						(float) Math.toRadians(0.0F)));
		body.addOrReplaceChild("skirt_back_l", CubeListBuilder.create().texOffs(44, 38).addBox(-0.325F, 0.0F, -0.495F,
				5.0F, 8.0F, 1.0F, new CubeDeformation(-0.275F, 0.0F, -0.425F)),
				PartPose.offsetAndRotation(0.0F, 11.4F, 2.53F, (float) Math.toRadians(3.0F), (float) Math.toRadians(0.0F),
						(float) Math.toRadians(0.0F)));
		// The side panels roll 4° about z in opposite directions, which moves each hem about 8·sin
		// 4° ≈ 0.56 outward from the hip.
		body.addOrReplaceChild("skirt_side_r", CubeListBuilder.create().texOffs(32, 51).addBox(-0.505F, 0.0F, -2.5F, 1.0F,
				8.0F, 5.0F, new CubeDeformation(-0.425F, 0.0F, -0.2F)),
				PartPose.offsetAndRotation(-4.46F, 11.4F, 0.0F, (float) Math.toRadians(0.0F), (float) Math.toRadians(0.0F),
						(float) Math.toRadians(4.0F)));
		body.addOrReplaceChild("skirt_side_l", CubeListBuilder.create().texOffs(32, 38).addBox(-0.495F, 0.0F, -2.5F, 1.0F,
				8.0F, 5.0F, new CubeDeformation(-0.425F, 0.0F, -0.2F)),
				PartPose.offsetAndRotation(4.46F, 11.4F, 0.0F, (float) Math.toRadians(0.0F), (float) Math.toRadians(0.0F),
						(float) Math.toRadians(-4.0F)));
		// The front flaps span x -4.4 to -1.15 and 1.15 to 4.4, leaving the coat open 2.3 units
		// wide at the front. Their -3° tilt swings the hem forward.
		body.addOrReplaceChild("skirt_flap_r", CubeListBuilder.create().texOffs(52, 47).addBox(-4.275F, 0.0F, -0.505F,
				3.0F, 8.0F, 1.0F, new CubeDeformation(0.125F, 0.0F, -0.425F)),
				PartPose.offsetAndRotation(0.0F, 11.4F, -2.53F, (float) Math.toRadians(-3.0F), (float) Math.toRadians(0.0F),
						(float) Math.toRadians(0.0F)));
		body.addOrReplaceChild("skirt_flap_l", CubeListBuilder.create().texOffs(50, 56).addBox(1.275F, 0.0F, -0.505F,
				3.0F, 8.0F, 1.0F, new CubeDeformation(0.125F, 0.0F, -0.425F)),
				PartPose.offsetAndRotation(0.0F, 11.4F, -2.53F, (float) Math.toRadians(-3.0F), (float) Math.toRadians(0.0F),
						(float) Math.toRadians(0.0F)));

		// Each arm: a flat shoulder piece above, the sleeve below.
		player.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(0, 23).addBox(-3.805F, -3.375F, -3.0F,
				5.0F, 2.0F, 6.0F, new CubeDeformation(-0.255F, -0.325F, -0.45F)).texOffs(0, 31).addBox(-3.0F, -2.0F,
				-2.0F, 4.0F, 9.0F, 4.0F, new CubeDeformation(0.38F, 0.38F, 0.38F)), PartPose.offset(-5.0F, 2.0F, 0.0F));
		player.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(24, 16).addBox(-1.195F, -3.375F, -3.0F,
				5.0F, 2.0F, 6.0F, new CubeDeformation(-0.255F, -0.325F, -0.45F)).texOffs(22, 24).addBox(-1.0F, -2.0F,
				-2.0F, 4.0F, 9.0F, 4.0F, new CubeDeformation(0.38F, 0.38F, 0.38F)), PartPose.offset(5.0F, 2.0F, 0.0F));
	}

	static void leggings(PartDefinition player) {
		// Each legging spans y -0.35 to 9.35 below the hip pivot; the left one is grown 0.02 more
		// than the right.
		player.addOrReplaceChild("left_leg",
				CubeListBuilder.create().texOffs(0, 44).addBox(-1.95F, 0.0F, -2.0F, 4.0F, 9.0F, 4.0F,
						new CubeDeformation(0.4F, 0.35F, 0.35F)),
				PartPose.offset(1.9F, 12.0F, 0.0F));
		player.addOrReplaceChild("right_leg",
				CubeListBuilder.create().texOffs(46, 16).addBox(-2.05F, 0.0F, -2.0F, 4.0F, 9.0F, 4.0F,
						new CubeDeformation(0.38F, 0.33F, 0.33F)),
				PartPose.offset(-1.9F, 12.0F, 0.0F));
	}

	static void boots(PartDefinition player) {
		// After their vertical grows, the shaft spans y 7.09 to 12.41 and the cuff spans 5.51 to
		// 8.89. The cuff is grown 0.08 more sideways and front-to-back than the shaft, and both
		// outgrow the leggings, so they sit outside them.
		player.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(38, 29).addBox(-2.05F, 7.25F, -2.0F,
				4.0F, 5.0F, 4.0F, new CubeDeformation(0.46F, 0.16F, 0.41F)).texOffs(0, 57).addBox(-2.05F, 5.7F, -2.0F,
				4.0F, 3.0F, 4.0F, new CubeDeformation(0.54F, 0.19F, 0.49F)), PartPose.offset(-1.9F, 12.0F, 0.0F));
		player.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(16, 37).addBox(-1.95F, 7.25F, -2.0F,
				4.0F, 5.0F, 4.0F, new CubeDeformation(0.48F, 0.18F, 0.43F)).texOffs(16, 46).addBox(-1.95F, 5.7F, -2.0F,
				4.0F, 3.0F, 4.0F, new CubeDeformation(0.56F, 0.21F, 0.51F)), PartPose.offset(1.9F, 12.0F, 0.0F));
	}
}
