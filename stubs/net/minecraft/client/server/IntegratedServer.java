// Stand-in for Minecraft's net.minecraft.client.server.IntegratedServer: the single-player server running in the client's process.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer() {
        super();
    }
}
