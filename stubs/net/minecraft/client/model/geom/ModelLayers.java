// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayers: the vanilla layer names the mod bakes.
package net.minecraft.client.model.geom;

import net.minecraft.client.renderer.entity.ArmorModelSet;
import net.minecraft.resources.Identifier;

/**
 * Names only these layers, unlike Minecraft's ModelLayers, which names every vanilla one.
 */
public final class ModelLayers {
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ArmorModelSet<ModelLayerLocation> PLAYER_ARMOR = armor("player");
    public static final ArmorModelSet<ModelLayerLocation> PLAYER_SLIM_ARMOR = armor("player_slim");
    public static final ModelLayerLocation ARMOR_STAND = main("armor_stand");
    public static final ArmorModelSet<ModelLayerLocation> ARMOR_STAND_ARMOR = armor("armor_stand");
    public static final ModelLayerLocation CHEST = main("chest");
    public static final ModelLayerLocation OAK_BOAT = main("boat/oak");

    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(Identifier.withDefaultNamespace(name), "main");
    }

    private static ArmorModelSet<ModelLayerLocation> armor(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return new ArmorModelSet<>(new ModelLayerLocation(id, "helmet"), new ModelLayerLocation(id, "chestplate"),
                new ModelLayerLocation(id, "leggings"), new ModelLayerLocation(id, "boots"));
    }
}
