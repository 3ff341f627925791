// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener: the client's side of play.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
