/*
 * Defines the cube geometry of outfit 1's helmet, chestplate, leggings and boots by adding named
 * parts to a given model root. Each method adds top-level parts named after humanoid parts (head,
 * body, arms or legs) with pivots set by PartPose. Some methods also attach small child parts that
 * inherit their parent's pose. Box coordinates are in model pixels relative to the part pivot, and
 * each CubeDeformation grows or shrinks a box on every side by its per-axis amount, so layered
 * boxes sit slightly outside one another.
 */
package com.garrilin.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;

final class PirateOutfit1Cubes {

    private PirateOutfit1Cubes() {
    }

    static void helmet(PartDefinition root) {
        // Two stacked shells: the first spans y −8.4..−4.4, grown 0.55 sideways and 0.15
        // vertically. The second spans y −6.4..−4.4 and is grown further, 0.67 sideways and 0.47
        // vertically, so it stands out as a band 9.34 wide around the lower part. The small third
        // box sits on the +Z side at z 4.025.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-4.0F, -8.4F, -4.0F, 8.0F, 4.0F, 8.0F, new CubeDeformation(0.55F, 0.15F, 0.55F))
                .texOffs(32, 0).addBox(-4.0F, -6.4F, -4.0F, 8.0F, 2.0F, 8.0F, new CubeDeformation(0.67F, 0.47F, 0.67F))
                .texOffs(42, 42).addBox(-1.5F, -6.0F, 4.025F, 3.0F, 3.0F, 2.0F, new CubeDeformation(-0.2F, -0.4F, -0.125F)),
                PartPose.ZERO);

