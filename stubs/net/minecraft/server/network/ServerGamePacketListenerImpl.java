// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection; keeps the packets sent and teleports.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Every packet sent to this player, oldest first. */
    public final List<Packet<?>> sent = new ArrayList<>();
    /** The client at the other end, in this one process (none for a player no client plays). */
    public net.minecraft.client.multiplayer.ClientPacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) { sent.add(packet); }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.snapTo(x, y, z, yRot, xRot);
        player.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
    }
}
