/*
 * Adds the second pirate outfit's cubes to a player-shaped part tree, with one static method per
 * armour piece. Each uses the vanilla part names and pivots, so each cube follows the matching
 * head, body, arm or leg. addOrReplaceChild replaces any child that has the same name, so calling
 * both leggings and boots on one tree keeps only the later call's leg cubes.
 */
package com.garrilin.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Cube geometry for the second pirate outfit: cap with two tails, coat, belt knot with hanging ends. */
final class PirateOutfit2Cubes {
	private PirateOutfit2Cubes() {
	}

	static void helmet(PartDefinition player) {
		// After its 0.55 sideways and 0.15 vertical grow, the cap band spans x ±4.55 and y -8.55
		// to -4.25, covering the top half of the 8-unit head. The shrunken second cube sits behind
		// the head, at z 4.15 to 5.8.
		PartDefinition head = player.addOrReplaceChild("head",
				CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.4F, -4.0F, 8.0F, 4.0F, 8.0F,
						new CubeDeformation(0.55F, 0.15F, 0.55F)).texOffs(16, 56).addBox(-1.5F, -7.5F, 3.975F, 3.0F, 3.0F,
						2.0F, new CubeDeformation(-0.3F, -0.4F, -0.175F)),
				PartPose.ZERO);
		// Both tails pivot behind that cube and tilt -11° and +10° about z, so they splay apart.
		// Shrunk by 0.2 vertically, tail a spans y 0 to 5.6 below its pivot, one unit longer than
		// tail b.
		head.addOrReplaceChild("cap_tail_a", CubeListBuilder.create().texOffs(26, 51).addBox(-1.0F, -0.2F, -0.475F, 2.0F,
				6.0F, 1.0F, new CubeDeformation(-0.45F, -0.2F, -0.075F)),
				PartPose.offsetAndRotation(-1.35F, -5.4F, 4.95F, (float) Math.toRadians(8.0F), (float) Math.toRadians(0.0F),
						(float) Math.toRadians(-11.0F)));
		head.addOrReplaceChild("cap_tail_b", CubeListBuilder.create().texOffs(26, 58).addBox(-1.0F, -0.2F, -0.475F, 2.0F,
				5.0F, 1.0F, new CubeDeformation(-0.45F, -0.2F, -0.125F)),
				PartPose.offsetAndRotation(1.25F, -5.4F, 4.95F, (float) Math.toRadians(6.0F), (float) Math.toRadians(0.0F),
						(float) Math.toRadians(10.0F)));
	}

	static void chestplate(PartDefinition player) {
		// The sleeve covers y -2 to 3, grown 0.33. The band at y 2 to 4 is grown 0.41 sideways but
		// only 0.01 vertically, so it stands 0.08 proud of the sleeve as a cuff. The left arm
		// mirrors this with boxes starting at x -1.
		player.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(0, 54).addBox(-3.0F, -2.0F, -2.0F, 4.0F,
				5.0F, 4.0F, new CubeDeformation(0.33F, 0.33F, 0.33F)).texOffs(32, 39).addBox(-3.0F, 2.0F, -2.0F, 4.0F, 2.0F,
				4.0F, new CubeDeformation(0.41F, 0.01F, 0.41F)), PartPose.offset(-5.0F, 2.0F, 0.0F));
		player.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 0).addBox(-1.0F, -2.0F, -2.0F, 4.0F, 5.0F,
				4.0F, new CubeDeformation(0.33F, 0.33F, 0.33F)).texOffs(16, 39).addBox(-1.0F, 2.0F, -2.0F, 4.0F, 2.0F, 4.0F,
				new CubeDeformation(0.41F, 0.01F, 0.41F)), PartPose.offset(5.0F, 2.0F, 0.0F));

		// The upper coat is grown 0.45 sideways and 0.15 vertically, so it reaches y 8.85 and
		// overlaps the hip band's top edge at 8.63.
		PartDefinition body = player.addOrReplaceChild("body",
				CubeListBuilder.create().texOffs(0, 12).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F,
						new CubeDeformation(0.29F, 0.29F, 0.29F)).texOffs(24, 25).addBox(-4.0F, 9.0F, -2.0F, 8.0F, 3.0F,
						4.0F, new CubeDeformation(0.37F, 0.37F, 0.37F)).texOffs(24, 12).addBox(-4.0F, -0.3F, -2.0F, 8.0F,
						9.0F, 4.0F, new CubeDeformation(0.45F, 0.15F, 0.45F)),
				PartPose.ZERO);
		// The belt knot at the hip and its two hanging ends.
		body.addOrReplaceChild("belt_knot", CubeListBuilder.create().texOffs(16, 51).addBox(-1.5F, -1.5F, -1.0F, 3.0F,
				3.0F, 2.0F, new CubeDeformation(-0.3F, -0.35F, -0.4F)),
				PartPose.offsetAndRotation(-2.2F, 10.85F, -3.0F, (float) Math.toRadians(0.0F), (float) Math.toRadians(0.0F),
						(float) Math.toRadians(12.0F)));
		// Both ends hang from y 11.1, just below the knot's pivot at 10.85, and splay by -7° and
		// +6° about z.
		body.addOrReplaceChild("belt_end_a", CubeListBuilder.create().texOffs(32, 51).addBox(-0.5F, 0.0F, -0.5F, 1.0F,
				4.0F, 1.0F, new CubeDeformation(0.0F, 0.0F, -0.05F)),
				PartPose.offsetAndRotation(-2.4F, 11.1F, -2.95F, (float) Math.toRadians(0.0F), (float) Math.toRadians(0.0F),
						(float) Math.toRadians(-7.0F)));
		body.addOrReplaceChild("belt_end_b", CubeListBuilder.create().texOffs(16, 28).addBox(-0.5F, 0.0F, -0.5F, 1.0F,
				3.0F, 1.0F, new CubeDeformation(0.0F, 0.0F, -0.1F)),
				PartPose.offsetAndRotation(-1.2F, 11.1F, -2.95F, (float) Math.toRadians(0.0F), (float) Math.toRadians(0.0F),
						(float) Math.toRadians(6.0F)));
	}

	static void leggings(PartDefinition player) {
		// Each legging covers y -0.35 to 8.95 below the hip pivot at y 12; the left one is grown
		// 0.02 more than the right on every axis.
		player.addOrReplaceChild("left_leg",
				CubeListBuilder.create().texOffs(0, 41).addBox(-1.95F, -0.2F, -2.0F, 4.0F, 9.0F, 4.0F,
						new CubeDeformation(0.4F, 0.15F, 0.35F)),
				PartPose.offset(1.9F, 12.0F, 0.0F));
		player.addOrReplaceChild("right_leg",
				CubeListBuilder.create().texOffs(0, 28).addBox(-2.05F, -0.2F, -2.0F, 4.0F, 9.0F, 4.0F,
						new CubeDeformation(0.38F, 0.13F, 0.33F)),
				PartPose.offset(-1.9F, 12.0F, 0.0F));
	}

	static void boots(PartDefinition player) {
		// Boot cubes are grown more sideways and front-to-back than the leggings, so over their
		// overlap (y 7.8 to 8.95) the boot surface sits outside. The cuff at y 7.8 to 9.8 is grown
		// 0.08 more than the shaft, so it rings the shaft's top.
		player.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(16, 32).addBox(-1.95F, 9.0F, -2.0F, 4.0F,
				3.0F, 4.0F, new CubeDeformation(0.48F, 0.43F, 0.43F)).texOffs(32, 45).addBox(-1.95F, 7.8F, -2.0F, 4.0F,
				2.0F, 4.0F, new CubeDeformation(0.56F, 0.51F, 0.51F)), PartPose.offset(1.9F, 12.0F, 0.0F));
		player.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(16, 45).addBox(-2.05F, 7.8F, -2.0F, 4.0F,
				2.0F, 4.0F, new CubeDeformation(0.54F, 0.49F, 0.49F)).texOffs(32, 32).addBox(-2.05F, 9.0F, -2.0F, 4.0F,
				3.0F, 4.0F, new CubeDeformation(0.46F, 0.41F, 0.41F)), PartPose.offset(-1.9F, 12.0F, 0.0F));
	}
}
