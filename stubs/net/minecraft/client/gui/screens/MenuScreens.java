// Stand-in for Minecraft's net.minecraft.client.gui.screens.MenuScreens: the screen factory registered for each menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import org.jetbrains.annotations.Nullable;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type,
                                                                                                    ScreenConstructor<M, U> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null) {
            throw new IllegalStateException("Duplicate registration for " + type);
        }
    }

    public static Map<MenuType<?>, ScreenConstructor<?, ?>> all() {
        return SCREENS;
    }

    /** The screen for an opened menu, or null when nothing was registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable
    public static Screen create(AbstractContainerMenu menu, Inventory inventory, Component title) {
        // This only builds and returns the screen, unlike Minecraft's create, which opens the
        // screen itself and logs a warning when no factory exists.
        ScreenConstructor factory = SCREENS.get(menu.getType());
        return factory == null ? null : factory.create(menu, inventory, title);
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
