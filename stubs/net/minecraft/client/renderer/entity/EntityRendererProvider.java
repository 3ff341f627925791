// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider: makes an entity renderer from the shared context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final EntityModelSet modelSet;
        private final EquipmentLayerRenderer equipmentRenderer;
        private final Font font;
        private final SpriteGetter sprites;

        /**
         * The itemModelResolver and modelManager arguments are ignored here, and the sprite getter
         * ignores its name argument, unlike Minecraft's Context, which keeps and uses them.
         */
        public Context(EntityRenderDispatcher dispatcher, ItemModelResolver itemModelResolver, EntityModelSet modelSet,
                       ModelManager modelManager, Font font) {
            this.dispatcher = dispatcher;
            this.modelSet = modelSet;
            this.equipmentRenderer = new EquipmentLayerRenderer();
            this.font = font;
            this.sprites = (material, name) -> material.sprite();
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() { return dispatcher; }

        public EntityModelSet getModelSet() { return modelSet; }

        public EquipmentLayerRenderer getEquipmentRenderer() { return equipmentRenderer; }

        public Font getFont() { return font; }

        public SpriteGetter getSprites() { return sprites; }

        public ModelPart bakeLayer(ModelLayerLocation layer) { return modelSet.bakeLayer(layer); }
    }
}
