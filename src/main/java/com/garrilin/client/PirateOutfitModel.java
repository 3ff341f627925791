package com.garrilin.client;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;

import org.jetbrains.annotations.Nullable;

/**
 * The armour model of one piece of a pirate outfit: the humanoid parts of that piece built from
 * the outfit's cubes ({@code PirateOutfit1Cubes}, 2 and 3), every other part left empty. The long
 * coat's skirts swing with the legs through {@link OutfitAnimation}; the third outfit's hat is an
 * extra OBJ mesh drawn on the head by {@link OutfitMeshLayer}.
 *
 * <p>Outfits are named as their armour carries them ({@code "pirate_outfit_1"},
 * {@code "pirate_outfit_2_red"}...); the red ones share the geometry of their plain outfit and
 * differ only in texture.
 */
public class PirateOutfitModel extends HumanoidModel<HumanoidRenderState> {

    /** The humanoid parts at the root; the hat hangs from the head. */
    private static final String[] PARTS = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
    /**
     * Every piece of every outfit uses a 64 by 64 texture.
     */
    private static final int TEXTURE_SIZE = 64;

    /** One outfit's four layer locations and their definitions. */
    public static final class Outfit {
        private final String name;
        public final ModelLayerLocation helmetLayer;
        public final ModelLayerLocation chestplateLayer;
        public final ModelLayerLocation leggingsLayer;
        public final ModelLayerLocation bootsLayer;
        private final Consumer<PartDefinition> helmet;
        private final Consumer<PartDefinition> chestplate;
        private final Consumer<PartDefinition> leggings;
        private final Consumer<PartDefinition> boots;
        /** The OBJ drawn on the head over the helmet, or null. */
        @Nullable
        private final Identifier hatMesh;

        private Outfit(String name, Consumer<PartDefinition> helmet, Consumer<PartDefinition> chestplate,
                       Consumer<PartDefinition> leggings, Consumer<PartDefinition> boots, @Nullable Identifier hatMesh) {
            this.name = name;
            // The layer locations double as the cache key in MODELS. They must match the
            // definitions registered for them.
            Identifier model = Identifier.fromNamespaceAndPath("garrilin", "pirate_outfit_" + name);
            this.helmetLayer = new ModelLayerLocation(model, "helmet");
            this.chestplateLayer = new ModelLayerLocation(model, "chestplate");
            this.leggingsLayer = new ModelLayerLocation(model, "leggings");
            this.bootsLayer = new ModelLayerLocation(model, "boots");
            this.helmet = helmet;
            this.chestplate = chestplate;
            this.leggings = leggings;
            this.boots = boots;
            this.hatMesh = hatMesh;
        }

        public LayerDefinition helmetDefinition() {
            return piece(helmet);
        }

        public LayerDefinition chestplateDefinition() {
            return piece(chestplate);
        }

        public LayerDefinition leggingsDefinition() {
            return piece(leggings);
        }

        public LayerDefinition bootsDefinition() {
            return piece(boots);
        }

        private ModelLayerLocation layerFor(EquipmentSlot slot) {
            if (slot == EquipmentSlot.HEAD) return helmetLayer;
            if (slot == EquipmentSlot.LEGS) return leggingsLayer;
            if (slot == EquipmentSlot.FEET) return bootsLayer;
            return chestplateLayer;
        }

