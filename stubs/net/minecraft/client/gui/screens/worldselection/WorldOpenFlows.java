// Stand-in for Minecraft's WorldOpenFlows: the stand-in game's one world is already open, so creating a level closes the title screen onto it.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void createFreshLevel(String levelId, LevelSettings settings, WorldOptions options, Function<HolderLookup.Provider, WorldDimensions> dimensions,
                                 Screen parent) {
        minecraft.gui.setScreen(null);
    }
}
