// Stand-in for Minecraft's WorldOpenFlows: the stand-in game's one world is already open, so creating a level makes it what the settings ask (mode, preset, spawn) and closes the title screen onto it.
package net.minecraft.client.gui.screens.worldselection;

import java.util.List;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void createFreshLevel(String levelId, LevelSettings settings, WorldOptions options, Function<HolderLookup.Provider, WorldDimensions> dimensions,
                                 Screen parent) {
        // No new world or save is made, unlike Minecraft, which creates and opens one; levelId and
        // options are not used.
        Player server = minecraft.player.connection.serverPlayer();
        Level level = server.level();
        // The normal preset lays land round the spawn and sea beyond; the flat test preset lays nothing here.
        if (WorldPresets.NORMAL.equals(dimensions.apply(null).preset())) level.generated = true;
        BlockPos spawn = server.level() instanceof net.minecraft.server.level.ServerLevel s ? s.getRespawnData().globalPos().pos() : BlockPos.ZERO;
        for (Player player : List.of(server, minecraft.player)) {
            Abilities abilities = player.getAbilities();
            boolean creative = settings.gameType() == GameType.CREATIVE;
            abilities.mayfly = abilities.instabuild = abilities.invulnerable = creative;
            abilities.flying = false;
            player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        }
        minecraft.gui.setScreen(null);
    }
}
