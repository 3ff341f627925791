// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the players on the server, gathered from its levels.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() {
        List<ServerPlayer> all = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) all.addAll(level.players());
        return all;
    }
}
