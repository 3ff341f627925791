// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel: head, body, arms and legs posed from a humanoid state (look, walk cycle, arm poses).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.IArmPoseTransformer;
import org.jetbrains.annotations.Nullable;

public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> implements ArmedModel<T>, HeadedModel {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.hat = head.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    public static MeshDefinition createMesh(CubeDeformation grow, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, grow),
                PartPose.offset(0.0F, yOffset, 0.0F));
        head.addOrReplaceChild("hat",
                CubeListBuilder.create().texOffs(32, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, grow.extend(0.5F)),
                PartPose.ZERO);
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, grow),
                PartPose.offset(0.0F, yOffset, 0.0F));
        root.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(40, 16).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, grow),
                PartPose.offset(-5.0F, 2.0F + yOffset, 0.0F));
        root.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(40, 16).mirror().addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, grow),
                PartPose.offset(5.0F, 2.0F + yOffset, 0.0F));
        root.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, grow),
                PartPose.offset(-1.9F, 12.0F + yOffset, 0.0F));
        root.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(0, 16).mirror().addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, grow),
                PartPose.offset(1.9F, 12.0F + yOffset, 0.0F));
        return mesh;
    }

    /**
     * Only head look, walk swing, crouching and the EMPTY and ITEM arm poses are set in this stub;
     * Minecraft's model also poses the attack swing, riding, swimming and its other arm poses
     * here.
     */
    @Override
    public void setupAnim(T state) {
        super.setupAnim(state);
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
        float swing = state.walkAnimationPos * 0.6662F;
        float amount = state.walkAnimationSpeed;
        rightArm.xRot = Mth.cos(swing + Mth.PI) * 2.0F * amount * 0.5F;
        leftArm.xRot = Mth.cos(swing) * 2.0F * amount * 0.5F;
        rightLeg.xRot = Mth.cos(swing) * 1.4F * amount;
        leftLeg.xRot = Mth.cos(swing + Mth.PI) * 1.4F * amount;
        if (state.isCrouching) {
            body.xRot = 0.5F;
            rightArm.xRot += 0.4F;
            leftArm.xRot += 0.4F;
            rightLeg.z += 4.0F;
            leftLeg.z += 4.0F;
            head.y += 4.2F;
            body.y += 3.2F;
            leftArm.y += 3.2F;
            rightArm.y += 3.2F;
        }
        poseArm(state, HumanoidArm.RIGHT, state.rightArmPose);
        poseArm(state, HumanoidArm.LEFT, state.leftArmPose);
        hat.copyFrom(head);
        hat.x = hat.y = hat.z = 0.0F;
        hat.xRot = hat.yRot = hat.zRot = 0.0F;
    }

    /**
     * Built-in poses other than EMPTY and ITEM go to applyTransform, whose null transformer leaves
     * the arm as the walk cycle set it, whereas Minecraft poses BLOCK, bows, crossbows and the
     * rest by hand.
     */
    private void poseArm(T state, HumanoidArm arm, ArmPose pose) {
        ModelPart part = getArm(arm);
        // No switch here: a switch over an enum would miss constants added later through EnumProxy.
        if (pose == ArmPose.EMPTY) part.yRot = 0.0F;
        else if (pose == ArmPose.ITEM) part.xRot = part.xRot * 0.5F - (Mth.PI / 10.0F);
        else pose.applyTransform(this, state, arm);
    }

    public ModelPart getArm(HumanoidArm arm) {
        return arm == HumanoidArm.LEFT ? leftArm : rightArm;
    }

    @Override
    public void translateToHand(T state, HumanoidArm arm, PoseStack pose) {
        root.translateAndRotate(pose);
        getArm(arm).translateAndRotate(pose);
    }

    public enum ArmPose {
        EMPTY(false),
        ITEM(false),
        BLOCK(false),
        BOW_AND_ARROW(true),
        THROW_TRIDENT(false),
        CROSSBOW_CHARGE(true),
        CROSSBOW_HOLD(true),
        SPYGLASS(false),
        TOOT_HORN(false),
        BRUSH(false);

        @Nullable
        private final IArmPoseTransformer transformer;

        ArmPose(boolean twoHanded) {
            this(twoHanded, false, null);
        }

        /**
         * Both flags are dropped in this stub, unlike NeoForge, which keeps them for isTwoHanded
         * and affectsOffhandPose.
         */
        ArmPose(boolean twoHanded, boolean affectsOffhandPose, @Nullable IArmPoseTransformer transformer) {
            this.transformer = transformer;
        }

        public <S extends HumanoidRenderState> void applyTransform(HumanoidModel<S> model, S state, HumanoidArm arm) {
            if (transformer != null) transformer.applyTransform(model, state, arm);
        }
    }
}