        /** The humanoid mesh with every part emptied (poses kept), then this piece's cubes added. */
        private static LayerDefinition piece(Consumer<PartDefinition> cubes) {
            // The humanoid parts are emptied, not removed, because HumanoidModel looks each of
            // them up by name. Emptying keeps their pivots, so the added cubes sit where vanilla
            // armour would.
            MeshDefinition mesh = HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F);
            PartDefinition root = mesh.getRoot();
            for (String part : PARTS) root.clearChild(part);
            // The head's hat child is emptied on its own, so no vanilla overlay cube is drawn.
            root.getChild("head").clearChild("hat");
            cubes.accept(root);
            return LayerDefinition.create(mesh, TEXTURE_SIZE, TEXTURE_SIZE);
        }
    }

    /**
     * The first entry is also the fallback for unknown outfit names in shapeOf.
     */
    public static final List<Outfit> ALL = List.of(
            new Outfit("1", PirateOutfit1Cubes::helmet, PirateOutfit1Cubes::chestplate,
                    PirateOutfit1Cubes::leggings, PirateOutfit1Cubes::boots, null),
            new Outfit("2", PirateOutfit2Cubes::helmet, PirateOutfit2Cubes::chestplate,
                    PirateOutfit2Cubes::leggings, PirateOutfit2Cubes::boots, null),
            // The third outfit's hat has no cubes: it is a mesh of its own.
            new Outfit("3", PirateOutfit3Cubes::helmet, PirateOutfit3Cubes::chestplate,
                    PirateOutfit3Cubes::leggings, PirateOutfit3Cubes::boots,
                    Identifier.fromNamespaceAndPath("garrilin", "models/entity/pirate_outfit_3_hat.obj")));

    /** Baked models by outfit and slot, built on first use and dropped by {@link #clear()}. */
    private static final Map<String, PirateOutfitModel> MODELS = new HashMap<>();

    /** The model for a piece of the named outfit worn in a slot; other slots than head, legs and feet take the chestplate. */
    public static PirateOutfitModel forSlot(String outfit, EquipmentSlot slot) {
        Outfit shape = shapeOf(outfit);
        ModelLayerLocation layer = shape.layerFor(slot);
        // All access to MODELS holds its lock, so forSlot and clear never touch the map at once.
        synchronized (MODELS) {
            // There is one model per outfit and slot, so red and plain outfits share it. Only the
            // helmet piece carries the hat mesh and follows the head. The identity check works
            // because layerFor hands back these same fields.
            return MODELS.computeIfAbsent(layer.toString(), key -> new PirateOutfitModel(
                    Minecraft.getInstance().getEntityModels().bakeLayer(layer),
                    layer == shape.helmetLayer ? shape.hatMesh : null,
                    layer == shape.helmetLayer));
        }
    }

    /** Drops the baked models and their meshes, so they are built again from the current resources. */
    public static void clear() {
        synchronized (MODELS) {
            MODELS.clear();
        }
    }

    /** The outfit whose geometry a named outfit uses: "pirate_outfit_2_red" is drawn as "2". */
    private static Outfit shapeOf(String outfit) {
        // For example, "pirate_outfit_2_red" becomes "2_red" and then "2". A bare "3" is kept as
        // it is. An empty or unknown name matches nothing and falls to the first outfit.
        String tier = outfit.startsWith("pirate_outfit_") ? outfit.substring("pirate_outfit_".length()) : outfit;
        int cut = tier.indexOf('_');
        String base = cut < 0 ? tier : tier.substring(0, cut);
        for (Outfit shape : ALL) {
            if (shape.name.equals(base)) return shape;
        }
        // An outfit this client does not know is drawn as the first one rather than not at all.
        return ALL.get(0);
    }

    @Nullable
    private final Identifier meshLocation;
    private final boolean onHead;
    @Nullable
    private OutfitMesh mesh;
    /**
     * A mesh that failed to load is not tried again each frame. Only dropping the model through
     * clear() retries it.
     */
    private boolean meshTried;

    /** The coat's skirt panels, present on the long coat only. */
    @Nullable
    private final ModelPart flapR, flapL, backR, backL, sideR, sideL;

    private PirateOutfitModel(ModelPart root, @Nullable Identifier meshLocation, boolean onHead) {
        super(root);
        this.meshLocation = meshLocation;
        this.onHead = onHead;
        this.flapR = skirt(body, "skirt_flap_r");
        this.flapL = skirt(body, "skirt_flap_l");
        this.backR = skirt(body, "skirt_back_r");
        this.backL = skirt(body, "skirt_back_l");
        this.sideR = skirt(body, "skirt_side_r");
        this.sideL = skirt(body, "skirt_side_l");
    }

    @Nullable
    private static ModelPart skirt(ModelPart body, String name) {
        return body.hasChild(name) ? body.getChild(name) : null;
    }

    /** The extra mesh of this piece, loaded on first use; null when it has none or it cannot be read. */
    @Nullable
    public OutfitMesh extraMesh() {
        if (meshLocation == null) return null;
        if (!meshTried) {
            meshTried = true;
            try {
                mesh = OutfitMesh.loadBlockbench(meshLocation);
            } catch (RuntimeException unreadable) {
                LogUtils.getLogger().warn("[garrilin] no outfit mesh: {}", unreadable.getMessage());
            }
        }
        return mesh;
    }

    /** Whether the extra mesh follows the head (otherwise the body). */
    public boolean meshOnHead() {
        return onHead;
    }

    @Override
    public void setupAnim(HumanoidRenderState state) {
        super.setupAnim(state);
        // Only the long coat has all six panels; if any one is missing, no skirt is animated.
        if (flapR == null || flapL == null || backR == null || backL == null || sideR == null || sideL == null) return;
        // The leg pitches are read after super.setupAnim, so they hold this frame's stride.
        float legR = rightLeg.xRot;
        float legL = leftLeg.xRot;
        SaltPose pose = SaltPose.of(state);
        OutfitAnimation.Skirt skirt;
        if (pose != null && pose.wearer != null) {
            skirt = OutfitAnimation.of(pose.wearer, state.partialTick, legR, legL);
        } else {
            // No entity to keep springs for (an armour stand): the panels simply clear the legs.
            float forwardR = Math.max(0.0F, -legR);
            // Forward swing is the leg's negative pitch, clamped at zero. Backward swing is the
            // larger backward pitch of either leg. For example, legR -0.5 and legL 0.3 give
            // forwardR 0.5, forwardL 0 and back 0.3, while the sides take 0.22 of each leg's
            // pitch.
            float forwardL = Math.max(0.0F, -legL);
            float back = Math.max(Math.max(0.0F, legR), Math.max(0.0F, legL));
            skirt = new OutfitAnimation.Skirt(0.0F, forwardR, forwardL, back, back, legR * 0.22F,
                    legL * 0.22F, 0.0F, 0.0F, 0.0F, 0.0F);
        }
        // Front flaps swing forward (negative pitch), back panels backward; in the air all lift
        // and the sides flare out with the stride.
        float lift = skirt.air() * 0.45F;
        // For example, flare 1 and air 1 give 0.25 + 0.3 = 0.55 radians.
        float flare = skirt.flare() * 0.25F + skirt.air() * 0.3F;
        flapR.xRot -= skirt.flapR() + lift;
        flapL.xRot -= skirt.flapL() + lift;
        backR.xRot += skirt.backR() + lift;
        backL.xRot += skirt.backL() + lift;
        sideR.xRot += skirt.sideR();
        sideL.xRot += skirt.sideL();
        // The z signs are mirrored so both side panels flare outward.
        sideR.zRot += flare;
        sideL.zRot -= flare;
        // Panels swung out rise at the hinge so they clear the legs.
        flapR.y -= skirt.riseFlapR();
        flapL.y -= skirt.riseFlapL();
        backR.y -= skirt.riseBack();
        backL.y -= skirt.riseBack();
    }
}
