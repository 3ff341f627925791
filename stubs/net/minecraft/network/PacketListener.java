// Stand-in for Minecraft's net.minecraft.network.PacketListener: the receiving side of a connection.
package net.minecraft.network;

public interface PacketListener {
}
