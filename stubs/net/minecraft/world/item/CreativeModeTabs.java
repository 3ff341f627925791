// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTabs: the vanilla tab keys the mod places its tab after.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> COMBAT = register("combat");

    private static ResourceKey<CreativeModeTab> register(String id) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(id));
        // The tab registered here has only a title. Minecraft's combat tab also has an icon and
        // lists its items.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key.identifier(),
                CreativeModeTab.builder().title(Component.translatable("itemGroup." + id)).build());
        return key;
    }
}
