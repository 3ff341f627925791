// Stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet: the layer definitions by name, baked on request.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.object.chest.ChestModel;
import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.client.model.player.PlayerModel;

public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new HashMap<>();

    public EntityModelSet() {
        layers.put(ModelLayers.PLAYER, () -> LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, false), 64, 64));
        layers.put(ModelLayers.PLAYER_SLIM, () -> LayerDefinition.create(PlayerModel.createMesh(CubeDeformation.NONE, true), 64, 64));
        armor(ModelLayers.PLAYER_ARMOR, grow -> PlayerModel.createMesh(grow, false));
        armor(ModelLayers.PLAYER_SLIM_ARMOR, grow -> PlayerModel.createMesh(grow, true));
        armor(ModelLayers.ARMOR_STAND_ARMOR, grow -> HumanoidModel.createMesh(grow, 0.0F));
        // The plain humanoid mesh stands in here, unlike Minecraft, whose armour stand layer has
        // its own sticks and base plate.
        layers.put(ModelLayers.ARMOR_STAND, () -> LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64));
        layers.put(ModelLayers.CHEST, ChestModel::createSingleBodyLayer);
        // Only the bottom board is built here; Minecraft's boat layer also has the front, back,
        // sides and paddles.
        layers.put(ModelLayers.OAK_BOAT, () -> {
            MeshDefinition mesh = new MeshDefinition();
            mesh.getRoot().addOrReplaceChild("bottom", CubeListBuilder.create().addBox(-14.0F, -9.0F, -3.0F, 28.0F, 16.0F, 3.0F),
                    PartPose.offsetAndRotation(0.0F, 3.0F, 1.0F, (float) (Math.PI / 2), 0.0F, 0.0F));
            return LayerDefinition.create(mesh, 128, 64);
        });
    }

    /** Armour meshes: the body's mesh grown by 1 (0.5 for the leggings). */
    private void armor(ArmorModelSet<ModelLayerLocation> set, java.util.function.Function<CubeDeformation, MeshDefinition> mesh) {
        Supplier<LayerDefinition> outer = () -> LayerDefinition.create(mesh.apply(new CubeDeformation(1.0F)), 64, 32);
        Supplier<LayerDefinition> inner = () -> LayerDefinition.create(mesh.apply(new CubeDeformation(0.5F)), 64, 32);
        layers.put(set.head(), outer);
        layers.put(set.chest(), outer);
        layers.put(set.legs(), inner);
        layers.put(set.feet(), outer);
    }

    /** A layer definition registered through EntityRenderersEvent.RegisterLayerDefinitions. */
    public void register(ModelLayerLocation layer, Supplier<LayerDefinition> definition) {
        if (layers.containsKey(layer) && !layer.model().getNamespace().equals("minecraft")) {
            throw new IllegalStateException("Duplicate registration for " + layer);
        }
        layers.put(layer, definition);
    }

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        Supplier<LayerDefinition> definition = layers.get(layer);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + layer);
        // The supplier runs on each bake, so the mesh is rebuilt every call, unlike Minecraft,
        // which builds definitions once per model reload.
        return definition.get().bakeRoot();
    }
}
