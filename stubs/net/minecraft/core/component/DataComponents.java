// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the vanilla component types the mod reads or writes, registered as minecraft:<id>.
package net.minecraft.core.component;

import java.util.Map;
import java.util.function.UnaryOperator;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Unit;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.Equippable;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", b -> b.persistent(CustomData.CODEC));
    public static final DataComponentType<Unit> UNBREAKABLE = register("unbreakable",
            b -> b.persistent(Codec.of(u -> Map.of(), d -> Unit.INSTANCE)));
    public static final DataComponentType<DyeColor> DYE = register("dye",
            b -> b.persistent(Codec.STRING.xmap(name -> DyeColor.byName(name, DyeColor.WHITE), DyeColor::getSerializedName)));
    /**
     * No codecs here or on the next two types; Minecraft saves and syncs all three.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", b -> b);
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers", b -> b);
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable", b -> b);

    private static <T> DataComponentType<T> register(String id, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id, builder.apply(DataComponentType.builder()).build());
    }
}
