// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen: draws an entity into a GUI box (recorded).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
                                                            int scale, float yOffset, float mouseX, float mouseY,
                                                            LivingEntity entity) {
        // Records the entity only; Minecraft draws it facing the mouse.
        graphics.entity(entity);
    }
}
