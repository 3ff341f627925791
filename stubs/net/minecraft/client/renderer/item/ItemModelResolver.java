// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModelResolver: fills an item render state from a stack (its model's quads).
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public class ItemModelResolver {
    private final ModelManager models;
    private final Map<Identifier, List<BakedQuad>> quads = new HashMap<>();

    public ItemModelResolver(ModelManager models) {
        this.models = models;
    }

    /**
     * Looks up models/item/<id path>.json by registry id and ignores level, holder and seed,
     * unlike Minecraft, which resolves the stack's item model with its properties.
     */
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context,
                                 @Nullable Level level, @Nullable LivingEntity holder, int seed) {
        state.clear();
        if (stack.isEmpty()) return;
        state.stack = stack.copy();
        state.displayContext = context;
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id != null) {
            state.quads = quads.computeIfAbsent(id, key ->
                    models.bakeQuads(Identifier.fromNamespaceAndPath(key.getNamespace(), "item/" + key.getPath())).getAll());
        }
    }

    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LivingEntity holder) {
        updateForTopItem(state, stack, context, holder.level(), holder, holder.getId());
    }
}