        // These are children of head, so they turn with it. Each strip hangs downward from a pivot
        // at y −4, z 4.95 and is tilted about X and Z by degrees converted to the radians PartPose
        // takes. Negative deformation narrows each strip; for example, the width becomes 2 − 2 ×
        // 0.45 = 1.1.
        head.addOrReplaceChild("hw_tail_a", CubeListBuilder.create()
                        .texOffs(24, 12).addBox(-1.0F, -0.2F, -0.475F, 2.0F, 5.0F, 1.0F, new CubeDeformation(-0.45F, -0.2F, -0.075F)),
                PartPose.offsetAndRotation(-1.35F, -4.0F, 4.95F,
                        (float) Math.toRadians(10.0), (float) Math.toRadians(0.0), (float) Math.toRadians(-9.0)));
        head.addOrReplaceChild("hw_tail_b", CubeListBuilder.create()
                        .texOffs(52, 41).addBox(-1.0F, -0.1F, -0.475F, 2.0F, 4.0F, 1.0F, new CubeDeformation(-0.45F, -0.1F, -0.125F)),
                PartPose.offsetAndRotation(1.15F, -4.0F, 4.95F,
                        (float) Math.toRadians(7.0), (float) Math.toRadians(0.0), (float) Math.toRadians(8.0)));
    }

    static void chestplate(PartDefinition root) {
        // Arm pivots sit at x ±5, y 2. Each arm has a shell from y −2 to 3 and a cuff from y 2 to
        // 4, grown 0.41 sideways but only 0.01 vertically.
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(32, 26).addBox(-1.0F, -2.0F, -2.0F, 4.0F, 5.0F, 4.0F, new CubeDeformation(0.33F, 0.33F, 0.33F))
                        .texOffs(48, 35).addBox(-1.0F, 2.0F, -2.0F, 4.0F, 2.0F, 4.0F, new CubeDeformation(0.41F, 0.01F, 0.41F)),
                PartPose.offset(5.0F, 2.0F, 0.0F));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(0, 38).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 5.0F, 4.0F, new CubeDeformation(0.33F, 0.33F, 0.33F))
                        .texOffs(16, 40).addBox(-3.0F, 2.0F, -2.0F, 4.0F, 2.0F, 4.0F, new CubeDeformation(0.41F, 0.01F, 0.41F)),
                PartPose.offset(-5.0F, 2.0F, 0.0F));

        // The second box is a band over the bottom three pixels of the body shell, grown 0.37
        // against the shell's 0.29, so it sits 0.08 outside it.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(32, 10).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.29F, 0.29F, 0.29F))
                .texOffs(0, 12).addBox(-4.0F, 9.0F, -2.0F, 8.0F, 3.0F, 4.0F, new CubeDeformation(0.37F, 0.37F, 0.37F)),
                PartPose.ZERO);

        // These are children of body. The knot box, depth 2 shrunk by 0.4 per side, spans z
        // −3.6..−2.4, just on the −Z side of the band's face at −2.37, and is tilted 12° about Z.
        // The two belt ends hang from y 11.1 with small opposite tilts.
        body.addOrReplaceChild("belt_knot", CubeListBuilder.create()
                        .texOffs(32, 42).addBox(-1.5F, -1.5F, -1.0F, 3.0F, 3.0F, 2.0F, new CubeDeformation(-0.3F, -0.35F, -0.4F)),
                PartPose.offsetAndRotation(-2.2F, 10.85F, -3.0F,
                        (float) Math.toRadians(0.0), (float) Math.toRadians(0.0), (float) Math.toRadians(12.0)));
        body.addOrReplaceChild("belt_end_a", CubeListBuilder.create()
                        .texOffs(58, 41).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.0F, 0.0F, -0.05F)),
                PartPose.offsetAndRotation(-2.4F, 11.1F, -2.95F,
                        (float) Math.toRadians(0.0), (float) Math.toRadians(0.0), (float) Math.toRadians(-7.0)));
        body.addOrReplaceChild("belt_end_b", CubeListBuilder.create()
                        .texOffs(56, 10).addBox(-0.5F, 0.0F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F, 0.0F, -0.1F)),
                PartPose.offsetAndRotation(-1.2F, 11.1F, -2.95F,
                        (float) Math.toRadians(0.0), (float) Math.toRadians(0.0), (float) Math.toRadians(6.0)));
    }

    static void leggings(PartDefinition root) {
        // Each leg shell is shifted 0.05 outward from its pivot at x ±1.9: the right box spans x
        // −2.05..1.95 and the left spans −1.95..2.05. The left shell is also grown slightly more
        // (0.4/0.35 against 0.38/0.33).
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                        .texOffs(16, 19).addBox(-2.05F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F, new CubeDeformation(0.38F, 0.33F, 0.33F)),
                PartPose.offset(-1.9F, 12.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                        .texOffs(0, 26).addBox(-1.95F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F, new CubeDeformation(0.4F, 0.35F, 0.35F)),
                PartPose.offset(1.9F, 12.0F, 0.0F));
    }

    static void boots(PartDefinition root) {
        // The foot box covers y 7.25..12.25 before growth, and the upper cuff covers y 5.7..8.7,
        // overlapping it. The cuff is grown more than the foot box on every axis.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                        .texOffs(48, 26).addBox(-2.05F, 7.25F, -2.0F, 4.0F, 5.0F, 4.0F, new CubeDeformation(0.46F, 0.16F, 0.41F))
                        .texOffs(0, 19).addBox(-2.05F, 5.7F, -2.0F, 4.0F, 3.0F, 4.0F, new CubeDeformation(0.54F, 0.19F, 0.49F)),
                PartPose.offset(-1.9F, 12.0F, 0.0F));
        // Each of the left boot's deformations is 0.02 larger than the right boot's, on every box
        // and axis.
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                        .texOffs(16, 31).addBox(-1.95F, 7.25F, -2.0F, 4.0F, 5.0F, 4.0F, new CubeDeformation(0.48F, 0.18F, 0.43F))
                        .texOffs(32, 35).addBox(-1.95F, 5.7F, -2.0F, 4.0F, 3.0F, 4.0F, new CubeDeformation(0.56F, 0.21F, 0.51F)),
                PartPose.offset(1.9F, 12.0F, 0.0F));
    }
}
